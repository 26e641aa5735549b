/*
 * Stand-in for the XiaoNeng core's HTTP request: the caller's request and its result callback.
 */
package cn.xiaoneng.http;

import java.io.InputStream;

public abstract class HttpTask {
    public abstract void doRequest(int id);

    public abstract void onResult(int id, int responseCode, String responseString, InputStream responseStream);
}
