/*
 * Checks one runtime permission and requests it when missing, for either an Activity or a support
 * Fragment. A true result means the permission is already granted; false means a request was
 * started and the answer comes to the requester's onRequestPermissionsResult.
 */
package com.draratro.axnmobile.ui.fragments.registration;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

public class PermissionHelper {

    public static boolean checkAndRequestPermission(Fragment fragment, String permission, int requestCode) {
        // The fragment must be attached so that getActivity is non-null.
        if (granted(fragment.getActivity(), permission)) {
            return true;
        } else {
            requestPermission(fragment, permission, requestCode);
            return false;
        }
    }


    public static boolean checkAndRequestPermission(Activity activity, String permission, int requestCode) {
        if (granted(activity, permission)) {
            return true;
        } else {
            requestPermission(activity, permission, requestCode);
            return false;
        }
    }


    public static boolean granted(Activity activity, String permission) {
        return (ContextCompat.checkSelfPermission(activity, permission)
                == PackageManager.PERMISSION_GRANTED);
    }


    public static void requestPermission(Fragment fragment, String permission, int requestCode) {
        // From API 23 the fragment asks for the permission itself so the answer reaches the
        // fragment; below that the request goes through the activity, and the answer goes to the
        // activity instead.
        if (Build.VERSION.SDK_INT >= 23) {
            fragment.requestPermissions(new String[]{permission}, requestCode);
        } else {
            requestPermission(fragment.getActivity(), permission, requestCode);
        }
    }


    public static void requestPermission(Activity activity, String permission, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }
}
