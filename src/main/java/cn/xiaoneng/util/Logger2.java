/*
 * Thin static wrappers over android.util.Log with a fixed default tag.
 */
package cn.xiaoneng.util;

import android.util.Log;

/**
 * Log lines of the chat UI, under the tag "XNChat" unless one is given.
 */
public class Logger2 {
    private static final String TAG = "XNChat";

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }
}
