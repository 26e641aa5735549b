// Stand-in for the Gensee engine's document renderer: a plain view that draws no pages. It reports
// single and double taps to its listener; fit modes reset any zoom.
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.gensee.doc.OnDocViewEventListener;
import com.gensee.pdu.IGSDocView;

public class GSDocViewGx extends View implements IGSDocView {
    private OnDocViewEventListener listener;
    private final GestureDetector detector;
    private boolean dragScale;

    public GSDocViewGx(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return listener != null && listener.onSingleClicked(GSDocViewGx.this);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return listener != null && listener.onDoubleClicked(GSDocViewGx.this);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        return true;
    }

    public void setOnDocViewClickedListener(OnDocViewEventListener l) { listener = l; }

    @Override
    public boolean isDragScale() { return dragScale; }

    @Override
    public void showAdaptViewWidthAlignTop() { dragScale = false; }

    @Override
    public void showAdaptViewHeightAlignLeft() { dragScale = false; }

    public void showAdaptView() { dragScale = false; }

    public void onPause() {
    }

    public void closeDoc() { dragScale = false; }

    public void destroy() { listener = null; }
}
