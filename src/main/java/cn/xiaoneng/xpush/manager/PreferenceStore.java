/*
 * Static accessors over a SharedPrefsHelper bound to the "xpush" store. Each call builds a fresh
 * helper, so no instance is kept between reads and writes.
 */
package cn.xiaoneng.xpush.manager;

import android.content.Context;

import cn.xiaoneng.utils.SharedPrefsHelper;

public class PreferenceStore {


    public static void putString(Context context, String key, String value) {
        new SharedPrefsHelper(context, "xpush").put(key, value);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        new SharedPrefsHelper(context, "xpush").put(key, value);
    }


    public static String getString(Context context, String key, String defaultValue) {
        return new SharedPrefsHelper(context, "xpush").get(key, defaultValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return new SharedPrefsHelper(context, "xpush").get(key, defaultValue);
    }


    /**
     * This class has no int setter; it only reads ints, such as the notification icon ids
     * NotificationHelper looks up.
     */
    public static int getInt(Context context, String key, int defaultValue){
        return new SharedPrefsHelper(context, "xpush").get(key, defaultValue);
    }

}
