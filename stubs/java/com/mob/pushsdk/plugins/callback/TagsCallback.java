/* Stand-in for a vendor plugin's tags callback: no vendor plugin ships here, so the result is only logged. */
package com.mob.pushsdk.plugins.callback;

import com.mob.pushsdk.base.PLog;

import java.util.List;

public class TagsCallback {
	private static final TagsCallback INSTANCE = new TagsCallback();

	public static TagsCallback getInstance() {
		return INSTANCE;
	}

	public void onResult(boolean success, List<String> tags) {
		PLog.getInstance().d("plugin tags result " + success + " " + tags);
	}
}
