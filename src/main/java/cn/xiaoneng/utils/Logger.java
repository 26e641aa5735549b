/*
 * Thin static wrappers over android.util.Log with a fixed default tag.
 */
package cn.xiaoneng.utils;

import android.util.Log;

/**
 * Log lines of the push module, under the tag "XPush" unless one is given.
 */
public class Logger {
    private static final String TAG = "XPush";

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
