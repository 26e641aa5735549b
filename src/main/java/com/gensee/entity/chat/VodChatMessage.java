/*
 * Public chat entry taken from a recording. It adds a receiver id, which has only a setter, and a
 * recording position read through getRelativeTime.
 */
package com.gensee.entity.chat;

/**
 * A recorded public message; relativeTime is its position in the recording (ms).
 */
public class VodChatMessage extends PublicMessage {
    private long relativeTime;
    private long receiveUserId;

    public long getRelativeTime() {
        return relativeTime;
    }

    public void setRelativeTime(long relativeTime) {
        this.relativeTime = relativeTime;
    }

    public void setReceiveUserId(long receiveUserId) {
        this.receiveUserId = receiveUserId;
    }
}
