/*
 * Checks BleList under Robolectric's Bluetooth shadows. The first test reports one BlePeer device
 * twice through the LE scan callback the list registered. It expects a single row with the later
 * signal strength, then picks it, types an id, confirms, and reads back the activity result, the
 * stored id and address, and that the list finished. The second test has the adapter report no
 * Bluetooth at all and expects a toast and an immediate finish.
 */
package com.yw.lkgps2.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.utils.PreferenceStore;
import com.yw.lkgps2.AppTestCase;
import com.yw.lkgps2.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

/** BleList: the LE scan's devices, and the one picked with its id. */
public class BleListTest extends AppTestCase {

	@Test
	public void scannedDeviceIsListedAndPickedWithItsId() {
		BlePeer peer = new BlePeer();
		// Declared before the activity is built so the list gets as far as scanning;
		// getSingleLeScanCallback below needs exactly one scan running.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BleList list = Robolectric.buildActivity(BleList.class).setup().get();
		BluetoothAdapter.LeScanCallback scan = shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback();
		// The same device twice, at -67 then -60: the list keeps one row and shows the later
		// reading, as the asserts below expect.
		scan.onLeScan(peer.device, -67, new byte[0]);
		scan.onLeScan(peer.device, -60, new byte[0]);

		ListView devices = (ListView) list.findViewById(R.id.listViewDevice);
		assertEquals(1, devices.getAdapter().getCount());
		assertEquals(View.GONE, list.findViewById(R.id.scanStatus).getVisibility());
		View row = devices.getAdapter().getView(0, null, devices);
		assertEquals("Tracker", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("Rssi = -60", ((TextView) row.findViewById(R.id.statusRssi)).getText().toString());

		devices.performItemClick(row, 0, 0);
		// The spaces around the id are trimmed before it is stored, as the PreferenceStore check
		// shows.
		list.deviceIdInput.setText(" 12345678 ");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets queued main-thread work run before the result and stored values are read.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertEquals(BlePeer.ADDRESS, shadowOf(list).getResultIntent().getStringExtra(BluetoothDevice.EXTRA_DEVICE));
		assertEquals("Tracker", shadowOf(list).getResultIntent().getStringExtra("bleConnectName"));
		assertEquals("12345678", PreferenceStore.getInstance().getDeviceId());
		assertEquals(BlePeer.ADDRESS, PreferenceStore.getInstance().getBleAddress());
		assertTrue(list.isFinishing());
	}

	@Test
	public void phoneWithoutBluetoothClosesTheList() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		// With the LE feature declared but the adapter unsupported, the list must still refuse and
		// close.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		BleList list = Robolectric.buildActivity(BleList.class).setup().get();
		assertEquals("This phone does not support Bluetooth LE", ShadowToast.getTextOfLatestToast());
		assertTrue(list.isFinishing());
	}
}
