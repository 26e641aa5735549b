/*
 * Builds ConnectionImpl-backed Connection objects from host, port, account, user and listener.
 * createSession invents the session id, while createSessionWithId uses the given id and returns
 * null if the constructor throws.
 */
package cn.xiaoneng.chat;

import java.util.Random;

import cn.xiaoneng.connection.ConnectionImpl;

public class ConnectionFactory
{
    public static Connection createSession(final String host, final String port, final String accountId, final String userId, final String userNickName, final ConnectionListener connectionListener) {
        // The id is a random long in decimal, so it may be negative, for example "-42".
        final String sessionId = Long.valueOf(new Random().nextLong()).toString();
        return new ConnectionImpl(sessionId, host, port, accountId, userId, userNickName, connectionListener);
    }
    
    public static Connection createSessionWithId(final String sessionId, final String host, final String port, final String accountId, final String userId, final String userNickName, final ConnectionListener connectionListener) {
        try {
            return new ConnectionImpl(sessionId, host, port, accountId, userId, userNickName, connectionListener);
        }
        catch (Exception ex) {
            return null;
        }
    }
}
