/*
 * Sends the viewer's questions through the shared PlayerLive instance and receives the room's
 * question and answer updates as OnQaListener callbacks. Each update is copied into an RtQaMsg and
 * handed to the base class's addMsg.
 */
package com.gensee.fastsdk.ui.holder.qa.impl;

import com.gensee.entity.qa.RtQaMsg;
import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.holder.qa.impl.AbstractQaImpl;
import com.gensee.player.OnQaListener;

/**
 * The viewer's questions: asked through the player; the local copy comes back through addMsg, and
 * the room's questions with their answers through onQa.
 */
public class QaImpl extends AbstractQaImpl implements OnQaListener {

    public void sendQaMsg(String question) {
        // The holder itself is passed along with the question, and the send goes through the
        // process-wide PlayerLive instance.
        PlayerLive.getIns().sendQaMsg(this, question);
    }

    @Override
    public void onQa(String questionId, String question, String questionOwner, long questionOwnerId, long questionTime,
                     String answer, String answerOwner, long answerTime) {
        RtQaMsg msg = new RtQaMsg();
        msg.setQuestId(questionId);
        msg.setQuestion(question);
        msg.setQuestOwnerName(questionOwner);
        msg.setQuestOwnerId(questionOwnerId);
        // The question's own timestamp is stored divided by 1000, while the list timestamp below
        // keeps the callback's units.
        msg.setQuestTimgstamp(questionTime / 1000);
        // Listed at its last change, so an answer replaces the earlier copy of its question.
        msg.setTimestamp(Math.max(questionTime, answerTime));
        msg.setAnswer(answer);
        msg.setAnswerOwner(answerOwner);
        msg.setAnswerTimestamp(answerTime);
        addMsg(msg);
    }
}
