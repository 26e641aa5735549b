// Stand-in for the framework's logger: writes to android.util.Log.
package com.nd.smartcan.commons.util.logger;

import android.util.Log;

public class Logger {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
