/*
 * Drives BluetoothControl with BlePeer as the device and Robolectric's shadows as the phone. Every
 * test starts from location granted, the LE feature declared, an enabled adapter, the safety
 * notice accepted and a fresh peer. open builds the screen and delivers a position; connect goes
 * through BleList and hands its result back before the peer accepts. The tests count on
 * control.points holding one entry once the position arrives, with each long-pressed or picked
 * place after it. Tests that set a zh locale rely on restoreLocale, since Locale.setDefault
 * outlives the test.
 */
package com.yw.lkgps2.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.utils.CoordinateConverter;
import com.app.utils.PreferenceStore;
import com.yw.lkgps2.AppTestCase;
import com.yw.lkgps2.R;
import com.yw.model.YWLatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * BluetoothControl with the device played by BlePeer: connecting, the device's names, the route
 * points and the place search. A zh locale gives map type 2, where points are sent and deleted.
 */
public class BluetoothControlTest extends AppTestCase {

	private static final String[] LOCATION = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
	/**
	 * Read when the test instance is made, before any test changes the default.
	 */
	private final Locale locale = Locale.getDefault();
	private BluetoothAdapter adapter;
	private BlePeer peer;
	private BluetoothControl control;

	@Before
	public void bluetoothOn() {
		// Without both location permissions the screen closes, as deniedLocationClosesTheScreen
		// shows.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		// the safety notice was accepted on an earlier visit
		PreferenceStore.getInstance().setUseAppNote(true);
		// Made before any connection so its interceptor catches the gatt the app opens.
		peer = new BlePeer();
	}

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	@Test
	public void pickedDeviceIsConnectedWithNotifications() {
		open();
		connect(BlePeer.ID);

		assertTrue(control.connected);
		ImageView state = (ImageView) control.findViewById(R.id.iv_connectState);
		assertEquals(R.drawable.connected, shadowOf(state.getDrawable()).getCreatedFromResId());
		assertEquals("Bluetooth device connected", ShadowToast.getTextOfLatestToast());
		BluetoothGattDescriptor notifications = peer.gatt.getService(BluetoothControl.SERVICE_UUID)
				.getCharacteristic(BluetoothControl.NOTIFY_UUID).getDescriptors().get(0);
		// BlePeer gives the notify characteristic a single descriptor, so the app must have
		// written the enable value into it.
		assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, notifications.getValue());
	}

	@Test
	public void namesArriveOnePerAcknowledgementAndOneIsRenamed() {
		peer.names.addAll(Arrays.asList("Home", "Office", "School"));
		open();
		connect(BlePeer.ID);

		// Each name arrives only after the app acknowledges the one before, so three names take
		// three round trips within this click and idle.
		control.findViewById(R.id.btn_send).performClick();
		idle();
		// The names list is the first child of the dialog's own view.
		ListView names = (ListView) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(0);
		assertEquals(3, names.getAdapter().getCount());
		View office = names.getAdapter().getView(1, null, names);
		assertEquals("Office", ((TextView) office.findViewById(R.id.content)).getText().toString());

		// Position 1 is "Office", sent as entry 02, so the peer replaces names[1].
		names.performItemClick(office, 1, 1);
		// a Cyrillic name: four hex digits a character
		control.inputField.setText("Зал");
		confirm();
		idle();
		assertEquals(Arrays.asList("Home", "Зал", "School"), peer.names);
		assertEquals("Sent", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void routePointsAreUploadedOnePerAcknowledgement() {
		Locale.setDefault(Locale.CHINA);
		open();
		connect(BlePeer.ID);
		// Three presses at view pixels add route points 1 to 3 after the entry at index 0.
		longPress(60, 60);
		longPress(120, 90);
		longPress(180, 150);

		infoWindow().findViewById(R.id.send_button).performClick();
		confirm();
		idle();
		assertEquals("Sent", ShadowToast.getTextOfLatestToast());
		assertEquals(3, peer.points.size());
		for (int i = 1; i <= 3; i++) {
			// Each kept point, passed through bd09ToWgs84 and truncated to millionths of a degree,
			// must equal what the peer received, longitude first, matching BlePeer's "lng,lat"
			// text.
			YWLatLng sent = CoordinateConverter.bd09ToWgs84(control.points.get(i).latitude, control.points.get(i).longitude);
			assertEquals((int) (sent.longitude * 1000000) + "," + (int) (sent.latitude * 1000000), peer.points.get(i - 1));
		}
	}

	@Test
	public void pointConfirmedAfterTheDeviceDroppedIsNotSent() {
		Locale.setDefault(Locale.CHINA);
		open();
		connect(BlePeer.ID);
		longPress(60, 60);
		infoWindow().findViewById(R.id.send_button).performClick();
		// The device drops while the confirm dialog is still open; the confirmation then has no
		// connection and reports failure instead of writing.
		shadowOf(peer.gatt).notifyDisconnection(BlePeer.ADDRESS);
		idle();

		confirm();
		assertEquals("Sending failed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void locateBeforeTheFirstFixDoesNothing() {
		Locale.setDefault(Locale.CHINA);
		// No open(), so no position arrives and locate has nothing to add.
		control = Robolectric.buildActivity(BluetoothControl.class).setup().get();
		control.findViewById(R.id.btn_locate).performClick();
		assertTrue(control.points.isEmpty());
	}

	@Test
	public void deletingTheLastPointShowsTheOneBefore() {
		Locale.setDefault(Locale.CHINA);
		open();
		longPress(60, 60);
		longPress(120, 90);
		longPress(180, 150);

		// Deletes point 3, the one the window stood over; the size left is the position entry plus
		// two points.
		infoWindow().findViewById(R.id.delete_button).performClick();
		assertEquals(3, control.points.size());
		// the info window now stands over point 2
		View window = (View) infoWindow().getParent();
		// The window's centre x is translationX plus half its width, and it must be within 1 px of
		// 120, the x of point 2's press.
		assertEquals(120, window.getTranslationX() + window.getMeasuredWidth() / 2f, 1);
		// the track box hides the route and shows it again
		control.findViewById(R.id.cb_track).performClick();
		// trackVisible is private to the map fragment, so it is read by field name.
		assertFalse(ReflectionHelpers.<Boolean>getField(control.mapFragment, "trackVisible"));
		control.findViewById(R.id.cb_track).performClick();
		assertTrue(ReflectionHelpers.<Boolean>getField(control.mapFragment, "trackVisible"));
	}

	@Test
	public void noMoreThanFiftyPoints() {
		open();
		for (int i = 0; i < 50; i++) {
			// Fifty presses, one pixel apart; the press after them is refused.
			longPress(60 + i, 60);
		}
		longPress(200, 200);
		// The position entry plus 50 points.
		assertEquals(51, control.points.size());
		assertEquals("No more than 50 points", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void typedPlaceIsSuggestedAndPickedAsRoutePoint() {
		Locale.setDefault(Locale.CHINA);
		open();
		// Must follow open, since the geocoder belongs to the screen's search helper.
		places("Shenzhen Bay Park", 22.51, 113.95);

		control.findViewById(R.id.btn_search_toggle).performClick();
		((EditText) control.findViewById(R.id.et_search)).setText("Shenzhen Bay");
		// Lets the search typed above run before its suggestions are read.
		idle();
		ListView suggestions = (ListView) control.findViewById(R.id.suggestion_list);
		assertEquals(View.VISIBLE, suggestions.getVisibility());
		assertEquals("Shenzhen Bay Park", suggestions.getAdapter().getItem(0));

		// A null view is enough here; the pick is made by position 0.
		suggestions.performItemClick(null, 0, 0);
		// Under zh the pick becomes a route point after the position entry and closes the search
		// panel.
		assertEquals(2, control.points.size());
		assertEquals(113.95, control.points.get(1).longitude, 1e-9);
		assertEquals(View.GONE, control.findViewById(R.id.search_panel).getVisibility());
	}

	@Test
	public void placePickedOutsideZhIsShownNotAdded() {
		// The default locale is kept, so the pick is only marked as a labelled search result and
		// the route keeps just its first entry.
		open();
		places("Hyde Park", 51.507, -0.165);

		control.findViewById(R.id.btn_search_toggle).performClick();
		((EditText) control.findViewById(R.id.et_search)).setText("Hyde");
		idle();
		((ListView) control.findViewById(R.id.suggestion_list)).performItemClick(null, 0, 0);
		idle();
		assertEquals(1, control.points.size());
		List<YWLatLng> shown = ReflectionHelpers.getField(control, "searchedPoints");
		assertEquals("Hyde Park", shown.get(0).label);
	}

	@Test
	public void wrongDeviceIdIsRefusedAndDisconnected() {
		open();
		// The peer refuses frames carrying any id but its own with status 03; the screen must then
		// warn, disconnect and close the gatt.
		connect("87654321");

		control.findViewById(R.id.btn_send).performClick();
		idle();
		assertTrue(ShadowToast.showedToast("The device ID is wrong"));
		assertFalse(control.connected);
		assertTrue(shadowOf(peer.gatt).isClosed());
	}

	@Test
	public void sendWithoutConnectionOffersToReconnect() {
		open();
		connect(BlePeer.ID);
		// A drop reported from the device's side, not requested by the app.
		shadowOf(peer.gatt).notifyDisconnection(BlePeer.ADDRESS);
		idle();
		assertFalse(control.connected);

		control.findViewById(R.id.btn_send).performClick();
		// Confirming the offer opens a new gatt, which the peer's interceptor records as
		// peer.gatt.
		confirm();
		// asked again while that attempt is still pending
		BluetoothGatt pending = peer.gatt;
		control.findViewById(R.id.btn_send).performClick();
		confirm();
		// A second request must close the pending attempt before opening another; the peer then
		// accepts the newest.
		assertTrue(shadowOf(pending).isClosed());
		peer.accept();
		idle();
		assertTrue(control.connected);
	}

	@Test
	public void droppedDeviceIsPickedAgainOnANewConnection() {
		open();
		connect(BlePeer.ID);
		BluetoothGatt first = peer.gatt;
		shadowOf(first).notifyDisconnection(BlePeer.ADDRESS);
		idle();

		connect(BlePeer.ID);
		// Reconnecting after a drop opens a new gatt rather than reusing the first.
		assertNotSame(first, peer.gatt);
		assertTrue(control.connected);
	}

	@Test
	public void bluetoothOffIsTurnedOnBeforeTheList() {
		shadowOf(adapter).setEnabled(false);
		open();
		control.findViewById(R.id.iv_bleConnect).performClick();
		// With Bluetooth off, the icon asks to enable it first rather than opening BleList.
		ShadowActivity.IntentForResult enable = shadowOf(control).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());

		// The system's state broadcast arrives before the result of the enable request.
		bluetooth(BluetoothAdapter.STATE_ON);
		// no device to reconnect, so no scan left running
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
		// Only the OK result from the enable request opens the device list.
		shadowOf(control).receiveResult(enable.intent, Activity.RESULT_OK, null);
		assertEquals(BleList.class.getName(), shadowOf(control).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void bluetoothBackOnReconnectsTheDevice() {
		peer.names.add("Home");
		open();
		connect(BlePeer.ID);
		// Turning Bluetooth off must drop the connection.
		bluetooth(BluetoothAdapter.STATE_OFF);
		assertFalse(control.connected);

		bluetooth(BluetoothAdapter.STATE_ON);
		peer.accept();
		// Once Bluetooth is back on, the screen reconnects by itself; ten seconds of main-looper
		// time lets delayed work run, and no scan may be left running afterwards.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(control.connected);
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
		control.findViewById(R.id.btn_send).performClick();
		idle();
		// The names are fetched over the new connection: one name, one row.
		assertEquals(1, ((ListView) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(0)).getCount());
	}

	@Test
	public void bluetoothOffAgainLeavesTheDeviceAlone() {
		open();
		connect(BlePeer.ID);
		bluetooth(BluetoothAdapter.STATE_OFF);
		bluetooth(BluetoothAdapter.STATE_ON);
		// Off, on, off: the on in between may leave a reconnect pending, which must not act once
		// Bluetooth is off again.
		bluetooth(BluetoothAdapter.STATE_OFF);
		// the reconnect offered while Bluetooth is off, and the delayed reconnect
		control.findViewById(R.id.btn_send).performClick();
		confirm();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertFalse(control.connected);
	}

	@Test
	public void deniedLocationClosesTheScreen() {
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(LOCATION);
		ActivityController<BluetoothControl> screen = Robolectric.buildActivity(BluetoothControl.class).setup();
		// A result with both permissions denied must finish the screen; destroy then releases it.
		screen.get().onRequestPermissionsResult(0, LOCATION, new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED });
		assertTrue(screen.get().isFinishing());
		screen.destroy();
	}

	/** Opens the screen as LoginMode does, and the phone finds its position. */
	private void open() {
		control = Robolectric.buildActivity(BluetoothControl.class).setup().get();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(22.54);
		fix.setLongitude(114.05);
		fix.setTime(System.currentTimeMillis());
		// The position reaches the screen through the shadow LocationManager's listeners; its time
		// is now so it counts as current.
		shadowOf((LocationManager) control.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
		idle();
	}

	/** Picks the device in BleList with this id; the device takes the connection. */
	private void connect(String id) {
		control.findViewById(R.id.iv_bleConnect).performClick();
		Intent started = shadowOf(control).getNextStartedActivityForResult().intent;
		// BleList is built from the intent the screen started, so its result can be returned
		// through receiveResult.
		BleList list = Robolectric.buildActivity(BleList.class, started).setup().get();
		// The one scan the list started reports the peer.
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(peer.device, -67, new byte[0]);
		((ListView) list.findViewById(R.id.listViewDevice)).performItemClick(null, 0, 0);
		list.deviceIdInput.setText(id);
		confirm();
		// Returns the list's result as if the system had delivered it.
		shadowOf(control).receiveResult(started, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		idle();
		// The screen must have opened its gatt before the peer accepts, hence the idle above.
		peer.accept();
		idle();
	}

	/** Bluetooth turned on or off in the system. */
	private void bluetooth(int state) {
		// The adapter's state is set before the broadcast so the screen, reading the adapter, sees
		// the same state.
		shadowOf(adapter).setEnabled(state == BluetoothAdapter.STATE_ON);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
		idle();
	}

	/** A finger held on the map at this place of its view. */
	private void longPress(float x, float y) {
		View map = ((ViewGroup) control.mapFragment.getView()).getChildAt(0);
		long down = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Held for one second, longer than the system's long-press timeout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Same down time, so this up ends the gesture the down started.
		map.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	private View infoWindow() {
		return ((ViewGroup) control.mapFragment.getView().findViewById(R.id.map_info_window)).getChildAt(0);
	}

	/** What the Geocoder finds for any text. */
	private void places(String name, double lat, double lng) {
		Address place = new Address(Locale.getDefault());
		place.setAddressLine(0, name);
		place.setLatitude(lat);
		place.setLongitude(lng);
		// Reached by field names on the screen and on its search helper; renaming either field
		// breaks this helper.
		Geocoder geocoder = ReflectionHelpers.getField(ReflectionHelpers.getField(control, "mapSearchHelper"), "geocoder");
		shadowOf(geocoder).setFromLocation(Arrays.asList(place));
	}

	/** OK on the dialog shown last. */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void idle() {
		// Runs only what is due now; delayed work needs idleFor.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
