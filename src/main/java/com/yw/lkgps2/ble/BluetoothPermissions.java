package com.yw.lkgps2.ble;

import android.os.Build;

import androidx.core.app.ActivityCompat;

import permission.util.PermissionHelper;

/**
 * Location permission flow needed for BLE scanning. The outcome is reported through the
 * BluetoothControl callbacks.
 */
final class BluetoothPermissions {
    // Bluetooth Permission Related Methods
    private static final String[] LOCATION_PERMISSIONS = {"android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"};
    static void requestPermissions(BluetoothControl plugin) {
        if (PermissionHelper.hasSelfPermissions(plugin, LOCATION_PERMISSIONS)) {
            plugin.setupListeners();
        } else {
            // Request code 0 must match the check in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(plugin, LOCATION_PERMISSIONS, 0);
        }
    }

    static void onRequestPermissionsResult(BluetoothControl plugin, int requestCode, int[] grantResults) {
        if (requestCode == 0) {
            // On targets of M or newer, or when the permissions are already held, the grant
            // results decide. Otherwise the request is reported as denied.
            if (PermissionHelper.getTargetSdkVersion(plugin) >= Build.VERSION_CODES.M || PermissionHelper.hasSelfPermissions(plugin, LOCATION_PERMISSIONS)) {
                if (PermissionHelper.verifyPermissions(grantResults)) {
                    plugin.setupListeners();
                } else {
                    plugin.closeActivity();
                }
            } else {
                plugin.closeActivity();
            }
        }
    }
}
