/*
 * Stand-in for the XiaoNeng core's video message: the clip and its thumbnail, local and remote.
 */
package cn.xiaoneng.message;

public class VideoMessage extends ChatMessage {
    public String videoUrl;
    public String localPath;
    public String thumbUrl;
    public String thumbLocal;

    public VideoMessage() {
        msgType = 8;
    }
}
