/*
 * Lets the user drag the small picture-in-picture view inside its RelativeLayout parent. While the
 * listener's isMove returns true, a down event records the raw pointer position. Each move adds
 * the pointer delta to the stored left and top, clamps them so the view stays inside the parent,
 * and hands them to the listener to apply as margins. Every event is then passed to
 * VideoViewTouchHolder.onTouch. initPosition should give the starting margins before dragging
 * begins.
 */
package com.gensee.fastsdk.ui.view;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.gensee.fastsdk.ui.holder.video.VideoViewTouchHolder;

/**
 * 画中画 全屏时小的view
 */

public class PipViewTouchHolder extends VideoViewTouchHolder {

    private OnPipFullScreenSmallListener onPipFullScreenSmallListener;
    private RelativeLayout parentRootView;

    /**
     * -1 until initPosition is called. A drag from -1 clamps to 0 at the first move.
     */
    private int portraitLeft = -1;
    private int portraitTop = -1;

    private int lastLeft = 0;
    private int lastTop = 0;

    public PipViewTouchHolder(View view, Object parent) {
        super(view, parent);
    }

    public void initPosition(int portraitLeft, int portraitTop) {
        this.portraitLeft = portraitLeft;
        this.portraitTop = portraitTop;
    }

    public void setOnPadFullScreenSmallListener(OnPipFullScreenSmallListener onPipFullScreenSmallListener) {
        this.onPipFullScreenSmallListener = onPipFullScreenSmallListener;
    }

    @Override
    protected void initComp(Object parent) {
        super.initComp(parent);

        // The parent passed to the constructor must be a RelativeLayout, or this cast throws.
        parentRootView = (RelativeLayout) parent;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // With no listener, or isMove false, no position is tracked and only the base handling
        // runs.
        if(onPipFullScreenSmallListener != null && onPipFullScreenSmallListener.isMove()){
            int action = ev.getAction() & MotionEvent.ACTION_MASK;
            switch (action) {
                case MotionEvent.ACTION_DOWN :
                    // Raw screen coordinates are used, so moving the view itself does not change
                    // the deltas.
                    lastLeft = (int) ev.getRawX();
                    lastTop = (int) ev.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int currX = (int) ev.getRawX();
                    int currY = (int) ev.getRawY();
                    int distX = currX - lastLeft;
                    int distY = currY -  lastTop;

                    portraitLeft += distX;
                    // Left is clamped to the range 0 to parent width minus view width. For
                    // example, parent width 1080 and width 300 cap it at 780.
                    portraitLeft = portraitLeft < 0 ? 0 : portraitLeft;
                    if(portraitLeft + rootView.getWidth() > parentRootView.getWidth()){
                        portraitLeft = parentRootView.getWidth() - rootView.getWidth();
                    }
                    // The last position is updated even when clamped, so reversing direction moves
                    // the view at once.
                    lastLeft = currX;

                    portraitTop += distY;
                    // Same clamp for top. For example, parent height 1920 and height 400 cap it at
                    // 1520.
                    portraitTop = portraitTop < 0 ? 0 : portraitTop;
                    if(portraitTop + rootView.getHeight() > parentRootView.getHeight()){
                        portraitTop = parentRootView.getHeight() - rootView.getHeight();
                    }
                    lastTop = currY;

                    // This class only computes margins. The listener must apply them to the
                    // layout.
                    onPipFullScreenSmallListener.onFullScreenSmallMoveTo(portraitLeft, portraitTop);
                    break;
            }
        }
        return super.onTouch(v, ev);
    }

    public interface OnPipFullScreenSmallListener {
        boolean isMove();
        void onFullScreenSmallMoveTo(int leftMargin, int topMargin);
    }
}
