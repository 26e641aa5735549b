/*
 * Wires the bar's buttons to the watch activity and the live player, and keeps their visibility in
 * one place. Every setter stores a flag and calls updateButtons, which combines the float mode,
 * the right-buttons flag, the hand and tip flags and the player's chat and hand settings. Clicks
 * are forwarded to OnVdBarListener, which must be set before any button is tapped, and each click
 * restarts the base class's delayed hide. The bottom bar has its own hide task, bottomDismiss, and
 * removeRunnable cancels both.
 */
package com.gensee.fastsdk.ui.holder.vdbar;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.ui.BaseWatchActivity;
import com.gensee.fastsdk.ui.holder.IVDClickListener;
import com.gensee.fastsdk.ui.holder.RewardHolder;
import com.gensee.fastsdk.util.ResManager;

/**
 * The floating bar of a live video or doc panel: full screen, hand up (with its countdown), tip
 * and chat input on the right; the loading and audio-only pictures. In the small layouts (modes 1
 * and 2) only the full-screen button shows; in full screen (3) all of them.
 */
public class ReceiverVDBarHolder extends VDBarHolder {
    public long nLastTime;
    private ImageView imgFullScreen;
    private ImageView imgHand;
    private TextView txtHand;
    private View imgReward;
    private View imgInput;
    private View bottomBar;
    private View defView;
    private View audioDefView;
    /**
     * These flags are inputs to updateButtons and never change visibility directly. Mode 2 is the
     * default, so the hand, tip and input buttons start hidden.
     */
    private boolean rightBtnsVisible = true;
    private boolean handVisible;
    private boolean rewardVisible;
    private int floatMode = 2;
    private IVDClickListener vdListener;
    private OnVdBarListener onVdBarListener;
    /**
     * One shared instance, so removeCallbacks can cancel the pending bottom-bar hide.
     */
    private final Runnable bottomDismiss = new Runnable() {
        @Override
        public void run() {
            bottomBar.setVisibility(View.GONE);
        }
    };

    public ReceiverVDBarHolder(View rootView, Object data) {
        super(rootView, data);
    }

    @Override
    protected void initComp(Object data) {
        super.initComp(data);
        imgFullScreen = (ImageView) findViewById(ResManager.getId("imgSwitchScreen"));
        imgHand = (ImageView) findViewById(ResManager.getId("imgHand"));
        txtHand = (TextView) findViewById(ResManager.getId("txtHand"));
        imgReward = findViewById(ResManager.getId("imgReward"));
        imgInput = findViewById(ResManager.getId("imgInput"));
        bottomBar = findViewById(ResManager.getId("bottomBar"));
        defView = findViewById(ResManager.getId("vdDefView"));
        audioDefView = findViewById(ResManager.getId("vdAudioDefView"));
        imgFullScreen.setOnClickListener(this);
        imgHand.setOnClickListener(this);
        imgReward.setOnClickListener(this);
        imgInput.setOnClickListener(this);
        // Applies the initial flags, so with floatMode 2 every right-hand button is hidden until
        // the mode becomes 3.
        updateButtons();
    }

    @Override
    protected void initData(Object data) {
    }

    public void setOnVdBarListener(OnVdBarListener l) {
        onVdBarListener = l;
    }

    public void setVDListener(IVDClickListener listener) {
        vdListener = listener;
    }

    public IVDClickListener getListener() {
        return vdListener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResManager.getId("imgSwitchScreen")) {
            onVdBarListener.onSwitchToFullScreen();
        } else if (id == ResManager.getId("imgHand")) {
            // A tap raises the hand, or puts it down while the countdown runs.
            PlayerLive.getIns().roomHandUp(!imgHand.isSelected());
            onVdBarListener.onHandClick();
        } else if (id == ResManager.getId("imgReward")) {
            RewardHolder rewardHolder = ((BaseWatchActivity) getContext()).getRewardHolder();
            // Without a reward holder nothing opens, but the listener is still told of the click.
            if (rewardHolder != null) {
                rewardHolder.show(true);
            }
            onVdBarListener.onRewardClick();
        } else if (id == ResManager.getId("imgInput")) {
            onVdBarListener.onShowInputDialog();
        }
        // Every button click keeps the float buttons up for another full delay.
        delayDismissFloatBtns();
    }

    @Override
    protected void onShowFloatTitle(int titleType) {
        // Title events are dropped while no listener is set, unlike button clicks.
        if (onVdBarListener != null) {
            onVdBarListener.onShowFloatTitle(titleType);
        }
    }

    @Override
    protected void onShowFloatBottom(int visibility) {
        bottomBar.setVisibility(visibility);
    }

    public void selectImgFullScreen(boolean isFull) {
        imgFullScreen.setSelected(isFull);
    }

    public void showImageFullScreen(boolean show) {
        imgFullScreen.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showDefView(boolean show) {
        defView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showAudioDefView(boolean show) {
        audioDefView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 1 the panel sits in the top area, 2 in the main area, 3 full screen.
     */
    public void showVideoFloatBtn(int mode) {
        floatMode = mode;
        updateButtons();
    }

    public void setFloatRightBtnsVisible(boolean visible) {
        rightBtnsVisible = visible;
        updateButtons();
    }

    public void setFloatBottomBtnsVisible(boolean visible) {
        bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setImageHandVisible(boolean visible) {
        // The hand shows only when the caller asks for it and the player also allows hands; either
        // one alone keeps it hidden.
        handVisible = visible && PlayerLive.getIns().isShowHand();
        updateButtons();
    }

    public void showRewardBtn(boolean visible) {
        rewardVisible = visible;
        updateButtons();
    }

    private void updateButtons() {
        // Right-hand buttons show only in full screen with the right side allowed. For example, in
        // mode 2 they are all hidden whatever the other flags say.
        boolean full = floatMode == 3 && rightBtnsVisible;
        imgHand.setVisibility(full && handVisible ? View.VISIBLE : View.GONE);
        // The countdown text shows only while the hand is selected, that is, during a countdown.
        txtHand.setVisibility(full && handVisible && imgHand.isSelected() ? View.VISIBLE : View.GONE);
        imgReward.setVisibility(full && rewardVisible ? View.VISIBLE : View.GONE);
        // Whether chat input shows is checked again on the player at every update, not stored.
        imgInput.setVisibility(full && PlayerLive.getIns().isShowChat() ? View.VISIBLE : View.GONE);
    }

    /**
     * The hand-up countdown: the seconds left while it runs.
     */
    public void updateHand(String count, boolean isInCountdown) {
        // The selected state also decides the next tap: while a countdown runs, the tap sends
        // roomHandUp(false).
        imgHand.setSelected(isInCountdown);
        txtHand.setText(count);
        updateButtons();
    }

    public void delayDismissFloatBottomBtns() {
        // Removing before posting restarts the bottom-bar delay instead of queuing a second hide.
        removeCallbacks(bottomDismiss);
        postDelayed(bottomDismiss, DISMISS_DELAY);
    }

    public void continueShowBottomBtns() {
        removeCallbacks(bottomDismiss);
    }

    public void removeRunnable() {
        // Cancels both pending hides, the float buttons' and the bottom bar's, so neither bar
        // disappears later on its own.
        continueShowBtn();
        continueShowBottomBtns();
    }

    public interface OnVdBarListener {
        void onSwitchToFullScreen();

        void onShowInputDialog();

        void onShowFloatTitle(int titleType);

        void onHandClick();

        void onRewardClick();
    }
}
