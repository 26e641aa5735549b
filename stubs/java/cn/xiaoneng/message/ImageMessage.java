/*
 * Stand-in for the XiaoNeng core's picture message: the picture and its thumbnail, each as a local
 * file and as the server's URL.
 */
package cn.xiaoneng.message;

public class ImageMessage extends ChatMessage {
    public String thumbSource;
    public String thumbLocal;
    public String sourceUrl;
    public String localPath;
    /** "gif" for an animated picture. */
    public String pictureType = "";
    /** 1 for a sticker, shown at its own size. */
    public int emotionFlag;

    public ImageMessage() {
        msgType = 2;
    }
}
