/*
 * Drives the MainUser screen under Robolectric against the inherited test server, which is signed
 * into and auto-logged into before each screen is built. The static helpers find tree rows by name
 * in App.getUserList(), read and wait on the info window, and start screens from clicks; other
 * test classes call them too. Tests tick devices, edit the server's data JSON to move a device,
 * and advance the main looper to fire the polls. They then check the results through
 * PreferenceStore selections, marker counts per drawable, and the map's camera fields, which are
 * read by reflection through HistoryTrackTest.
 */
package com.yw.lkgps2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import app.database.DeviceDao;

import com.app.utils.App;
import com.app.utils.PreferenceStore;
import com.yw.maputils.YWMap;
import com.yw.model.TreeNode;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/** MainUser: the user/device tree, the ticked devices on the map, polled every 10 s. */
public class MainUserTest extends AppTestCase {

	/** Starts the program with a remembered login of the stand-in's, as it auto-logs in; the screen that it opens. */
	static Intent login(AppTestCase test, String name, String password, int mode) throws Exception {
		// Order matters: autoLogin uses the credentials and mode that signIn has just stored, and
		// the Intent it returns is what MainUser is built from.
		test.signIn(name, password, mode);
		return LoginTest.autoLogin();
	}

	private MainUser open() throws Exception {
		// setup() takes the activity through create, start and resume, so the screen is live when
		// it is returned; every caller shares these credentials and mode 2.
		return Robolectric.buildActivity(MainUser.class, login(this, "fleet", "fleet123", 2)).setup().get();
	}

	/** Clicks the tree row of the user or device of that name. */
	static void click(MainUser screen, String name) {
		ListView tree = (ListView) screen.findViewById(R.id.device_tree);
		// The index in App.getUserList() is used as the adapter position, so this relies on the
		// list and the tree rows staying in the same order. The row view is built fresh by getView
		// and passed with i as both position and id.
		for (int i = 0; i < App.getUserList().size(); i++) {
			TreeNode node = App.getUserList().get(i);
			// Nodes of type 0 are matched on mUserModel's user name; any other type is matched on
			// mDeviceModel's device name.
			if (name.equals(node.type == 0 ? node.mUserModel.getUserName() : node.mDeviceModel.getDeviceName())) {
				tree.performItemClick(tree.getAdapter().getView(i, null, tree), i, i);
				return;
			}
		}
		// Failing here stops a test that names a missing row, instead of letting it go on with
		// nothing clicked.
		throw new AssertionError("no row " + name);
	}

	static String info(MainUser screen) {
		TextView text = (TextView) screen.findViewById(R.id.textView);
		// A missing or hidden window reads as "", so a closed info window compares equal to the
		// empty string.
		return text == null || !text.isShown() ? "" : text.getText().toString();
	}

	/** Waits until the info window shows text that matches. */
	static void waitForInfo(final MainUser screen, final String regex) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The "(?s)" flag lets '.' cross line breaks, so a pattern such as "Rex\\n.*"
				// covers the whole multi-line text that matches() requires. The check is handed to
				// waitFor because the text appears only after the server replies.
				return info(screen).matches("(?s)" + regex);
			}
		});
	}

	/** The screen that the click on the view starts. */
	static Intent started(Activity screen, View view) {
		view.performClick();
		// getNextStartedActivity consumes the recorded intent, so repeated calls each see the next
		// screen started. If the click started nothing, it returns null and the callers'
		// getComponent() throws.
		return shadowOf(screen).getNextStartedActivity();
	}

	/** Each view's click starts its screen, with the device given as DeviceID (0: none). */
	static void assertOpens(Activity screen, int deviceId, int[] views, Class<?>... screens) {
		// views and screens are parallel arrays, paired by index. Because getIntExtra defaults to
		// 0, a deviceId of 0 also accepts intents that carry no DeviceID at all.
		for (int i = 0; i < views.length; i++) {
			Intent intent = started(screen, screen.findViewById(views[i]));
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			assertEquals(deviceId, intent.getIntExtra("DeviceID", 0));
		}
	}

	static String text(Activity screen, int id) {
		// Throws ClassCastException if the id is not a TextView.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static double camera(YWMap map, String name) throws Exception {
		// The named camera field, such as "centerLat", is unboxed as a Double; the cast fails if
		// the field holds any other type.
		return (Double) HistoryTrackTest.field(map, name);
	}

	/** Ticks the van, then Rex once the van shows: each becomes current as its fix arrives. */
	static void tickBoth(MainUser screen) throws Exception {
		// Waiting for the van's info before ticking Rex means both fixes have arrived, and it
		// leaves Rex as the current device on return.
		click(screen, "Delivery Van");
		waitForInfo(screen, "Delivery Van\\n.*");
		click(screen, "Rex");
		waitForInfo(screen, "Rex\\n.*");
	}

	/** The tree's rows, each as its level and name. */
	static String names() {
		StringBuilder names = new StringBuilder();
		for (TreeNode node : App.getUserList()) {
			// Each row becomes its level digit, its name and a comma, for example "1Branch
			// Office,", which the expansion test edits with String.replace.
			names.append(node.Level).append(node.type == 0 ? node.mUserModel.getUserName() : node.mDeviceModel.getDeviceName()).append(",");
		}
		return names.toString();
	}

	@Test
	public void tickedDevicesArePolledEvery10SecondsAndShownWithTheirInfo() throws Exception {
		MainUser screen = open();
		// nothing ticked yet: the drawer opens on the tree of the user, its child user and its devices
		assertTrue(((DrawerLayout) screen.findViewById(R.id.drawer_layout)).isDrawerOpen(screen.findViewById(R.id.left_drawer)));
		// With nothing expanded, the tree shows 5 rows.
		assertEquals(5, ((ListView) screen.findViewById(R.id.device_tree)).getAdapter().getCount());

		click(screen, "Delivery Van");
		// Only the Time line is free; the coordinates are printed with four decimals.
		waitForInfo(screen, "Delivery Van\nStatus: Moving\nTime: .+\nSpeed: 30km/h\nDirection: North\nLatitude: 22.7850  Longitude: 114.3784");
		click(screen, "Rex");
		waitForInfo(screen, "Rex\nStatus: Stopped\\(\\d+min\\)\nTime: .+\nDirection: Southeast\nLatitude: 22.5323  Longitude: 114.0738");
		// Ticked device IDs are stored comma-separated in the order they were ticked: the van
		// (1001) first, then Rex (1004).
		assertEquals("1001,1004", PreferenceStore.getInstance().getIndexedString("SelectDevices", 1));
		YWMap map = screen.map;
		// Each device is drawn with its own drawable, so counting markers per drawable tells the
		// moving van apart from Rex.
		assertEquals(1, HistoryTrackTest.markers(map, R.drawable.product_location_car_move_2));
		assertEquals(1, HistoryTrackTest.markers(map, R.drawable.map_car_1));

		// the van drives on; the poll 10 s later shows it there
		JSONObject data = (JSONObject) HistoryTrackTest.field(server, "data");
		// The server's data is edited in place: element 1 of the last track point of the first
		// device becomes 22.8. The van later shows this as Latitude 22.8000.
		JSONArray track = data.getJSONArray("devices").getJSONObject(0).getJSONArray("track");
		track.getJSONArray(track.length() - 1).put(1, 22.8);
		// Moving the main looper's clock on by 10 s fires the next poll.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// Rex is still the current device after the poll.
		waitForInfo(screen, "Rex\n.*");
		// locate-device cycles through the ticked devices that have a fix
		screen.findViewById(R.id.locationCar).performClick();
		// The first press lands on Rex and the second on the van; seeing 22.8000 proves that the
		// poll delivered the van's new fix.
		waitForInfo(screen, "Rex\n.*");
		screen.findViewById(R.id.locationCar).performClick();
		waitForInfo(screen, "Delivery Van\n.*Latitude: 22.8000  Longitude: 114.3784");
		// SelectDeviceID follows the device that was located.
		assertEquals(1001, PreferenceStore.getInstance().getInt("SelectDeviceID"));
	}

	@Test
	public void ownPositionGivesTheDistanceAndTheButtonsMoveTheCamera() throws Exception {
		MainUser screen = open();
		YWMap map = screen.map;
		tickBoth(screen);
		// fit-all before the own position is known frames the devices alone
		screen.findViewById(R.id.routeCalc).performClick();
		// With two fixes and no own position, the camera centres on their mean latitude: (22.78499
		// + 22.53226) / 2 = 22.658625, checked within 0.01.
		assertEquals((22.78499 + 22.53226) / 2, camera(map, "centerLat"), 0.01);

		Location me = new Location(LocationManager.GPS_PROVIDER);
		me.setLatitude(22.5331);
		me.setLongitude(114.0738);
		// The shadow LocationManager hands the fix to the registered listeners, and idle() runs
		// the work this posts to the main thread.
		shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(me);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, HistoryTrackTest.markers(map, R.drawable.product_people_location));
		float[] metres = new float[1];
		// The expected label uses the same distance formula from the own position to Rex's fix
		// (22.53226, 114.07379), cut down to whole metres by the int cast.
		Location.distanceBetween(22.5331, 114.0738, 22.53226, 114.07379, metres);
		assertEquals("Distance: " + (int) metres[0] + "m", text(screen, R.id.driving_num));

		screen.findViewById(R.id.locationMe).performClick();
		// A tap on locate-me centres exactly on the own latitude, so the tolerance is 0.
		assertEquals(22.5331, camera(map, "centerLat"), 0);
		// a long press pins the camera to me: fit-all and locate-device wait until a tap frees it
		screen.findViewById(R.id.locationMe).performLongClick();
		screen.findViewById(R.id.routeCalc).performClick();
		screen.findViewById(R.id.locationCar).performClick();
		assertEquals(22.5331, camera(map, "centerLat"), 0);
		// While pinned, locationCar shows product_locationcar_on; the shadow reports the resource
		// the drawable was made from.
		assertEquals(R.drawable.product_locationcar_on, shadowOf(((ImageButton) screen.findViewById(R.id.locationCar)).getDrawable()).getCreatedFromResId());
		screen.findViewById(R.id.locationMe).performClick();
		assertEquals(R.drawable.product_locationcar_off, shadowOf(((ImageButton) screen.findViewById(R.id.locationCar)).getDrawable()).getCreatedFromResId());

		// A long press on locationCar centres exactly on the current device, Rex at 22.53226.
		screen.findViewById(R.id.locationCar).performLongClick();
		assertEquals(22.53226, camera(map, "centerLat"), 0);
		// A tap frees the camera, so fit-all goes back to the mean of both fixes.
		screen.findViewById(R.id.locationCar).performClick();
		screen.findViewById(R.id.routeCalc).performClick();
		assertEquals((22.78499 + 22.53226) / 2, camera(map, "centerLat"), 0.01);

		float zoom = map.getZoom();
		screen.findViewById(R.id.mapZoomIn).performClick();
		// Each zoom button changes the zoom by exactly 1.
		assertEquals(zoom + 1, map.getZoom(), 0);
		screen.findViewById(R.id.mapZoomOut).performClick();
		assertEquals(zoom, map.getZoom(), 0);
	}

	@Test
	public void buttonsOpenTheScreensOfTheCurrentDevice() throws Exception {
		MainUser screen = open();
		click(screen, "Sedan");
		waitForInfo(screen, "Sedan\n.*");
		// The deviceStatus label and the screen it opens depend on the current device: "Tyre
		// pressure" opens CarStatus for the Sedan, and "Tracking" opens MainDevice for the van.
		assertEquals("Tyre pressure", text(screen, R.id.deviceStatus));
		assertEquals(CarStatus.class.getName(), started(screen, screen.findViewById(R.id.deviceStatus)).getComponent().getClassName());
		click(screen, "Delivery Van");
		waitForInfo(screen, "Delivery Van\n.*");
		assertEquals("Tracking", text(screen, R.id.deviceStatus));
		assertEquals(MainDevice.class.getName(), started(screen, screen.findViewById(R.id.deviceStatus)).getComponent().getClassName());
		assertEquals(HistoryTrack.class.getName(), started(screen, screen.findViewById(R.id.historyTrack)).getComponent().getClassName());
		assertEquals(More.class.getName(), started(screen, screen.findViewById(R.id.deviceMore)).getComponent().getClassName());

		// a pet's panel
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.car_model).getVisibility());
		click(screen, "Rex");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.car_model).getVisibility());
		assertOpens(screen, 1004, new int[] {R.id.healthyBtn, R.id.deviceCmd, R.id.linkVoiceButton}, Healthy.class, Instructions.class, Audio2.class);

		// a long press on a device row opens its menu
		ListView tree = (ListView) screen.findViewById(R.id.device_tree);
		// The listener is called directly with position 4 and a null view; the DeviceID sent must
		// be that of the node at index 4 in the user list.
		tree.getOnItemLongClickListener().onItemLongClick(tree, null, 4, 4);
		Intent more = shadowOf(screen).getNextStartedActivity();
		assertEquals(More.class.getName(), more.getComponent().getClassName());
		assertEquals(App.getUserList().get(4).mDeviceModel.getDeviceID(), more.getIntExtra("DeviceID", 0));

		// These header buttons send no DeviceID, so they are checked against the default of 0.
		assertOpens(screen, 0, new int[] {R.id.msgCenterButton, R.id.img_icon, R.id.loginOut}, MsgCenter.class, UserInfo.class, Setting.class);
	}

	@Test
	public void searchResultReloadsTheTreeAndShowsTheTickedDevice() throws Exception {
		MainUser screen = open();
		Intent search = started(screen, screen.findViewById(R.id.searchDeviceBtn));
		assertEquals(SearchDevice.class.getName(), search.getComponent().getClassName());
		// SearchDevice is built from the very intent that MainUser started, so the result later
		// goes back under that same request.
		SearchDevice searchScreen = Robolectric.buildActivity(SearchDevice.class, search).setup().get();
		((EditText) searchScreen.findViewById(R.id.searchInput)).setText("rex");
		searchScreen.findViewById(R.id.searchBtn).performClick();
		final ListView found = (ListView) searchScreen.findViewById(R.id.resultList);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return found.getAdapter().getCount() > 0;
			}
		});
		// The checkbox of the first result row is ticked before refreshBtn sends the result back.
		found.getAdapter().getView(0, null, found).findViewById(R.id.checkBox).performClick();
		searchScreen.findViewById(R.id.refreshBtn).performClick();
		// receiveResult delivers the search screen's result code and intent to MainUser as an
		// activity result.
		shadowOf(screen).receiveResult(search, shadowOf(searchScreen).getResultCode(), shadowOf(searchScreen).getResultIntent());

		waitForInfo(screen, "Rex\n.*");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The reloaded tree has 5 rows again, and the row at index 4 is ticked.
				return App.getUserList().size() == 5 && App.getUserList().get(4).IsSelect;
			}
		});
		assertEquals("Rex", App.getUserList().get(4).mDeviceModel.getDeviceName());
	}

	@Test
	public void commandButtonShowsForItsDevicesAndSendsLocateNow() throws Exception {
		MainUser screen = open();
		click(screen, "Sedan");
		// unlockCar is GONE for the Sedan and VISIBLE for the van.
		assertEquals(View.GONE, screen.findViewById(R.id.unlockCar).getVisibility());
		click(screen, "Delivery Van");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.unlockCar).getVisibility());
		screen.findViewById(R.id.unlockCar).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "Command sent".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The last command the server recorded must be of type "CR" and addressed to the van,
		// 1001.
		JSONArray commands = ((JSONObject) HistoryTrackTest.field(server, "data")).getJSONArray("commands");
		JSONObject last = commands.getJSONObject(commands.length() - 1);
		assertEquals("CR", last.getString("CommandType"));
		assertEquals(1001, last.getInt("DeviceId"));
	}

	@Test
	public void clearAllUnticksEveryDeviceAndEmptiesTheMap() throws Exception {
		MainUser screen = open();
		tickBoth(screen);
		screen.findViewById(R.id.clear_all).performClick();
		// Clearing empties the stored selection, removes every map marker, closes the info window,
		// unticks every node, and sets the stored device's IsSelected to "0".
		assertEquals("", PreferenceStore.getInstance().getIndexedString("SelectDevices", 1));
		assertEquals(0, ((List<?>) HistoryTrackTest.field(screen.map, "markers")).size());
		assertEquals("", info(screen));
		for (TreeNode node : App.getUserList()) {
			assertTrue(!node.IsSelect);
		}
		assertEquals("0", new DeviceDao().getDevice(1004).getIsSelected());
	}

	@Test
	public void childUserExpandsWithItsDevicesAndCollapses() throws Exception {
		final MainUser screen = open();
		// A snapshot of the tree taken before expanding, to compare with after the collapse.
		final String collapsed = names();
		click(screen, "Branch Office");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return App.getUserList().size() == 7;
			}
		});
		// Expanding inserts the child user's two devices at level 2, directly after it, so the
		// tree grows from 5 rows to 7.
		assertEquals(collapsed.replace("1Branch Office,", "1Branch Office,2Motorbike,2Kid watch,"), names());
		click(screen, "Branch Office");
		assertEquals(collapsed, names());
		// loaded once: the next expansion comes from the stored tree
		click(screen, "Branch Office");
		// There is no waitFor here: the size must already be 7 right after the click, because the
		// children come from the stored tree.
		assertEquals(7, App.getUserList().size());
	}

	@Test
	public void tappingATickedDeviceInViewUnticksIt() throws Exception {
		MainUser screen = open();
		tickBoth(screen);
		// the van, off screen, is brought into view; a second tap on it unticks it
		click(screen, "Delivery Van");
		// The first tap only centres the camera on the van, at 22.78499, and keeps both devices
		// ticked.
		assertEquals(22.78499, camera(screen.map, "centerLat"), 0);
		assertEquals("1001,1004", PreferenceStore.getInstance().getIndexedString("SelectDevices", 1));
		click(screen, "Delivery Van");
		// The second tap removes 1001 from the selection along with the van's marker; Rex's marker
		// stays.
		assertEquals("1004", PreferenceStore.getInstance().getIndexedString("SelectDevices", 1));
		assertEquals(0, HistoryTrackTest.markers(screen.map, R.drawable.product_location_car_move_2));
		assertEquals(1, HistoryTrackTest.markers(screen.map, R.drawable.map_car_1));
	}

	@Test
	public void locateDeviceBeforeAnyTickedDeviceHasAFixStaysPut() throws Exception {
		Intent intent = login(this, "fleet", "fleet123", 2);
		// The selection is preset before the activity exists, so MainUser starts with both devices
		// ticked.
		PreferenceStore.getInstance().putIndexedString("SelectDevices", 1, "1001,1004");
		// the server goes away before the first poll: no ticked device gets a fix
		server.stop();
		// The server was stopped before the build, so the first poll gets no answer.
		MainUser screen = Robolectric.buildActivity(MainUser.class, intent).setup().get();
		int current = PreferenceStore.getInstance().getInt("SelectDeviceID");
		screen.findViewById(R.id.locationCar).performClick();
		// With no fix to move to, locate-device leaves SelectDeviceID unchanged.
		assertEquals(current, PreferenceStore.getInstance().getInt("SelectDeviceID"));
	}

	@Test
	public void refreshingAUserDropsOnlyTheRemovedDevicesFromTheSelection() throws Exception {
		Intent intent = login(this, "fleet", "fleet123", 2);
		// 100 is no longer the account's; 1001 and 1004 are
		PreferenceStore.getInstance().putIndexedString("SelectDevices", 1, "1001,100,1004");
		// the current device comes without its model: the rest of the reply still counts
		PreferenceStore.getInstance().putInt("SelectDeviceID", 1002);
		((JSONObject) HistoryTrackTest.field(server, "data")).getJSONArray("devices").getJSONObject(1).remove("Model");
		final MainUser screen = Robolectric.buildActivity(MainUser.class, intent).setup().get();
		ListView tree = (ListView) screen.findViewById(R.id.device_tree);
		// btn_action on row 0 refreshes that user; the wait ends once the selection has lost only
		// 100 and kept 1001 and 1004 in their order.
		tree.getAdapter().getView(0, null, tree).findViewById(R.id.btn_action).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return PreferenceStore.getInstance().getIndexedString("SelectDevices", 1).equals("1001,1004");
			}
		});
	}

	@Test
	public void firstBackPressOnlyWarnsAndALogoutClosesTheMap() throws Exception {
		MainUser screen = open();
		DrawerLayout drawer = (DrawerLayout) screen.findViewById(R.id.drawer_layout);
		// The drawer is closed without animation, and idle() lets the close finish before back is
		// pressed.
		drawer.closeDrawer(screen.findViewById(R.id.left_drawer), false);
		shadowOf(Looper.getMainLooper()).idle();
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
		// The first back press only shows the toast; the screen is not finishing.
		assertTrue(!screen.isFinishing());
		// finishAllActivities finishes the open screen as well.
		App.getInstance().finishAllActivities();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void inChineseTheAddressComesFromTheServer() throws Exception {
		Locale locale = Locale.getDefault();
		// The default locale is changed for the JVM, so the finally block restores it and the
		// later tests keep their locale.
		Locale.setDefault(Locale.CHINA);
		try {
			MainUser screen = open();
			click(screen, "Delivery Van");
			waitForInfo(screen, "Delivery Van\n.*\nAddress: .*East Ring Road");
		} finally {
			Locale.setDefault(locale);
		}
	}
}
