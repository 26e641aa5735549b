// Stand-in for the Gensee engine's settings store, kept in the app's SharedPreferences.
package com.gensee.common;

import android.content.Context;
import android.content.SharedPreferences;

public class RTSharedPref {
    private static RTSharedPref ins;
    private final SharedPreferences sp;

    private RTSharedPref(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("gs_rt_pref", Context.MODE_PRIVATE);
    }

    public static void initPref(Context context) { ins = new RTSharedPref(context); }

    public static RTSharedPref getIns() { return ins; }

    public void clear() { sp.edit().clear().apply(); }

    public void putString(String key, String value) { sp.edit().putString(key, value).apply(); }

    public void putInt(String key, int value) { sp.edit().putInt(key, value).apply(); }
}
