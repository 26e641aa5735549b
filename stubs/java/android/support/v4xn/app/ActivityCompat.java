/*
 * Stand-in for the vendor's repackaged support library: passes the call on to the framework.
 */
package android.support.v4xn.app;

import android.app.Activity;

public class ActivityCompat {
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
