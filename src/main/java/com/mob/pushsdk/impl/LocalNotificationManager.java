/*
 * Schedules the app's local notifications on the main looper and keeps each one in a map by id
 * until it is removed. Adding posts a runnable, tagged with the notification object as its token,
 * that calls PushNotificationManager.showNotify when it runs. Removing drops the map entry and
 * cancels that token's pending runnable. It then asks PushNotificationManager to take down the
 * shown notification. Every method locks the singleton, so the map and the handler's pending
 * runnables change together.
 */
package com.mob.pushsdk.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.mob.pushsdk.MobPushLocalNotification;
import com.mob.pushsdk.MobPushNotifyMessage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's local notifications: each is kept under its id until removed and shown at its time through
 * PushNotificationManager.
 */
public class LocalNotificationManager {
	private static LocalNotificationManager instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final HashMap<Integer, MobPushLocalNotification> notifications = new HashMap<Integer, MobPushLocalNotification>();

	public static synchronized LocalNotificationManager getInstance() {
		if (instance == null) {
			instance = new LocalNotificationManager();
		}
		return instance;
	}

	public synchronized MobPushNotifyMessage getNotification(int id) {
		return notifications.get(id);
	}

	/** Keeps the notification (replacing one with the same id) and shows it at its timestamp, or now if that passed. */
	public synchronized void addNotification(final MobPushLocalNotification notification) {
		// put returns the notification it replaced. Its runnable is cancelled by its object token,
		// so only the newest notification for an id fires.
		MobPushLocalNotification old = notifications.put(notification.getNotificationId(), notification);
		if (old != null) {
			handler.removeCallbacksAndMessages(old);
		}
		// The timestamp is wall-clock time but postAtTime takes uptime, so the wait becomes a
		// delay. A timestamp 5000 ms ahead posts at uptime + 5000. A past one gives 0 and runs as
		// soon as the main looper reaches it.
		long delay = Math.max(0, notification.getTimestamp() - System.currentTimeMillis());
		handler.postAtTime(new Runnable() {
			@Override
			public void run() {
				PushNotificationManager.getInstance().showNotify(notification.getNotificationId(), notification);
			}
		}, notification, SystemClock.uptimeMillis() + delay);
	}

	/** Drops the notification: it is not shown if still waiting, and taken down if showing. */
	public synchronized void removeNotification(int id) {
		MobPushLocalNotification notification = notifications.remove(id);
		if (notification != null) {
			handler.removeCallbacksAndMessages(notification);
			PushNotificationManager.getInstance().onNotificationRemoved(id);
		}
	}

	public synchronized void removeAllNotifications() {
		// The keys are copied first because removeNotification removes from the map during the
		// loop. The nested synchronized call re-enters the lock this method already holds.
		for (Integer id : new ArrayList<Integer>(notifications.keySet())) {
			removeNotification(id);
		}
	}
}
