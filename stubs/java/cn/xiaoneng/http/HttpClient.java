/*
 * Stand-in for the XiaoNeng core's HTTP client: a plain GET on a worker thread, with the status
 * and body handed to the task on the main thread (code -1 and a null body when it fails).
 */
package cn.xiaoneng.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClient {
    private static HttpClient instance;

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public void sendGet(final String url, final int id, final HttpTask task) {
        new Thread(new Runnable() {
            public void run() {
                int code = -1;
                String body = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    code = connection.getResponseCode();
                    InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    body = out.toString("UTF-8");
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final int responseCode = code;
                final String responseString = body;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        task.onResult(id, responseCode, responseString, null);
                    }
                });
            }
        }).start();
    }
}
