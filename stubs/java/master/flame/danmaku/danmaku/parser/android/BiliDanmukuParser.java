// Stand-in for the DanmakuFlameMaster comment renderer (not served): the parser for the Bilibili data format; the loaded data is not read here.
package master.flame.danmaku.danmaku.parser.android;

import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class BiliDanmukuParser extends BaseDanmakuParser {
    @Override
    protected IDanmakus parse() { return new Danmakus(); }
}
