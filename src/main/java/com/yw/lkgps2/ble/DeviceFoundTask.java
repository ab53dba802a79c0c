/*
 * Carries one scan result from DeviceScanCallback and, when run, posts a UiUpdateTask that adds it
 * on BleList's UI thread.
 */
package com.yw.lkgps2.ble;

import android.bluetooth.BluetoothDevice;

// 创建线程任务
class DeviceFoundTask implements Runnable {
	final DeviceScanCallback scanCallback;
	final BluetoothDevice device;
	final int rssi;

	DeviceFoundTask(DeviceScanCallback scanCallback, BluetoothDevice device, int rssi) {
		this.scanCallback = scanCallback;
		this.device = device;
		this.rssi = rssi;
	}

	@Override
	public void run() {
		scanCallback.bleList.runOnUiThread(new UiUpdateTask(this));
	}
}
