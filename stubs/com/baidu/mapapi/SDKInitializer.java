package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's initializer (a native renderer that no registry serves): there
 * is nothing to load, so it does nothing.
 */
public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
