/*
 * Opens DeviceInstructions for a stored device and, through the WebView's Robolectric shadow,
 * checks the URL loaded once the server call returns: the instructions page with the model name
 * and language en. If sign-in used a wrong password, the page is never loaded; tv_error shows and
 * the progress bar pb is gone.
 */
package com.yw.lkgps2;

import static com.yw.lkgps2.CommandTest.open;
import static com.yw.lkgps2.CommandTest.saveDevice;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import org.junit.Test;

import java.util.concurrent.Callable;

/** DeviceInstructions: the manual of the device's model in a WebView. */
public class DeviceInstructionsTest extends AppTestCase {

	@Test
	public void loadsTheManualOfTheDevicesModelInTheUsersLanguage() throws Exception {
		signIn("fleet", "fleet123", 2);
		saveDevice(1001, 102, "GT06");
		final WebView page = (WebView) open(DeviceInstructions.class, 1001).findViewById(R.id.wv_content);
		// Waits for any load at all, since the URL is set only after an asynchronous call.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(page).getLastLoadedUrl() != null;
			}
		});
		assertEquals("http://127.0.0.1:" + server.getPort() + "/instructions.aspx?modelType=GT06&language=en", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void aRefusedCallShowsTheErrorText() throws Exception {
		// Device 1001 is not saved here, so the refused call alone decides that the error shows.
		signIn("fleet", "wrong", 2);
		final DeviceInstructions screen = open(DeviceInstructions.class, 1001);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.findViewById(R.id.tv_error).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, screen.findViewById(R.id.pb).getVisibility());
	}
}
