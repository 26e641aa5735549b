/*
 * Stand-in for the XiaoNeng core's voice message; duration in seconds.
 */
package cn.xiaoneng.message;

public class VoiceMessage extends ChatMessage {
    public String voiceUrl;
    public String localPath;
    public String sourceUrl;
    public int duration;
    public boolean overLength;

    public VoiceMessage() {
        msgType = 6;
    }
}
