/* Stand-in for a vendor plugin's alias callback: no vendor plugin ships here, so the result is only logged. */
package com.mob.pushsdk.plugins.callback;

import com.mob.pushsdk.base.PLog;

public class AliasCallback {
	private static final AliasCallback INSTANCE = new AliasCallback();

	public static AliasCallback getInstance() {
		return INSTANCE;
	}

	public void onResult(boolean success, String alias) {
		PLog.getInstance().d("plugin alias result " + success + " " + alias);
	}
}
