/*
 * Sends every touch on a video view through one GestureDetector and turns the detected taps into
 * calls on the listener that was set. The detector is built in initComp, so this holder has to be
 * registered as the view's touch listener only after construction. Taps that arrive while no
 * listener is set are still consumed and then dropped.
 */
package com.gensee.fastsdk.ui.holder.video;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.gensee.fastsdk.ui.holder.BaseHolder;

/**
 * Turns touches on a video view into single and double taps for its listener.
 */
public class VideoViewTouchHolder extends BaseHolder implements View.OnTouchListener {
    private GestureDetector detector;
    private OnVideoViewTouchListener listener;

    public VideoViewTouchHolder(View rootView, Object data) {
        super(rootView, data);
    }

    @Override
    protected void initComp(Object data) {
        // onSingleTapConfirmed fires only once the double-tap wait has run out, so a double tap
        // gives one double click and no single click.
        detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (listener != null) {
                    listener.onVideoViewSingleClick();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null) {
                    listener.onVideoViewDoubleClick();
                }
                return true;
            }
        });
    }

    @Override
    protected void initData(Object data) {
    }

    @Override
    public void onClick(View v) {
    }

    public void setOnVideoViewTouchListener(OnVideoViewTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        detector.onTouchEvent(event);
        return true;
    }

    public interface OnVideoViewTouchListener {
        void onVideoViewSingleClick();

        void onVideoViewDoubleClick();

        /**
         * Whether the video fills the screen, so that it takes every touch.
         */
        boolean isTouch();
    }
}
