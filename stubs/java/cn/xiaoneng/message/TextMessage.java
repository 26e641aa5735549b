/*
 * Stand-in for the XiaoNeng core's text message, with its robot, card and custom-row parts.
 */
package cn.xiaoneng.message;

public class TextMessage extends ChatMessage {
    public String text;
    /** Set once the display of the message has been reported (statType 2, 3, 4). */
    public boolean counted;
    public int statType;
    /** The 3 characters after switchPrefix are a link that asks for a switch, sending switchText. */
    public boolean hasSwitchLink;
    public String switchText;
    public String switchPrefix;
    /** A robot answer whose "[..]" lines are options. */
    public boolean isRobotList;
    public boolean isCard;
    public boolean hideForeText;
    public String foreText;
    public String cardUrl;
    public String cardTitle;
    public String cardDescription;
    public String cardImageUrl;
    /** The host's layout for a custom row (subType 101 to 103), 0 for none. */
    public int customLayoutId;

    public TextMessage() {
        msgType = 1;
    }
}
