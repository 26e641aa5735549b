/* Stand-in for the push SDK's activity helper: starts an activity from the app context, asks if one answers an intent. */
package com.mob.pushsdk.util;

import android.content.Context;
import android.content.Intent;

import com.mob.MobSDK;

public class ActivityHelper {

	public static void startActivity(Intent intent) {
		MobSDK.getContext().startActivity(intent);
	}

	public static boolean isIntentAvailable(Context context, String packageName, Intent intent) {
		return !context.getPackageManager().queryIntentActivities(new Intent(intent).setPackage(packageName), 0).isEmpty();
	}
}
