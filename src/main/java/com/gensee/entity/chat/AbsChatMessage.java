/*
 * Mutable base bean that every chat list entry extends. Subclasses only add fields, so list code
 * can read sender, text, role and time through this type alone.
 */
package com.gensee.entity.chat;

/**
 * Base of every chat list entry: sender, plain and rich text, role bits and the local time (ms).
 */
public abstract class AbsChatMessage {
    private long sendUserId;
    private String sendUserName;
    private int senderRole;
    private String text;
    private String rich;
    /**
     * Local time in ms; a recorded entry's position in the recording is kept apart in
     * VodChatMessage.relativeTime.
     */
    private long time;

    public long getSendUserId() {
        return sendUserId;
    }

    public void setSendUserId(long sendUserId) {
        this.sendUserId = sendUserId;
    }

    public String getSendUserName() {
        return sendUserName;
    }

    public void setSendUserName(String sendUserName) {
        this.sendUserName = sendUserName;
    }

    public int getSenderRole() {
        return senderRole;
    }

    /**
     * The setter is named setSendRole while the getter is getSenderRole; both use the same field.
     */
    public void setSendRole(int senderRole) {
        this.senderRole = senderRole;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getRich() {
        return rich;
    }

    public void setRich(String rich) {
        this.rich = rich;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
