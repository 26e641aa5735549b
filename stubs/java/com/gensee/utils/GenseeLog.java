// Stand-in for the Gensee engine's log helper: writes to android.util.Log. A log upload to the
// maker's diagnosis server is kept in a list (there is no server) and logged.
package com.gensee.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GenseeLog {
    private static final String TAG = "GenseeLog";
    private static final List<String> uploads = new ArrayList<>();

    public static void i(String tag, String msg) { Log.i(tag, String.valueOf(msg)); }

    public static void i(String msg) { Log.i(TAG, String.valueOf(msg)); }

    public static void d(String tag, String msg) { Log.d(tag, String.valueOf(msg)); }

    public static void d(String msg) { Log.d(TAG, String.valueOf(msg)); }

    public static void e(String tag, String msg) { Log.e(tag, String.valueOf(msg)); }

    public static void e(String msg) { Log.e(TAG, String.valueOf(msg)); }

    public static void w(String msg) { Log.w(TAG, String.valueOf(msg)); }

    /** Sends the log with a reason; answers how many uploads were made so far. */
    public static synchronized int upload(String reason) {
        uploads.add(reason);
        Log.i(TAG, "log uploaded: " + reason);
        return uploads.size();
    }
}
