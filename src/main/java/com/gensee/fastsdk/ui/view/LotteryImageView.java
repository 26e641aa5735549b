/*
 * Draws one progress bitmap sliding left to right across the view as an endless loop. Each onDraw
 * moves it ITEM_LENGTH pixels, wraps it back to its off-screen start once its left edge reaches
 * the view width, and posts another invalidate 50 ms later.
 */
package com.gensee.fastsdk.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.gensee.fastsdk.util.ResManager;

public class LotteryImageView extends View {

    private Bitmap mBitmap;

    /**
     * Pixels moved per frame. At one frame every 50 ms that is 720 px per second.
     */
    private static final int ITEM_LENGTH = 36;

    int nLeft = 0;

    private final Runnable redraw = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };

    public LotteryImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public LotteryImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public LotteryImageView(Context context) {
        super(context);

        init();
    }

    private void init(){
        mBitmap = BitmapFactory.decodeResource(getResources(),
                ResManager.getDrawableId("fs_lottery_progress_item"));

        // Start position is fully off the left edge. For a bitmap 100 wide this is -136, and the
        // first draw moves it to -100, so its right edge sits at 0.
        nLeft = -mBitmap.getWidth() - ITEM_LENGTH;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(nLeft >= getWidth()){
            nLeft = -mBitmap.getWidth() - ITEM_LENGTH;
        }
        nLeft += ITEM_LENGTH;

        // A null src draws the whole bitmap. dst has the bitmap's own size and is centred
        // vertically.
        Rect src = null;
        int nTop = (getHeight() - mBitmap.getHeight()) / 2;
        int nBottom = mBitmap.getHeight() + nTop;
        int nRight = nLeft + mBitmap.getWidth();
        Rect dst = new Rect(nLeft, nTop, nRight, nBottom);
        canvas.drawBitmap(mBitmap, src, dst, null);
        // Every draw schedules the next one, so the loop runs for as long as the view keeps being
        // drawn. The one pending redraw is put back, so an extra draw starts no second loop.
        removeCallbacks(redraw);
        postDelayed(redraw, 50);
    }

}
