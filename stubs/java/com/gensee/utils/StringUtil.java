// Stand-in for the Gensee engine's string helper.
package com.gensee.utils;

public class StringUtil {
    public static boolean isEmpty(String s) { return s == null || s.length() == 0; }
}
