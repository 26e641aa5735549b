// Stand-in for the DanmakuFlameMaster comment renderer (not served): a source of comment data.
package master.flame.danmaku.danmaku.parser;

public interface IDataSource<T> {
    T data();
}
