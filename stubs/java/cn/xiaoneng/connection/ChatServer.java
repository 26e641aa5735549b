/*
 * Stand-in for the XiaoNeng chat server, on 127.0.0.1 (port 0: a free one). A visitor logs in with
 * "login <accountId> <userId> <sessionId> <nickname>" and gets "ok <sessionId>"; a first line of
 * another form gets "error <reason>" and is closed. Each line a visitor sends then goes, as
 * "<nickname>: <line>", to every visitor logged in under the same account.
 */
package cn.xiaoneng.connection;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ChatServer implements Closeable {
    private final ServerSocket server;
    private final Map<PrintWriter, String> accounts = new ConcurrentHashMap<PrintWriter, String>();

    public ChatServer(int port) throws Exception {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        final Socket socket = server.accept();
                        new Thread(new Runnable() {
                            public void run() {
                                serve(socket);
                            }
                        }).start();
                    }
                } catch (Exception closed) {
                    // the server was closed
                }
            }
        }).start();
    }

    public int port() {
        return server.getLocalPort();
    }

    private void serve(Socket socket) {
        PrintWriter out = null;
        try {
            out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"), true);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            String login = in.readLine();
            String[] fields = login == null ? new String[0] : login.split(" ", 5);
            if (fields.length < 5 || !fields[0].equals("login")) {
                out.println("error expected: login <accountId> <userId> <sessionId> <nickname>");
                return;
            }
            String account = fields[1], nickname = fields[4];
            accounts.put(out, account);
            out.println("ok " + fields[3]);
            for (String line; (line = in.readLine()) != null; ) {
                for (Map.Entry<PrintWriter, String> visitor : accounts.entrySet()) {
                    if (visitor.getValue().equals(account)) {
                        visitor.getKey().println(nickname + ": " + line);
                    }
                }
            }
        } catch (Exception e) {
            // the visitor went away
        } finally {
            if (out != null) {
                accounts.remove(out);
            }
            try {
                socket.close();
            } catch (Exception e) {
                // already closed
            }
        }
    }

    public void close() {
        try {
            server.close();
        } catch (Exception e) {
            // already closed
        }
    }
}
