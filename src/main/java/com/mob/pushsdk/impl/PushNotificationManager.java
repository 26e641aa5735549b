/*
 * Records the notifications it posts, by id and in posting order, and builds each system
 * notification from the current PushCache settings. showNotify records and then posts,
 * updateShowDetail reposts everything recorded, and onNotificationRemoved forgets and cancels one.
 * All three hold the instance lock, and post relies on that lock for the map it reads.
 */
package com.mob.pushsdk.impl;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.mob.MobSDK;
import com.mob.pushsdk.MobPushNotifyMessage;
import com.mob.pushsdk.biz.PushCache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Posts the push and local notifications. Tapping one broadcasts NOTIFICATION_OPENED with the notification id as
 * "requestCode" and the message as "msg"; swiping it away broadcasts NOTIFICATION_DELETE with "requestCode".
 * PushService receives both and reports the notification removed, so the badge number counts those still showing.
 */
public class PushNotificationManager {
	private static PushNotificationManager instance;

	/**
	 * Insertion-ordered, so updateShowDetail reposts from the oldest to the most recently shown.
	 */
	private final LinkedHashMap<Integer, MobPushNotifyMessage> showing = new LinkedHashMap<Integer, MobPushNotifyMessage>();
	private int notifyIcon;                                   // small icon set by the app, 0 = the app icon
	private String tailorNotification;                        // custom notification JSON set by the app; kept, no layout here reads it

	public static synchronized PushNotificationManager getInstance() {
		if (instance == null) {
			instance = new PushNotificationManager();
		}
		return instance;
	}

	/** Shows msg as notification id, unless notifications are disabled. */
	public synchronized void showNotify(int id, MobPushNotifyMessage msg) {
		if (PushCache.isNotifyDisabled()) {
			return;
		}
		// Removing first makes put re-insert the id at the end. A plain put on an existing key
		// would keep its old position.
		showing.remove(id);
		showing.put(id, msg);
		post(id, msg);
	}

	public synchronized void setNotifyIcon(int icon) {
		notifyIcon = icon;
	}

	/** Shows the notifications still showing again, with or without their text as the show-detail setting says. */
	public synchronized void updateShowDetail() {
		for (Map.Entry<Integer, MobPushNotifyMessage> e : showing.entrySet()) {
			post(e.getKey(), e.getValue());
		}
	}

	/** The notification was opened, swiped away or removed by the app. */
	public synchronized void onNotificationRemoved(int id) {
		// Only recorded ids are cancelled. An id that was never shown, for example because
		// notifications were disabled, cancels nothing.
		if (showing.remove(id) != null) {
			((NotificationManager) MobSDK.getContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
		}
	}

	public synchronized void setTailorNotification(String json) {
		tailorNotification = json;
	}

	private void post(int id, MobPushNotifyMessage msg) {
		Context context = MobSDK.getContext();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
		// Hidden notifications use their own channel id, with minimum importance on API 26 and up
		// or minimum priority below it. This way each channel keeps its own importance.
		boolean hidden = PushCache.isNotifyIconHidden();      // hidden: no icon in the status bar
		String channel = hidden ? "push_silent" : "push";
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(channel, label,
					hidden ? NotificationManager.IMPORTANCE_MIN : NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, channel);
		} else {
			builder = new Notification.Builder(context).setPriority(hidden ? Notification.PRIORITY_MIN : Notification.PRIORITY_DEFAULT);
		}
		int appIcon = context.getApplicationInfo().icon;
		boolean detail = PushCache.isShowDetail();
		// The small icon falls back from the app-set icon, to the app's icon, to the system chat
		// icon. With notifyIcon 0 and app icon 0, stat_notify_chat is used.
		builder.setSmallIcon(notifyIcon != 0 ? notifyIcon : appIcon != 0 ? appIcon : android.R.drawable.stat_notify_chat)
				.setContentTitle(detail && !TextUtils.isEmpty(msg.getTitle()) ? msg.getTitle() : label)
				.setContentText(detail ? msg.getContent() : null)
				.setNumber(showing.size())
				.setAutoCancel(true)
				.setContentIntent(broadcast(context, "com.mob.push.intent.NOTIFICATION_OPENED", id, msg))
				.setDeleteIntent(broadcast(context, "com.mob.push.intent.NOTIFICATION_DELETE", id, null));
		nm.notify(id, builder.build());
	}

	private static PendingIntent broadcast(Context context, String action, int id, MobPushNotifyMessage msg) {
		Intent intent = new Intent(action).setPackage(context.getPackageName()).putExtra("requestCode", id);
		if (msg != null) {
			intent.putExtra("msg", msg);
		}
		// The request code is the notification id, so each notification gets its own
		// PendingIntent. FLAG_UPDATE_CURRENT swaps in the new extras when the same id is posted
		// again, so a tap delivers the latest message.
		return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
