/*
 * A single shared instance wraps one private preferences file. initPref creates it, replacing it
 * on each call, and getIns returns null until then. Every put writes through apply.
 */
package com.gensee.fastsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Screen settings kept in the app's SharedPreferences. Missing keys read as 0 or false.
 */
public class PreferUtil {
    private static PreferUtil ins;
    private final SharedPreferences sp;

    private PreferUtil(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("gs_fast_pref", Context.MODE_PRIVATE);
    }

    public static void initPref(Context context) {
        ins = new PreferUtil(context);
    }

    public static PreferUtil getIns() {
        return ins;
    }

    public int getInt(String key) {
        return sp.getInt(key, 0);
    }

    /**
     * apply returns at once and writes to disk in the background, while a get on the same
     * preferences already sees the new value.
     */
    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return sp.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public void putSubject(String subject) {
        sp.edit().putString("KEY_SUBJECT", subject).apply();
    }

    public void putShareAddr(String addr) {
        sp.edit().putString("KEY_SHARE_ADDR", addr).apply();
    }

    /**
     * Unlike the number keys, the two string keys read as null when missing.
     */
    public String getSubject() {
        return sp.getString("KEY_SUBJECT", null);
    }

    public String getShareAddr() {
        return sp.getString("KEY_SHARE_ADDR", null);
    }
}
