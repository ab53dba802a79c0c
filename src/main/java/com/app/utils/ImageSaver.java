/*
 * Creates the folder if needed, writes the bitmap to dir/name as a JPEG at quality 100, and closes
 * the stream even when compress throws.
 */
package com.app.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a bitmap as a JPEG file.
 */
public class ImageSaver {

	public static void saveBitmap(Bitmap bitmap, String dir, String name) throws IOException {
		new File(dir).mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name));
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} finally {
			out.close();
		}
	}
}
