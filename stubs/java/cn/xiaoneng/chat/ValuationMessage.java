/*
 * Stand-in for the XiaoNeng core's rating and command message: msgType 53 a rating, 662 the
 * robot-switch command.
 */
package cn.xiaoneng.chat;

public class ValuationMessage {
    public int msgType;
    public int score;
    public int solveState;
    public String solveStateText;
    public String scoreText;
    public String content;
    public boolean submitted;
}
