/*
 * Asks the LoginMode screen for the seven permissions in PERMISSIONS: requestPermissions calls
 * noOp at once when hasSelfPermissions accepts them, otherwise it raises a system request under
 * code 1, whose outcome handlePermissionResult checks.
 */
package com.yw.lkgps2;

import androidx.core.app.ActivityCompat;

final class PermissionHelper {
    private static final String[] PERMISSIONS = new String[]{
            "android.permission.READ_CALENDAR",
            "android.permission.WRITE_CALENDAR",
            "android.permission.CAMERA",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.RECORD_AUDIO",
            "android.permission.ACCESS_COARSE_LOCATION"
    };

    static void requestPermissions(LoginMode loginMode) {
        if (permission.util.PermissionHelper.hasSelfPermissions(loginMode, PERMISSIONS)) {
            loginMode.noOp();
        } else {
            ActivityCompat.requestPermissions(loginMode, PERMISSIONS, 1);
        }
    }

    static void handlePermissionResult(LoginMode loginMode, int requestCode, int[] grantResults) {
        // Code 1 must match the request above; with target SDK 23 or higher only grantResults
        // decide, below it hasSelfPermissions must also pass.
        if (requestCode == 1 && ((permission.util.PermissionHelper.getTargetSdkVersion(loginMode) >= 23 || permission.util.PermissionHelper.hasSelfPermissions(loginMode, PERMISSIONS)) && permission.util.PermissionHelper.verifyPermissions(grantResults))) {
            loginMode.noOp();
        }
    }
}
