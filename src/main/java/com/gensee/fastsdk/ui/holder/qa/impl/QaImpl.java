package com.gensee.fastsdk.ui.holder.qa.impl;

import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.holder.qa.impl.AbstractQaImpl;

/**
 * The viewer's questions: asked through the player; the local copy comes back through addMsg.
 */
public class QaImpl extends AbstractQaImpl {

    public void sendQaMsg(String question) {
        PlayerLive.getIns().sendQaMsg(this, question);
    }
}
