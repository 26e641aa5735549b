/*
 * Turns handler messages into Q&A list updates: each message carries a List of RtQaMsg as obj and
 * a QALATEST flag in its Bundle. The message code picks the path: refresh, pull, load more or
 * cancel, each with a public and a self variant. notifyData feeds the adapter and, 200 ms later,
 * keeps the list at its end when it was already at the bottom.
 */
package com.gensee.fastsdk.ui.holder.qa;

import android.os.Bundle;
import android.view.View;

import com.gensee.entity.qa.RtQaMsg;
import com.gensee.fastsdk.ui.holder.LvHolder;
import com.gensee.fastsdk.ui.holder.qa.impl.QaAdapter;

import java.util.List;

/**
 * 问答基础类
 */
public abstract class BaseQaHolder extends LvHolder {
    protected QaAdapter adapter;

    public BaseQaHolder(View rootView, Object objParams) {
        super(rootView, objParams);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onMessage(int what, Object obj, Bundle data) {
        super.onMessage(what, obj, data);
        switch (what) {
        // refresh / self refresh
        case 20000:
        case 20002:
            // data must be non-null and obj must be a List of RtQaMsg, or the lookup or the cast
            // fails.
            boolean latest = data.getBoolean("QALATEST");
            List<RtQaMsg> list = (List<RtQaMsg>) obj;
            notifyData(list);
            updateXListViewUi(latest);
            break;
        // pull / self pull
        case 20004:
        case 20006:
            updateXListViewUi(data.getBoolean("QALATEST"));
            notifyData((List<RtQaMsg>) obj);
            // The pull and load-more paths clear bRefreshing once the list is updated.
            onLvReLoad();
            bRefreshing = false;
            break;
        // load more / self load more
        case 20005:
        case 20007:
            lvChat.stopLoadMore();
            notifyData((List<RtQaMsg>) obj);
            updateXListViewUi(data.getBoolean("QALATEST"));
            bRefreshing = false;
            break;
        // cancel / self cancel
        case 20001:
        case 20008:
            notifyData((List<RtQaMsg>) obj);
            // Only the public cancel, 20001, checks after 200 ms whether the last row is visible,
            // and if so marks the list as at the bottom and reports it.
            if (what == 20001) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (lvChat.getFirstVisiblePosition()
                                + lvChat.getChildCount() == lvChat.getCount()) {
                            setLvBottom(true);

                            onScrollToBottom(true);
                        }
                    }
                }, 200);

            }
            updateXListViewUi(data.getBoolean("QALATEST"));
            break;
        default:
            break;
        }
    }

    protected void notifyData(final List<RtQaMsg> msgList) {
        if (adapter != null) {
            adapter.notifyData(msgList);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getLvBottom()) {
                        // Position msgList.size() is the last message when the list has one
                        // leading row, as the position - 1 in QaHolder.onItemLongClick assumes.
                        lvChat.setSelection(msgList.size());
                    }
                }
            }, 200);

        }
    }
}
