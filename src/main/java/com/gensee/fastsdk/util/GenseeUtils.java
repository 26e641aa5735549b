/*
 * Static helpers with no shared state: cutting and formatting text, pixel sizes from the display
 * density, orientation checks, finding the activity behind a view, and uploading diagnosis logs
 * tagged with how they were started and the app version.
 */
package com.gensee.fastsdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;

import com.gensee.common.ServiceType;
import com.gensee.utils.GenseeLog;

import java.util.Locale;

/**
 * Helpers shared by the screens: text formats, sizes, permissions and diagnosis logs.
 */
public class GenseeUtils {

    /**
     * Any lookup failure gives an empty string, so the log tags below never carry null.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean checkPackagePermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Cuts text longer than max characters and marks the cut with "...".
     */
    public static String formatText(String text, int max) {
        // A null text is returned as null. A cut result has max plus three characters, e.g.
        // "abcdef" with max 4 gives "abcd...".
        if (text == null || text.length() <= max) {
            return text;
        }
        return text.substring(0, max) + "...";
    }

    /**
     * A nickname as shown in chat: without surrounding blanks, never null.
     */
    public static String filterNickName(String name) {
        return name == null ? "" : name.trim();
    }

    public static int generateViewId() {
        return View.generateViewId();
    }

    /**
     * Follows the chain of wrapped base contexts until an activity turns up, and returns null when
     * the chain ends without one.
     */
    public static Activity getActivityFromView(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * An amount in cents as yuan, e.g. 1250 gives "¥12.50".
     */
    public static String getRMBText(int cents) {
        // Locale.ENGLISH keeps the decimal point a dot whatever the device language is.
        return String.format(Locale.ENGLISH, "¥%.2f", cents / 100f);
    }

    public static String getTimeHHMMSS(int seconds) {
        // Hours are not wrapped, e.g. 3725 gives "01:02:05" and 90000 gives "25:00:00".
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * The camera capture orientation for a screen orientation: 11 portrait, 12 landscape.
     */
    public static int getVideoCaptureOrientation(int orientation) {
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? 12 : 11;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int dp2px(Context context, int dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel, e.g. 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Three tenths of the screen's longer side: the width of the small floating window.
     */
    public static int getWidth3to10Rate(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Taking the longer side keeps the width the same in both orientations, e.g. 1920 by 1080
        // gives 576.
        return Math.max(dm.widthPixels, dm.heightPixels) * 3 / 10;
    }

    /** The user asked to send the diagnosis log. */
    public static void selfSendLog(Context context) {
        GenseeLog.upload("self " + getVersionName(context));
    }

    /** The diagnosis item of a watch screen sends the log at once. */
    public static void directSendLog(Context context, ServiceType serviceType, boolean isCrash) {
        // The tag is "crash" or "direct", followed by the service type and the version name.
        GenseeLog.upload((isCrash ? "crash " : "direct ") + serviceType + " " + getVersionName(context));
    }

    /**
     * Sends the log left by an earlier crash. This app keeps no crash log, so there is nothing to
     * send.
     */
    public static void autoSendCrashLog(Context context) {
    }
}
