/*
 * Serializable pair of a stored recording's path and subject, both fixed in the constructor.
 */
package com.gensee.fastsdk.entity;

import java.io.File;
import java.io.Serializable;

/**
 * A downloaded recording to play: where it is stored and its subject.
 */
public class OfflinePlayParam implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String localPath;
    private final String subject;

    public OfflinePlayParam(String localPath, String subject) {
        this.localPath = localPath;
        this.subject = subject;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getSubject() {
        return subject;
    }

    /**
     * Valid when the stored recording is there.
     */
    public boolean isValid() {
        // Checks the file system at each call, so a file removed after construction makes it
        // false; a null path is false without touching the disk.
        return localPath != null && new File(localPath).exists();
    }
}
