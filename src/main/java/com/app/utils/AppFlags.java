/*
 * Holds the static debuggable flag; class loading also reads ServerPath.
 */
package com.app.utils;

public class AppFlags {
	public static boolean debuggable;

	static {
		PreferenceStore.getInstance().getString("ServerPath");
	}
}
