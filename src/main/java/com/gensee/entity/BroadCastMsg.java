/*
 * Immutable holder of one notice's text, set once in the constructor.
 */
package com.gensee.entity;

/**
 * A room-wide notice sent by the host.
 */
public class BroadCastMsg {
    private final String content;

    public BroadCastMsg(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
