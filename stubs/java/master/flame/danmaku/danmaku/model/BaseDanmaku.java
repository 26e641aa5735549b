// Stand-in for the DanmakuFlameMaster comment renderer (not served): one comment item.
package master.flame.danmaku.danmaku.model;

/**
 * Concrete here, with a final type field; the library's class is abstract and reports its type
 * through getType().
 */
public class BaseDanmaku {
    public static final int TYPE_SCROLL_RL = 1;
    public static final int TYPE_FIX_BOTTOM = 4;
    public static final int TYPE_FIX_TOP = 5;
    public final int type;
    public CharSequence text;
    public int padding;
    public byte priority;
    public boolean isLive;
    public long time;
    public float textSize;
    public int alpha;
    public int textColor;
    public int textShadowColor;
    public int borderColor;
    public int userId;
    public float paintWidth;
    public float paintHeight;

    public BaseDanmaku(int type) { this.type = type; }
}
