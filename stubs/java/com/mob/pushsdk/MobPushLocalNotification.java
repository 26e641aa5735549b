/* Stand-in for the push SDK's local notification model: a message the app itself schedules, with its id and time. */
package com.mob.pushsdk;

public class MobPushLocalNotification extends MobPushNotifyMessage {
	private int notificationId;
	private long timestamp;

	public int getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}

	/** When to show it, in ms since 1970; 0 or a past time shows it at once. */
	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
