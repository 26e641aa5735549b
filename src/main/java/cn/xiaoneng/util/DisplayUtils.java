/*
 * Stateless helpers built on the current display metrics, plus a check on user id text.
 */
package cn.xiaoneng.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes and units, and which side of the chat a user id belongs to.
 */
public class DisplayUtils {
    /** The visitor's own ids carry no agent marker. */
    public static boolean isSelf(String userId) {
        // The check is a plain substring search, and userId must not be null.
        return !userId.contains("_ISME9754_T2D_");
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel for positive values: 7dp at
        // density 1.5 is 10.5, then 11.0 after adding 0.5, so 11.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int pxToDp(Context context, int px) {
        // Rounds the same way in the other direction: 45 px at density 1.5 gives 30dp.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Width and height in pixels. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
