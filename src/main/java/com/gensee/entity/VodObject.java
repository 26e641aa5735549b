/*
 * Immutable recording summary with all three fields fixed in the constructor. Loop is a plain flag
 * read through isLoop; nothing here plays anything.
 */
package com.gensee.entity;

/**
 * A recording found on the site: its id, subject and whether it plays in a loop.
 */
public class VodObject {
    private final String vodId;
    private final String vodSubject;
    private final boolean loop;

    public VodObject(String vodId, String vodSubject, boolean loop) {
        this.vodId = vodId;
        this.vodSubject = vodSubject;
        this.loop = loop;
    }

    public String getVodId() {
        return vodId;
    }

    public String getVodSubject() {
        return vodSubject;
    }

    public boolean isLoop() {
        return loop;
    }
}
