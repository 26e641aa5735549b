/*
 * Runs a Connection against a local ChatServer and turns every listener callback into a string in
 * a blocking queue, so callbacks from other threads can be checked in arrival order. next() waits
 * up to ten seconds for each event and returns null on timeout, which then fails the comparison.
 * The bad-port test shows that the two factory methods treat an unparseable port differently.
 */
package cn.xiaoneng.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import cn.xiaoneng.connection.ChatServer;

public class ConnectionTest {
    private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final ConnectionListener listener = new ConnectionListener() {
        public void onMessage(String message) { events.add("message " + message); }
        public void onResult(boolean success, String result) { events.add("result " + success + " " + result); }
        public void onStatus(int status) { events.add("status " + status); }
    };

    private String next() throws InterruptedException {
        return events.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void sessionSendsAndReceivesLines() throws Exception {
        // The server is created with port 0, and the port it actually uses is read back with
        // port().
        try (ChatServer server = new ChatServer(0)) {
            Connection connection = ConnectionFactory.createSessionWithId("s-1", "127.0.0.1", String.valueOf(server.port()), "kf_1", "u1", "Ann Lee", listener);
            connection.connect();
            // The expected order is status 1, then a successful result carrying the session id,
            // then status 2.
            assertEquals("status 1", next());
            assertEquals("result true s-1", next());
            assertEquals("status 2", next());
            connection.send("hello there");
            // The line sent comes back prefixed with the user's name and ": ".
            assertEquals("message Ann Lee: hello there", next());
            connection.disconnect();
            assertEquals("status 0", next());
            // After status 0, nothing more may arrive within 200 ms.
            assertNull(events.poll(200, TimeUnit.MILLISECONDS));
        }
    }

    @Test
    public void badPortGivesNoSession() {
        // For the port "80a", createSessionWithId returns null, while createSession lets the
        // NumberFormatException reach the caller.
        assertNull(ConnectionFactory.createSessionWithId("s-1", "127.0.0.1", "80a", "kf_1", "u1", "Ann", listener));
        try {
            ConnectionFactory.createSession("127.0.0.1", "80a", "kf_1", "u1", "Ann", listener);
            fail("a bad port must reach the caller");
        } catch (NumberFormatException expected) {
            // createSession does not catch
        }
    }
}
