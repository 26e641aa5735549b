// Stand-in for the network monitor's URLConnection hook: hands the connection back unchanged.
package com.nd.sdp.networkmonitor.urlconnection;

import java.net.URLConnection;

public class UrlConnectionDelegate {

    public static URLConnection openConnection(URLConnection connection) {
        return connection;
    }
}
