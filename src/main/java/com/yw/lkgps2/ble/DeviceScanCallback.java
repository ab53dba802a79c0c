/*
 * Receives BLE scan results, ignores the scan record, and passes each device and RSSI to BleList's
 * UI thread inside a DeviceFoundTask.
 */
package com.yw.lkgps2.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

class DeviceScanCallback implements BluetoothAdapter.LeScanCallback {
	final BleList bleList;

	DeviceScanCallback(BleList bleList) {
		this.bleList = bleList;
	}

	@Override
	public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
		bleList.runOnUiThread(new DeviceFoundTask(this, device, rssi));
	}
}
