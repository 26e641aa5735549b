/*
 * Bridges the player and the chat queue. The send methods call the player after checking that it
 * is set. The OnChatListener callbacks build AbsChatMessage objects with fill and pass them to
 * updateMessage from AbstractChatImpl. onChatEnable stores the room's chat permission, which
 * getChatMode, getChatEnable and isSutPriChatEnable all report. setModuleHandle must run before
 * any send or any incoming callback that reads the player, and the banner, mode and comment
 * overlay listeners are optional.
 */
package com.gensee.fastsdk.ui.holder.chat.impl;

import android.content.Context;
import android.text.TextUtils;

import com.gensee.entity.ChatMsg;
import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.entity.chat.PrivateMessage;
import com.gensee.entity.chat.PublicMessage;
import com.gensee.entity.chat.SysMessage;
import com.gensee.entity.chat.TipMessage;
import com.gensee.fastsdk.ui.holder.chat.AbsChatImpl;
import com.gensee.fastsdk.ui.view.Danmaku;
import com.gensee.holder.chat.impl.AbstractChatImpl;
import com.gensee.player.OnChatListener;
import com.gensee.player.Player;
import com.gensee.routine.UserInfo;

/**
 * The viewer's chat: sends through the player, and turns what the room sends (chat, notices, tips)
 * into chat list entries; public chat also goes to the comment overlay and notices to the top
 * banner when the screen has them. Chat mode 1 means chat is allowed, 0 forbidden.
 */
public class PlayerChatImpl extends AbstractChatImpl implements AbsChatImpl, OnChatListener {
    /**
     * Null until setModuleHandle is called, and until then sends do nothing.
     */
    private Player player;
    /**
     * Starts true, so chat is allowed until the room says otherwise through onChatEnable.
     */
    private boolean chatEnable = true;
    private RTChatImpl.OnChatModeChangeListener onChatModeChangeListener;
    private RTChatImpl.OnChatTopMsgTipListener onChatTopMsgTipListener;
    private Danmaku danmaku;

    /**
     * The context is not kept.
     */
    public PlayerChatImpl(Context context) {
    }

    public void setModuleHandle(Player player) {
        this.player = player;
    }

    public void setOnChatTopMsgTipListener(RTChatImpl.OnChatTopMsgTipListener l) {
        onChatTopMsgTipListener = l;
    }

    public void setDanmaku(Danmaku danmaku) {
        this.danmaku = danmaku;
    }

    @Override
    public void setOnChatModeChangeListener(RTChatImpl.OnChatModeChangeListener l) {
        onChatModeChangeListener = l;
    }

    @Override
    public int getChatMode() {
        return chatEnable ? 1 : 0;
    }

    @Override
    public boolean getChatEnable() {
        return chatEnable;
    }

    @Override
    public boolean isSutPriChatEnable() {
        // Private chat follows the same switch as public chat.
        return chatEnable;
    }

    /**
     * Sends to everyone; the message shows when the room broadcasts it back. id names the message
     * for the sender only.
     */
    @Override
    public void sendPublicMsg(String msg, String id) {
        if (player != null && !TextUtils.isEmpty(msg)) {
            // Sends the plain text along with an HTML-escaped copy, so "a<b" goes out as "a&lt;b".
            player.chatWithPublic(msg, TextUtils.htmlEncode(msg));
        }
    }

    /**
     * Sends to one user; the room passes it to that user only, so the sender keeps its own copy.
     */
    @Override
    public void sendPrivateMsg(String msg, String userId, UserInfo selectedUserInfo) {
        // An empty message or a missing player sends nothing.
        if (player == null || TextUtils.isEmpty(msg)) {
            return;
        }
        String rich = TextUtils.htmlEncode(msg);
        // userId must be a decimal id that Long.parseLong can read, and the local copy is added
        // only when the player reports that the send succeeded.
        if (player.chatWithPersion(msg, rich, Long.parseLong(userId))) {
            UserInfo self = player.getSelfInfo();
            PrivateMessage copy = new PrivateMessage();
            // The sender's own copy gets role 0 and the local time.
            fill(copy, msg, rich, self.getId(), self.getName(), 0);
            copy.setReceiveUserId(selectedUserInfo.getId());
            copy.setReceiveName(selectedUserInfo.getName());
            updateMessage(copy);
        }
    }

    public void onSysMsg(String content) {
        // A notice has no sender, so it gets id 0 and a null name, and the same text serves as
        // plain and rich.
        updateMessage(fill(new SysMessage(), content, content, 0, null, 0));
        if (onChatTopMsgTipListener != null) {
            onChatTopMsgTipListener.onBroadcastMsg(content);
        }
    }

    public void addTipMessage(String tip) {
        // Tips go to the list only, not to the banner.
        updateMessage(fill(new TipMessage(), tip, tip, 0, null, 0));
    }

    @Override
    public void onChatWithPublic(ChatMsg msg) {
        updateMessage(fill(new PublicMessage(), msg.getContent(), msg.getRichText(), msg.getSenderId(),
                msg.getSender(), msg.getSenderRole()));
        if (danmaku != null) {
            UserInfo self = player.getSelfInfo();
            // The overlay gets the rich text and a flag that is true when this viewer sent the
            // message; a null self counts as someone else.
            danmaku.addDanmaku(msg.getRichText(), self != null && self.getId() == msg.getSenderId(), (byte) 0);
        }
    }

    @Override
    public void onChatWithPerson(ChatMsg msg) {
        PrivateMessage pm = new PrivateMessage();
        fill(pm, msg.getContent(), msg.getRichText(), msg.getSenderId(), msg.getSender(), msg.getSenderRole());
        UserInfo self = player.getSelfInfo();
        pm.setReceiveUserId(self.getId());
        pm.setReceiveName(self.getName());
        updateMessage(pm);
    }

    @Override
    public void onChatEnable(boolean enable) {
        // The mode is stored first so the listener reads the new value, and enable false gives 0.
        chatEnable = enable;
        if (onChatModeChangeListener != null) {
            onChatModeChangeListener.onChatModeChange(getChatMode());
        }
    }

    /**
     * Shared with RTChatImpl; it returns the same object so a call can be nested inside
     * updateMessage.
     */
    static AbsChatMessage fill(AbsChatMessage m, String text, String rich, long senderId, String sender, int role) {
        m.setText(text);
        m.setRich(rich);
        m.setSendUserId(senderId);
        m.setSendUserName(sender);
        m.setSendRole(role);
        // The time is stamped on this device when the message is built, not when the sender sent
        // it.
        m.setTime(System.currentTimeMillis());
        return m;
    }
}
