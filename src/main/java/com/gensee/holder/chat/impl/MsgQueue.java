/*
 * A single shared instance keeps every message in all and shows the slice from index from up to
 * but not including to. The listener gets a fresh copy of that slice on each change, and its
 * isLvBottom answer decides whether new messages are trimmed into view or counted. The methods
 * that change state are synchronized, so listener callbacks run inside the lock on the caller's
 * thread.
 */
package com.gensee.holder.chat.impl;

import android.content.Context;

import com.gensee.entity.chat.AbsChatMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The session's chat messages, in arrival order. The list shown is a window over them: a window
 * that ends at the newest message takes new ones, counted as new while the list is scrolled up
 * or when the window does not end there. Pulling adds the page before the window, loading more
 * the page after it. Calls may come from a worker thread.
 */
public class MsgQueue {
    private static final int PAGE = 50;
    private static final MsgQueue ins = new MsgQueue();
    private final List<AbsChatMessage> all = new ArrayList<>();
    private OnPublicChatHolderListener listener;
    private int from;
    private int to;
    private int msgCount;

    public static MsgQueue getIns() {
        return ins;
    }

    public void setOnPublicChatHolderListener(OnPublicChatHolderListener l) {
        listener = l;
    }

    /**
     * Starts a new session with no messages.
     */
    public synchronized void initMsgDb(Context context) {
        all.clear();
        from = to = msgCount = 0;
    }

    public synchronized void addMsg(AbsChatMessage msg) {
        // Records whether the window reached the newest message before this one is added.
        boolean wasLatest = to == all.size();
        all.add(msg);
        if (listener == null) {
            return;
        }
        boolean bottom = listener.isLvBottom();
        if (wasLatest) {
            to = all.size();
            if (bottom) {
                // While at the bottom, the window keeps at most 2 * PAGE = 100 messages: from 0
                // and to 101 moves from to 1. When scrolled up, the window just grows.
                from = Math.max(from, to - 2 * PAGE);
            }
            listener.refreshMsg(window(), true);
        }
        if (!wasLatest || !bottom) {
            msgCount++;
            listener.onNewMsgCount(msgCount);
        }
    }

    public synchronized void clear() {
        all.clear();
        from = to = msgCount = 0;
        if (listener != null) {
            listener.refreshMsg(window(), true);
        }
    }

    public synchronized void onMessageFresh() {
        // from never drops below 0, so pulling at the first message reports the same window again.
        from = Math.max(0, from - PAGE);
        if (listener != null) {
            listener.onPullMsg(window(), to == all.size());
        }
    }

    public synchronized void onMessageLoadMore() {
        to = Math.min(all.size(), to + PAGE);
        if (listener != null) {
            listener.onLoadMsg(window(), to == all.size());
        }
    }

    /**
     * msgCount is reset only by initMsgDb and clear; otherwise the caller sets it back, e.g. to 0
     * once the new messages have been seen.
     */
    public synchronized void setMsgCount(int count) {
        msgCount = count;
    }

    /**
     * Returns a copy, so the listener keeps a list that later adds do not change.
     */
    private List<AbsChatMessage> window() {
        return new ArrayList<>(all.subList(from, to));
    }

    public interface OnPublicChatHolderListener {
        void refreshMsg(List<AbsChatMessage> list, boolean isLatest);

        void refreshSelfMsg(List<AbsChatMessage> list, boolean isLatest);

        void onPullMsg(List<AbsChatMessage> list, boolean isLatest);

        void onLoadMsg(List<AbsChatMessage> list, boolean isLatest);

        void onCancelMsg(List<AbsChatMessage> list, boolean isLatest);

        void onSelfCancelMsg(List<AbsChatMessage> list, boolean isLatest);

        void onPullSelfMsg(List<AbsChatMessage> list, boolean isLatest);

        void onLoadSelfMsg(List<AbsChatMessage> list, boolean isLatest);

        void onNewMsgCount(int count);

        boolean isLvBottom();

        boolean isSelfLvBottom();
    }
}
