/*
 * Adds a close-with-animation helper for the app's plain screens.
 */
package com.yw.lkgps2;

import android.app.Activity;

/**
 * Common base of the app's plain screens.
 */
public class BaseActivity extends Activity {

	/**
	 * Closes the screen with the given enter and exit animations.
	 */
	public void finishWithAnimation(int enterAnim, int exitAnim) {
		finish();
		// Called after finish() so that these animations replace the default close transition.
		overridePendingTransition(enterAnim, exitAnim);
	}
}
