// Stand-in for the DanmakuFlameMaster comment renderer (not served): the drawing surface's metrics.
package master.flame.danmaku.danmaku.model;

public interface IDisplayer {
    int DANMAKU_STYLE_STROKEN = 2;

    float getDensity();
}
