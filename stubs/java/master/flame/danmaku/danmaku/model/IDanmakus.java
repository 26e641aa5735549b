// Stand-in for the DanmakuFlameMaster comment renderer (not served): a set of comments.
package master.flame.danmaku.danmaku.model;

public interface IDanmakus {
}
