// Stand-in for the DanmakuFlameMaster comment renderer (not served): bad comment data.
package master.flame.danmaku.danmaku.loader;

public class IllegalDataException extends Exception {
    public IllegalDataException(Throwable cause) { super(cause); }
}
