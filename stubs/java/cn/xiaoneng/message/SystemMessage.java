/*
 * Stand-in for the XiaoNeng core's system notice. subType: 663 an agent serves, 661 the agent
 * left, 660 queueing, 522 history divider, 53 rating submitted, 517 not shown.
 */
package cn.xiaoneng.message;

public class SystemMessage extends ChatMessage {
    public SystemMessage() {
        msgType = 5;
    }

    /** The agent the notice is about. */
    public String getKefuName() {
        return userName;
    }
}
