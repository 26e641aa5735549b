/*
 * Stand-in for the XiaoNeng core's card message: a title, a description and a picture linking to
 * a page.
 */
package cn.xiaoneng.message;

public class CardMessage extends ChatMessage {
    public String title;
    public String description;
    public String imageUrl;
    public String linkUrl;

    public CardMessage() {
        msgType = 7;
    }
}
