/*
 * Last step of the scan-result chain: on the UI thread it hands the carried device and RSSI to
 * BleList.addDevice.
 */
package com.yw.lkgps2.ble;

// 更新UI界面
class UiUpdateTask implements Runnable {
    final DeviceFoundTask foundTask;

    UiUpdateTask(DeviceFoundTask foundTask) {
        this.foundTask = foundTask;
    }

    @Override
    public void run() {
        foundTask.scanCallback.bleList.addDevice(foundTask.device, foundTask.rssi); // 添加设备
    }
}
