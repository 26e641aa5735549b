/*
 * Keeps one panel's floating buttons, found as "rightBar" in initComp, and a single pending
 * dismiss task that the subclass's panel shares with its timer calls. showFloatBtns shows the bar,
 * calls both abstract hooks, and then restarts the timer. When the timer fires, dismissFloatBtns
 * hides everything and calls the hooks again with the hidden values. continueShowBtn only cancels
 * the timer, so the buttons stay until something else hides them; initComp has to run before any
 * of these.
 */
package com.gensee.fastsdk.ui.holder.vdbar;

import android.view.View;

import com.gensee.fastsdk.ui.holder.BaseHolder;
import com.gensee.fastsdk.util.ResManager;

/**
 * The floating buttons of a video or doc panel ("rightBar"): a tap shows them, and they hide
 * again 3 s later unless kept. Showing and hiding is reported as the title state (0 shown) and the
 * bottom bar's visibility.
 */
public abstract class VDBarHolder extends BaseHolder {
    protected static final int DISMISS_DELAY = 3000;
    protected View rightBar;
    /**
     * One shared instance, so removeCallbacks can find and cancel the exact task that postDelayed
     * queued.
     */
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismissFloatBtns();
        }
    };

    public VDBarHolder(View rootView, Object data) {
        super(rootView, data);
    }

    @Override
    protected void initComp(Object data) {
        rightBar = findViewById(ResManager.getId("rightBar"));
    }

    protected void showFloat() {
        rightBar.setVisibility(View.VISIBLE);
        onShowFloatTitle(0);
    }

    protected abstract void onShowFloatTitle(int titleType);

    protected abstract void onShowFloatBottom(int visibility);

    public void showFloatBtns() {
        showFloat();
        onShowFloatBottom(View.VISIBLE);
        delayDismissFloatBtns();
    }

    public void dismissFloatBtns() {
        // Cancelling first means a manual hide is not followed by a second hide when the old timer
        // fires.
        removeCallbacks(dismissRunnable);
        rightBar.setVisibility(View.GONE);
        onShowFloatTitle(1);
        onShowFloatBottom(View.GONE);
    }

    public void delayDismissFloatBtns() {
        // Removing before posting keeps at most one dismiss pending, so each tap restarts the full
        // 3000 ms count instead of stacking timers.
        removeCallbacks(dismissRunnable);
        postDelayed(dismissRunnable, DISMISS_DELAY);
    }

    public void continueShowBtn() {
        removeCallbacks(dismissRunnable);
    }

    /**
     * Hides this panel's buttons only; the title belongs to the panel on top.
     */
    public void dismissOwnBtn() {
        // Unlike dismissFloatBtns, neither hook is called, so the title state and the bottom bar
        // are left as they are.
        removeCallbacks(dismissRunnable);
        rightBar.setVisibility(View.GONE);
    }
}
