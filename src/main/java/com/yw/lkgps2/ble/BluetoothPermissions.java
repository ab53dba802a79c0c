/*
 * Gates BluetoothControl's listener setup on both location permissions. requestPermissions
 * proceeds at once when they are held, or asks the system with request code 0;
 * onRequestPermissionsResult answers that request by setting up listeners or closing the activity.
 */
package com.yw.lkgps2.ble;

import android.os.Build;

import androidx.core.app.ActivityCompat;

import permission.util.PermissionHelper;

final class BluetoothPermissions {
    // Bluetooth Permission Related Methods
    private static final String[] LOCATION_PERMISSIONS = {"android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"};
    static void requestPermissions(BluetoothControl activity) {
        if (PermissionHelper.hasSelfPermissions(activity, LOCATION_PERMISSIONS)) {
            activity.setupListeners();
        } else {
            ActivityCompat.requestPermissions(activity, LOCATION_PERMISSIONS, 0);
        }
    }

    static void onRequestPermissionsResult(BluetoothControl activity, int requestCode, int[] grantResults) {
        if (requestCode == 0) {
            // Grant results are checked only if the app targets M or later or already holds both
            // permissions; otherwise the activity closes. Other request codes are ignored.
            if (PermissionHelper.getTargetSdkVersion(activity) >= Build.VERSION_CODES.M || PermissionHelper.hasSelfPermissions(activity, LOCATION_PERMISSIONS)) {
                if (PermissionHelper.verifyPermissions(grantResults)) {
                    activity.setupListeners();
                } else {
                    activity.closeActivity();
                }
            } else {
                activity.closeActivity();
            }
        }
    }
}
