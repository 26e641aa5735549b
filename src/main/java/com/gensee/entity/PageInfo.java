/*
 * Immutable page record, listed in DocInfo. An int time holds at most 2147483647 ms, about 24.8
 * days into a recording.
 */
package com.gensee.entity;

/**
 * One page of a recorded document: when it was shown (ms into the recording) and its title.
 */
public class PageInfo {
    private final int timeStamp;
    private final String title;

    public PageInfo(int timeStamp, String title) {
        this.timeStamp = timeStamp;
        this.title = title;
    }

    public int getTimeStamp() {
        return timeStamp;
    }

    public String getTitle() {
        return title;
    }
}
