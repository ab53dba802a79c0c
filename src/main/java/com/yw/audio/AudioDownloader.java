/*
 * Streams an HTTP response body into a file in 4096-byte chunks and counts the bytes. Any
 * exception is caught and reported as -1 rather than thrown.
 */
package com.yw.audio;

import com.app.utils.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a voice clip over HTTP into the app's files folder.
 */
public class AudioDownloader {

	/**
	 * GETs url into getFilesDir()/subDir/name; returns the bytes written, or -1 on any failure.
	 */
	public static int download(String url, String subDir, String name) {
		// subDir and name are joined with no separator, so subDir must be empty or end with "/".
		File file = new File(App.getInstance().getContext().getFilesDir(), subDir + name);
		file.getParentFile().mkdirs();
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = connection.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int total = 0;
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
				total += count;
			}
			out.close();
			in.close();
			// 0 is a valid result and means the body was empty.
			return total;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
}
