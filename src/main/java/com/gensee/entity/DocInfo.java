/*
 * Pairs a document's identity with a mutable list of its pages. Callers fill the pages through
 * getPages, and getPageNum just counts them.
 */
package com.gensee.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A document shown in a recording, with its pages.
 */
public class DocInfo {
    private final String docId;
    private final String docName;
    private final int type;
    private final List<PageInfo> pages = new ArrayList<>();

    public DocInfo(String docId, String docName, int type) {
        this.docId = docId;
        this.docName = docName;
        this.type = type;
    }

    public String getDocId() {
        return docId;
    }

    public String getDocName() {
        return docName;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns the held list itself, so an add through it changes getPageNum at once.
     */
    public List<PageInfo> getPages() {
        return pages;
    }

    public int getPageNum() {
        return pages.size();
    }
}
