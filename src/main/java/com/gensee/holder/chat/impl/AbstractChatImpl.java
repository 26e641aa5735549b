/*
 * Subclasses pass incoming messages to updateMessage, which appends them to the shared MsgQueue;
 * release empties that one queue for all of them.
 */
package com.gensee.holder.chat.impl;

import com.gensee.entity.chat.AbsChatMessage;

/**
 * Base of the chat models: every message that reaches the user goes into the chat queue.
 */
public abstract class AbstractChatImpl {

    protected void updateMessage(AbsChatMessage msg) {
        MsgQueue.getIns().addMsg(msg);
    }

    public void release() {
        MsgQueue.getIns().clear();
    }
}
