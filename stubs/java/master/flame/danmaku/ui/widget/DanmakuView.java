// Stand-in for the DanmakuFlameMaster comment renderer (not served): the comment view. It keeps the items it is given in time order and
// draws the texts that have come due in rows across the view; it does not scroll them.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View implements IDanmakuView {
    private final List<BaseDanmaku> items = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DrawHandler.Callback callback;
    private boolean prepared, paused = true, shown = true;
    private long startedAt, pausedTime;

    public DanmakuView(Context context, AttributeSet attrs) { super(context, attrs); }

    public List<BaseDanmaku> getItems() { return items; }

    @Override
    public void setCallback(DrawHandler.Callback callback) { this.callback = callback; }

    /**
     * The listener is dropped, so no click ever reaches it; DanmakuFlameMaster reports taps on
     * comments to it.
     */
    @Override
    public void setOnDanmakuClickListener(OnDanmakuClickListener listener) {
    }

    /**
     * The callback fires at once on the calling thread and parse() is never called;
     * DanmakuFlameMaster parses on its drawing handler and calls prepared() from there.
     */
    @Override
    public void prepare(BaseDanmakuParser parser, DanmakuContext context) {
        final float density = getResources().getDisplayMetrics().density;
        parser.setDisplayer(new IDisplayer() {
            @Override
            public float getDensity() { return density; }
        });
        prepared = true;
        if (callback != null) callback.prepared();
    }

    /**
     * Does nothing here; DanmakuFlameMaster draws a frame-rate readout when this is on.
     */
    @Override
    public void showFPS(boolean show) {
    }

    @Override
    public void enableDanmakuDrawingCache(boolean enable) {
    }

    @Override
    public void start() {
        paused = false;
        startedAt = SystemClock.uptimeMillis();
        pausedTime = 0;
    }

    @Override
    public void pause() {
        if (!paused) pausedTime = getCurrentTime();
        paused = true;
    }

    @Override
    public void resume() {
        if (paused) startedAt = SystemClock.uptimeMillis() - pausedTime;
        paused = false;
    }

    @Override
    public void release() {
        items.clear();
        prepared = false;
        paused = true;
    }

    @Override
    public void show() {
        shown = true;
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        shown = false;
        setVisibility(INVISIBLE);
    }

    @Override
    public boolean isPaused() { return paused; }

    @Override
    public boolean isPrepared() { return prepared; }

    @Override
    public boolean isShown() { return shown && super.isShown(); }

    @Override
    public long getCurrentTime() { return paused ? pausedTime : SystemClock.uptimeMillis() - startedAt; }

    @Override
    public void addDanmaku(BaseDanmaku item) {
        items.add(item);
        invalidate();
    }

    @Override
    public void invalidateDanmaku(BaseDanmaku item, boolean remeasure) { invalidate(); }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = 0;
        long now = getCurrentTime();
        for (BaseDanmaku d : items) {
            if (d.time > now + 500 || d.text == null) continue;
            paint.setTextSize(d.textSize);
            paint.setColor(d.textColor);
            y += paint.getFontSpacing();
            canvas.drawText(d.text.toString(), d.padding, y, paint);
        }
    }
}
