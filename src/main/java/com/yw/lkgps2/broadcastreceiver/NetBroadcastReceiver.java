/*
 * Fans each connectivity broadcast out to the static listener list, in list order, on the
 * receiver's thread.
 */
package com.yw.lkgps2.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the connectivity changes (registered in the manifest) and tells every listener.
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Static and shared across the process; whoever adds a listener must also remove it.
	 */
	public static List<NetworkChangeListener> listeners = new ArrayList<NetworkChangeListener>();

	@Override
	public void onReceive(Context context, Intent intent) {
		// A listener must not add or remove entries while it is called, because the list is being
		// iterated.
		for (NetworkChangeListener listener : listeners) {
			listener.onNetworkChanged();
		}
	}

	public interface NetworkChangeListener {
		void onNetworkChanged();
	}
}
