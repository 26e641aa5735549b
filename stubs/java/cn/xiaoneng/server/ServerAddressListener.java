/*
 * Stand-in for the XiaoNeng core's callback that receives a site's server addresses.
 */
package cn.xiaoneng.server;

import java.util.Map;

public interface ServerAddressListener {
    void onServerAddress(String siteId, Map<String, String> addresses);
}
