/*
 * Tests MainDevice, the map of one device after an IMEI login, and More, the menu for one device.
 * MainUserTest's login signs in and returns the intent to open with. waitForInfo waits until the
 * info text matches a pattern. lastFix edits the newest position in the server's data so that the
 * next 10-second poll returns it. simulatePhoneAt feeds a phone location into the shadowed
 * LocationManager. Polls are driven by advancing the main looper with idleFor, and map state is
 * read through HistoryTrackTest's reflection helpers.
 */
package com.yw.lkgps2;

import static com.yw.lkgps2.MainUserTest.assertOpens;
import static com.yw.lkgps2.MainUserTest.login;
import static com.yw.lkgps2.MainUserTest.started;
import static com.yw.lkgps2.MainUserTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.app.utils.PreferenceStore;
import com.yw.maputils.YWMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/** MainDevice, the one device's map after a device login, and More, the menu of one device. */
public class MainDeviceTest extends AppTestCase {

	private MainDevice open(String imei, String password) throws Exception {
		// Mode 1 is the IMEI login; the intent that login returns is the one MainDevice is built
		// from.
		return Robolectric.buildActivity(MainDevice.class, login(this, imei, password, 1)).setup().get();
	}

	private static void waitForInfo(final Activity screen, final String regex) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				TextView text = (TextView) screen.findViewById(R.id.textView);
				// The (?s) flag lets . match line breaks, so a pattern can skip lines of the
				// multi-line info text; matches requires the whole text to fit the pattern.
				return text != null && text.isShown() && text.getText().toString().matches("(?s)" + regex);
			}
		});
	}

	/** The last fix of a device in the stand-in's data, to move it or change its kind. */
	private JSONArray lastFix(int index) throws Exception {
		// index is the device's place in the devices array: 0 for Delivery Van and 1 for Sedan
		// here. The last track entry is an array whose slots the tests change by position, with
		// slot 1 as the latitude.
		JSONArray track = ((JSONObject) HistoryTrackTest.field(server, "data")).getJSONArray("devices").getJSONObject(index).getJSONArray("track");
		return track.getJSONArray(track.length() - 1);
	}

	private static void simulatePhoneAt(Activity screen, double lat, double lng) {
		Location phone = new Location(LocationManager.GPS_PROVIDER);
		phone.setLatitude(lat);
		phone.setLongitude(lng);
		shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(phone);
		// Idles the main looper so the location update is delivered before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void devicePositionIsPolledEvery10SecondsAndShown() throws Exception {
		MainDevice screen = open("358899051234567", "123456");
		waitForInfo(screen, "Delivery Van\nStatus: Moving\nTime: .+\nSpeed: 30km/h\nDirection: North\nLatitude: 22.7850  Longitude: 114.3784");
		assertEquals(1, HistoryTrackTest.markers(screen.mapView, R.drawable.product_location_car_move_2));

		// Raises the latitude to 22.8, then advances 10 seconds so the poll fetches it. The car
		// marker count stays 1, so the marker is moved rather than added.
		lastFix(0).put(1, 22.8);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitForInfo(screen, "Delivery Van\n.*Latitude: 22.8000  Longitude: 114.3784");
		assertEquals(1, HistoryTrackTest.markers(screen.mapView, R.drawable.product_location_car_move_2));
	}

	@Test
	public void buttonsOpenTheFeatureScreens() throws Exception {
		Intent intent = login(this, "358899051234567", "123456", 1);
		// the street view button shows on the map type that has one
		PreferenceStore.getInstance().putInt("MapTypeInt", 2);
		MainDevice screen = Robolectric.buildActivity(MainDevice.class, intent).setup().get();
		waitForInfo(screen, "Delivery Van\n.*");
		// screens and buttons are parallel arrays, so buttons[i] must start screens[i].
		Class<?>[] screens = {HistoryTrack.class, Fence.class, More.class, MsgCenter.class, Audio.class, Setting.class, PanoView.class};
		int[] buttons = {R.id.historyTrack, R.id.deviceStatus, R.id.deviceMore, R.id.msgCenterButton, R.id.linkVoiceButton, R.id.loginOut, R.id.carPano};
		for (int i = 0; i < buttons.length; i++) {
			assertEquals(View.VISIBLE, screen.findViewById(buttons[i]).getVisibility());
			assertEquals(screens[i].getName(), started(screen, screen.findViewById(buttons[i])).getComponent().getClassName());
		}
		// The pet panel button is hidden for this car but shown for the pet in the next test.
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.car_model).getVisibility());

		// Unlock sends a command instead of opening a screen, so success is seen as a toast.
		screen.findViewById(R.id.unlockCar).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.getString(R.string.sendcmdsucess).equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void petPanelOpensHealthCommandsAndVoice() throws Exception {
		MainDevice screen = open("358899051234570", "222222");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.car_model).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.unlockCar).getVisibility());
		// This IMEI belongs to pet 1004, whose buttons open its health, command and voice screens
		// with that id.
		assertOpens(screen, 1004, new int[] {R.id.healthyBtn, R.id.deviceCmd, R.id.linkVoiceButton}, Healthy.class, Instructions.class, Audio2.class);
	}

	@Test
	public void routeToThePhoneWaitsForItsFixAndToggles() throws Exception {
		MainDevice screen = open("358899051234567", "123456");
		waitForInfo(screen, "Delivery Van\n.*");
		View distance = screen.findViewById(R.id.driving_num);
		// Without a phone location, asking for the route draws nothing and leaves the distance
		// hidden.
		screen.findViewById(R.id.routeCalc).performClick();
		assertEquals(View.INVISIBLE, distance.getVisibility());
		assertEquals(null, HistoryTrackTest.field(screen.mapView, "route"));

		simulatePhoneAt(screen, 22.5431, 114.0579);
		screen.findViewById(R.id.routeCalc).performClick();
		assertEquals(View.VISIBLE, distance.getVisibility());
		// Once the phone is at 22.5431, 114.0579, the route is a two-point line from device to
		// phone and the distance reads 42km.
		assertEquals("Distance: 42km", text(screen, R.id.driving_num));
		assertEquals(2, ((List<?>) HistoryTrackTest.field(screen.mapView, "route")).size());
		// A second tap clears the route and hides the distance, so the button toggles.
		screen.findViewById(R.id.routeCalc).performClick();
		assertEquals(View.INVISIBLE, distance.getVisibility());
		assertEquals(null, HistoryTrackTest.field(screen.mapView, "route"));
	}

	@Test
	public void theTrailStaysBesideTheRouteToThePhone() throws Exception {
		final MainDevice screen = open("358899051234568", "654321");
		waitForInfo(screen, "Sedan\n.*");
		simulatePhoneAt(screen, 22.5431, 114.0579);
		screen.findViewById(R.id.routeCalc).performClick();
		// A poll after the route is shown records one point in routePoints; the wait makes sure of
		// it before the device moves.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ((List<?>) HistoryTrackTest.field(screen, "routePoints")).size() == 1;
			}
		});
		// Changes Sedan's latitude to 22.53, so the next poll gives a second trail point.
		lastFix(1).put(1, 22.53);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitForInfo(screen, "Sedan\n.*Latitude: 22.5300 .*");
		// both after the poll, and the route button takes only the line away
		assertEquals(2, ((List<?>) HistoryTrackTest.field(screen.mapView, "polyline")).size());
		assertEquals(2, ((List<?>) HistoryTrackTest.field(screen.mapView, "route")).size());
		screen.findViewById(R.id.routeCalc).performClick();
		assertEquals(null, HistoryTrackTest.field(screen.mapView, "route"));
		assertEquals(2, ((List<?>) HistoryTrackTest.field(screen.mapView, "polyline")).size());
	}

	@Test
	public void networkFixNearThePhoneIsShownAtThePhone() throws Exception {
		MainDevice screen = open("358899051234567", "123456");
		waitForInfo(screen, "Delivery Van\n.*");
		// a base-station fix 130 m away from the phone
		lastFix(0).put(5, 0);
		// The phone is placed beside the base-station position. The screen then shows the device
		// at the phone's coordinates and not_support_near in place of a distance.
		simulatePhoneAt(screen, 22.786, 114.3795);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitForInfo(screen, "Delivery Van\n.*Latitude: 22.7860  Longitude: 114.3795");
		assertEquals(screen.getString(R.string.not_support_near), text(screen, R.id.driving_num));
	}

	@Test
	public void sharedFromTheUserMapItOnlyGoesBack() throws Exception {
		// The fleet account with 1001 selected opens MainDevice as shared from the user's map: the
		// message and navigation buttons are hidden and the exit button only finishes it.
		login(this, "fleet", "fleet123", 2);
		PreferenceStore.getInstance().putInt("SelectDeviceID", 1001);
		MainDevice screen = Robolectric.buildActivity(MainDevice.class).setup().get();
		assertEquals(View.GONE, screen.findViewById(R.id.msgCenterButton).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.locationCarNav).getVisibility());
		screen.findViewById(R.id.loginOut).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void moreOpensTheScreensOfTheGivenDevice() throws Exception {
		login(this, "358899051234567", "123456", 1);
		// the login's last reply: the models' command sets
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The key ends with the model and the default locale, so this wait depends on the
				// locale in effect.
				return PreferenceStore.getInstance().getStringWithSuffix("DeviceSet", "ModelGT06Language" + Locale.getDefault()).length() > 0;
			}
		});
		// More takes its device from the DeviceID extra, not from the selection.
		More more = Robolectric.buildActivity(More.class, new Intent().putExtra("DeviceID", 1001)).setup().get();
		// GT06 has settings, and the tyre row stays hidden
		assertEquals(View.VISIBLE, more.findViewById(R.id.ll_setting_menu).getVisibility());
		assertEquals(View.GONE, more.findViewById(R.id.ll_car_status).getVisibility());
		assertOpens(more, 1001, new int[] {R.id.ll_device_info, R.id.ll_setting_menu, R.id.ll_fence, R.id.ll_msg, R.id.ll_terminal_instructions},
				DeviceInfo.class, Command.class, Fence.class, MsgCenter.class, DeviceInstructions.class);
		more.findViewById(R.id.bt_back).performClick();
		assertTrue(more.isFinishing());
	}

	@Test
	public void moreOfAPetFromTheTreeOpensItsPetInfoAndKeepsItInTheTree() throws Exception {
		login(this, "fleet", "fleet123", 2);
		final More more = Robolectric.buildActivity(More.class, new Intent().putExtra("DeviceID", 1004)).setup().get();
		// Waits until the reply for 1004 has been saved, which shows as its hire expiry date in
		// the DeviceDao record.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "2035-12-31".equals(new app.database.DeviceDao().getDevice(1004).getHireExpireDate());
			}
		});
		// For a pet, the info row opens DeviceInfo2 instead of DeviceInfo.
		assertOpens(more, 1004, new int[] {R.id.ll_device_info}, DeviceInfo2.class);
		// the saved reply keeps the device under its user
		assertEquals("1", new app.database.DeviceDao().getDevice(1004).getParentId());
	}
}
