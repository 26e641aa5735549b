/*
 * Item bean whose icon, text and click handler are fixed at construction, while the id is set
 * afterwards. The handler gets the tapped view plus a subject and a live id.
 */
package com.gensee.fastsdk.entity;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * An extra button the host app adds to the "more" panel: icon, text and what a tap does.
 */
public class GSMoreItem {
    /**
     * Not final, and 0 until setId, so items can be numbered after they are made.
     */
    private int id;
    private final Drawable icon;
    private final String text;
    private final IGSItemClickEvent iGSItemClickEvent;

    public GSMoreItem(Drawable icon, String text, IGSItemClickEvent iGSItemClickEvent) {
        this.icon = icon;
        this.text = text;
        this.iGSItemClickEvent = iGSItemClickEvent;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }

    public IGSItemClickEvent getIGSItemClickEvent() {
        return iGSItemClickEvent;
    }

    public interface IGSItemClickEvent {
        void itemEvent(View v, String subject, String liveId);
    }
}
