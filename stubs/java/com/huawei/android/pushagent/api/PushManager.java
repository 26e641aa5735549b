/*
 * Stand-in for the Huawei push agent (a vendor device service, not served): a token request is
 * logged; no token comes back, as on a device without the agent.
 */
package com.huawei.android.pushagent.api;

import android.content.Context;
import android.util.Log;

public class PushManager {
    public static void requestToken(Context context) {
        Log.i("PushManager", "requestToken " + context.getPackageName());
    }
}
