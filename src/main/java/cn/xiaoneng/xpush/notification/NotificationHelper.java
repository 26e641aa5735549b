/*
 * Posts a single app notification for an incoming message and can cancel it again. On first use,
 * postNotification fills static caches for the title, the icon ids and the NotificationManager,
 * and on Android O and later it also creates the notification channel. It then builds a broadcast
 * PendingIntent back to the app's own "<package>.xpush.service" action, carrying the message
 * extras. Every post reuses the same notification id, so a new message replaces the shown one
 * instead of stacking. cancelNotification removes it and resets the remembered setting id and
 * count; it does nothing until a post has created the manager.
 */
package cn.xiaoneng.xpush.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import cn.xiaoneng.utils.Logger;
import cn.xiaoneng.xpush.XPushController;
import cn.xiaoneng.xpush.manager.PreferenceStore;

import java.util.Random;

public class NotificationHelper {


    private static String lastSettingId;//记录上次未读数对应的settingid
    private static int lastMsgCount;//记录上次未读数
    /**
     * One id is shared by every post and by the cancel; a zero value is replaced by a random one
     * before posting.
     */
    private static int notificationId = 1213;
    /**
     * Zero means not yet loaded; the value comes from preferences, or else from the application
     * icon.
     */
    private static int largeIconId;
    private static int smallIconId;
    private static String appTitle;
    private static NotificationManager notificationManager;


    /**
     * Uses the context held in XPushController.appContext and passes no nums extra.
     */
    public static void showNotification(int msgCount, String msg, String settingId, String name, String uname, long msgTime) {
        NotificationHelper.postNotification(XPushController.appContext, msgTime, msgCount, msg, settingId, name, uname, null);
    }


    @SuppressLint("NewApi")
    public static void postNotification(Context context, long extraMsgTime, int msgCountNumber, String msg, String settingId, String name, String uname, String nums) {
        // A null setting id posts nothing.
        if (settingId == null) return;
        try {

            // The title is resolved once and cached: a stored "notificationShowTitleHead" wins, or
            // else the app label is used; later changes to that preference go unseen while the
            // process lives.
            if (appTitle == null || appTitle.trim().length() == 0) {
                appTitle = PreferenceStore.getString(context, "notificationShowTitleHead", null);
                if (appTitle == null || appTitle.trim().length() == 0) {
                    appTitle = context.getPackageManager()
                            .getApplicationLabel(context.getApplicationInfo())
                            .toString();
                }
            }

            // If either id is still zero, both are reloaded, and a stored 0 falls back to the
            // application icon.
            if (largeIconId == 0 || smallIconId == 0) {
                largeIconId = PreferenceStore.getInt(context, "notificationShowIconId", 0);
                smallIconId = PreferenceStore.getInt(context, "notificationShowSmallIconId", 0);
                if (largeIconId == 0) largeIconId = context.getApplicationInfo().icon;
                if (smallIconId == 0) smallIconId = context.getApplicationInfo().icon;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel is created only together with the first manager lookup, so it is set
                // up once per process.
                if (notificationManager == null) {
                    notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    NotificationChannel channel = new NotificationChannel("channel_xiaoneng", "消息推送", NotificationManager.IMPORTANCE_DEFAULT);
                    notificationManager.createNotificationChannel(channel);
                }
            } else {
                if (notificationManager == null) {
                    notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                }
            }

            String onClickClass = PreferenceStore.getString(context, "notificationClickToActivity", null);//点击通知跳转的activity
            Intent intent = new Intent();
            intent.setAction(context.getPackageName() + ".xpush.service");
            intent.setPackage(context.getPackageName());
            intent.putExtra("XPushAction", "onClickXNIM");
            // The literal string "null" counts as absent, just like a missing preference.
            if (onClickClass != null && !"null".equals(onClickClass))
                intent.putExtra("onClickClass", onClickClass);
            intent.putExtra("extraId", settingId);
            intent.putExtra("extraName", name);
            intent.putExtra("extraUname", uname);
            intent.putExtra("extraMsg", msg);
            intent.putExtra("extraNum", msgCountNumber);
            intent.putExtra("extraNums", nums);
            intent.putExtra("extraMsgTime", extraMsgTime);
            // Request code 0 with FLAG_UPDATE_CURRENT means every post reuses one PendingIntent
            // and overwrites its extras with the latest message.
            PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            String contentText = PreferenceStore.getString(context, "notificationShowMsg", "");
            // The title is the cached app title followed by the stored "notificationShowMsg"
            // suffix, e.g. "MyApp" and " new message" give "MyApp new message"; the message itself
            // becomes the body text.
            String contentTitle = appTitle + contentText;


            Notification.Builder builder = new Notification.Builder(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId("channel_xiaoneng");
            }
            // DEFAULT_ALL turns on the default sound, vibration and lights, and auto-cancel
            // removes the notification when it is tapped.
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconId))
                    .setSmallIcon(smallIconId, 0)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(contentTitle)
                    .setContentText(msg)
                    .setContentIntent(contentIntent)
                    .build();
            Notification nativeNotification = builder.build();
            // Remembered as the latest shown setting and count; cancelNotification clears them.
            lastSettingId = settingId;
            lastMsgCount = msgCountNumber;

            Logger.info("xpush  contentTitle=" + contentTitle + ",settingid=" + settingId + ",msgCountNumber=" + msgCountNumber);
            if (notificationId == 0)
                notificationId = new Random().nextInt();
            notificationManager.notify(notificationId, nativeNotification);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void cancelNotification() {
        if (notificationManager != null) {
            // Reset together with the cancel, so the remembered state matches an empty tray.
            lastSettingId = null;
            lastMsgCount = 0;
            notificationManager.cancel(notificationId);
        }
    }


}
