/*
 * Draws its own text at a moving x position and ignores TextView's normal text drawing.
 * initScrollTextView measures the text, puts it at the right edge, and queues the scroll task.
 * Each run of the task moves the text left by one step and redraws. After 6000 / 150 = 40 runs the
 * task stops queuing itself and calls scrollClose.
 */
package com.gensee.fastsdk.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * A one-line notice that runs once from the right edge out to the left, in 150 ms steps over
 * 6000 ms, and then tells its listener it is done.
 */
public class AutoScrollTextView extends TextView {
    private static final int PER_SCROLL_TIME = 150;
    private static final int SCROLL_TIME = 6000;
    private Paint paint;
    private String text = "";
    private float textLength;
    private float tx;
    private float ty;
    private float step;
    private int haveScrollTime;
    private OnAutoScrollTextViewListener listener;
    private final Runnable scroll = new Runnable() {
        @Override
        public void run() {
            // The elapsed time counts the runs, so the run that reaches 6000 ms is the last one.
            haveScrollTime += PER_SCROLL_TIME;
            tx -= step;
            invalidate();
            if (haveScrollTime >= SCROLL_TIME) {
                if (listener != null) {
                    listener.scrollClose();
                }
            } else {
                postDelayed(this, PER_SCROLL_TIME);
            }
        }
    };

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnAutoScrollTextViewListener(OnAutoScrollTextViewListener listener) {
        this.listener = listener;
    }

    /**
     * Starts the run with this text; an earlier run stops.
     */
    public void initScrollTextView(WindowManager wm, String text, int color) {
        // Cancels the task of any earlier run, so two runs never move the same text at double
        // speed.
        removeCallbacks(scroll);
        paint = getPaint();
        paint.setColor(color);
        this.text = text == null ? "" : text;
        textLength = paint.measureText(this.text);
        // Before layout the width is 0, so the display width stands in for the start position.
        int width = getWidth() > 0 ? getWidth() : wm.getDefaultDisplay().getWidth();
        tx = width;
        // The baseline sits one text size below the top padding, so the whole line shows inside
        // the view.
        ty = getTextSize() + getPaddingTop();
        // The path is the view width plus the text width, split into 40 steps. For width 1080 and
        // text 520 wide the step is 1600 / 40 = 40 px, and after 40 steps x is 1080 − 1600 = −520,
        // so the text is just off the left edge.
        step = (width + textLength) / (SCROLL_TIME / PER_SCROLL_TIME);
        haveScrollTime = 0;
        invalidate();
        postDelayed(scroll, PER_SCROLL_TIME);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until initScrollTextView has set paint. super.onDraw is not called, so
        // only the scrolling text shows.
        if (paint != null) {
            canvas.drawText(text, tx, ty, paint);
        }
    }

    public interface OnAutoScrollTextViewListener {
        void scrollClose();
    }
}
