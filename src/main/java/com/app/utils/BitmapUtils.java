/*
 * Static helpers that shrink, rotate and save bitmaps. compressAndSave chains them: decodeSampled
 * decodes a reduced copy, readExifRotation turns the file's EXIF orientation into degrees,
 * rotateBitmap turns the copy and recycles the source, and savePng writes it back as PNG under the
 * same name. compressToLimit and scaleBitmap separately shrink an in-memory bitmap according to
 * its PNG size.
 */
package com.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
	private static File tempFile;

	/**
	 * 旋转图片
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int rotate) {
		// Returns the input unchanged when rotate is 0 or bitmap is null; otherwise the input
		// bitmap is recycled and only the returned one may be used.
		if (rotate == 0 || bitmap == null)
			return bitmap;

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		Matrix mtx = new Matrix();
		mtx.setRotate(rotate, w / 2, h / 2);

		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
		bitmap.recycle();
		return rotated;
	}

	/**
	 * 获取图片的 Exif orientation 信息
	 */
	public static int readExifRotation(String filepath) {
		int result = 0;
		try {
			ExifInterface exif = new ExifInterface(filepath);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// Flipped or transposed orientations match no case and give 0, as does a file that
			// ExifInterface cannot read.
			switch (orientation) {
			case ExifInterface.ORIENTATION_NORMAL:
				result = 0;
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				result = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				result = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				result = 270;
				break;
			}

		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
		return result;
	}

	/**
	 * 获取采样后的图片
	 */
	public static Bitmap decodeSampled(File imageFile, int maxPx) {
		try {
			// 首先看一下原图大小
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true; // If set to true, the decoder
												// will return null (no bitmap),
												// but the out... fields will
												// still be set, allowing the
												// caller to query the bitmap
												// without having to allocate
												// the memory for its pixels
												// 是否只返回解码边界，如果为true，仅返回边界，不返回bitmap对象

			FileInputStream imageStream = new FileInputStream(imageFile);
			BitmapFactory.decodeStream(imageStream, null, options);
			imageStream.close();

			int reqSize = 70; // 默认70px
			if (maxPx > 0) {
				reqSize = maxPx;
			}

			// Both sides are halved while both halves stay at least reqSize, doubling sampleSize
			// each time, and the last doubling is then undone. For 4000x3000 and maxPx 100 the
			// loop reaches 16, which becomes 8, so decoding yields about 500x375. Unknown bounds
			// stop the loop at once with sampleSize 1.
			int sampleSize = 1;
			int currentWidth = options.outWidth;
			int currentHeight = options.outHeight;
			while (true) {
				if (currentWidth / 2 >= reqSize && currentHeight / 2 >= reqSize) { // 循环判断如果压缩4倍后图片宽高均大于等于reqSize则继续压缩
					currentWidth = currentWidth / 2;
					currentHeight = currentHeight / 2;
					sampleSize = sampleSize * 2;
				} else {
					break;
				}
			}

			if (sampleSize >= 2)
				sampleSize = sampleSize / 2;

			BitmapFactory.Options imgOpts = new BitmapFactory.Options();
			imgOpts.inSampleSize = sampleSize; // 设置缩放比例

			imageStream = new FileInputStream(imageFile);
			Bitmap bitmap = BitmapFactory.decodeStream(imageStream, null, imgOpts);
			imageStream.close();

			return bitmap;

		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private static void savePng(Bitmap bmp, String filename) {
		// Writes into the external storage root, replacing any file with that name; write failures
		// are only printed.
		tempFile = new File(Environment.getExternalStorageDirectory(), filename);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(tempFile);
			bmp.compress(Bitmap.CompressFormat.PNG, 50, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}
	
	public static void compressAndSave(String filename) {
		String filepath = Environment.getExternalStorageDirectory() + "/" + filename;
		File file = new File(Environment.getExternalStorageDirectory(), filename);
		Bitmap bitmap = BitmapUtils.decodeSampled(file, 100);
		// A missing or undecodable photo leaves the file as it is.
		if (bitmap == null)
			return;
		// Rotation is read from the untouched file's EXIF, then the upright sampled bitmap
		// replaces that file as PNG.
		savePng(BitmapUtils.rotateBitmap(bitmap,BitmapUtils.readExifRotation(filepath)), filename);
	}
	
	public static Bitmap compressToLimit(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        // Integer division floors the size to whole KB before the check, so 25.9 KB counts as 25
        // and the image is kept.
        double size = baos.toByteArray().length / 1024;
        if (size > 25) {
        	// Dividing each side by the square root of the size ratio cuts the pixel count by that
        	// ratio: 100 KB gives scale 4, so a 1000x800 image becomes 500x400.
        	double scale = size / 25;
        	double rwidth = image.getWidth() / Math.sqrt(scale);
        	double rheight = image.getHeight() / Math.sqrt(scale);
        	image = scaleBitmap(image, rwidth, rheight);
        }
		return image;
	}
	
	public static Bitmap scaleBitmap(Bitmap image, double width, double height) {
		float rawWidth = image.getWidth();
		float rawHeight = image.getHeight();
		
		Matrix matrix = new Matrix(); 
		matrix.postScale((float)width / rawWidth, (float)height / rawHeight);

		return Bitmap.createBitmap(image, 0, 0, (int) rawWidth, (int) rawHeight, matrix, true);
	}
}
