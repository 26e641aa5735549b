/*
 * Extends the doc holder for live rooms with a document id field starting at 0 and an abstract
 * join-success hook. The reconnect, orientation and hand callbacks stay empty unless a subclass
 * overrides them.
 */
package com.gensee.fastsdk.ui.holder.doc;

import android.view.View;

public abstract class AbstractLiveDocHolder extends AbstractDocHolder {
    /**
     * 记录当前显示文档的id，初始为0
     */
    protected int curDocId = 0;

    public AbstractLiveDocHolder(View rootView, Object data) {
        super(rootView, data);
    }

    @Override
    public void onClick(View v) {

    }

    public void setOrientation(int orientation) {

    }

    public abstract void onRoomJoinSuccess();

    public void onRoomReconnect() {

    }

    public void setImageHandVisible(boolean isHandOn) {

    }

    public void updateHand(String nickName, boolean isHandOn) {

    }
}
