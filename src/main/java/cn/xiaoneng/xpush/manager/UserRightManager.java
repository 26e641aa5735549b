/*
 * Keeps a per-user right flag and a timestamp in PreferenceStore, keyed by XPushController.userId
 * plus "_rightStatus" or "_expirationTime". Each method first checks XPushController.enabled; when
 * push is disabled it does nothing or returns a fixed default. Granting a right also stamps the
 * current time, which getExpirationTime hands to the login report.
 */
package cn.xiaoneng.xpush.manager;

import android.content.Context;

import cn.xiaoneng.utils.Logger;
import cn.xiaoneng.xpush.XPushController;

/**
 * 类描述：用户权限管理类
 */
public class UserRightManager {


    /**
     * 刷新用户有效期
     */
    public static void refreshExpiration(Context context) {
        if (!XPushController.enabled)
            return;
        // Stored as milliseconds since the epoch, written as a decimal string.
        PreferenceStore.putString(context, XPushController.userId + "_expirationTime", String.valueOf(System.currentTimeMillis()));
    }

    /**
     * 获取过期时间
     */
    public static String getExpirationTime(Context context) {
        if (!XPushController.enabled)
            return "0";
        // Returns "0" both when push is disabled and when no time was ever stored for this user.
        return PreferenceStore.getString(context, XPushController.userId + "_expirationTime", "0");
    }

    /**
     * 设置用户权限，授予权限时刷新有效期
     */
    public static void setUserRight(Context context, boolean s) {
        if (!XPushController.enabled)
            return;
        String key = XPushController.userId + "_rightStatus";
        Logger.info("XPush", "changeUserRight 1=" + key + ",giveRight=" + s);
        PreferenceStore.putBoolean(context, key, s);

        // Revoking keeps the old timestamp; only a grant refreshes it.
        if (s) {
            refreshExpiration(context);
        }
    }

    /**
     * 判断当前权限状态
     *
     * @return true有权限 false无权限
     */
    private static boolean checkUserRight(Context context) {
        try {
            if (!XPushController.enabled)
                return false;
            String key = XPushController.userId + "_rightStatus";
            Logger.info("XPush", "checkUserRight 1=" + key);
            return PreferenceStore.getBoolean(context, key, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断用户权限
     */
    public static boolean hasUserRight(Context context) {
        try {
            if (!XPushController.enabled) return false;
            // When push is enabled the result equals the stored flag, and a user with nothing
            // stored gets false through the default.
            if (!checkUserRight(context)) return false;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return true;
    }

}
