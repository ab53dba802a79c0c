/*
 * Empties app storage folders: in clearAll's order, the cache, the external cache when storage is
 * mounted, databases, shared preferences, files, and then any paths passed in.
 */
package com.app.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileCleaner {
	@SuppressLint("SdCardPath")
	public static void clearDatabases(Context context) {
		// The path is built from the package name under /data/data rather than from a Context
		// directory call.
		deleteFilesIn(new File("/data/data/" + context.getPackageName() + "/databases"));
	}
	
	public static void clearExternalCache(Context context) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			deleteFilesIn(context.getExternalCacheDir());
	}
	
	public static void clearFiles(Context context) {
		deleteFilesIn(context.getFilesDir());
	}
	
	public static void clearCache(Context context) {
		deleteFilesIn(context.getCacheDir());
	}
	
	@SuppressLint("SdCardPath")
	public static void clearSharedPrefs(Context context) {
		deleteFilesIn(new File("/data/data/" + context.getPackageName() + "/shared_prefs"));
	}
	
	public static void clearDirectory(String path) {
		deleteFilesIn(new File(path));
	}
	
	public static void clearAll(Context context, String... paths) {
		clearCache(context);
		clearExternalCache(context);
		clearDatabases(context);
		clearSharedPrefs(context);
		clearFiles(context);
		for(String path: paths)
			clearDirectory(path);
	}
	
	private static void deleteFilesIn(File path) {
		// Only direct children are deleted; File.delete fails on non-empty subfolders, so those
		// and their contents stay. Null, missing or non-directory paths are ignored.
		if (path == null || !path.exists() || !path.isDirectory()) return;
		for (File file : path.listFiles()) {
			file.delete();
		}
	}
}
