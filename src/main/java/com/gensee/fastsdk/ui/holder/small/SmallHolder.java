/*
 * Handles the three small-window buttons and forwards their clicks to OnSmallHolderListener. Both
 * the open button and the right-hand layer start hidden. showOpenSmallFloatBtns reveals the open
 * button only if setImgOpenVisibility last allowed it, and then arms a single auto-hide task.
 * Every show, delay or dismiss call first removes that task, so at most one is pending.
 * continueOpenSmallShowBtn cancels the task and keeps the button up until the next delay or
 * dismiss.
 */
package com.gensee.fastsdk.ui.holder.small;

import android.view.View;

import com.gensee.fastsdk.ui.holder.BaseHolder;
import com.gensee.fastsdk.util.ResManager;

/**
 * The small-window buttons of a video or doc panel: "open small window" in full screen, and on the
 * small window itself "close" and "switch with the full content". The open button hides itself
 * 3 s after it was shown.
 */
public class SmallHolder extends BaseHolder {
    private static final int DISMISS_DELAY = 3000;
    private View imgOpen;
    private View rlScreenRight;
    /**
     * Remembers the last setImgOpenVisibility value; while false, a tap on the small window never
     * brings the open button back.
     */
    private boolean openEnabled;
    private OnSmallHolderListener listener;
    /**
     * One shared instance so removeCallbacks can find and cancel it.
     */
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismissOpenSmallFloatBtns();
        }
    };

    public SmallHolder(View rootView, Object data) {
        super(rootView, data);
    }

    @Override
    protected void initComp(Object data) {
        imgOpen = findViewById(ResManager.getId("small_open_iv"));
        rlScreenRight = findViewById(ResManager.getId("small_right_rl"));
        imgOpen.setOnClickListener(this);
        findViewById(ResManager.getId("small_close_iv")).setOnClickListener(this);
        findViewById(ResManager.getId("small_switch_iv")).setOnClickListener(this);
        imgOpen.setVisibility(View.GONE);
        rlScreenRight.setVisibility(View.GONE);
    }

    @Override
    protected void initData(Object data) {
    }

    public void setOnSmallHolderListener(OnSmallHolderListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Without a listener, clicks on all three buttons are dropped.
        if (listener == null) {
            return;
        }
        if (v.getId() == ResManager.getId("small_open_iv")) {
            listener.onOpenSmall();
        } else if (v.getId() == ResManager.getId("small_close_iv")) {
            listener.onCloseSmall();
        } else if (v.getId() == ResManager.getId("small_switch_iv")) {
            listener.onSwitchSmall();
        }
    }

    /**
     * The layer over the small window that takes its touches; null when there is none.
     */
    public View getScreenFullView() {
        return rlScreenRight;
    }

    public void setRlScreenRightVisibility(boolean visible) {
        rlScreenRight.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Whether the open button may be shown at all.
     */
    public void setImgOpenVisibility(boolean visible) {
        openEnabled = visible;
        // Besides the permission flag, this shows or hides the button immediately and starts no
        // hide timer.
        imgOpen.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showOpenSmallFloatBtns() {
        if (openEnabled) {
            imgOpen.setVisibility(View.VISIBLE);
            delayOpenSmallDismissFloatBtns();
        }
    }

    public void dismissOpenSmallFloatBtns() {
        // Cancelling first keeps a pending hide from firing again after an explicit dismiss.
        removeCallbacks(dismissRunnable);
        imgOpen.setVisibility(View.GONE);
    }

    public void delayOpenSmallDismissFloatBtns() {
        // Removing before posting restarts the delay. Showing twice one second apart hides the
        // button 3 s after the second show, not after the first.
        removeCallbacks(dismissRunnable);
        postDelayed(dismissRunnable, DISMISS_DELAY);
    }

    public void continueOpenSmallShowBtn() {
        removeCallbacks(dismissRunnable);
    }

    public void dismissOpenSmallOwnBtn() {
        dismissOpenSmallFloatBtns();
    }

    public interface OnSmallHolderListener {
        void onOpenSmall();

        void onCloseSmall();

        void onSwitchSmall();
    }
}
