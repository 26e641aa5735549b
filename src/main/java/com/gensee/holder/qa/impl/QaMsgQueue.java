/*
 * A single shared instance owns the database manager, replaced on each initMsgDb, and keeps two
 * windows read from it: msgList for the public list and selfList for one owner's questions. Adding
 * writes to the database first, then refreshes a window only while it is pinned to the newest
 * entry and its list is at the bottom; otherwise the public side just counts new messages. Pulling
 * and loading read one page before the first or after the last timestamp of the list on show.
 */
package com.gensee.holder.qa.impl;

import android.content.Context;

import com.gensee.db.PlayerQaDataBaseManager;
import com.gensee.entity.qa.RtQaMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * The viewer's Q&A store: questions and answers are kept in the Q&A database, and the list shown
 * is a window over them, paged by time. There is the public window and, while "only mine" is on,
 * the window of one owner's questions. Results go to the holder's listener; calls may come from a
 * worker thread.
 */
public class QaMsgQueue {
    private static final int PAGE = 20;
    private static final QaMsgQueue ins = new QaMsgQueue();
    private PlayerQaDataBaseManager dbManager;
    private OnQaHolderListener listener;
    private List<RtQaMsg> msgList = new ArrayList<>();
    private List<RtQaMsg> selfList = new ArrayList<>();
    /**
     * -1 means "only mine" is off; onMessageFresh and onMessageLoadMore page selfList whenever an
     * owner is set.
     */
    private long selfOwnerId = -1;
    /**
     * Tells whether the public window ends at the newest stored message. It turns false when
     * messages are only counted, and true again on getLatestQaMsgsList or on a load that reaches
     * the end.
     */
    private boolean qaLatest = true;
    private boolean selfQaLatest = true;
    private int msgCount;

    public static QaMsgQueue getIns() {
        return ins;
    }

    /**
     * Starts a new session with an empty store.
     */
    public synchronized void initMsgDb(Context context) {
        // The previous database is closed before a new manager opens, so an earlier session's
        // store does not stay open.
        if (dbManager != null) {
            dbManager.closeDb();
        }
        dbManager = new PlayerQaDataBaseManager(context);
        reset();
    }

    private void reset() {
        msgList = new ArrayList<>();
        selfList = new ArrayList<>();
        selfOwnerId = -1;
        qaLatest = true;
        selfQaLatest = true;
        msgCount = 0;
    }

    public void setOnQaHolderListener(OnQaHolderListener l) {
        listener = l;
    }

    /**
     * Stores messages; an earlier copy of the same question is replaced. A list pinned to the
     * newest message shows them at once, otherwise they count as new.
     */
    public synchronized void addMsgs(List<RtQaMsg> msgs) {
        // Nothing is stored before initMsgDb, and an empty batch is ignored, so neither a refresh
        // nor a count happens.
        if (dbManager == null || msgs.isEmpty()) {
            return;
        }
        for (RtQaMsg msg : msgs) {
            // All removals run before the single insert; inserting first would delete the new rows
            // along with the old ones.
            dbManager.removeRtQaMsgByUUID(msg.getQuestId(), false, msg.getTimestamp());
        }
        dbManager.insertQaMsgList(msgs);
        if (listener == null) {
            return;
        }
        if (qaLatest && listener.isLvBottom()) {
            msgList = dbManager.getLatestQaMsgsList(PAGE);
            listener.refreshMsg(new ArrayList<>(msgList), true);
        } else {
            // Once unpinned, later batches are counted as well, e.g. batches of 2 and then 3 raise
            // msgCount to 5, until getLatestQaMsgsList pins the window again.
            qaLatest = false;
            msgCount += msgs.size();
            listener.onNewMsgCount(msgCount);
        }
        // The self window is refreshed but never counted, and it is left as it is when its list is
        // not at the bottom.
        if (selfOwnerId != -1 && selfQaLatest && listener.isSelfLvBottom()) {
            selfList = dbManager.getLatestQaMsgsByOwnerId(PAGE, selfOwnerId);
            listener.refreshSelfMsg(new ArrayList<>(selfList), true);
        }
    }

    /**
     * Empties the store, e.g. when a recording starts or ends.
     */
    public synchronized void clear() {
        if (dbManager != null) {
            dbManager.removeAllQaMsgs();
        }
        reset();
        if (listener != null) {
            // Only the public list is refreshed; reset also emptied the self list, but no self
            // callback is made.
            listener.refreshMsg(new ArrayList<RtQaMsg>(), true);
        }
    }

    public synchronized void getLatestQaMsgsList() {
        if (dbManager == null) {
            return;
        }
        msgList = dbManager.getLatestQaMsgsList(PAGE);
        qaLatest = true;
        if (listener != null) {
            listener.refreshMsg(new ArrayList<>(msgList), true);
        }
    }

    /**
     * Turns "only mine" on for the owner and shows the newest of the owner's questions.
     */
    public synchronized void getSelfQaLatestMsg(long ownerId) {
        if (dbManager == null) {
            return;
        }
        selfOwnerId = ownerId;
        selfList = dbManager.getLatestQaMsgsByOwnerId(PAGE, ownerId);
        selfQaLatest = true;
        if (listener != null) {
            listener.refreshSelfMsg(new ArrayList<>(selfList), true);
        }
    }

    /**
     * Shows the public window again.
     */
    public synchronized void getMsgList() {
        if (listener != null) {
            listener.refreshMsg(new ArrayList<>(msgList), qaLatest);
        }
    }

    /**
     * Turns "only mine" off.
     */
    public synchronized void resetSelfList() {
        selfOwnerId = -1;
        selfList = new ArrayList<>();
        selfQaLatest = true;
    }

    /**
     * Adds the page before the window (of the list on show).
     */
    public synchronized void onMessageFresh() {
        if (dbManager == null || listener == null) {
            return;
        }
        if (selfOwnerId != -1) {
            // An empty list passes Long.MAX_VALUE as the bound, so the first pull is taken before
            // a time later than any stored message.
            long first = selfList.isEmpty() ? Long.MAX_VALUE : selfList.get(0).getTimestamp();
            // The older page goes in front so the list stays in time order. selfQaLatest is
            // unchanged because the end of the window does not move.
            selfList.addAll(0, dbManager.queryQaMsgsByOwnerIdLimitPre(selfOwnerId, PAGE, first));
            listener.onPullSelfMsg(new ArrayList<>(selfList), selfQaLatest);
        } else {
            long first = msgList.isEmpty() ? Long.MAX_VALUE : msgList.get(0).getTimestamp();
            msgList.addAll(0, dbManager.queryQaMsgsLimitPre(PAGE, first));
            listener.onPullMsg(new ArrayList<>(msgList), qaLatest);
        }
    }

    /**
     * Adds the page after the window (of the list on show).
     */
    public synchronized void onMessageLoadMore() {
        if (dbManager == null || listener == null) {
            return;
        }
        if (selfOwnerId != -1) {
            selfList.addAll(dbManager.queryQaMsgsByOwnerIdLimitNext(selfOwnerId, PAGE, lastTime(selfList)));
            // A one-row probe past the new last timestamp decides whether the window now ends at
            // the newest message; no row left gives true.
            selfQaLatest = dbManager.queryQaMsgsByOwnerIdLimitNext(selfOwnerId, 1, lastTime(selfList)).isEmpty();
            listener.onLoadSelfMsg(new ArrayList<>(selfList), selfQaLatest);
        } else {
            msgList.addAll(dbManager.queryQaMsgsLimitNext(PAGE, lastTime(msgList)));
            qaLatest = dbManager.queryQaMsgsLimitNext(1, lastTime(msgList)).isEmpty();
            listener.onLoadMsg(new ArrayList<>(msgList), qaLatest);
        }
    }

    private static long lastTime(List<RtQaMsg> list) {
        // An empty list gives 0, so loading more starts from the earliest time.
        return list.isEmpty() ? 0 : list.get(list.size() - 1).getTimestamp();
    }

    public synchronized boolean isQaLatest() {
        return qaLatest;
    }

    public synchronized boolean isSelfQaLatest() {
        return selfQaLatest;
    }

    public synchronized int getMsgCount() {
        return msgCount;
    }

    public synchronized void setMsgCount(int count) {
        msgCount = count;
    }

    /**
     * Marks everything up to the time as read.
     */
    public synchronized void updateRtQaMsgReadFlag(long timestamp) {
        if (dbManager != null) {
            dbManager.updateRtQaMsgReadFlag(timestamp);
        }
    }

    public interface OnQaHolderListener {
        void refreshMsg(List<RtQaMsg> list, boolean isLatest);

        void onPullMsg(List<RtQaMsg> list, boolean isLatest);

        void onLoadMsg(List<RtQaMsg> list, boolean isLatest);

        void onCancelMsg(List<RtQaMsg> list, boolean isLatest);

        void refreshSelfMsg(List<RtQaMsg> list, boolean isLatest);

        void onPullSelfMsg(List<RtQaMsg> list, boolean isLatest);

        void onLoadSelfMsg(List<RtQaMsg> list, boolean isLatest);

        void onCancelSelfMsg(List<RtQaMsg> list, boolean isLatest);

        void onNewMsgCount(int count);

        boolean isLvBottom();

        boolean isSelfLvBottom();
    }
}
