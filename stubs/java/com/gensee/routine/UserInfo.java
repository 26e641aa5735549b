// Stand-in for the Gensee engine's roster entry. The engine answers getId() and getUserId() with
// the same user id.
package com.gensee.routine;

import com.gensee.common.RoleType;

public class UserInfo {
    private final long id;
    private final String name;
    private final int role;
    private boolean chatMute;

    public UserInfo(long id, String name, int role) {
        this.id = id;
        this.name = name;
        this.role = role;
    }

    public long getId() { return id; }

    public long getUserId() { return id; }

    public String getName() { return name; }

    public boolean IsHost() { return (role & RoleType.ROLE_HOST) != 0; }

    public boolean IsPresentor() { return (role & RoleType.ROLE_PRESENTOR) != 0; }

    public boolean IsPanelist() { return (role & RoleType.ROLE_PANELIST) != 0; }

    public boolean IsChatMute() { return chatMute; }

    public void setChatMute(boolean chatMute) { this.chatMute = chatMute; }
}
