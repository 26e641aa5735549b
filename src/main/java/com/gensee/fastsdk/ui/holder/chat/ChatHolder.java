/*
 * Keeps the chat list in step with the shared chat queue. Pull and load-more gestures from
 * LvHolder start queue work on a pool thread. The queue answers through the listener methods, each
 * of which packs the list and a latest flag into a Message, and onMessage then applies it to the
 * adapter and the XListView controls. bRefreshing is set when a gesture starts and is cleared only
 * by pull and load-more results, so no second request starts until the first answers.
 */
package com.gensee.fastsdk.ui.holder.chat;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.gensee.adapter.AbstractAdapter;
import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.fastsdk.ui.holder.LvHolder;
import com.gensee.fastsdk.ui.holder.chat.impl.PublicChatAdapter;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.utils.ThreadPool;

import java.util.List;

/**
 * The live chat list: shows the chat queue's window. Queue results come back as messages (what
 * 10000 refresh, 10001 cancel, 10002 pull, 10003 load more; "LATEST" says whether the window
 * ends at the newest message).
 */
public class ChatHolder extends LvHolder implements MsgQueue.OnPublicChatHolderListener {
    protected AbstractAdapter adapter;

    public ChatHolder(View rootView, Object arg) {
        super(rootView, arg);
        // Registers with the queue singleton so its results arrive in the listener methods below.
        MsgQueue.getIns().setOnPublicChatHolderListener(this);
    }

    @Override
    protected void initComp(Object arg) {
        super.initComp(arg);
        adapter = new PublicChatAdapter();
        lvChat.setAdapter(adapter);
    }

    @Override
    protected void initData(Object arg) {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void refresh() {
        // The queue work runs off the UI thread; its answer comes back through the listener
        // methods and is applied in onMessage.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MsgQueue.getIns().onMessageFresh();
            }
        });
    }

    @Override
    protected void loadMore() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MsgQueue.getIns().onMessageLoadMore();
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onMessage(int what, Object obj, Bundle data) {
        super.onMessage(what, obj, data);
        // Read before the switch, so every message handled here needs the bundle that refreshMsg
        // always adds.
        boolean latest = data.getBoolean("LATEST");
        switch (what) {
            // Refresh and cancel results only update the rows and the footer and leave bRefreshing
            // alone, so a pending pull or load stays pending.
            case 10000:
            case 10001:
                notifyData((List<AbsChatMessage>) obj);
                updateXListViewUi(latest);
                break;
            // For a pull result the footer is set first, then the rows change, then the header
            // spinner stops with a new time.
            case 10002:
                updateXListViewUi(latest);
                notifyData((List<AbsChatMessage>) obj);
                onLvReLoad();
                // Clearing the flag lets the next pull or load start.
                bRefreshing = false;
                break;
            case 10003:
                // Stops the footer spinner before the rows change, and updateXListViewUi then
                // stops it again and sets whether more can load.
                lvChat.stopLoadMore();
                notifyData((List<AbsChatMessage>) obj);
                updateXListViewUi(latest);
                bRefreshing = false;
                break;
            default:
                break;
        }
    }

    private void notifyData(List<AbsChatMessage> list) {
        adapter.notifyData(list);
        // Follows new rows only when the viewer was at the bottom, so a viewer reading older rows
        // keeps their place.
        if (getLvBottom()) {
            lvChat.setSelection(lvChat.getCount() - 1);
        }
    }

    /**
     * Packs the result for sendMessage so the views change in onMessage, not in the queue's
     * thread.
     */
    private void refreshMsg(int what, List<AbsChatMessage> list, boolean latest) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = list;
        Bundle bundle = new Bundle();
        bundle.putBoolean("LATEST", latest);
        msg.setData(bundle);
        sendMessage(msg);
    }

    @Override
    public void refreshMsg(List<AbsChatMessage> list, boolean latest) {
        refreshMsg(10000, list, latest);
    }

    @Override
    public void onCancelMsg(List<AbsChatMessage> list, boolean latest) {
        refreshMsg(10001, list, latest);
    }

    @Override
    public void onPullMsg(List<AbsChatMessage> list, boolean latest) {
        refreshMsg(10002, list, latest);
    }

    @Override
    public void onLoadMsg(List<AbsChatMessage> list, boolean latest) {
        refreshMsg(10003, list, latest);
    }

    /**
     * Own-only results are ignored, since this list shows everyone's chat.
     */
    @Override
    public void refreshSelfMsg(List<AbsChatMessage> list, boolean latest) {
    }

    @Override
    public void onSelfCancelMsg(List<AbsChatMessage> list, boolean latest) {
    }

    @Override
    public void onPullSelfMsg(List<AbsChatMessage> list, boolean latest) {
    }

    @Override
    public void onLoadSelfMsg(List<AbsChatMessage> list, boolean latest) {
    }

    @Override
    public void onNewMsgCount(int count) {
    }

    @Override
    public boolean isLvBottom() {
        return getLvBottom();
    }

    @Override
    public boolean isSelfLvBottom() {
        // Always false, because this holder has no own-only list.
        return false;
    }

    @Override
    protected void onScrollToBottom(boolean isBottom) {
        // Reaching the bottom means every new message has been seen, so the queue's unread count
        // goes back to 0.
        if (isBottom) {
            MsgQueue.getIns().setMsgCount(0);
        }
    }
}
