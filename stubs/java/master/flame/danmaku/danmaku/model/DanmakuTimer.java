// Stand-in for the DanmakuFlameMaster comment renderer (not served): the play clock.
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
}
