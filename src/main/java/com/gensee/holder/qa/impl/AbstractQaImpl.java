/*
 * addMsg wraps one message in a single-element list and stores it through the shared QaMsgQueue.
 */
package com.gensee.holder.qa.impl;

import com.gensee.entity.qa.RtQaMsg;

import java.util.Collections;

/**
 * Base of the Q&A senders: a question or answer that reaches the viewer goes into the Q&A queue.
 */
public abstract class AbstractQaImpl {

    public void addMsg(RtQaMsg msg) {
        QaMsgQueue.getIns().addMsgs(Collections.singletonList(msg));
    }
}
