/*
 * Wraps one private SharedPreferences file chosen by name; helpers made with the same name share
 * that file.
 */
package cn.xiaoneng.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one preferences file.
 */
public class SharedPrefsHelper {
    private final SharedPreferences prefs;

    public SharedPrefsHelper(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        // Each put commits on its own with apply, which writes to disk in the background; later
        // reads in the same process already see the new value.
        prefs.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public String get(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public boolean get(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    /**
     * There is no matching put for int here, so an int key only reads back a value written
     * elsewhere.
     */
    public int get(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }
}
