/*
 * Tests the tyre screens that device logins reach. login, from MainUserTest, signs in and returns
 * the intent of the screen the login starts, and the screen is built from that intent. The
 * assertions read the shown pressure and temperature, the resource each tyre icon came from, and
 * the text and background colours. To test polling, a value is changed inside the server's own
 * data, reached through HistoryTrackTest.field. The main looper is then advanced 5 s so that the
 * screen's next poll fetches it.
 */
package com.yw.lkgps2;

import static com.yw.lkgps2.MainUserTest.login;
import static com.yw.lkgps2.MainUserTest.started;
import static com.yw.lkgps2.MainUserTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/** CarStatus and MotorcycleStatus: the tyres' pressure and temperature, polled every 5 s. */
public class TyreStatusTest extends AppTestCase {

	/**
	 * Values arrive in the background, so this polls until the view shows exactly the text.
	 */
	private static void waitForText(final Activity screen, final int id, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(text(screen, id));
			}
		});
	}

	/**
	 * getCreatedFromResId gives the drawable's resource id, so icons are compared by resource
	 * rather than by pixels.
	 */
	private static int image(Activity screen, int id) {
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static int colour(Activity screen, int id) {
		// The cast needs the view's background to be a ColorDrawable.
		return ((ColorDrawable) screen.findViewById(id).getBackground()).getColor();
	}

	/** The tyres of a device in the stand-in's data. */
	private JSONObject tyres(int index) throws Exception {
		// The object returned is the one inside the server's data, so writing to it changes later
		// replies; index 1 is the car-plate device and 2 the motorbike.
		return ((JSONObject) HistoryTrackTest.field(server, "data")).getJSONArray("devices").getJSONObject(index).getJSONObject("tyres");
	}

	@Test
	public void carTyresAreShownPolledAndAWheelOutOfRangeWarns() throws Exception {
		Intent intent = login(this, "ABC123", "654321", 3);
		assertEquals(CarStatus.class.getName(), intent.getComponent().getClassName());
		CarStatus screen = Robolectric.buildActivity(CarStatus.class, intent).setup().get();
		// the rear right tyre is low
		waitForText(screen, R.id.textBottomRightPostion, "1.8Bar");
		assertEquals("2.3Bar", text(screen, R.id.textTopLeftPostion));
		assertEquals("2.4Bar", text(screen, R.id.textTopRightPostion));
		assertEquals("45℃", text(screen, R.id.textBottomRightTemperature));
		assertEquals(R.drawable.tyre_icon_red_4, image(screen, R.id.imageBottomRight));
		assertEquals(R.drawable.tyre_icon_green_1, image(screen, R.id.imageTopLeft));
		int green = screen.getResources().getColor(R.color.config_panel_green_background);
		int yellow = screen.getResources().getColor(R.color.config_panel_yellow_background);
		assertEquals(yellow, ((TextView) screen.findViewById(R.id.textBottomRightPostion)).getCurrentTextColor());
		assertEquals(green, colour(screen, R.id.viewBackBottomRight));

		// the front left one overheats at too high a pressure: the next poll, 5 s later, shows it
		tyres(1).getJSONArray("pressure").put(0, 320);
		tyres(1).getJSONArray("temperature").put(0, 85);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitForText(screen, R.id.textTopLeftPostion, "3.2Bar");
		assertEquals(R.drawable.tyre_icon_red_1, image(screen, R.id.imageTopLeft));
		assertEquals(yellow, ((TextView) screen.findViewById(R.id.textTopLeftTemperature)).getCurrentTextColor());
		assertEquals(yellow, colour(screen, R.id.viewBackTopLeft));

		// the device login's way to the map
		assertEquals(View.GONE, screen.findViewById(R.id.main_devices_back_btn).getVisibility());
		Intent map = started(screen, screen.findViewById(R.id.topbar_yes_btn));
		assertEquals(MainDevice.class.getName(), map.getComponent().getClassName());
		assertEquals(1002, map.getIntExtra("DeviceID", 0));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void motorcycleTyresAreShownPolledAndALowOneWarns() throws Exception {
		Intent intent = login(this, "358899051234569", "111111", 1);
		assertEquals(MotorcycleStatus.class.getName(), intent.getComponent().getClassName());
		MotorcycleStatus screen = Robolectric.buildActivity(MotorcycleStatus.class, intent).setup().get();
		waitForText(screen, R.id.text_press_right, "1.5Bar");
		assertEquals("2.1Bar", text(screen, R.id.text_press_left));
		assertEquals("28℃", text(screen, R.id.text_temp1));
		assertEquals(R.drawable.ic_menu_warning_180_right, image(screen, R.id.image_status_right));
		assertEquals(R.drawable.ic_menu_checkmark, image(screen, R.id.image_status_left));

		// Before the next poll the right divider keeps its normal colour.
		assertEquals(screen.getResources().getColor(R.color.divider_color), colour(screen, R.id.right_divider));

		// the low tyre overheats too: the next poll, 5 s later, shows it
		tyres(2).getJSONArray("temperature").put(1, 90);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitForText(screen, R.id.text_temp2, "90℃");
		int warning = screen.getResources().getColor(R.color.text_warning);
		assertEquals(warning, ((TextView) screen.findViewById(R.id.text_temp2)).getCurrentTextColor());
		assertEquals(warning, colour(screen, R.id.right_divider));

		Intent map = started(screen, screen.findViewById(R.id.btn_menu));
		assertEquals(MainDevice.class.getName(), map.getComponent().getClassName());
		assertEquals(1003, map.getIntExtra("DeviceID", 0));
	}

	@Test
	public void deviceWithoutTyresShowsTheFailure() throws Exception {
		signIn("358899051234567", "123456", 1);
		// Device 1001 has no tyres in the server, so the screen must toast connecting_fail_later
		// and leave the pressure text empty.
		final CarStatus screen = Robolectric.buildActivity(CarStatus.class, new Intent().putExtra("DeviceID", 1001)).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.getString(R.string.connecting_fail_later).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals("", text(screen, R.id.textTopLeftPostion));
	}
}
