/*
 * Static runtime-permission checks: hasSelfPermissions asks the platform about each permission and
 * stops at the first one not granted, verifyPermissions scans the result array a request callback
 * returns, and getTargetSdkVersion reads the app's declared target level.
 */
package permission.util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * The runtime permission checks that the permission requests rest on.
 */
public class PermissionHelper {

	/**
	 * If no permissions are passed, the loop is skipped and the result is true.
	 */
	public static boolean hasSelfPermissions(Context context, String... permissions) {
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	public static int getTargetSdkVersion(Context context) {
		return context.getApplicationInfo().targetSdkVersion;
	}

	/**
	 * True when every permission asked was granted; an empty result means the request was
	 * interrupted.
	 */
	public static boolean verifyPermissions(int... grantResults) {
		if (grantResults.length == 0) {
			return false;
		}
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}
}
