/*
 * Builds MsgCenterMap from the intent that a click on MsgCenter's first row starts, reusing
 * MsgCenterTest's helpers, and waits until the info window's last line shows the address.
 * clickFirstRow must run before any assertion that reads rowText, because it builds the expected
 * opening of the info text from that row's displayed time.
 */
package com.yw.lkgps2;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.app.utils.PreferenceStore;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** MsgCenterMap, opened by a row of MsgCenter: the message's device and place, its text in the info window. */
public class MsgCenterMapTest extends AppTestCase {

	private String rowText;

	/** Clicks MsgCenter's first row (the newest message: Delivery Van, "Door opened"): what it starts. */
	private Intent clickFirstRow() throws Exception {
		MsgCenter list = MsgCenterTest.open(-1);
		waitFor(MsgCenterTest.rows(list, 30));
		View row = MsgCenterTest.row(list, 0);
		rowText = "Delivery Van\nState: Door opened\nTime: " + MsgCenterTest.text(row, R.id.time) + "\n";
		// Position 1 is passed because the pull header takes position 0; the row's index in the
		// data is 0.
		MsgCenterTest.list(list).performItemClick(row, 1, 0);
		return shadowOf(list).getNextStartedActivity();
	}

	private static Callable<Boolean> shows(final MsgCenterMap activity, final String address) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				TextView info = (TextView) activity.findViewById(R.id.text);
				// The text must end with a line that matches the address pattern, with any lines
				// before it.
				return info != null && info.isShown() && info.getText().toString().matches("(?s).*\n" + address);
			}
		};
	}

	@Test
	public void showsTheMessageWithItsAddress() throws Exception {
		signIn("fleet", "fleet123", 2);
		MsgCenterMap activity = Robolectric.buildActivity(MsgCenterMap.class, clickFirstRow()).setup().get();
		waitFor(shows(activity, "Address: .+ from .+"));
		assertTrue(((TextView) activity.findViewById(R.id.text)).getText().toString().startsWith(rowText));
	}

	@Test
	public void refusedAddressIsNotFoundAndAskedOnce() throws Exception {
		signIn("fleet", "fleet123", 2);
		Intent intent = clickFirstRow();
		// The wrong stored password is what makes the server refuse the address request.
		PreferenceStore.getInstance().putString("LoginPwd", "wrong");
		MsgCenterMap activity = Robolectric.buildActivity(MsgCenterMap.class, intent).setup().get();
		waitFor(shows(activity, "Address: not found"));
		View info = activity.findViewById(R.id.text);
		// The window is checked again after a pause; finding the same view instance shows that no
		// second request rebuilt the window.
		Thread.sleep(300);
		waitFor(shows(activity, "Address: not found"));
		// no new request, so no new window
		assertSame(info, activity.findViewById(R.id.text));
	}
}
