/*
 * Both checks use matches(), so the whole text must fit the pattern, not just part of it.
 */
package cn.xiaoneng.util;

import java.util.regex.Pattern;

/**
 * Tells e-mail addresses and phone numbers in message links.
 */
public class LinkUtils {
    private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    /**
     * Allows an optional "+" followed by 5 to 20 digits or hyphens: "12345" and "+1-2345" match,
     * "1234" does not.
     */
    private static final Pattern PHONE = Pattern.compile("\\+?[\\d-]{5,20}");

    public static boolean isEmail(String text) {
        return EMAIL.matcher(text).matches();
    }

    public static boolean isPhone(String text) {
        return PHONE.matcher(text).matches();
    }
}
