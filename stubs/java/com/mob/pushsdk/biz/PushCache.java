/* Stand-in for the push SDK's settings cache: the settings in the app's SharedPreferences. */
package com.mob.pushsdk.biz;

import android.content.Context;
import android.content.SharedPreferences;

import com.mob.MobSDK;

/**
 * Keeps push settings in the private "push_cache" SharedPreferences of MobSDK's context, so
 * MobSDK.init must run first; unset keys read as "" or false, except showDetail, which reads true.
 */
public class PushCache {

	private static SharedPreferences sp() {
		return MobSDK.getContext().getSharedPreferences("push_cache", Context.MODE_PRIVATE);
	}

	private static void put(String key, Object value) {
		SharedPreferences.Editor editor = sp().edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			editor.putString(key, (String) value);
		}
		editor.apply();
	}

	public static String getAlias() {
		return sp().getString("alias", "");
	}

	public static void saveAlias(String alias) {
		put("alias", alias);
	}

	/** The tags joined with commas; "" for none. */
	public static String getTags() {
		return sp().getString("tags", "");
	}

	public static void saveTags(String tags) {
		put("tags", tags);
	}

	public static boolean isPushStopped() {
		return sp().getBoolean("stopped", false);
	}

	public static void setPushStopped(boolean stopped) {
		put("stopped", stopped);
	}

	public static boolean isNotifyIconHidden() {
		return sp().getBoolean("iconHidden", false);
	}

	public static void setNotifyIconHidden(boolean hidden) {
		put("iconHidden", hidden);
	}

	public static boolean isShowDetail() {
		return sp().getBoolean("showDetail", true);
	}

	public static void setShowDetail(boolean show) {
		put("showDetail", show);
	}

	public static boolean isNotifyDisabled() {
		return sp().getBoolean("notifyDisabled", false);
	}

	public static void setNotifyDisabled(boolean disabled) {
		put("notifyDisabled", disabled);
	}

	public static void setTailorNotification(String json) {
		put("tailor", json);
	}

	public static boolean isLaunchDisabled() {
		return sp().getBoolean("launchDisabled", false);
	}
}
