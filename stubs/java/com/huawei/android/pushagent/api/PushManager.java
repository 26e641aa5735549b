/*
 * Stand-in for the Huawei push agent (a vendor device service, not served): each token request is
 * logged and kept in tokenRequests (the asking app's package); no token comes back, as on a device
 * without the agent.
 */
package com.huawei.android.pushagent.api;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushManager {
    public static final List<String> tokenRequests = new CopyOnWriteArrayList<String>();

    public static void requestToken(Context context) {
        tokenRequests.add(context.getPackageName());
        Log.i("PushManager", "requestToken " + context.getPackageName());
    }
}
