/*
 * Stand-in for the XiaoNeng core's participant info: the head image a user's messages show.
 */
package cn.xiaoneng.chat;

public class UserInfo2 {
    public String iconKey;
    public String iconUrl;
}
