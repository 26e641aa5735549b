/*
 * Shows the chat queue's current list in a plain ListView with no paging. Every queue callback,
 * whatever its kind, replaces the adapter's data and scrolls to the last row. The holder registers
 * with the queue in its constructor, answers the queue's bottom questions with fixed values and
 * ignores the own-only callbacks.
 */
package com.gensee.fastsdk.ui.holder.chat;

import android.view.View;
import android.widget.ListView;

import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.fastsdk.ui.holder.BaseHolder;
import com.gensee.fastsdk.ui.holder.chat.impl.RTLandChatAdapter;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.holder.chat.impl.MsgQueue;

import java.util.List;

/**
 * The host's chat over the camera picture ("gs_chat_lv"): it always follows the newest message of
 * the chat queue.
 */
public class SimpleChatHolder extends BaseHolder implements MsgQueue.OnPublicChatHolderListener {
    private ListView lvChat;
    private RTLandChatAdapter adapter;

    public SimpleChatHolder(View rootView, Object chatImpl) {
        super(rootView, chatImpl);
        // Registers with the queue singleton so its callbacks reach this holder.
        MsgQueue.getIns().setOnPublicChatHolderListener(this);
    }

    @Override
    protected void initComp(Object chatImpl) {
        lvChat = (ListView) findViewById(ResManager.getId("gs_chat_lv"));
        adapter = new RTLandChatAdapter();
        lvChat.setAdapter(adapter);
    }

    @Override
    protected void initData(Object chatImpl) {
    }

    @Override
    public void onClick(View v) {
    }

    public ListView getLvChat() {
        return lvChat;
    }

    private void show(final List<AbsChatMessage> list) {
        // The update runs through post rather than in the thread of the callback.
        post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyData(list);
                // Always jumps to the last row, whatever row the viewer was on.
                lvChat.setSelection(adapter.getCount() - 1);
            }
        });
    }

    @Override
    public void refreshMsg(List<AbsChatMessage> list, boolean latest) {
        // Every kind of result is handled the same way: the whole list is replaced.
        show(list);
    }

    @Override
    public void onPullMsg(List<AbsChatMessage> list, boolean latest) {
        show(list);
    }

    @Override
    public void onLoadMsg(List<AbsChatMessage> list, boolean latest) {
        show(list);
    }

    @Override
    public void onCancelMsg(List<AbsChatMessage> list, boolean latest) {
        show(list);
    }

    /**
     * Own-only results do not apply to this list.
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
        // Always true, which matches show, since show always scrolls to the end.
        return true;
    }

    @Override
    public boolean isSelfLvBottom() {
        return false;
    }
}
