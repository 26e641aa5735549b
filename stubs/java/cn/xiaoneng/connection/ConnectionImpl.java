/*
 * Stand-in for the XiaoNeng core's chat connection: a line-based TCP session to host:port. It logs
 * in with one line "login accountId userId nickname sessionId", hands every line received to
 * onMessage, and sends one line per send. Status: 1 connecting, 2 connected, 0 closed.
 */
package cn.xiaoneng.connection;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

import cn.xiaoneng.chat.Connection;
import cn.xiaoneng.chat.ConnectionListener;

public class ConnectionImpl implements Connection {
    private final String sessionId, host, accountId, userId, userNickName;
    private final int port;
    private final ConnectionListener listener;
    private Socket socket;
    private PrintWriter writer;

    public ConnectionImpl(String sessionId, String host, String port, String accountId, String userId, String userNickName, ConnectionListener listener) {
        if (host == null) {
            throw new IllegalArgumentException("no host");
        }
        this.sessionId = sessionId;
        this.host = host;
        this.port = Integer.parseInt(port);
        this.accountId = accountId;
        this.userId = userId;
        this.userNickName = userNickName;
        this.listener = listener;
    }

    public void connect() {
        new Thread(new Runnable() {
            public void run() {
                listener.onStatus(1);
                try {
                    socket = new Socket(host, port);
                    writer = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"), true);
                    writer.println("login " + accountId + " " + userId + " " + userNickName + " " + sessionId);
                    listener.onResult(true, sessionId);
                    listener.onStatus(2);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                    for (String line; (line = reader.readLine()) != null; ) {
                        listener.onMessage(line);
                    }
                } catch (Exception e) {
                    listener.onResult(false, String.valueOf(e.getMessage()));
                }
                listener.onStatus(0);
            }
        }).start();
    }

    public void disconnect() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getId() {
        return sessionId;
    }

    public void send(String message) {
        if (writer != null) {
            writer.println(message);
        }
    }
}
