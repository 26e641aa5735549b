/*
 * Immutable chat record that the room hands to RTLive.onChatWithPublic and onChatWithPersion,
 * which pass it on to the chat implementation unchanged.
 */
package com.gensee.entity;

/**
 * A chat message as the room or a recording carries it. The time stamp is ms into the recording
 * for recorded chat and the send time for live chat.
 */
public class ChatMsg {
    private final String content;
    /**
     * Rich-text form of the message, kept beside the plain content.
     */
    private final String richText;
    private final long senderId;
    private final String sender;
    /**
     * Role bits are kept as the room sends them; nothing here reads them.
     */
    private final int senderRole;
    private final long timeStamp;

    public ChatMsg(String content, String richText, long senderId, String sender, int senderRole, long timeStamp) {
        this.content = content;
        this.richText = richText;
        this.senderId = senderId;
        this.sender = sender;
        this.senderRole = senderRole;
        this.timeStamp = timeStamp;
    }

    public String getContent() {
        return content;
    }

    public String getRichText() {
        return richText;
    }

    public long getSenderId() {
        return senderId;
    }

    public String getSender() {
        return sender;
    }

    public int getSenderRole() {
        return senderRole;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}
