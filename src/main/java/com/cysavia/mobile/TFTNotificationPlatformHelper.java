/*
 * Connects the runtime notification permission to native code through
 * nativeOnPushPermissionResult. requestNotificationsPermission either reports a result at once or
 * starts a system request. The host activity must pass the answer to that request into
 * onRequestPermissionsResult, which then reports it. Below API 33 the permission is treated as
 * granted.
 */
package com.cysavia.mobile;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class TFTNotificationPlatformHelper {
    /**
     * Tags the permission request so that onRequestPermissionsResult ignores results for any other
     * request code.
     */
    private static final int sNotifPermissionRequestCode = 1;

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == sNotifPermissionRequestCode) {
            // An empty grantResults array counts as denied; only the first entry is checked
            // because a single permission is requested.
            boolean permissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            nativeOnPushPermissionResult(permissionGranted);
        }
    }

    /**
     * Requests POST_NOTIFICATIONS permission at runtime for API 33 and above.
     */
    public static void requestNotificationsPermission(Activity activity) {
        // Without an activity no dialog can be shown, so native code is told the permission is
        // denied.
        if (activity == null) {
            nativeOnPushPermissionResult(false);
            return;
        }

        if (isNotificationsPermissionGranted(activity)) {
            nativeOnPushPermissionResult(true);
            return;
        }

        // Reached only on API 33 and above with the permission missing, because lower versions
        // return true above; the answer arrives later through onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, sNotifPermissionRequestCode);
            }
        }
    }

    public static native void nativeOnPushPermissionResult(boolean isAllowed);

    /**
     * On Android versions prior to API 33, always returns true as notifications don't require explicit permission
     */
    public static boolean isNotificationsPermissionGranted(Context context) {
        // A null context reports not granted instead of throwing.
        if (context == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return true;
        }

        return ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }
}
