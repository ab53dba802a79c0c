/*
 * Reports the active network kind as 1 for Wi-Fi, 2 for mobile and 3 for neither, counting a
 * connecting link as connected.
 */
package com.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
	public static int getNetworkType(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State wifiState = wifiInfo != null ? wifiInfo.getState() : null;
		// Wi-Fi is tested first, so a device with both links up reports 1; a missing Wi-Fi info
		// object counts as down.
		if (wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING)
			return 1;
		// devices without a mobile radio report no mobile network info
		NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.State mobileState = mobileInfo != null ? mobileInfo.getState() : null;
		if (mobileState == NetworkInfo.State.CONNECTED || mobileState == NetworkInfo.State.CONNECTING)
			return 2;
		return 3;
	}
}
