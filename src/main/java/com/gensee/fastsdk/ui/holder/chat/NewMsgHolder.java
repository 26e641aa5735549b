/*
 * Drives a clickable new-message tip. setNewMsg posts one update that shows or hides the tip and
 * writes the count into its text, and tapping the root view notifies the optional
 * OnNewMsgListener.
 */
package com.gensee.fastsdk.ui.holder.chat;

import android.view.View;
import android.widget.TextView;

import com.gensee.fastsdk.ui.holder.BaseHolder;
import com.gensee.fastsdk.util.ResManager;

public class NewMsgHolder extends BaseHolder {

    private TextView tvMsg;

    private OnNewMsgListener onNewMsgListener;

    public void setOnNewMsgListener(OnNewMsgListener onNewMsgListener) {
        this.onNewMsgListener = onNewMsgListener;
    }

    public NewMsgHolder(View parent, Object object) {
        super(parent, object);
    }

    @Override
    protected void initComp(Object object) {
        tvMsg = (TextView) findViewById(ResManager.getId("new_msg_tv"));
        getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onNewMsgListener != null) {
                    onNewMsgListener.onNewMsgClick();
                }
            }
        });
    }

    @Override
    protected void initData(Object object) {

    }

    public void setNewMsg(final boolean show, final int msgCount) {
        post(new Runnable() {
            @Override
            public void run() {
                // A zero or negative count hides the tip even when show is true; for example,
                // setNewMsg(true, 0) hides it.
                show(show && msgCount > 0);
                // The text is updated even while the tip is hidden, so it already matches the
                // count when the tip next appears.
                tvMsg.setText(String.format(getString(ResManager.getStringId("fs_new_msg_tip")), msgCount));
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    public interface OnNewMsgListener {
        public void onNewMsgClick();
    }
}
