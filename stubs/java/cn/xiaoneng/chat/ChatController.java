/*
 * Stand-in for the XiaoNeng core's chat engine and its server. It keeps the current session and
 * its messages in memory. What the visitor sends is stored as sending and then acknowledged on the
 * main thread: sent, or failed while the network is down (ChatInitInfo.netInvalid). The server's
 * side of the conversation comes from a JSON file the run supplies (see openSession).
 */
package cn.xiaoneng.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import cn.xiaoneng.core.LeaveMessage;
import cn.xiaoneng.data.SessionData;
import cn.xiaoneng.message.CardMessage;
import cn.xiaoneng.message.ChatMessage;
import cn.xiaoneng.message.ImageMessage;
import cn.xiaoneng.message.SystemMessage;
import cn.xiaoneng.message.TextMessage;
import cn.xiaoneng.message.VideoMessage;
import cn.xiaoneng.message.VoiceMessage;
import cn.xiaoneng.session.ChatInitInfo;
import cn.xiaoneng.session.SessionManager;
import cn.xiaoneng.settings.ChatSettings;

public class ChatController {
    private static final String TAG = "ChatController";
    private static final Map<String, Class<? extends ChatMessage>> KINDS = new HashMap<String, Class<? extends ChatMessage>>();
    private static ChatController instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, SessionData> sessionData = new HashMap<String, SessionData>();
    private ChatInitInfo session;
    /** Who serves after a switch: "agent" from the robot, "robot" back; each a userId and userName. */
    private JSONObject servers = new JSONObject();
    /** Told on the main thread whenever the session's messages or state change. */
    public Runnable changeListener;
    /** What the server received besides chat messages: statistics events, commands, leave messages, ratings. */
    public final List<Integer> events = new ArrayList<Integer>();
    public final List<ValuationMessage> commands = new ArrayList<ValuationMessage>();
    public final List<LeaveMessage> leaveMessages = new ArrayList<LeaveMessage>();
    public final List<ValuationMessage> ratings = new ArrayList<ValuationMessage>();

    static {
        KINDS.put("text", TextMessage.class);
        KINDS.put("picture", ImageMessage.class);
        KINDS.put("voice", VoiceMessage.class);
        KINDS.put("card", CardMessage.class);
        KINDS.put("video", VideoMessage.class);
        KINDS.put("system", SystemMessage.class);
    }

    public static synchronized ChatController getInstance() {
        if (instance == null) {
            instance = new ChatController();
        }
        return instance;
    }

    /**
     * Opens a chat session, the host's call. The conversation file (JSON; none gives an empty chat)
     * holds "session", "data" and "config" (fields of ChatInitInfo, SessionData, ChatConfig),
     * "users" (UserInfo2 by user id), "agent" and "robot" (who serves after a switch) and
     * "messages". Each message has a "kind" (text, picture, voice, card, video, system), "at"
     * (seconds from now: up to 0 it is history, later it arrives then) and its fields by name; one
     * without a userId is the visitor's. An int field given as text is a resource name.
     */
    public void openSession(Context context, ChatInitInfo info, String conversationFile) throws Exception {
        session = info;
        SessionManager.getInstance().setChatInitInfo(info);
        SessionData data = new SessionData();
        sessionData.put(info.sessionId, data);
        info.chatEnabled = true;
        if (conversationFile == null) {
            return;
        }
        JSONObject conversation = new JSONObject(new String(Files.readAllBytes(new File(conversationFile).toPath()), "UTF-8"));
        fill(context, info, conversation.optJSONObject("session"));
        fill(context, data, conversation.optJSONObject("data"));
        fill(context, info.chatConfig, conversation.optJSONObject("config"));
        JSONObject users = conversation.optJSONObject("users");
        for (Iterator<String> ids = users == null ? null : users.keys(); ids != null && ids.hasNext(); ) {
            String id = ids.next();
            UserInfo2 user = new UserInfo2();
            fill(context, user, users.getJSONObject(id));
            info.userInfos.put(id, user);
        }
        servers = conversation;
        JSONArray messages = conversation.getJSONArray("messages");
        long now = System.currentTimeMillis();
        for (int i = 0; i < messages.length(); i++) {
            JSONObject item = messages.getJSONObject(i);
            final ChatMessage message = KINDS.get(item.getString("kind")).newInstance();
            message.userId = info.userId;
            message.userName = info.userName;
            message.msgId = info.sessionId + "_" + i;
            message.sendStatus = 2;
            fill(context, message, item);
            long at = item.optLong("at");
            message.msgTime = now + at * 1000;
            if (at <= 0) {
                add(message);
            } else {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        add(message);
                        changed();
                    }
                }, at * 1000);
            }
        }
    }

    public SessionData getSessionData(String sessionId) {
        return sessionData.get(sessionId);
    }

    /** A typing notice is not stored; a switch request is acted on once it has been sent. */
    public void sendMessage(MessageRequest request) {
        if (request.typing) {
            return;
        }
        TextMessage message = new TextMessage();
        message.text = request.text;
        send(message, request.isSwitchMessage);
    }

    /** The visitor's picture, voice or video. */
    public void sendMessage(ChatMessage message) {
        send(message, false);
    }

    /** A rating: the server notes it and answers with a notice of the rating's type (53: "rating submitted"). */
    public void sendMessage(ValuationMessage valuation) {
        Log.i(TAG, "rating " + valuation.score + "/" + valuation.solveState);
        ratings.add(valuation);
        session.valuationSubmitted = valuation.submitted;
        SystemMessage notice = new SystemMessage();
        notice.subType = valuation.msgType;
        notice.msgTime = System.currentTimeMillis();
        add(notice);
        changed();
    }

    public void sendCommand(ValuationMessage command) {
        Log.i(TAG, "command " + command.msgType);
        commands.add(command);
    }

    public void resendMessage(ChatMessage message) {
        message.sendStatus = 1;
        message.resendCount++;
        changed();
        acknowledge(message, false);
    }

    public void trackEvent(int event) {
        Log.i(TAG, "event " + event);
        events.add(event);
    }

    public void sendLeaveMessage(LeaveMessage message) {
        Log.i(TAG, "leave message from " + message.name);
        leaveMessages.add(message);
    }

    private void send(ChatMessage message, boolean isSwitch) {
        message.userId = session.userId;
        message.userName = session.userName;
        message.msgTime = System.currentTimeMillis();
        message.msgId = session.sessionId + "_" + message.msgTime;
        message.sendStatus = 1;
        session.messages.add(message);
        changed();
        acknowledge(message, isSwitch);
    }

    private void acknowledge(final ChatMessage message, final boolean isSwitch) {
        handler.post(new Runnable() {
            public void run() {
                message.sendStatus = session.netInvalid ? 3 : 2;
                if (isSwitch && message.sendStatus == 2) {
                    switchService();
                }
                changed();
            }
        });
    }

    /** Robot to agent or back; the one who serves now is announced. */
    private void switchService() {
        session.robotMode = session.robotMode == 1 ? 0 : 1;
        JSONObject server = servers.optJSONObject(session.robotMode == 1 ? "robot" : "agent");
        SystemMessage notice = new SystemMessage();
        notice.subType = 663;
        notice.userId = server == null ? "" : server.optString("userId");
        notice.userName = server == null ? "" : server.optString("userName");
        notice.msgTime = System.currentTimeMillis();
        add(notice);
    }

    private void add(ChatMessage message) {
        session.messages.add(message);
        if (message instanceof TextMessage && ((TextMessage) message).hasSwitchLink) {
            if (message.userId.contains("robot")) {
                ChatSettings.getInstance().switchEnabled = true;
            } else {
                ChatSettings.getInstance().switchBackEnabled = true;
            }
        }
    }

    private void changed() {
        if (changeListener != null) {
            changeListener.run();
        }
    }

    /** Sets the target's public fields from the object's values of the same names. */
    private static void fill(Context context, Object target, JSONObject values) throws Exception {
        for (Iterator<String> keys = values == null ? null : values.keys(); keys != null && keys.hasNext(); ) {
            String key = keys.next();
            Field field;
            try {
                field = target.getClass().getField(key);
            } catch (NoSuchFieldException e) {
                continue;
            }
            Object value = values.get(key);
            if (field.getType() == int.class) {
                field.setInt(target, value instanceof String ? context.getResources().getIdentifier((String) value, null, context.getPackageName()) : values.getInt(key));
            } else if (field.getType() == long.class) {
                field.setLong(target, values.getLong(key));
            } else if (field.getType() == boolean.class) {
                field.setBoolean(target, values.getBoolean(key));
            } else if (field.getType() == String.class) {
                field.set(target, values.getString(key));
            }
        }
    }
}
