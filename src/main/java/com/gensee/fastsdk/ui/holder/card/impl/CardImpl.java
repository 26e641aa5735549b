/*
 * Relays card events received as a VoteImpl.OnCardImplListener to one optional
 * OnCardHolderListener. Publish, result-publish and end are passed straight through, each only
 * when a listener has been set, while submit is accepted and ignored.
 */
package com.gensee.fastsdk.ui.holder.card.impl;

import com.gensee.fastsdk.ui.holder.vote.impl.VoteImpl;
import com.gensee.vote.VotePlayerGroup;

public class CardImpl implements VoteImpl.OnCardImplListener {


    @Override
    public void onCardPublish(VotePlayerGroup votePlayerGroup) {
        if (onCardHolderListener != null) {
            onCardHolderListener.onCardPublish(votePlayerGroup);
        }
    }

    @Override
    public void onCardResultPublish(VotePlayerGroup votePlayerGroup) {
        if (onCardHolderListener != null) {
            onCardHolderListener.onCardResultPublish(votePlayerGroup);
        }
    }

    @Override
    public void onCardEnd() {
        if (onCardHolderListener != null) {
            onCardHolderListener.onCardEnd();
        }
    }

    @Override
    public void onCardSubmit(long voteId, int[] answer) {

    }

    /**
     * Null until setOnCardHolderListener is called; while it is null, the forwarding methods drop
     * incoming card events rather than queue them, so events that arrive before registration are
     * lost.
     */
    private OnCardHolderListener onCardHolderListener;

    public void setOnCardHolderListener(OnCardHolderListener onCardHolderListener) {
        this.onCardHolderListener = onCardHolderListener;
    }

    public interface OnCardHolderListener {
        void onCardPublish(VotePlayerGroup votePlayerGroup);

        void onCardResultPublish(VotePlayerGroup votePlayerGroup);

        void onCardEnd();
    }
}
