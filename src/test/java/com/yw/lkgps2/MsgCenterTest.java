/*
 * Drives MsgCenter under Robolectric against the inherited test server, for the whole account or,
 * given a DeviceID, for one device. The helpers map data rows past the pull header, count rows
 * without the header and footer, draw a finger over the list to pull or load, and add messages to
 * the server's data by reflection. Tests wait for row counts, then check titles, type texts,
 * display times and the stored MaxMsgID. The default time zone is saved per test instance and
 * restored after each test, because one test changes it.
 */
package com.yw.lkgps2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.app.utils.PreferenceStore;
import com.yw.views.LJListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import server.TrackerServer;

/** MsgCenter: the account's or one device's alarm messages, pulled, loaded and deleted. */
public class MsgCenterTest extends AppTestCase {

	/**
	 * JUnit makes a new instance for every test, so this captures the zone as it was before that
	 * test ran.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	static MsgCenter open(int deviceId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MsgCenter.class);
		// -1 means the intent carries no DeviceID, which opens the account-wide list.
		if (deviceId != -1) {
			intent.putExtra("DeviceID", deviceId);
		}
		return Robolectric.buildActivity(MsgCenter.class, intent).setup().get();
	}

	static LJListView list(MsgCenter activity) {
		return (LJListView) activity.findViewById(R.id.messageList);
	}

	/** The rows as the list's adapter binds them; the pull header comes first. */
	static View row(MsgCenter activity, int position) {
		ListAdapter adapter = list(activity).getAdapter();
		// Data row n is at adapter position n plus the header count; with the one pull header, row
		// 0 is at position 1.
		return adapter.getView(position + list(activity).getHeaderViewsCount(), null, list(activity));
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static Callable<Boolean> rows(final MsgCenter activity, final int count) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				LJListView list = list(activity);
				// Only data rows are counted; the header and footer rows are left out.
				return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == count;
			}
		};
	}

	/** A finger drawn from one height to another over the list. */
	static void drag(LJListView list, float from, float to) {
		long now = SystemClock.uptimeMillis();
		// All three events share x = 100 and are 100 ms apart. Drawing downward (from < to) pulls
		// to refresh; drawing upward at the end of the list loads more.
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, from, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, to, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 100, to, 0));
	}

	/** A device reports an alarm to the server. */
	void report(int id, int deviceId, int type, String text) throws Exception {
		// TrackerServer's data field is private, so it is opened by reflection. The new message is
		// stamped with the current time and goes to the end of the "messages" array.
		Field data = TrackerServer.class.getDeclaredField("data");
		data.setAccessible(true);
		((JSONObject) data.get(server)).getJSONArray("messages").put(new JSONObject().put("ExceptionID", id).put("DeviceId", deviceId)
				.put("NotificationType", type).put("Message", text).put("time", System.currentTimeMillis()));
	}

	@Test
	public void listsPullsLoadsAndDeletes() throws Exception {
		// Times are then shown in GMT+08:00, and the parse below reads them back in that same
		// zone.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
		signIn("fleet", "fleet123", 2);
		PreferenceStore.getInstance().putInt("SelectUserID", 1);
		MsgCenter activity = open(-1);
		waitFor(rows(activity, 30));
		// newest first: an unknown type shows the device's text, types 1 and 2 add it to theirs
		assertEquals("Delivery Van", text(row(activity, 0), R.id.title));
		assertEquals("Type: Door opened", text(row(activity, 0), R.id.message));
		assertEquals("Type: Power alarm(Power cut)", text(row(activity, 1), R.id.message));
		assertEquals("Type: SOS", text(row(activity, 4), R.id.message));
		// reported 10 minutes ago, shown in the phone's zone
		long shown = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text(row(activity, 0), R.id.time)).getTime();
		// The message time is expected 600000 ms (10 × 60000) ago, within 120000 ms.
		assertEquals(System.currentTimeMillis() - 10 * 60000, shown, 120000);
		// After the first load, the highest message ID seen is stored as 32.
		assertEquals(32, PreferenceStore.getInstance().getLoginModeInt("MaxMsgID", 1));

		// Message 33 for Rex, type 6, is shown as "Speeding alarm"; the pull adds it at the top
		// (31 rows) and raises MaxMsgID to 33.
		report(33, 1004, 6, "Speed 20 km/h");
		drag(list(activity), 100, 400);
		waitFor(rows(activity, 31));
		assertEquals("Rex", text(row(activity, 0), R.id.title));
		assertEquals("Type: Speeding alarm", text(row(activity, 0), R.id.message));
		assertEquals(33, PreferenceStore.getInstance().getLoginModeInt("MaxMsgID", 1));

		// select mode, scrolled to the end
		activity.findViewById(R.id.headerSubTitle).performClick();
		// Selecting the second-to-last position and idling for 100 ms scrolls the list until the
		// last position is visible, which is where a push upward loads more.
		list(activity).setSelection(list(activity).getCount() - 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(list(activity).getCount() - 1, list(activity).getLastVisiblePosition());
		drag(list(activity), 400, 100);
		waitFor(rows(activity, 33));
		// Loading more appends older rows at the end, so row 32 is the older speeding alarm.
		assertEquals("Type: Speeding alarm", text(row(activity, 32), R.id.message));

		((CheckBox) row(activity, 0).findViewById(R.id.select)).performClick();
		((CheckBox) row(activity, 2).findViewById(R.id.select)).performClick();
		// Rows 0 and 2 were checked, so deleting them leaves 31, and the former row 1 moves to the
		// top.
		activity.findViewById(R.id.headerRight).performClick();
		waitFor(rows(activity, 31));
		assertEquals("Type: Door opened", text(row(activity, 0), R.id.message));
		assertEquals("Type: Main power cut", text(row(activity, 1), R.id.message));
		// gone from the server's answer too
		MsgCenter again = open(-1);
		waitFor(rows(again, 30));
		assertEquals("Type: Door opened", text(row(again, 0), R.id.message));
		assertEquals("Type: Main power cut", text(row(again, 1), R.id.message));
	}

	@Test
	public void oneDeviceAllSelectedAndDeleted() throws Exception {
		signIn("fleet", "fleet123", 2);
		MsgCenter activity = open(1004);
		// With a DeviceID, the title becomes "Device messages" and only that device's 4 messages
		// are listed.
		assertEquals("Device messages", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		waitFor(rows(activity, 4));
		activity.findViewById(R.id.headerSubTitle).performClick();
		for (int i = 0; i < 4; i++) {
			assertEquals("Rex", text(row(activity, i), R.id.title));
			((CheckBox) row(activity, i).findViewById(R.id.select)).performClick();
		}
		activity.findViewById(R.id.headerRight).performClick();
		waitFor(rows(activity, 0));

		MsgCenter again = open(1004);
		// The expected count 0 could already hold before the reply arrives, so the test sleeps and
		// idles instead of calling waitFor.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(rows(again, 0).call());
		// none: no error, and no select mode
		assertNull(ShadowToast.getLatestToast());
		again.findViewById(R.id.headerSubTitle).performClick();
		assertEquals(View.GONE, again.findViewById(R.id.headerRight).getVisibility());
	}

	@Test
	public void refusalsShowTheirTipsAndKeepTheList() throws Exception {
		signIn("fleet", "fleet123", 2);
		MsgCenter activity = open(-1);
		waitFor(rows(activity, 30));
		activity.findViewById(R.id.headerSubTitle).performClick();
		((CheckBox) row(activity, 0).findViewById(R.id.select)).performClick();
		PreferenceStore.getInstance().putString("LoginPwd", "wrong");
		activity.findViewById(R.id.headerRight).performClick();
		waitFor(toast("Could not delete the messages"));
		// The refused delete leaves the row still checked.
		assertTrue(((CheckBox) row(activity, 0).findViewById(R.id.select)).isChecked());

		drag(list(activity), 100, 400);
		waitFor(toast("Could not get the messages"));
		// The failed pull keeps the 30 rows already listed.
		assertTrue(rows(activity, 30).call());
	}

	@Test
	public void backLeavesSelectModeBeforeTheScreen() throws Exception {
		signIn("fleet", "fleet123", 2);
		MsgCenter activity = open(-1);
		waitFor(rows(activity, 30));
		activity.findViewById(R.id.headerSubTitle).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.headerRight).getVisibility());
		// The first headerLeft press only leaves select mode; the second one finishes the screen.
		activity.findViewById(R.id.headerLeft).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.headerRight).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.headerSubTitle).getVisibility());
		assertFalse(activity.isFinishing());
		activity.findViewById(R.id.headerLeft).performClick();
		assertTrue(activity.isFinishing());
	}

	static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Only the latest toast is compared, so an earlier toast with the same text also
				// passes.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}
}
