// Stand-in for the Gensee engine's roster of the room the client has joined.
package com.gensee.user;

import com.gensee.routine.UserInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserManager {
    private static final UserManager ins = new UserManager();
    private final Map<Long, UserInfo> users = new ConcurrentHashMap<>();

    public static UserManager getIns() { return ins; }

    public UserInfo getUserByUserId(long userId) { return users.get(userId); }

    public void addUser(UserInfo user) { users.put(user.getUserId(), user); }

    public UserInfo removeUser(long userId) { return users.remove(userId); }

    public int getCount() { return users.size(); }
}
