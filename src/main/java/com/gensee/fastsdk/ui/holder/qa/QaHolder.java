/*
 * Runs the public Q&A panel. QaMsgQueue calls back into this holder, which wraps each list in a
 * Message with a code and a QALATEST flag and sends it, so BaseQaHolder.onMessage applies it. The
 * self-only view is a QaSelfHolder that gets the same kind of calls with the self codes 20002,
 * 20006, 20007 and 20008, while a NewMsgHolder shows the unread count. Queue fetches and read-flag
 * updates run on the ThreadPool, and the holder also records the last touch point for the copy
 * popup and keeps per-answer expand state.
 */
package com.gensee.fastsdk.ui.holder.qa;

import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.gensee.entity.qa.RtQaMsg;
import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.ui.holder.InputBottomHolder;
import com.gensee.fastsdk.ui.holder.bottom.QcInputBottomHolder;
import com.gensee.fastsdk.ui.holder.chat.NewMsgHolder;
import com.gensee.fastsdk.ui.holder.qa.impl.QaAdapter;
import com.gensee.fastsdk.ui.holder.qa.impl.QaImpl;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.holder.qa.impl.QaMsgQueue;
import com.gensee.routine.UserInfo;
import com.gensee.utils.ThreadPool;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QaHolder extends BaseQaHolder implements View.OnTouchListener,
        AdapterView.OnItemLongClickListener, InputBottomHolder.OnQaBottomListener,
        NewMsgHolder.OnNewMsgListener, QaSelfHolder.OnQaSelfListener, QaAdapter.OnQaAdapterListener, QaMsgQueue.OnQaHolderListener {
    private QaImpl qaImpl;
    private QaSelfHolder mSelfHolder;
    private NewMsgHolder mNewMsgHolder;
    private QcInputBottomHolder mInputBottomHolder;
    /**
     * Last raw touch coordinates from onTouch, used to place the copy popup on long click.
     */
    private int nowRawX;
    private int nowRawY;
    /**
     * 记录答案是否展开
     */
    private Map<String, Boolean> answerExpandMap;

    public QaHolder(View rootView, Object objParams) {
        super(rootView, objParams);
        View qaRoot = findViewById(ResManager.getId("qa_view_layout_root"));
        qaRoot.setBackground(getContext().getResources().getDrawable(ResManager.getColorId("fs_chat_bg")));
        // The constructor's parameter must be a QaImpl or null, or this cast fails.
        qaImpl = (QaImpl) objParams;
        // Registers with the queue from QaMsgQueue.getIns(), which sends list updates back through
        // the listener methods below.
        QaMsgQueue.getIns().setOnQaHolderListener(this);
        answerExpandMap = new HashMap<>();
        clear();
    }

    @Override
    protected void initData(Object objParams) {
    }

    @Override
    protected void initComp(Object objParams) {
        super.initComp(objParams);
        View emptyViewGroup = findViewById(ResManager.getId("ly_qa_empty"));
        emptyViewGroup.setVisibility(View.VISIBLE);
        emptyViewGroup.setBackground(getContext().getResources().getDrawable(ResManager.getColorId("fs_chat_bg")));
        // The list shows the empty view while the adapter has no rows.
        lvChat.setEmptyView(emptyViewGroup);
        adapter = new QaAdapter();
        lvChat.setAdapter(adapter);
        adapter.setOnQaAdapterListener(this);
        lvChat.setOnItemLongClickListener(this);
        lvChat.setOnTouchListener(this);

        // 自己的消息
        mSelfHolder = new QaSelfHolder(findViewById(ResManager.getId("public_qa_my_ly")), null);
        mSelfHolder.setOnQaSelfListener(this);
        // 未读消息
        mNewMsgHolder = new NewMsgHolder(findViewById(ResManager.getId("new_msg_ly")), null);
        mNewMsgHolder.setOnNewMsgListener(this);
    }

    @Override
    public void show(boolean isShow) {
        rootView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isLvBottom() {
        return getLvBottom();
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Packs the list and the latest flag into a Message; the code selects the branch in
     * BaseQaHolder.onMessage, and the Bundle it carries is read there.
     */
    private void refreshMsg(int what, final List<RtQaMsg> list, boolean isLatest) {
        Message msg = new Message();
        msg.obj = list;
        msg.what = what;
        Bundle bundle = new Bundle();
        bundle.putBoolean("QALATEST", isLatest);
        msg.setData(bundle);
        sendMessage(msg);
    }

    @Override
    public void refreshMsg(final List<RtQaMsg> list, boolean isLatest) {
        refreshMsg(20000, list, isLatest);
    }

    @Override
    public void onPullMsg(List<RtQaMsg> list, boolean isLatest) {
        refreshMsg(20004, list, isLatest);
    }

    @Override
    public void onLoadMsg(List<RtQaMsg> list, boolean isLatest) {
        refreshMsg(20005, list, isLatest);

        // 设置消息已读
        if (isLatest) {
            // Reaching the latest page marks messages read up to the current time, on a pool
            // thread.
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    QaMsgQueue.getIns().updateRtQaMsgReadFlag(Calendar.getInstance().getTimeInMillis());
                }
            });
        }
    }

    public void setQcInputBottomHolder(QcInputBottomHolder inputBottomHolder) {
        mInputBottomHolder = inputBottomHolder;
        if (inputBottomHolder != null) {
            inputBottomHolder.setOnQaBottomListener(this);
        }
    }

    @Override
    public void sendQaMsg(final String question) {
        if (qaImpl != null) {
            qaImpl.sendQaMsg(question);
        }

        // Sending comes first; the steps below only move the visible list to the newest messages,
        // and they need the input bar to know which list is shown.
        if (mInputBottomHolder == null) {
            return;
        }

        if (mInputBottomHolder.isSelfSelected()) {
            if (mSelfHolder != null) {
                // A fetch is made only when the self list is not at its bottom or not on its
                // latest page; the bottom flag is set first, so the arriving list scrolls to its
                // end. Without a self user, nothing is fetched.
                if (!isSelfLvBottom() || !QaMsgQueue.getIns().isSelfQaLatest()) {
                    final UserInfo self = PlayerLive.getIns().getSelf();
                    if (self == null) {
                        return;
                    }
                    ThreadPool.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            mSelfHolder.resetLvBottom(true);
                            QaMsgQueue.getIns().getSelfQaLatestMsg(self.getId());
                        }
                    });
                }
            }
        } else {
            // The public list follows the same rule: set the bottom flag, then ask the queue for
            // the latest messages.
            if (!getLvBottom() || !QaMsgQueue.getIns().isQaLatest()) {
                ThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        setLvBottom(true);
                        QaMsgQueue.getIns().getLatestQaMsgsList();
                    }
                });
            }

        }
    }

    @Override
    public void refresh() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                QaMsgQueue.getIns().onMessageFresh();
            }
        });
    }

    @Override
    public void loadMore() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                QaMsgQueue.getIns().onMessageLoadMore();
            }
        });
    }

    @Override
    public void refreshSelfMsg(final List<RtQaMsg> msgList, final boolean isLatest) {
        post(new Runnable() {
            @Override
            public void run() {
                // An empty self list shows the fs_qa_only_me hint in the input bar; msgList must
                // be non-null here.
                if (msgList.size() <= 0 && mInputBottomHolder != null) {
                    // 没有自己的问答时给出提示
                    mInputBottomHolder.onlyMeMsg(getString(ResManager.getStringId("fs_qa_only_me")));
                }
            }
        });
        if (mSelfHolder != null) {
            mSelfHolder.refreshMsg(20002, msgList, isLatest);
        }
    }

    @Override
    public void onPullSelfMsg(List<RtQaMsg> list, boolean isLatest) {
        if (mSelfHolder != null) {
            mSelfHolder.refreshMsg(20006, list, isLatest);
        }
    }

    @Override
    public void onLoadSelfMsg(List<RtQaMsg> list, boolean isLatest) {
        if (mSelfHolder != null) {
            mSelfHolder.refreshMsg(20007, list, isLatest);
        }
    }

    @Override
    public void querySelfMsg(boolean isSelf) {
        if (mSelfHolder != null) {
            mSelfHolder.show(isSelf);
        }
        // Self mode hides the unread badge and fetches the self user's latest questions. Public
        // mode shows the badge with the queue's pending count, reloads the public list and resets
        // the self list, both on the calling thread.
        if (isSelf) {
            showQaNewMsgs(false, 0);
            final UserInfo self = PlayerLive.getIns().getSelf();
            if (self == null) {
                return;
            }
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    QaMsgQueue.getIns().getSelfQaLatestMsg(self.getId());
                }
            });
        } else {
            showQaNewMsgs(true, QaMsgQueue.getIns().getMsgCount());
            QaMsgQueue.getIns().getMsgList();
            QaMsgQueue.getIns().resetSelfList();
        }
    }

    @Override
    public void onCancelSelfMsg(List<RtQaMsg> list, boolean isLatest) {
        if (mSelfHolder != null) {
            mSelfHolder.refreshMsg(20008, list, isLatest);
        }
    }

    @Override
    public void onCancelMsg(List<RtQaMsg> list, boolean isLatest) {
        refreshMsg(20001, list, isLatest);
    }

    @Override
    public int getLvWidth() {
        return lvChat.getWidth();
    }

    @Override
    public boolean isAnswerExpand(String id) {
        // An id that was never set reads as collapsed (false).
        return answerExpandMap.get(id) == null ? false : answerExpandMap.get(id);
    }

    @Override
    public void setAnswerExpand(String key, boolean isExpand) {
        answerExpandMap.put(key, isExpand);
    }

    @Override
    public boolean isSelfLvBottom() {
        return mSelfHolder != null && mSelfHolder.getLvBottom();
    }

    @Override
    public void notifyView(int position, final int height) {
        // Scrolls only when the changed row sits just above the last visible list position
        // (adapter index plus one, for the leading row), 200 ms later; height is passed to
        // smoothScrollByOffset as is.
        if (position + 1 == lvChat.getLastVisiblePosition()) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    lvChat.smoothScrollByOffset(height);
                }
            }, 200);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions run one ahead of adapter indexes, so position 1 is the first message.
        RtQaMsg msg = (RtQaMsg) adapter.getItem(position - 1);
        String answerContent = msg.getAnswer();
        View anchorView = view.findViewById(ResManager.getId("qa_answer_content_tv"));
        // A question with no answer copies the question text and anchors the popup on the question
        // view instead.
        if (TextUtils.isEmpty(answerContent)) {
            answerContent = msg.getQuestion();
            anchorView = view.findViewById(ResManager.getId("qa_only_question_content_tv"));
        }
        // HTML markup is stripped, so the plain text is copied.
        answerContent = Html.fromHtml(answerContent).toString();
        showCopyPopupWindow(anchorView, false, nowRawX, nowRawY, answerContent);
        // Returning false leaves the long click unconsumed.
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        nowRawX = (int) event.getRawX();
        nowRawY = (int) event.getRawY();
        // Coordinates are only recorded; returning false lets the list handle the touch as usual.
        return false;
    }

    @Override
    protected void onScrollToBottom(boolean isBottom) {
        super.onScrollToBottom(isBottom);
        // At the bottom of the latest page with unread messages counted, the counter is cleared,
        // the badge hidden and messages marked read on a pool thread.
        if (isBottom && QaMsgQueue.getIns().isQaLatest() && QaMsgQueue.getIns().getMsgCount() != 0) {
            QaMsgQueue.getIns().setMsgCount(0);
            showQaNewMsgs(false, 0);
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    QaMsgQueue.getIns().updateRtQaMsgReadFlag(Calendar.getInstance().getTimeInMillis());
                }
            });
        }
    }

    public void showQaNewMsgs(boolean isVisible, int count) {
        mNewMsgHolder.setNewMsg(isVisible, count);
    }

    @Override
    public void clear() {
    }

    @Override
    public void onNewMsgCount(int count) {
        showQaNewMsgs(true, count);
    }

    @Override
    public long getSelfUserId() {
        UserInfo self = PlayerLive.getIns().getSelf();
        // 0 stands for no self user.
        return self != null ? self.getId() : 0;
    }

    @Override
    public void onNewMsgClick() {
        // Tapping the unread badge pins the list to the bottom and loads the latest messages,
        // which notifyData then scrolls to.
        setLvBottom(true);
        QaMsgQueue.getIns().getLatestQaMsgsList();
    }

    @Override
    public UserInfo getSelf() {
        return PlayerLive.getIns().getSelf();
    }
}
