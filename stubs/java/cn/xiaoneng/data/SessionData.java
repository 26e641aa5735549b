/*
 * Stand-in for the XiaoNeng core's per-session server data: robotSwitch 1 when the site has a robot.
 */
package cn.xiaoneng.data;

public class SessionData {
    public int robotSwitch;
}
