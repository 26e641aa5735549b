/*
 * Takes vote events from the SDK and splits them two ways. Answer-card groups go straight to the
 * card listener. Every other group is queued and shown one at a time. The queue and the bNeedPop
 * flag are only touched while holding lock. A group is handed to the holder listener only while
 * bNeedPop is true, and the flag stays false after that until popNextVoteGroup is called.
 * Published results also record the group id, which isVoteFinish reads.
 */
package com.gensee.fastsdk.ui.holder.vote.impl;

import com.gensee.utils.GenseeLog;
import com.gensee.vote.OnVoteListener;
import com.gensee.vote.VotePlayerAnswer;
import com.gensee.vote.VotePlayerGroup;
import com.gensee.vote.VotePlayerQuestion;

import java.util.ArrayList;
import java.util.List;

public class VoteImpl implements OnVoteListener {
    private static final String TAG = "VoteImpl";
    /**
     * Receives queued non-card groups one at a time; setting it does not trigger a pop, so queued
     * groups wait for the next add or popNextVoteGroup.
     */
    private OnVoteReceiverHolderListener onVoteReceiverHolderListener;
    private OnCardImplListener onCardImplListener;

    /**
     * FIFO queue of non-card groups waiting to be shown, guarded by lock.
     */
    private List<VotePlayerGroup> voteGroupList = new ArrayList<>();
    /**
     * Ids of groups whose results were published; duplicates are skipped when adding.
     */
    private List<String> haveFinishList = new ArrayList<String>();

    private Object lock = new Object();

    public void setOnVoteReceiverHolderListener(
            OnVoteReceiverHolderListener onVoteReceiverHolderListener) {
        this.onVoteReceiverHolderListener = onVoteReceiverHolderListener;
    }

    /**
     * True once onVotePublishResult has seen a group with this id, card or not, compared with
     * equals.
     */
    public boolean isVoteFinish(String voteId) {
        return haveFinishList.contains(voteId);
    }

    /**
     * True when the next queued group may be shown; cleared after each pop and set again only by
     * popNextVoteGroup.
     */
    private boolean bNeedPop = true;

    public VoteImpl() {
        bNeedPop = true;
    }

    /**
     * 将新的要弹出的投票放进去
     *
     * @param group 要弹出的投票
     */
    private void addVoteGroup(VotePlayerGroup group) {
        // Adding and popping under the same lock keeps the queue and bNeedPop consistent with each
        // other.
        synchronized (lock) {
            voteGroupList.add(group);
            _popVoteGroup();
        }
    }

    /**
     * Caller must hold lock. Does nothing if the queue is empty, no listener is set, or a vote
     * is still shown. It takes from the head, so groups pop in arrival order.
     */
    private void _popVoteGroup() {
        //判断当前页面是否要显示投票页面
        if (voteGroupList.size() > 0 && onVoteReceiverHolderListener != null && bNeedPop) {
            dismissPopMoreWindow();
            final VotePlayerGroup group = voteGroupList.remove(0);
            onVoteReceiverHolderListener.onPopVoteGroup(group);
            // Blocks later pops; e.g. two publishes in a row: the first is shown, the second stays
            // queued until popNextVoteGroup runs.
            bNeedPop = false;
        }
    }

    /**
     * 弹出下一个投票
     */
    public void popNextVoteGroup(boolean bShowVoteLaterTask) {
        synchronized (lock) {
            // If the queue is empty the flag stays true, so the next group added is shown at once.
            bNeedPop = true;
            _popVoteGroup();
        }
    }

    private void dismissPopMoreWindow() {
    }

    @Override
    public void onVotePublish(VotePlayerGroup group) {
        GenseeLog.i(TAG, "onVotePublish");
        // Card groups never enter the queue; with no card listener set they are dropped.
        if (isVoteCard(group)) {
            if (onCardImplListener != null) {
                GenseeLog.i(TAG, "onVotePublish card ");
                onCardImplListener.onCardPublish(group);
            }
        } else {
            GenseeLog.i(TAG, "onVotePublish vote");
            addVoteGroup(group);
        }
    }

    @Override
    public void onVotePublishResult(VotePlayerGroup group) {
        GenseeLog.i(TAG, "onVotePublishResult");
        // The id is recorded before routing, so isVoteFinish reports true for cards too.
        if (!haveFinishList.contains(group.getM_strId())) {
            haveFinishList.add(group.getM_strId());
        }

        if (isVoteCard(group)) {
            GenseeLog.i(TAG, "onVotePublishResult card result");
            if (onCardImplListener != null) {
                onCardImplListener.onCardResultPublish(group);
            }
        } else {
            GenseeLog.i(TAG, "onVotePublishResult vote result");
            // Results share the queue with published votes, so both pop in arrival order.
            addVoteGroup(group);

        }
    }

    @Override
    public void onVoteSubmitRet(int result) {
    }

    @Override
    public void onVotePostUrl(String url, long times) {

    }

    public interface OnVoteReceiverHolderListener {
        void onPopVoteGroup(VotePlayerGroup group);
    }

    public interface OnCardImplListener {
        // 答题卡
        void onCardPublish(VotePlayerGroup votePlayerGroup);

        void onCardResultPublish(VotePlayerGroup votePlayerGroup);

        void onCardEnd();

        // 答题卡提交
        void onCardSubmit(long voteId, int[] answer);
    }

    /**
     * Returns true as soon as any non-"text" question has an answer marked correct; the outer
     * break stops the scan at the first hit.
     */
    private boolean isHaveCorrected(VotePlayerGroup group) {
        boolean bRet = false;
        List<VotePlayerQuestion> questions = group.getM_questions();
        for (VotePlayerQuestion q : questions) {
            if (!"text".equals(q.getM_strType())) {
                List<VotePlayerAnswer> answers = q.getM_answers();
                for (VotePlayerAnswer a : answers) {
                    if (a.isM_bCorrect()) {
                        bRet = true;
                        break;
                    }
                }
            }
            if (bRet) {
                break;
            }
        }
        return bRet;
    }

    public void setOnCardImplListener(OnCardImplListener onCardImplListener) {
        this.onCardImplListener = onCardImplListener;
    }

    /**
     * 判断是否是答题卡
     */
    private static boolean isVoteCard(VotePlayerGroup group) {
        boolean bRet = false;
        // A null group counts as a non-card.
        if (group == null) {
            return false;
        }
        String type = group.getVoteType();
        // Only these two type strings mark a card; any other type, including null, is treated as a
        // vote.
        if ("publish_card".equals(type) || "publish_cardresult".equals(type)) {
            bRet = true;
        }
        return bRet;
    }
}
