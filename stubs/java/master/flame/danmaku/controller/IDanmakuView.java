// Stand-in for the DanmakuFlameMaster comment renderer (not served): the view contract.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Declares only part of the library's view interface, which also has methods such as seekTo.
 */
public interface IDanmakuView {
    void setCallback(DrawHandler.Callback callback);
    void setOnDanmakuClickListener(OnDanmakuClickListener listener);
    void prepare(BaseDanmakuParser parser, DanmakuContext context);
    void showFPS(boolean show);
    void enableDanmakuDrawingCache(boolean enable);
    void start();
    void pause();
    void resume();
    void release();
    void show();
    void hide();
    boolean isPaused();
    boolean isPrepared();
    boolean isShown();
    long getCurrentTime();
    void addDanmaku(BaseDanmaku item);
    void invalidateDanmaku(BaseDanmaku item, boolean remeasure);

    interface OnDanmakuClickListener {
        void onDanmakuClick(IDanmakus danmakus);
        void onDanmakuClick(BaseDanmaku latest);
    }
}
