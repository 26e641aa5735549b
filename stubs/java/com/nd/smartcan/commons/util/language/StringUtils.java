// Stand-in for the framework's string helpers: only the emptiness check callers use.
package com.nd.smartcan.commons.util.language;

public class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
