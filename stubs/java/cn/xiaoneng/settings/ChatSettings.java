/*
 * Stand-in for the XiaoNeng core's global chat flags: a robot answer with a switch link allows one
 * switch (switchEnabled), and one back (switchBackEnabled).
 */
package cn.xiaoneng.settings;

public class ChatSettings {
    private static ChatSettings instance;
    public boolean switchEnabled;
    public boolean switchBackEnabled;
    public boolean leaveMsgClosed;

    public static synchronized ChatSettings getInstance() {
        if (instance == null) {
            instance = new ChatSettings();
        }
        return instance;
    }
}
