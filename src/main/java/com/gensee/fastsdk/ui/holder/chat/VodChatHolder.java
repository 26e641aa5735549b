/*
 * Shows replayed public chat in a list. The constructor registers this holder with the shared
 * MsgQueue, and chat from playback arrives through onVodChatMsg, which hands it to a VodChatImpl.
 * MsgQueue calls back with lists of messages, and each list is wrapped in a Message for the
 * inherited sendMessage. Refresh and load-more run their MsgQueue work on the ThreadPool, and
 * record info sets the adapter's local start time.
 */
package com.gensee.fastsdk.ui.holder.chat;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.gensee.entity.ChatMsg;
import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.fastsdk.core.VodPlayerImp;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.utils.ThreadPool;

import java.util.List;

/**
 * 回放公共聊天消息
 */

public class VodChatHolder extends ChatHolder implements VodPlayerImp.OnVodChatListener, VodPlayerImp.OnVodRecordInfoListener, MsgQueue.OnPublicChatHolderListener {

    private VodChatImpl mVodChatImpl;

    public VodChatHolder(View rootView, Object data) {
        super(rootView, data);

        // Registering here is what routes the queue's refresh, pull, load and cancel results into
        // the callbacks below.
        MsgQueue.getIns().setOnPublicChatHolderListener(this);

        mVodChatImpl = new VodChatImpl();
    }

    @Override
    protected void initComp(Object data) {
        super.initComp(data);
        // onRecordInfo later casts adapter back to VodChatAdapter, so this must stay that type.
        adapter = new VodChatAdapter();
        lvChat.setAdapter(adapter);
    }

    @Override
    protected void initData(Object data) {
    }

    @Override
    protected void refresh() {
        // The queue work runs off the calling thread, and its results come back through the
        // listener callbacks rather than as a return value.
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

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean isSelfLvBottom() {
        // There is no separate list of the user's own messages here, so this always answers false.
        return false;
    }

    @Override
    public boolean isLvBottom() {
        return getLvBottom();
    }

    // Message "what" codes: 10000 refresh, 10001 cancel, 10002 pull, 10003 load
    @Override
    public void refreshMsg(List<AbsChatMessage> chatMessages, boolean append) {
        refreshMsg(10000, chatMessages, append);
    }

    @Override
    public void refreshSelfMsg(List<AbsChatMessage> chatMessages, boolean append) {

    }

    @Override
    public void onPullMsg(List<AbsChatMessage> chatMessages, boolean append) {
        refreshMsg(10002, chatMessages, append);
    }

    @Override
    public void onLoadMsg(List<AbsChatMessage> chatMessages, boolean append) {
        refreshMsg(10003, chatMessages, append);
    }

    @Override
    public void onCancelMsg(List<AbsChatMessage> chatMessages, boolean append) {
        refreshMsg(10001, chatMessages, append);
    }

    /**
     * Every MsgQueue list callback funnels here. The list goes in obj, the code in what, and the
     * append flag under the "LATEST" key, which the receiving side must read. For example,
     * onLoadMsg(list, true) sends what 10003 with LATEST true.
     */
    private void refreshMsg(int what, List<AbsChatMessage> chatMessages, boolean append) {
        Message msg = new Message();
        msg.obj = chatMessages;
        msg.what = what;
        Bundle bundle = new Bundle();
        bundle.putBoolean("LATEST", append);
        msg.setData(bundle);
        sendMessage(msg);
    }

    @Override
    public void onNewMsgCount(int count) {

    }

    @Override
    public void onVodChatMsg(List<ChatMsg> msgs) {
        if (mVodChatImpl != null) {
            mVodChatImpl.onVodChatMsg(msgs);
        }
    }

    @Override
    public void onSelfCancelMsg(List<AbsChatMessage> chatMessages, boolean append) {

    }

    @Override
    public void onPullSelfMsg(List<AbsChatMessage> chatMessages, boolean append) {

    }

    @Override
    public void onLoadSelfMsg(List<AbsChatMessage> chatMessages, boolean append) {

    }

    public void release() {
        if (null != mVodChatImpl) {
            mVodChatImpl.release();
        }
    }

    @Override
    protected void onScrollToBottom(boolean scrollToBottom) {
        super.onScrollToBottom(scrollToBottom);

        // Reaching the bottom clears MsgQueue's pending message count, after the base class has
        // handled the scroll.
        MsgQueue.getIns().setMsgCount(0);
    }

    @Override
    public void onRecordInfo(String recordInfo) {
        // recordInfo is read as a UTC time and converted to local time before the adapter stores
        // it as the start time. The null check skips the update when no adapter exists.
        if (adapter != null) {
            ((VodChatAdapter) adapter).setStartTimeLocal(VodPlayerImp.utcTimeToLocal(recordInfo));
        }
    }
}
