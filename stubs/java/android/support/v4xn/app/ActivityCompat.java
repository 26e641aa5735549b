package android.support.v4xn.app;

import android.app.Activity;

/**
 * Stand-in for the vendor's repackaged support library: passes the call on to the framework.
 */
public class ActivityCompat {
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
