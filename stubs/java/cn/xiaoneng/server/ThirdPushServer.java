/*
 * Stand-in for the XiaoNeng third-party push server: HTTP on 127.0.0.1 (port 0: a free one) under
 * /thirdpush, which address() gives for the "xpushthirdpush" server-address setting.
 * GET login?userid=&clientid=&msgversion=&devicetype=&lastchattime= answers {"expire":true} when the
 * user's push right has lapsed, that is when lastchattime (ms) is 0 or at least the validity the
 * run gives old, else {"expire":false}. GET badge?userid=&settingid= clears the unread count that
 * the run gave for that user and setting (setUnread) and answers {"settingid":..., "cleared":n}.
 * Each request's path and query is kept, in order, in requests().
 */
package cn.xiaoneng.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThirdPushServer implements Closeable {
    private final HttpServer server;
    private final long validityMs;
    private final Map<String, Integer> unread = Collections.synchronizedMap(new HashMap<String, Integer>());
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public ThirdPushServer(int port, long validityMs) throws IOException {
        this.validityMs = validityMs;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/thirdpush/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/thirdpush";
    }

    public void setUnread(String userId, String settingId, int count) {
        unread.put(userId + "/" + settingId, count);
    }

    public int unread(String userId, String settingId) {
        Integer count = unread.get(userId + "/" + settingId);
        return count == null ? 0 : count;
    }

    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        requests.add(path + (query == null ? "" : "?" + query));
        int code = 200;
        String body;
        try {
            if (path.endsWith("/login") && params.containsKey("userid")) {
                long last = Long.parseLong(params.get("lastchattime"));
                body = "{\"expire\":" + (last == 0 || System.currentTimeMillis() - last >= validityMs) + "}";
            } else if (path.endsWith("/badge") && params.containsKey("userid") && params.containsKey("settingid")) {
                Integer cleared = unread.remove(params.get("userid") + "/" + params.get("settingid"));
                body = "{\"settingid\":" + JSONObject.quote(params.get("settingid")) + ",\"cleared\":" + (cleared == null ? 0 : cleared) + "}";
            } else {
                code = 404;
                body = "{\"error\":\"unknown request\"}";
            }
        } catch (NumberFormatException e) {
            code = 400;
            body = "{\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    public void close() {
        server.stop(0);
    }
}
