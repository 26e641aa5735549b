/*
 * Declares the calls a live video panel must answer: layout and screen mode, room events,
 * lifecycle, floating buttons, the hand-raise picture and count, and the mic. The base class only
 * keeps the root view and applies layout params to it, and initComp finds nothing. Each subclass
 * wires its own views and decides what every call does.
 */
package com.gensee.fastsdk.ui.holder.video;

import android.view.View;
import android.widget.RelativeLayout;

import com.gensee.fastsdk.ui.holder.BaseHolder;
import com.gensee.fastsdk.ui.holder.IVDClickListener;
import com.gensee.media.IVideoIndication;

/**
 * The live video panel as the screen's layout owner drives it.
 */
public abstract class AbstractLiveVideoHolder extends BaseHolder {

    public AbstractLiveVideoHolder(View rootView, Object data) {
        super(rootView, data);
    }

    /**
     * Left empty, so this base looks up no views and a subclass finds its own.
     */
    @Override
    protected void initComp(Object data) {
    }

    /**
     * Replaces the root view's params outright, so the caller's params decide both size and
     * position.
     */
    public void layout(RelativeLayout.LayoutParams layoutParams) {
        rootView.setLayoutParams(layoutParams);
    }

    public abstract IVideoIndication getVideoView();

    public abstract void showFullScreen();

    public abstract void showNormalScreen();

    public abstract void onRoomJoinSuccess();

    public abstract void onRoomReconnect();

    public abstract void setOrientation(int orientation);

    public abstract void onResume();

    public abstract void onStop();

    public abstract void onDestroy();

    /**
     * 1 the panel sits in the top area, 2 in the main area, 3 full screen.
     */
    public abstract void showVideoFloatBtn(int mode);

    public abstract void dismissFloatBtns();

    public abstract void setVDListener(IVDClickListener listener);

    public abstract void delayDismissFloatBtns();

    public abstract void continueShowBtn();

    /**
     * Covers the bottom buttons, separate from delayDismissFloatBtns and continueShowBtn, which
     * cover the side buttons.
     */
    public abstract void delayDismissFloatBottomBtns();

    public abstract void continueShowBottomBtns();

    public abstract void dismissOwnBtn();

    public abstract void setImageHandVisible(boolean visible);

    public abstract void updateHand(String count, boolean isInCountdown);

    public abstract void onSwitchToFullScreen();

    /**
     * The "close video" item was tapped; its selected state says whether video is off.
     */
    public abstract void onSelectCloseVideo(View item);

    public abstract void onMicOpen();
}
