package cn.xiaoneng.server;

import java.util.Map;

/**
 * Stand-in for the XiaoNeng core's callback that receives a site's server addresses.
 */
public interface ServerAddressListener {
    void onServerAddress(String siteId, Map<String, String> addresses);
}
