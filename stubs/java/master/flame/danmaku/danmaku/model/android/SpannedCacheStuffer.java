// Stand-in for the DanmakuFlameMaster comment renderer (not served): text with spans.
package master.flame.danmaku.danmaku.model.android;

public class SpannedCacheStuffer extends SimpleTextCacheStuffer {
}
