/* Stand-in for the MobSDK core (outside library): holds the app context the host app hands in. */
package com.mob;

import android.content.Context;

public class MobSDK {
	private static Context context;

	public static synchronized void init(Context appContext) {
		context = appContext.getApplicationContext();
	}

	public static synchronized Context getContext() {
		return context;
	}
}
