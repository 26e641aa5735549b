/*
 * Immutable tip notice fixed in the constructor. Total is in cents, so 1250 stands for 12.50, and
 * msgType carries the notice's kind as a string.
 */
package com.gensee.entity;

/**
 * A tip notice from the room: who tipped, the amount (cents) and the kind ("tip").
 */
public class RewardResult {
    private final String msgType;
    private final String name;
    private final int total;

    public RewardResult(String msgType, String name, int total) {
        this.msgType = msgType;
        this.name = name;
        this.total = total;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getName() {
        return name;
    }

    public int getTotal() {
        return total;
    }
}
