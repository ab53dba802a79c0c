/*
 * Exercises HistoryTrack on the server's track for device 1001. It covers the stop and end
 * markers, playback to the last point, paging by day and by calendar, the settings dialog and an
 * expired hire. Before each test the default time zone is moved so that now falls near local
 * midday, and after the test it is put back, because which fixes count as today depends on the
 * local day. Map state is read by reflection from YWMap's private lists through field and markers.
 * waitForTrack gates each test on the player being shown with the expected last index.
 */
package com.yw.lkgps2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.app.utils.App;
import com.app.utils.DateUtils;
import com.app.utils.PreferenceStore;
import com.yw.maputils.YWMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/** HistoryTrack: a device's day on the map, played back, paged by day and drawn as set. */
public class HistoryTrackTest extends AppTestCase {

	/**
	 * The default zone at the start of each test, which restoreZone puts back so that later tests
	 * see the machine's own zone.
	 */
	private TimeZone zone;

	/** The stand-in's track lies in the last 74 minutes: a zone where it is now midday keeps it in one local day. */
	@Before
	public void middayZone() {
		zone = TimeZone.getDefault();
		// Minutes since midnight UTC, from 0 to 1439, because epoch milliseconds count from a UTC
		// midnight.
		long minutes = System.currentTimeMillis() / 60000 % 1440;
		// Picks the whole-hour offset that brings local time nearest to 12:00. At 03:00 UTC,
		// minutes is 180 and (720 - 180) / 60 = 9, giving GMT+09. At 16:40 UTC, 1000 gives -4.67,
		// which rounds to -5, so the zone is GMT-05 and local time is 11:40. The format %+03d
		// always writes a sign and two digits.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", Math.round((720 - minutes) / 60.0))));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/**
	 * The activity is built without an intent, so the device and user stored in preferences are
	 * all it has to go on.
	 */
	private HistoryTrack open(String login, String password, int mode, int deviceId) throws Exception {
		signIn(login, password, mode);
		PreferenceStore.getInstance().putInt("SelectDeviceID", deviceId);
		PreferenceStore.getInstance().putInt("SelectUserID", 1);
		return Robolectric.buildActivity(HistoryTrack.class).setup().get();
	}

	/** Waits for the day's track: its last index is the progress bar's max, and the player shows. */
	private static void waitForTrack(final Activity screen, final int lastIndex) throws Exception {
		// Visibility alone could pass while an earlier day's track is still loaded; the max ties
		// the wait to a track of lastIndex + 1 points.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.findViewById(R.id.layMapTrackPlayer).getVisibility() == View.VISIBLE
						&& ((SeekBar) screen.findViewById(R.id.sbMapProgress)).getMax() == lastIndex;
			}
		});
	}

	/**
	 * Only fields declared on the object's own class are found; an inherited field makes
	 * getDeclaredField throw NoSuchFieldException.
	 */
	static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** The map's markers whose icon is the given drawable. */
	static int markers(YWMap map, int icon) throws Exception {
		int count = 0;
		// Depends on the map keeping a List named markers whose entries each hold an Integer
		// iconRes; if either is renamed, this throws instead of counting zero.
		for (Object marker : (List<?>) field(map, "markers")) {
			if ((Integer) field(marker, "iconRes") == icon) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void dayTrackIsDrawnAndPlayedToItsLastPoint() throws Exception {
		final HistoryTrack screen = open("fleet", "fleet123", 2, 1001);
		// 1001's 16 fixes of today but the LBS one; stops: a gap of 16 minutes, and of 8 where the LBS fix is left out
		waitForTrack(screen, 14);
		YWMap map = screen.map;
		// Two stop markers for the two gaps, plus one each of the offline and online icons. Before
		// playback no segment is drawn.
		assertEquals(2, markers(map, R.drawable.map_midd));
		assertEquals(1, markers(map, R.drawable.map_offline));
		assertEquals(1, markers(map, R.drawable.map_online));
		assertEquals(0, ((List<?>) field(map, "segments")).size());

		((SeekBar) screen.findViewById(R.id.sbMapSpeed)).setProgress(100);
		// With the speed at its maximum, playback runs to the end, and the player box unchecks
		// itself when it stops, which is what the wait below watches for.
		screen.findViewById(R.id.cbMapPlayer).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !((CheckBox) screen.findViewById(R.id.cbMapPlayer)).isChecked();
			}
		});
		assertEquals(14, ((SeekBar) screen.findViewById(R.id.sbMapProgress)).getProgress());
		// every leg drawn, the last one too, and the device marker on the last fix (heading north)
		assertEquals(14, ((List<?>) field(map, "segments")).size());
		assertEquals(1, markers(map, R.drawable.up_online_green));
	}

	@Test
	public void firstPlayAfterDraggingToTheEndRewindsAndPlays() throws Exception {
		final HistoryTrack screen = open("fleet", "fleet123", 2, 1001);
		waitForTrack(screen, 14);
		SeekBar progress = (SeekBar) screen.findViewById(R.id.sbMapProgress);
		// Setting the progress in code does not call onStopTrackingTouch, so the listener is
		// called directly to stand for the end of a drag.
		progress.setProgress(14);
		shadowOf(progress).getOnSeekBarChangeListener().onStopTrackingTouch(progress);
		((SeekBar) screen.findViewById(R.id.sbMapSpeed)).setProgress(100);
		screen.findViewById(R.id.cbMapPlayer).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !((CheckBox) screen.findViewById(R.id.cbMapPlayer)).isChecked();
			}
		});
		// Ending at 14 with all 14 segments drawn shows that play rewound and ran the whole track,
		// instead of stopping at once on the last point.
		assertEquals(14, progress.getProgress());
		assertEquals(14, ((List<?>) field(screen.map, "segments")).size());
	}

	@Test
	public void dayButtonsAndCalendarLoadThatDayAndAnEmptyDayShowsNoTrack() throws Exception {
		// Uses the IMEI login in mode 1, so day paging is checked under a device login.
		final HistoryTrack screen = open("358899051234567", "123456", 1, 1001);
		waitForTrack(screen, 14);
		Button date = (Button) screen.findViewById(R.id.btnMapDate);
		String today = DateUtils.getToday();
		String yesterday = DateUtils.addDays(today, -1);

		// Moving forward from today does not go past it: the label still starts with today's date.
		screen.findViewById(R.id.btnMapTomorrow).performClick();
		assertTrue(date.getText().toString().startsWith(today));

		screen.findViewById(R.id.btnMapYesterday).performClick();
		// A past day shows the bare date, while today carries the suffix checked further down.
		assertEquals(yesterday, date.getText().toString());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return App.getInstance().getString(R.string.NoHistoryData).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The empty day hides the player and leaves none of today's markers on the map.
		assertEquals(View.GONE, screen.findViewById(R.id.layMapTrackPlayer).getVisibility());
		assertEquals(0, markers(screen.map, R.drawable.map_online));

		screen.findViewById(R.id.btnMapTomorrow).performClick();
		waitForTrack(screen, 14);
		assertEquals(today + App.getInstance().getString(R.string.string_today), date.getText().toString());

		date.performClick();
		// The date button starts the calendar for a result and passes the shown day as Date.
		Intent calendar = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(CalendarView.class.getName(), calendar.getComponent().getClassName());
		assertEquals(today, calendar.getStringExtra("Date"));
		// Returning yesterday as the chosen Date reloads that empty day, so the player goes away
		// again.
		shadowOf(screen).receiveResult(calendar, Activity.RESULT_OK, new Intent().putExtra("Date", yesterday));
		assertEquals(yesterday, date.getText().toString());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.findViewById(R.id.layMapTrackPlayer).getVisibility() == View.GONE;
			}
		});
	}

	@Test
	public void settingsDialogRedrawsTheTrackAndKeepsTheChoice() throws Exception {
		HistoryTrack screen = open("fleet", "fleet123", 2, 1001);
		waitForTrack(screen, 14);
		screen.findViewById(R.id.btnMapSettings).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The defaults are the track line on and the dots off.
		assertTrue(((CheckBox) dialog.findViewById(R.id.cbMapTrack)).isChecked());
		assertFalse(((CheckBox) dialog.findViewById(R.id.cbMapDot)).isChecked());

		((CheckBox) dialog.findViewById(R.id.cbMapDot)).setChecked(true);
		dialog.findViewById(R.id.btnOk).performClick();
		// One dot for each of the 15 points, indices 0 to 14.
		assertEquals(15, markers(screen.map, R.drawable.map_dot));
		// the box over the map hides the dots and shows them again
		screen.findViewById(R.id.cbAllDot).performClick();
		assertEquals(false, field(screen.map, "dotsVisible"));
		screen.findViewById(R.id.cbAllDot).performClick();
		assertEquals(true, field(screen.map, "dotsVisible"));
		// The dot choice outlives the dialog: IsDrawDot reads back as 1 from the store.
		assertEquals(1, PreferenceStore.getInstance().getLoginModeInt("IsDrawDot", 1));
	}

	@Test
	public void expiredHireShowsTheExpiredMessage() throws Exception {
		// Device 1003's hire has expired on the server, and opening its history must show the
		// expired message.
		open("fleet", "fleet123", 2, 1003);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return App.getInstance().getString(R.string.error_expired).equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
