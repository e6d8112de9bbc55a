package compat;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

/**
 * Runtime permission calls, handed on to androidx.core's ActivityCompat.
 */
public final class PermissionUtils {

    private PermissionUtils() {
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }
}
