/*
 * Process-wide static fields with no logic. They hold the language defaults, null and false, until
 * other code assigns them.
 */
package cn.xiaoneng.xpush;

import android.content.Context;

/**
 * The push module's state: the visitor and site it serves, the vendor channel's ids, and whether
 * push is on.
 */
public class XPushController {
    public static Context appContext;
    public static boolean enabled;
    public static String siteId;
    public static String userId;
    public static String clientId;
    public static String pushRegId;
    public static String appKey;
}
