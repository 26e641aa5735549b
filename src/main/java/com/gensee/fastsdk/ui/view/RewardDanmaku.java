/*
 * Shows reward messages as right-to-left scrolling danmaku, each one a level icon and text over a
 * background bitmap that matches its level. The constructor builds a DanmakuContext and, when a
 * view is given, prepares that view with an empty parser and starts it from the prepared callback.
 * addRewardDanmaku builds the text with createSpannable and a CenteredImageSpan, and stores the
 * level in userId. BackgroundCacheStuffer reads userId back when it draws each item. control and
 * releaseDanmaku change the view's state, and releaseDanmaku also sets the view field to null, so
 * the methods that check it return early from then on.
 */
package com.gensee.fastsdk.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ImageSpan;

import com.gensee.fastsdk.util.GenseeUtils;
import com.gensee.fastsdk.util.ResManager;

import java.io.InputStream;
import java.util.HashMap;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.android.BiliDanmukuParser;

public class RewardDanmaku {
    private Context context;
    private DanmakuContext mDanmakuContext;
    private BaseDanmakuParser mParser;
    private IDanmakuView mDanmakuView;
    /**
     * Computed once in initDanmaku and used as the text size of every reward danmaku.
     */
    private int pixelSizeFromDp14;

    /**
     * These values go into BaseDanmaku.userId and are compared there by
     * BackgroundCacheStuffer.drawBackground. getLevelByTotalReward returns only these three
     * values.
     */
    public static final int LEVEL_BRONZE = 1;
    public static final int LEVEL_SILVER = 2;
    public static final int LEVEL_GOLD = 3;


    private BaseCacheStuffer.Proxy mCacheStufferAdapter = new BaseCacheStuffer.Proxy() {

        private Drawable mDrawable;

        @Override
        public void prepareDrawing(final BaseDanmaku danmaku, boolean fromWorkerThread) {
        }

        // Only Spanned text, such as the text from createSpannable, is dropped; plain string text
        // is left as it is.
        @Override
        public void releaseResource(BaseDanmaku danmaku) {
            // TODO 重要:清理含有ImageSpan的text中的一些占用内存的资源 例如drawable
            if (danmaku.text instanceof Spanned) {
                danmaku.text = "";
            }
        }
    };

    /**
     * danmakuView may be null. In that case only the context is set up and mParser stays null, so
     * addRewardDanmaku and control do nothing.
     */
    public RewardDanmaku(Context context, IDanmakuView danmakuView) {
        this.context = context;
        this.mDanmakuView = danmakuView;
        initDanmaku();
    }

    private void initDanmaku() {
        mDanmakuContext = DanmakuContext.create();

        pixelSizeFromDp14 = GenseeUtils.dp2px(context, 14);

        // Only TYPE_SCROLL_RL gets a line limit here; no limit is set for other types.
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 3); // 滚动弹幕最大显示3行
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_BOTTOM, true);

        // The null second argument to setCacheStuffer means no Proxy is given alongside
        // BackgroundCacheStuffer.
        mDanmakuContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, new float[]{3})
                .setDuplicateMergingEnabled(false).setScrollSpeedFactor(1.0f).setScaleTextSize(0.8f)
                .setCacheStuffer(new BackgroundCacheStuffer(), null)  //设置缓存描绘器
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair);

        if (mDanmakuView != null) {
            // With a null stream, createParser returns a parser over an empty Danmakus. The view
            // therefore starts with no items, and everything shown is added later.
            mParser = createParser(null);  //解析器
            mDanmakuView.setCallback(new DrawHandler.Callback() {
                @Override
                public void updateTimer(DanmakuTimer timer) {
                }

                @Override
                public void drawingFinished() {

                }

                @Override
                public void danmakuShown(BaseDanmaku danmaku) {

                }

                // The view fires this callback after prepare, which is called below, so the
                // callback must be registered before prepare.
                @Override
                public void prepared() {
                    mDanmakuView.start();
                }
            });
            mDanmakuView.prepare(mParser, mDanmakuContext);
            mDanmakuView.showFPS(false);
            // With the drawing cache on, items are measured and drawn through
            // BackgroundCacheStuffer.
            mDanmakuView.enableDanmakuDrawingCache(true);
        }
    }


    /**
     * With a stream, the data is loaded in the Bili format. An IllegalDataException is only
     * printed, and the parser is still built from whatever data source the loader holds.
     */
    private BaseDanmakuParser createParser(InputStream stream) {

        if (stream == null) {
            return new BaseDanmakuParser() {

                @Override
                protected Danmakus parse() {
                    return new Danmakus();
                }
            };
        }

        ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI);

        try {
            loader.load(stream);
        } catch (IllegalDataException e) {
            e.printStackTrace();
        }
        BaseDanmakuParser parser = new BiliDanmukuParser();
        parser.load(loader.getDataSource());
        return parser;

    }

    /**
     * 向弹幕View中添加一条弹幕
     *
     * @param islive 是否要立即显示
     */
    private void addDanmaku(boolean islive) {
        // Adds a sample item with a unique text made from the nano time. It is scheduled 1200 ms
        // after the view's current time.
        BaseDanmaku danmaku = mDanmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (danmaku == null || mDanmakuView == null) {
            return;
        }
        danmaku.text = "这是一条弹幕" + System.nanoTime();
        danmaku.padding = GenseeUtils.dp2px(context, 10);
        danmaku.priority = 0;  // 可能会被各种过滤器过滤并隐藏显示
        danmaku.isLive = islive;
        danmaku.time = mDanmakuView.getCurrentTime() + 1200;
        // With a density of 2 this gives 25 * 1.4 = 35.
        danmaku.textSize = 25f * (mParser.getDisplayer().getDensity() - 0.6f);
        danmaku.textColor = Color.WHITE;
        danmaku.textShadowColor = Color.WHITE;
        danmaku.borderColor = Color.GREEN;
        mDanmakuView.addDanmaku(danmaku);

    }


    /**
     * 添加一个打赏
     */
    public void addRewardDanmaku(int level, String content) {
        if (mDanmakuView == null) {
            return;
        }

        BaseDanmaku danmaku = mDanmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        Drawable drawable = null;
        if (LEVEL_BRONZE == level) {  //铜牌
            drawable = context.getResources().getDrawable(ResManager.getDrawableId("fs_gs_ic_danmu_bronze"));
        } else if (LEVEL_SILVER == level) {  //银牌
            drawable = context.getResources().getDrawable(ResManager.getDrawableId("fs_gs_ic_danmu_silver"));
        } else if (LEVEL_GOLD == level) {  //金牌
            drawable = context.getResources().getDrawable(ResManager.getDrawableId("fs_gs_ic_danmu_golden"));
        }

        // getSize and draw in CenteredImageSpan read these bounds, so they must be set before the span is
        // built. level must be LEVEL_BRONZE, LEVEL_SILVER or LEVEL_GOLD, since each one maps to
        // its own icon.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

        SpannableStringBuilder spannable = createSpannable(drawable, content);

        // userId carries the level, not a user, so that drawBackground can pick the matching
        // background bitmap.
        danmaku.userId = level;
        danmaku.text = spannable;
        // With a density of 3 this gives (int) (15 * 2.4) = 36 px.
        danmaku.padding = (int) (15 * (mParser.getDisplayer().getDensity() - 0.6f));
        danmaku.priority = 0;  // 可能会被各种过滤器过滤并隐藏显示
        danmaku.isLive = true;
        // Scheduled 500 ms after the view's current time, so it appears almost at once.
        danmaku.time = mDanmakuView.getCurrentTime() + 500;
        danmaku.textSize = pixelSizeFromDp14;
        danmaku.textColor = Color.WHITE;
        // A transparent shadow leaves no outline around the white text.
        danmaku.textShadowColor = Color.TRANSPARENT;
        mDanmakuView.addDanmaku(danmaku);


    }

    /**
     * Builds "   b   " with the icon over the b, then appends the padded content. Alignment and
     * background spans then cover the whole text. For content "hi" the total length is 7 + 3 + 2 +
     * 6 = 18.
     */
    private SpannableStringBuilder createSpannable(Drawable drawable, String content) {
        String iconText = "   b   ";
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(iconText);

        CenteredImageSpan iconSpan = new CenteredImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        // iconText is 7 characters long, so the span covers 3..4. That is only the "b" placeholder,
        // which the icon replaces, with three spaces of padding on each side.
        spannableStringBuilder.setSpan(iconSpan, 3, iconText.length() - 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // Three spaces go before the content and six after it, which leaves room at the right end
        // of the background.
        String contentText = "   " + content + "      ";
        spannableStringBuilder.append(contentText);

        spannableStringBuilder.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // The alpha byte of this colour is 00, so the background span is fully transparent. The
        // visible background comes only from drawBackground.
        spannableStringBuilder.setSpan(new BackgroundColorSpan(Color.parseColor("#00ffffff")), 0, spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableStringBuilder;
    }

    /**
     * Reports a line height and width taken from the drawable's bounds, and draws the icon centred
     * vertically within the line's top and bottom.
     */
    public class CenteredImageSpan extends ImageSpan {


        public CenteredImageSpan(Context context, int verticalAlignment) {
            super(context, verticalAlignment);
        }

        public CenteredImageSpan(Drawable b, int verticalAlignment) {
            super(b, verticalAlignment);
        }

        @Override
        public int getSize(Paint paint, CharSequence text,
                           int start, int end,
                           Paint.FontMetricsInt fm) {
            Drawable d = getDrawable();
            Rect rect = d.getBounds();
            if (fm != null) {
                Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
                int fontHeight = fmPaint.bottom - fmPaint.top;
                // Ascent is -(halfIconHeight + quarterFontHeight) and descent is halfIconHeight -
                // quarterFontHeight, so the line is as tall as the icon and sits quarterFontHeight
                // higher than centred on the baseline. For a 40px icon and a 20px font: 20 and 5,
                // ascent -25, descent 15.
                int halfIconHeight = (rect.bottom - rect.top) / 2;
                int quarterFontHeight = fontHeight / 4;
                int top = halfIconHeight - quarterFontHeight;

                fm.ascent = -halfIconHeight - quarterFontHeight;
                fm.top = fm.ascent;
                fm.descent = top;
                fm.bottom = top;

            }
            // Width is rect.right. Because addRewardDanmaku sets the bounds starting at 0, this
            // equals the icon's intrinsic width.
            return rect.right;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text,
                         int start, int end, float x,
                         int top, int y, int bottom, Paint paint) {
            Drawable b = getDrawable();

            // save and restore keep the translate from shifting anything drawn after the icon.
            canvas.save();
            // d is half the spare height. For a line from top 0 to bottom 50 with a 40 px icon, d
            // = 5, so the icon spans 5 to 45.
            int d = (bottom - top - b.getBounds().bottom) / 2;
            canvas.translate(x, top + d);
            b.draw(canvas);
            canvas.restore();
        }
    }


    /**
     * Wraps SpannedCacheStuffer to paint a level-specific bitmap behind each item and to skip
     * stroke drawing.
     */
    private class BackgroundCacheStuffer extends SpannedCacheStuffer {
        final Paint paint = new Paint();

        @Override
        public void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
            // Always passes true for fromWorkerThread, whatever the caller passed.
            super.measure(danmaku, paint, true);
        }

        @Override
        public void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
            paint.setColor(0x25309B);
            Bitmap bitmap = null;
            if (LEVEL_BRONZE == danmaku.userId) {  //铜牌

                bitmap = BitmapFactory.decodeResource(context.getResources(), ResManager.getDrawableId("fs_gs_ic_danmu_bronze_bg"));
            } else if (LEVEL_SILVER == danmaku.userId) {  //银牌
                bitmap = BitmapFactory.decodeResource(context.getResources(), ResManager.getDrawableId("fs_gs_ic_danmu_silver_bg"));
            } else if (LEVEL_GOLD == danmaku.userId) {  //金牌
                bitmap = BitmapFactory.decodeResource(context.getResources(), ResManager.getDrawableId("fs_gs_ic_danmu_golden_bg"));
            }

            // rectF runs from left to left + paintWidth - 15dp across, and from top + 5dp to top +
            // paintHeight - 5dp down. With paintWidth 300, paintHeight 60 and a density of 2, that
            // is (left, top + 10, left + 270, top + 50).
            Rect rect = new Rect((int) left - GenseeUtils.dp2px(context, 30), (int) top + (int) danmaku.paintHeight - GenseeUtils.dp2px(context, 5),
                    (int) left + (int) danmaku.paintWidth + GenseeUtils.dp2px(context, 60), (int) top + (int) danmaku.paintHeight + GenseeUtils.dp2px(context, 5));

            Rect rectF = new Rect((int) left + GenseeUtils.dp2px(context, 0), (int) top + GenseeUtils.dp2px(context, 5),
                    (int) left + (int) danmaku.paintWidth - GenseeUtils.dp2px(context, 15), (int) top + (int) danmaku.paintHeight - GenseeUtils.dp2px(context, 5));

            // A null source rect draws the whole bitmap, scaled to fill rectF.
            canvas.drawBitmap(bitmap, null, rectF, new Paint());

        }

        /**
         * Because this is empty, items drawn through this stuffer show no stroke, even though
         * initDanmaku sets DANMAKU_STYLE_STROKEN.
         */
        @Override
        public void drawStroke(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, Paint paint) {
            // 禁用描边绘制
        }
    }

    /**
     * 切换弹幕的显示与暂停状态: state 0 hides the danmaku, 1 shows it, 2 pauses it and 3 resumes it.
     */
    public void control(int state) {
        // Hide and show do not depend on the view being prepared. Pause needs a prepared view, and
        // resume needs one that is both prepared and paused. Any other state value does nothing.
        if (mDanmakuView != null && state == 0) {
            mDanmakuView.hide();
        } else if (mDanmakuView != null && state == 1) {
            mDanmakuView.show();
        }

        if (state == 2 && mDanmakuView != null && mDanmakuView.isPrepared()) {
            mDanmakuView.pause();
        }

        if (state == 3 && mDanmakuView != null && mDanmakuView.isPrepared() && mDanmakuView.isPaused()) {
            mDanmakuView.resume();
        }
    }

    /**
     * 释放弹幕
     */
    public void releaseDanmaku() {

        if (mDanmakuView != null) {
            // dont forget release!
            mDanmakuView.release();
            // Cleared after release so that control, addDanmaku and addRewardDanmaku, which check
            // for null, do nothing afterwards.
            mDanmakuView = null;
        }

    }

    /**
     * 根据打赏点券额度生成等级
     */
    public static int getLevelByTotalReward(long totalReward) {
        int level = LEVEL_BRONZE;

        // The thresholds are inclusive. 999 gives bronze, 1000 gives silver and 10000 gives gold.
        // Zero and negative totals give bronze.
        if (totalReward >= 10000) { //黄金
            level = LEVEL_GOLD;
        } else if (totalReward >= 1000 && totalReward < 10000) { // 白银
            level = LEVEL_SILVER;
        } else { //黄铜
            level = LEVEL_BRONZE;
        }


        return level;
    }

}
