/*
 * Immutable holder of three introduction texts, each set once in the constructor and returned as
 * given, null included; none is checked or trimmed.
 */
package com.gensee.entity;

/**
 * The room's introduction: description, schedule and speaker.
 */
public class LiveInfo {
    private final String description;
    private final String scheduleInfo;
    private final String speakerInfo;

    public LiveInfo(String description, String scheduleInfo, String speakerInfo) {
        this.description = description;
        this.scheduleInfo = scheduleInfo;
        this.speakerInfo = speakerInfo;
    }

    public String getDescription() {
        return description;
    }

    public String getScheduleInfo() {
        return scheduleInfo;
    }

    public String getSpeakerInfo() {
        return speakerInfo;
    }
}
