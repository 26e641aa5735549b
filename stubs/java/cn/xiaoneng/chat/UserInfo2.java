package cn.xiaoneng.chat;

/**
 * Stand-in for the XiaoNeng core's participant info: the head image a user's messages show.
 */
public class UserInfo2 {
    public String iconKey;
    public String iconUrl;
}
