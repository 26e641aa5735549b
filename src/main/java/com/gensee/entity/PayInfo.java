/*
 * Immutable wrapper of the order string, set once and returned unchanged.
 */
package com.gensee.entity;

/**
 * The order the room makes for a tip, handed to the payment client.
 */
public class PayInfo {
    private final String orderInfo;

    public PayInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }

    public String getOrderInfo() {
        return orderInfo;
    }
}
