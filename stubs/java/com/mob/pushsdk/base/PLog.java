/* Stand-in for the push SDK logger: writes to android.util.Log. */
package com.mob.pushsdk.base;

import android.util.Log;

public class PLog {
	private static final PLog INSTANCE = new PLog();

	public static PLog getInstance() {
		return INSTANCE;
	}

	public void d(String msg) {
		Log.d("PushSDK", msg);
	}

	public void d(Throwable t) {
		Log.d("PushSDK", String.valueOf(t), t);
	}

	public void w(String msg) {
		Log.w("PushSDK", msg);
	}
}
