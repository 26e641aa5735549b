/*
 * Uses BaseQaHolder's list with its own QaAdapter, and the pull and load-more gestures run the Q&A
 * queue singleton off the UI thread. Results come in through refreshMsg and travel as a Message
 * through sendMessage, as in ChatHolder. The owner wires the adapter's callbacks through
 * setOnQaSelfListener.
 */
package com.gensee.fastsdk.ui.holder.qa;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.gensee.entity.qa.RtQaMsg;
import com.gensee.fastsdk.ui.holder.qa.impl.QaAdapter;
import com.gensee.holder.qa.impl.QaMsgQueue;
import com.gensee.routine.UserInfo;
import com.gensee.utils.ThreadPool;

import java.util.List;

/**
 * The "only mine" list over the public Q&A list; it shows the Q&A queue's window of the viewer's
 * own questions.
 */
public class QaSelfHolder extends BaseQaHolder {
    public QaSelfHolder(View rootView, Object objParams) {
        super(rootView, objParams);
    }

    @Override
    protected void initComp(Object objParams) {
        super.initComp(objParams);
        // A separate adapter, so this list holds only what refreshMsg gives it.
        adapter = new QaAdapter();
        lvChat.setAdapter(adapter);
    }

    @Override
    protected void initData(Object objParams) {
    }

    @Override
    public void onClick(View v) {
    }

    public void setOnQaSelfListener(OnQaSelfListener l) {
        // Uses the adapter made in initComp, so it must be called after the holder is built.
        adapter.setOnQaAdapterListener(l);
    }

    public void resetLvBottom(boolean bottom) {
        // Lets the owner set the bottom flag directly, apart from scrolling.
        setLvBottom(bottom);
    }

    /**
     * Shows a queue result (what 20002 refresh, 20006 pull, 20007 load more, 20008 cancel).
     */
    public void refreshMsg(int what, List<RtQaMsg> list, boolean isLatest) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = list;
        Bundle bundle = new Bundle();
        // The flag travels under "QALATEST", a different key from ChatHolder's "LATEST".
        bundle.putBoolean("QALATEST", isLatest);
        msg.setData(bundle);
        sendMessage(msg);
    }

    @Override
    protected void refresh() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                QaMsgQueue.getIns().onMessageFresh();
            }
        });
    }

    @Override
    protected void loadMore() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                QaMsgQueue.getIns().onMessageLoadMore();
            }
        });
    }

    /**
     * Adds getSelf to the adapter's callbacks.
     */
    public interface OnQaSelfListener extends QaAdapter.OnQaAdapterListener {
        UserInfo getSelf();
    }
}
