/*
 * Stand-in for the XiaoNeng core's leave-a-message form as sent to the server.
 */
package cn.xiaoneng.core;

public class LeaveMessage {
    public String name;
    public String phone;
    public String email;
    public String text;
    public String extraKey;
    public String extraValue;
}
