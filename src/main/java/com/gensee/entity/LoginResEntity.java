/*
 * Mutable bean with one webcast id field, filled through its setter after construction.
 */
package com.gensee.entity;

/**
 * What the site answers to a join: the webcast the room belongs to.
 */
public class LoginResEntity {
    private String webcastId;

    public String getWebcastId() {
        return webcastId;
    }

    public void setWebcastId(String webcastId) {
        this.webcastId = webcastId;
    }
}
