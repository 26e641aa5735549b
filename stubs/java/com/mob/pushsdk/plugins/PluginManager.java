/* Stand-in for the phone makers' push plugins: none ships with this app, so there is no plugin to hand messages to. */
package com.mob.pushsdk.plugins;

import android.os.Handler;

public class PluginManager {

	/** The loaded vendor plugin, which takes plugin events as messages; null: no vendor plugin. */
	public static Handler.Callback getPlugin() {
		return null;
	}
}
