/*
 * Mutable chapter bean built through setters. Only the page time and title can be read back, and
 * compareTo orders chapters by page time, so sorting puts them in play order.
 */
package com.gensee.fastsdk.entity;

/**
 * One chapter of a recording: a document page and when it was shown. Chapters sort by that time.
 */
public class ChapterInfo implements Comparable<ChapterInfo> {
    private String docId;
    private String docName;
    private int docPageNum;
    private int docType;
    private int pageTimeStamp;
    private String pageTitle;

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public void setDocPageNum(int docPageNum) {
        this.docPageNum = docPageNum;
    }

    public void setDocType(int docType) {
        this.docType = docType;
    }

    public int getPageTimeStamp() {
        return pageTimeStamp;
    }

    public void setPageTimeStamp(int pageTimeStamp) {
        this.pageTimeStamp = pageTimeStamp;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    @Override
    public int compareTo(ChapterInfo other) {
        // Integer.compare avoids the wrap a subtraction could hit: 2000000000 minus -2000000000
        // overflows to negative, while compare still says greater. Equal times give 0, so a stable
        // sort such as Collections.sort keeps their input order.
        return Integer.compare(pageTimeStamp, other.pageTimeStamp);
    }
}
