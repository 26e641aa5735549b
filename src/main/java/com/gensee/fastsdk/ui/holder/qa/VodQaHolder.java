/*
 * Turns the player's recorded Q&A history into list rows, one page at a time. refresh asks the
 * player for page 1; loadMore asks for the page after the last one received, but only when that
 * response said more pages follow. onVodQaHistory converts each QAMsg to an RtQaMsg and either
 * replaces or extends the shown list. It records the page and the more-pages flag, then posts a
 * snapshot of the whole list to the holder's handler. shown, page and hasMore are changed only
 * under shown's lock, which onVodQaHistory and release both take.
 */
package com.gensee.fastsdk.ui.holder.qa;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.gensee.entity.QAMsg;
import com.gensee.entity.qa.RtQaMsg;
import com.gensee.fastsdk.core.VodPlayerImp;
import com.gensee.fastsdk.ui.holder.qa.impl.QaAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A recording's Q&A: the history, fetched a page at a time (the first on refresh, the next on
 * load more).
 */
public class VodQaHolder extends BaseQaHolder implements VodPlayerImp.OnVodQaHistoryListener {
    private VodPlayerImp player;
    /**
     * Every row received so far, in arrival order; the list posted to the handler is always a copy
     * of it.
     */
    private final List<RtQaMsg> shown = new ArrayList<>();
    /**
     * The page number of the last response, which loadMore adds one to; release and
     * refreshQaHistory put it back to 0.
     */
    private int page;
    private boolean hasMore;

    public VodQaHolder(View rootView, Object player) {
        super(rootView, player);
    }

    @Override
    protected void initComp(Object player) {
        super.initComp(player);
        this.player = (VodPlayerImp) player;
        adapter = new QaAdapter();
        lvChat.setAdapter(adapter);
    }

    @Override
    protected void initData(Object player) {
    }

    @Override
    public void onClick(View v) {
    }

    public void refreshQaHistory() {
        // Resetting to 0 means a load-more that arrives before the page-1 response asks for page 0
        // + 1 = 1 again, not for a page past the old position.
        page = 0;
        player.getQaHistory(1, null);
    }

    @Override
    protected void refresh() {
        refreshQaHistory();
    }

    @Override
    protected void loadMore() {
        // hasMore starts false and is set only by a response, so a load-more before any page has
        // arrived just ends the spinner.
        if (hasMore) {
            player.getQaHistory(page + 1, null);
        } else {
            // Clearing bRefreshing and stopping the load-more indicator is the only way the pull
            // gesture ends when no request is sent, because no callback will follow.
            bRefreshing = false;
            lvChat.stopLoadMore();
        }
    }

    @Override
    public void onVodQaHistory(List<QAMsg> msgList, int page, boolean hasNext) {
        List<RtQaMsg> list = new ArrayList<>();
        for (QAMsg q : msgList) {
            RtQaMsg m = new RtQaMsg();
            m.setQuestId(q.getId());
            m.setQuestion(q.getQuestion());
            m.setQuestOwnerName(q.getQuestOwnerName());
            m.setTimestamp(q.getQuestTimestamp());
            m.setAnswer(q.getAnswer());
            m.setAnswerOwner(q.getAnswerOwner());
            m.setAnswerTimestamp(q.getAnswerTimestamp());
            list.add(m);
        }
        synchronized (shown) {
            // A first page (page 1, or anything lower) replaces the list so a refresh does not
            // duplicate rows. For example, after pages 1 and 2 a new page 1 leaves only its own
            // rows.
            if (page <= 1) {
                shown.clear();
            }
            shown.addAll(list);
            this.page = page;
            hasMore = hasNext;
            Message msg = new Message();
            // One message code is used for a first page and another for a following page, so the
            // receiver can tell a reload from an append.
            msg.what = page <= 1 ? 20004 : 20005;
            // The copy keeps the posted list from changing when a later page is appended to shown
            // while the handler still holds it.
            msg.obj = new ArrayList<>(shown);
            Bundle bundle = new Bundle();
            // QALATEST is true exactly when the server reported no next page.
            bundle.putBoolean("QALATEST", !hasNext);
            msg.setData(bundle);
            sendMessage(msg);
        }
    }

    /**
     * Empties the list.
     */
    public void release() {
        synchronized (shown) {
            shown.clear();
            page = 0;
            hasMore = false;
        }
        // The adapter gets a fresh empty list after the lock is released.
        adapter.notifyData(new ArrayList<RtQaMsg>());
    }
}
