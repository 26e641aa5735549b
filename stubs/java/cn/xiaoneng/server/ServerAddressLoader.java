/*
 * Stand-in for the XiaoNeng core's server-address lookup: the addresses are the entries of the
 * app's "xn_server" preferences, a setting the run supplies; the listener gets them at once.
 */
package cn.xiaoneng.server;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ServerAddressLoader {
    public static void load(Context context, String siteId, ServerAddressListener listener) {
        Map<String, String> addresses = new HashMap<String, String>();
        for (Map.Entry<String, ?> entry : context.getSharedPreferences("xn_server", Context.MODE_PRIVATE).getAll().entrySet()) {
            addresses.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        listener.onServerAddress(siteId, addresses);
    }
}
