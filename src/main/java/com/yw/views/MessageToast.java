/*
 * Builds short toasts, from a string resource or from plain text, on the context held by App's
 * singleton; the caller still has to call show() on the returned Toast.
 */
package com.yw.views;

import android.widget.Toast;

import com.app.utils.App;

/**
 * Short toasts on the application context, so callers need no Context of their own.
 */
public class MessageToast {

	public static Toast makeText(int resId) {
		return Toast.makeText(App.getInstance().getContext(), resId, Toast.LENGTH_SHORT);
	}

	public static Toast makeText(String text) {
		return Toast.makeText(App.getInstance().getContext(), text, Toast.LENGTH_SHORT);
	}
}
