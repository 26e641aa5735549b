/*
 * Adds to PipViewTouchHolder's drag handling the bookkeeping of where the small window sits, and
 * shows the small window's buttons when a touch ends. The position is -1 until first placed. The
 * getters then place it lazily at the top right of the parent, and a drag or a restore records the
 * new position. A change of orientation resets it to the default place, and the position is saved
 * to and restored from a Bundle under keys tied to the root view's id.
 */
package com.gensee.fastsdk.ui.holder.small;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.gensee.fastsdk.ui.view.PipViewTouchHolder;
import com.gensee.fastsdk.util.GenseeUtils;

/**
 * The small window shown over the full-screen content: dragged as PipViewTouchHolder drags it,
 * with its position kept here (and across recreation). A tap shows the small window's buttons.
 */
public class SmallVideoViewTouchHolder extends PipViewTouchHolder {
    private RelativeLayout parent;
    private SmallHolder smallViewEventListener;
    /**
     * -1 marks "not yet placed"; getPortraitLeft and getPortraitTop call initPosition when they
     * see it.
     */
    private int portraitLeft = -1;
    private int portraitTop = -1;
    /**
     * Starts at 0, so the first setOrientation call with any other value resets the position.
     */
    private int orientation;

    public SmallVideoViewTouchHolder(View view, Object parent) {
        super(view, parent);
        this.parent = (RelativeLayout) parent;
    }

    public void setOnSmallFullScreenSmallListener(final OnSmallFullScreenSmallListener l) {
        setOnPadFullScreenSmallListener(new OnPipFullScreenSmallListener() {
            @Override
            public boolean isMove() {
                return l.isMove();
            }

            @Override
            public void onFullScreenSmallMoveTo(int leftMargin, int topMargin) {
                // Each drag step is recorded here before the caller's listener sees it, so the
                // getters and the saved state follow the drag.
                portraitLeft = leftMargin;
                portraitTop = topMargin;
                l.onFullScreenSmallMoveTo(leftMargin, topMargin);
            }
        });
    }

    public void setOnSmallViewEventListener(SmallHolder smallHolder) {
        smallViewEventListener = smallHolder;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Only the action is checked, so any gesture that ends shows the buttons, a drag as well
        // as a tap.
        if (smallViewEventListener != null && ev.getAction() == MotionEvent.ACTION_UP) {
            smallViewEventListener.showOpenSmallFloatBtns();
        }
        // The touch still goes on to the base class so dragging works unchanged.
        return super.onTouch(v, ev);
    }

    public int getPortraitLeft() {
        if (portraitLeft < 0) {
            initPosition();
        }
        return portraitLeft;
    }

    public int getPortraitTop() {
        if (portraitTop < 0) {
            initPosition();
        }
        return portraitTop;
    }

    public void setPortraitLeftAndTop(int left, int top) {
        portraitLeft = left;
        portraitTop = top;
        // The base class receives the same values so the window is actually moved there.
        initPosition(left, top);
    }

    /**
     * The default place: the top right corner of the full screen.
     */
    public void initPosition() {
        int width = GenseeUtils.getWidth3to10Rate(getContext());
        // Before layout the parent width is 0, so the screen width stands in. For example, a 1080
        // px parent and a window width w put the left edge at 1080 − w. The max keeps it at 0 when
        // the window is wider than the parent.
        int parentWidth = parent.getWidth() > 0 ? parent.getWidth() : getContext().getResources().getDisplayMetrics().widthPixels;
        setPortraitLeftAndTop(Math.max(0, parentWidth - width), 0);
    }

    /**
     * A new orientation moves the window back to its default place.
     */
    public void setOrientation(int orientation) {
        if (this.orientation != orientation) {
            this.orientation = orientation;
            initPosition();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The root view's id is part of each key, so two small windows in one state Bundle do not
        // overwrite each other.
        outState.putInt("small_left_" + rootView.getId(), portraitLeft);
        outState.putInt("small_top_" + rootView.getId(), portraitTop);
    }

    public void layoutRestore(Bundle savedState) {
        // Without a saved key the current position stays. A saved -1, from a window never placed,
        // is restored as is and later placed again by the getters.
        if (savedState != null && savedState.containsKey("small_left_" + rootView.getId())) {
            setPortraitLeftAndTop(savedState.getInt("small_left_" + rootView.getId()),
                    savedState.getInt("small_top_" + rootView.getId()));
        }
    }

    public interface OnSmallFullScreenSmallListener {
        boolean isMove();

        void onFullScreenSmallMoveTo(int left, int top);
    }
}
