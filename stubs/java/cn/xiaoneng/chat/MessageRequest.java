/*
 * Stand-in for the XiaoNeng core's outgoing text: a message, a typing notice (typing), or a
 * request to switch between robot and agent (isSwitchMessage).
 */
package cn.xiaoneng.chat;

public class MessageRequest {
    public String text;
    public int fontSize;
    public String color;
    public boolean bold;
    public boolean italic;
    public boolean underline;
    public boolean typing;
    public boolean isSwitchMessage;
}
