/*
 * Stand-in for the XiaoNeng core's chat message. msgType: 1 text, 2 picture, 5 system, 6 voice,
 * 7 card, 8 video. Agents' and robots' user ids carry the marker "_ISME9754_T2D_"; the visitor's
 * do not. sendStatus: 0 and 1 sending, 2 sent, 3 failed.
 */
package cn.xiaoneng.message;

public class ChatMessage {
    public String userId = "";
    public String userName;
    public String iconKey;
    public String iconUrl;
    public String msgId;
    public int msgType;
    public int subType;
    /** Epoch milliseconds. */
    public long msgTime;
    public int sendStatus;
    public boolean isResend;
    public int resendCount;
}
