/*
 * Stand-in for the Xiaomi push client (not served): a registration is kept in registrations
 * ("appId appKey"), as the device service would take it; no reg id comes back. Clearing a
 * notification cancels it in the system's notification manager and is kept in cleared.
 */
package com.xiaomi.mipush.sdk;

import android.app.NotificationManager;
import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MiPushClient {
    public static final List<String> registrations = new CopyOnWriteArrayList<String>();
    public static final List<Integer> cleared = new CopyOnWriteArrayList<Integer>();

    /**
     * Xiaomi's SDK instead registers with its service and delivers the reg id to a
     * PushMessageReceiver.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        registrations.add(appId + " " + appKey);
    }

    public static void clearNotification(Context context, int notifyId) {
        cleared.add(notifyId);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notifyId);
    }
}
