/*
 * Adds the receiver's id and name to a chat entry. The name has a getter so rows can show it; the
 * id has only a setter.
 */
package com.gensee.entity.chat;

/**
 * A message between two users; the receiver's name is kept to show "me to X".
 */
public class PrivateMessage extends AbsChatMessage {
    private long receiveUserId;
    private String receiveName;

    public void setReceiveUserId(long receiveUserId) {
        this.receiveUserId = receiveUserId;
    }

    public String getReceiveName() {
        return receiveName;
    }

    public void setReceiveName(String receiveName) {
        this.receiveName = receiveName;
    }
}
