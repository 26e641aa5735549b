/*
 * TextView that draws one coloured line of text, scrolling it right to left when it is wider than
 * the view. initScrollTextView sets the text and paint and arms a restart. The first onDraw of a
 * too-wide text starts a java.util.Timer that posts countTx to the UI thread every PER_SCROLL_TIME
 * ms. After SCROLL_TIME the text jumps back to the right edge and repeats. close stops the timer.
 */
package com.gensee.fastsdk.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class QaScrollTextView extends TextView {

    private float textLength = 0;// 文字长度

    private float tx = 0;// 滚动过程，记录当前x坐标

    private float ty = 0;// 滚动过程，记录当前y坐标

    private Paint paint = null;// 画笔

    private String text = "";// 要显示的文本

    private boolean bInit = false;

    private static final int PER_SCROLL_TIME = 150;// 每次移动需要的时间，单位毫秒

    private static final int SCROLL_TIME = 6000;// 此控件总共从开始显示到消失所需要的时间，单位毫秒

    private int perMoveLength = 0;// 每次移动的距离，单位像素

    private int haveScrollTime = 0;// 已经移动的时间，单位毫秒

    private Timer timer;

    public QaScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initScrollTextView(WindowManager wm, String text, int color) {
        paint = getPaint();
        paint.setColor(color);
        this.text = text;
        bInit = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        perMoveLength = 0;
        haveScrollTime = 0;
        // Measured once here and not re-measured if the view resizes later.
        textLength = paint.measureText(this.text);
        // Baseline y is the text size plus the top padding.
        ty = getTextSize() + getPaddingTop();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (textLength <= getWidth()) {
            canvas.drawText(this.text, 0, ty, paint);
        } else {
            if (bInit) {
                tx = getWidth();
                bInit = false;
                // The integer division spreads the full travel over 40 steps. Text 910.5 wide in a
                // 300 view gives (int)1210.5 / 40 = 30 px per step.
                perMoveLength = (int) (textLength + getWidth())
                        / (SCROLL_TIME / PER_SCROLL_TIME);
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The Timer runs on its own thread, so post moves each step to the UI
                        // thread.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                countTx();
                            }
                        });
                    }
                }, PER_SCROLL_TIME, PER_SCROLL_TIME);
            }
            canvas.drawText(text, tx, ty, paint);
        }
        super.onDraw(canvas);
    }

    private void countTx() {
        haveScrollTime += PER_SCROLL_TIME;
        tx -= perMoveLength;
        invalidate();
        // After 40 steps of 30 px, tx has gone from 300 to -900, which puts the text just past the
        // left edge before the reset.
        if (haveScrollTime >= SCROLL_TIME) {
            haveScrollTime = 0;
            tx = getWidth();
        }
    }

    /**
     * Stops scrolling at the current position. A later initScrollTextView followed by a draw
     * starts it again.
     */
    public void close(){
        if( timer != null){
            timer.cancel();
            timer = null;
        }
    }
}
