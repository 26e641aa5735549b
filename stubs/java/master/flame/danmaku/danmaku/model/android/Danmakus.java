// Stand-in for the DanmakuFlameMaster comment renderer (not served): the parser's result; the stand-in view keeps the items it is given.
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.IDanmakus;

public class Danmakus implements IDanmakus {
}
