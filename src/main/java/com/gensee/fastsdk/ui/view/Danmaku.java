/*
 * Shows chat messages as right-to-left scrolling danmaku on an IDanmakuView from the
 * DanmakuFlameMaster library. The constructor builds a DanmakuContext (stroke style, a 5-line cap
 * for scrolling items, overlap prevention) and prepares the view with a parser that holds no
 * items, so every item comes later through addDanmaku. The view starts itself from the prepared
 * callback. showDanmaku switches visibility, saves the choice under KEY_DANMAKU_IS_SHOW and tells
 * the listeners. changeDanmakuState later reads that saved choice back.
 */
package com.gensee.fastsdk.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;

import com.gensee.chat.gif.GifDrawalbe;
import com.gensee.fastsdk.util.GenseeUtils;
import com.gensee.fastsdk.util.PreferUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.SimpleTextCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.parser.android.BiliDanmukuParser;

public class Danmaku {

    private ExecutorService threadPool;

    /**
     * Both sizes are set once in initDanmaku. The 14dp value is the default item text size
     * whenever configTextSize is 0.
     */
    private float pixelSizeFromDp16 = 0;
    private float pixelSizeFromDp14 = 0;

    private OnShowDanmakuListener onShowDanmakuListener;
    /**
     * showDanmaku calls these in the order they were added. Because this is a list, a listener
     * added twice is called twice.
     */
    private List<OnShowDanmakuListener> onShowDanmakuListenerList = new ArrayList<>();

    /***弹幕配置**/
    private BaseCacheStuffer.Proxy mCacheStufferAdapter = new BaseCacheStuffer.Proxy() {
        @Override
        public void prepareDrawing(final BaseDanmaku danmaku, boolean fromWorkerThread) {
        }

        @Override
        public void releaseResource(BaseDanmaku danmaku) {
            if (danmaku.text instanceof Spanned) {
                danmaku.text = "";
            }
        }
    };

    private BaseDanmakuParser mParser;
    private IDanmakuView mDanmakuView;
    private DanmakuContext mContext;
    private DanmakuRunnable danmakuRunnable;
    private Context context;
    /**
     * 0 means use the 14dp default. Any other value goes straight into danmaku.textSize with no dp
     * conversion.
     */
    private int configTextSize;

    public Danmaku( Context context, IDanmakuView mDanmakuView) {
        this.mDanmakuView = mDanmakuView;
        this.context = context;
        initDanmaku();
    }

    public void addOnShowDanmakuListener(OnShowDanmakuListener onShowDanmakuListener){
        onShowDanmakuListenerList.add(onShowDanmakuListener);
    }

    /***
     * 设置弹幕字体大小
     * **/
    public void setDanmakuTextSize( int size){
        // Only items created after this call pick up the new size.
        configTextSize = size;
    }

    /**
     * The context is fully configured before prepare, because prepare receives it together with
     * the parser.
     */
    private void initDanmaku() {

        pixelSizeFromDp16 = GenseeUtils.dp2px(context, 16);
        pixelSizeFromDp14 = GenseeUtils.dp2px(context, 14);
        // 设置最大显示行数
        HashMap<Integer, Integer> maxLinesPair = new HashMap<>();
        // Keyed by danmaku type. Only the scrolling type gets a line cap.
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 5); // 滚动弹幕最大显示5行
        // 设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);

        mContext = DanmakuContext.create();
        // Stroke width 2.0 for the outline style. Text is scaled by 1.2 on top of each item's
        // textSize.
        mContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, new float[]{2.0f})
                .setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(1.0f)
                .setScaleTextSize(1.2f)
                .setCacheStuffer(new SimpleTextCacheStuffer(), mCacheStufferAdapter) // 图文混排使用SpannedCacheStuffer
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair);
        // With a null view only the context is built, and addDanmaku then returns at once.
        if (mDanmakuView != null) {
            // A null stream gives a parser whose parse returns an empty Danmakus, so nothing is
            // preloaded.
            mParser = createParser(null);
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

                @Override
                public void prepared() {
                    // Runs once prepare(mParser, mContext) below has finished, so drawing begins
                    // only on a prepared view.
                    mDanmakuView.start();
                }
            });
            mDanmakuView.setOnDanmakuClickListener(new IDanmakuView.OnDanmakuClickListener() {

                @Override
                public void onDanmakuClick(IDanmakus danmakus) {
                }

                @Override
                public void onDanmakuClick(BaseDanmaku latest) {
                }
            });
            mDanmakuView.prepare(mParser, mContext);
            mDanmakuView.showFPS(false);
            mDanmakuView.enableDanmakuDrawingCache(true);
        }
    }


    /*** 内部类用于线程控制 ***/
    private class DanmakuRunnable implements Runnable {
        protected String msg;

        protected boolean isSelf;

        protected byte priority;

        public DanmakuRunnable(String msg, boolean isSelf, byte priority) {
            this.msg = msg;
            this.isSelf = isSelf;
            this.priority = priority;
        }

        @Override
        public void run() {
            configAndAddDanmaku(msg, isSelf, priority);
        }
    }

    /**
     * 向弹幕View中添加一条弹幕
     *
     * @param msg
     * @param isSelf
     * @param priority
     */
    public void addDanmaku(String msg, boolean isSelf, byte priority) {
        // Messages that arrive with no view, or while it is paused or hidden, are dropped, not queued.
        if (mDanmakuView == null || mDanmakuView.isPaused() || !mDanmakuView.isShown()) {
            return;
        }
        // Builds and adds the item on the calling thread.
        configAndAddDanmaku(msg, isSelf, priority);
    }

    private void configAndAddDanmaku(String msg, boolean isSelf, byte priority) {
        // The item is taken from the context's factory before the checks. A null item, a null view
        // or an empty msg ends the call silently.
        BaseDanmaku danmaku = mContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (danmaku == null || mDanmakuView == null || TextUtils.isEmpty(msg)) {
            return;
        }

        // One outer span pair is stripped only when both the prefix and the suffix are present.
        // For example "<span>a &amp; b</span>" becomes "a &amp; b".
        if (msg.startsWith("<span>") && msg.endsWith("</span>")) {
            msg = msg.substring("<span>".length(), msg.length() - "</span>".length());
        }
        // Html.fromHtml turns entities and tags into text, and toString drops the spans. "a &amp;
        // b" ends up as the plain String "a & b".
        danmaku.text = Html.fromHtml(msg).toString();
        danmaku.padding = 5;
        danmaku.priority = priority;
        danmaku.isLive = false;
        // Timed 500 ms after the view's current time. For example, current 12000 gives 12500.
        danmaku.time = mDanmakuView.getCurrentTime() + 500;//时间矫正控制
        // For example, configTextSize 40 gives 40, while 0 gives the 14dp pixel value.
        danmaku.textSize = configTextSize == 0 ? pixelSizeFromDp14 : configTextSize;
        // 0.8 × 255 = 204.0, cast to 204.
        danmaku.alpha = (int) (0.8 * 255);
        if (isSelf) {
            // The sender's own messages get a distinct colour. Everyone else's are white.
            danmaku.textColor = Color.parseColor("#ff665d");
        } else {
            danmaku.textColor = Color.WHITE;
        }
        danmaku.textShadowColor = Color.BLACK;
        mDanmakuView.addDanmaku(danmaku);
    }

    private class GifUpdateListener implements GifDrawalbe.UpdateUIListen{

        private BaseDanmaku danmaku;

        public GifUpdateListener(BaseDanmaku danmaku) {
            this.danmaku = danmaku;
        }

        @Override
        public void updateUI() {
            mDanmakuView.invalidateDanmaku(danmaku,false);
        }
    }

    /***
     * 根据横竖屏获取字体大小
     * **/
    private float getNowOrientationTextSize(){
        return GenseeUtils.isLandscape(context) ? pixelSizeFromDp16 : pixelSizeFromDp14;

    }

    private SpannableStringBuilder createSpannable(Drawable drawable) {
        String text = "bitmap";
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        ImageSpan span = new ImageSpan(drawable);
        spannableStringBuilder.setSpan(span, 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append("图文混排");
        spannableStringBuilder.setSpan(new BackgroundColorSpan(Color.parseColor("#8A2233B1")), 0, spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableStringBuilder;
    }

    /**
     * Without a stream an empty parser is returned. Otherwise the stream goes through the Bili
     * loader. An IllegalDataException is only printed, and the parser is still loaded with
     * whatever data source the loader holds.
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
        IDataSource<?> dataSource = loader.getDataSource();
        parser.load(dataSource);
        return parser;

    }

    /**
     * With no view, nothing is saved and no listener is told.
     */
    public void showDanmaku(boolean bShow, View showBtn) {
        if ( mDanmakuView == null) {
            return;
        }
        if (bShow) {
            mDanmakuView.show();
        } else {
            mDanmakuView.hide();
        }

        // Saved before the listeners run, so they and changeDanmakuState see the new value.
        PreferUtil.getIns().putBoolean("KEY_DANMAKU_IS_SHOW", bShow);
        for (OnShowDanmakuListener l : onShowDanmakuListenerList){
            l.showDanmaku(bShow);
        }

        if( showBtn != null){
            showBtn.setVisibility(bShow? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Shows only when both isAimodeOpen and the saved flag are true. It neither writes the flag
     * nor notifies listeners, unlike showDanmaku.
     */
    public void changeDanmakuState(boolean isAimodeOpen, View showBtn){
        boolean showDanmaku = PreferUtil.getIns().getBoolean("KEY_DANMAKU_IS_SHOW");
        if( isAimodeOpen && showDanmaku){
            mDanmakuView.show();
            showBtn.setVisibility(View.VISIBLE);
        }else{
            mDanmakuView.hide();
            showBtn.setVisibility(View.GONE);
        }
    }

    public interface OnShowDanmakuListener{
        void showDanmaku( boolean bShow);
    }

}
