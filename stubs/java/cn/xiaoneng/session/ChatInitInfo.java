/*
 * Stand-in for the XiaoNeng core's chat session: its messages, participants and the server-side
 * state the chat screens read and set.
 */
package cn.xiaoneng.session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.xiaoneng.chat.ChatConfig;
import cn.xiaoneng.chat.UserInfo2;
import cn.xiaoneng.message.ChatMessage;

public class ChatInitInfo {
    public String sessionId;
    /** The visitor. */
    public String userId;
    public String userName;
    public ChatConfig chatConfig = new ChatConfig();
    public List<ChatMessage> messages = new ArrayList<ChatMessage>();
    public Map<String, UserInfo2> userInfos = new HashMap<String, UserInfo2>();
    /** 1 while a robot serves the chat. */
    public int robotMode;
    /** -1 when the chat service is not available. */
    public int serviceStatus;
    public boolean chatEnabled;
    public boolean netInvalid;
    public boolean requestingAgent;
    public boolean agentOffline;
    /** 0: the agent is away and takes messages; otherwise offline. */
    public int offlineType;
    public boolean queuing;
    public int queueNum;
    /** 1 or 0, chooses the wording of the agent-left and queue notices. */
    public int chatState;
    /** 1 when the visitor may rate the service. */
    public int valuationRequestState;
    public int valuationPromptState;
    public boolean valuationSubmitted;
    public boolean showingValuation;
    public boolean plusFunctionUsed;
    /** Set when a chat screen starts one of its own screens, so leaving is told from that. */
    public boolean startedActivity;
    /** The input bar when the chat was left: 0 empty, 1 a text draft, 2 voice. */
    public int inputState;
    public String inputDraft;
    /** The leave-message form's fields (message, name, phone, email); none for the fixed form. */
    public List<LeaveField> leaveFields;
    /** 0 shows leaveBoardText above the form. */
    public int leaveBoardStatus;
    public String leaveBoardText;
    public ExtraInfo extraInfo;

    public static class LeaveField {
        public int required;
        public int visible;
        public String label;
    }

    public static class ExtraInfo {
        public String extraKey;
        public String extraValue;
    }
}
