/*
 * Stand-in for the XiaoNeng core's chat connection: a line-based TCP session to host:port (the chat
 * server's stand-in is ChatServer). connect() logs in with the line
 * "login <accountId> <userId> <sessionId> <nickname>"; the server's answer "ok <text>" is success and
 * any other answer, or an I/O error, failure, reported through onResult. After that every line
 * received goes to onMessage and send() writes one line. Status: 1 connecting, 2 connected, 0 closed.
 */
package cn.xiaoneng.connection;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

import cn.xiaoneng.chat.Connection;
import cn.xiaoneng.chat.ConnectionListener;

public class ConnectionImpl implements Connection {
    private final String sessionId, host, accountId, userId, userNickName;
    private final int port;
    private final ConnectionListener listener;
    private final Socket socket = new Socket();
    private volatile PrintWriter writer;

    public ConnectionImpl(String sessionId, String host, String port, String accountId, String userId, String userNickName, ConnectionListener listener) {
        if (host == null) {
            throw new IllegalArgumentException("no host");
        }
        this.port = Integer.parseInt(port);
        if (this.port < 0 || this.port > 65535) {
            throw new IllegalArgumentException("port out of range: " + port);
        }
        this.sessionId = sessionId;
        this.host = host;
        this.accountId = accountId;
        this.userId = userId;
        this.userNickName = userNickName;
        this.listener = listener;
    }

    public void connect() {
        new Thread(new Runnable() {
            public void run() {
                listener.onStatus(1);
                boolean loggedIn = false;
                try {
                    socket.connect(new InetSocketAddress(host, port), 10000);
                    PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"), true);
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                    out.println("login " + accountId + " " + userId + " " + sessionId + " " + userNickName);
                    String answer = in.readLine();
                    loggedIn = answer != null && answer.startsWith("ok");
                    listener.onResult(loggedIn, answer == null ? "closed by the server" : answer.substring(answer.indexOf(' ') + 1));
                    if (loggedIn) {
                        writer = out;
                        listener.onStatus(2);
                        for (String line; (line = in.readLine()) != null; ) {
                            listener.onMessage(line);
                        }
                    }
                } catch (Exception e) {
                    if (!loggedIn) {
                        listener.onResult(false, String.valueOf(e));
                    }
                }
                writer = null;
                disconnect();
                listener.onStatus(0);
            }
        }).start();
    }

    public void disconnect() {
        try {
            socket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getId() {
        return sessionId;
    }

    public void send(String message) {
        PrintWriter out = writer;
        if (out != null) {
            out.println(message);
        }
    }
}
