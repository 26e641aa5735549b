/*
 * Stand-in for the XiaoNeng core's per-chat settings: the visitor's head image, where links go
 * (linkMode 0 the in-app browser, 1 the host's listeners) and a keyword the host handles.
 */
package cn.xiaoneng.chat;

public class ChatConfig {
    public String iconFile;
    public String iconUrl;
    public int linkMode;
    public String keyword;
}
