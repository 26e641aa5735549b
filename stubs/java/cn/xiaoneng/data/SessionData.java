package cn.xiaoneng.data;

/**
 * Stand-in for the XiaoNeng core's per-session server data: robotSwitch 1 when the site has a robot.
 */
public class SessionData {
    public int robotSwitch;
}
