/*
 * Bridges the publishing engine and the chat queue in the same shape as PlayerChatImpl and reuses
 * its fill helper. The engine is fixed at construction. The self user is read from the RTLive
 * singleton on each call and names the local copy of private messages in either direction. The
 * owner forwards the room's chat and broadcast events to the on methods; each one builds a message
 * for updateMessage, and private messages and broadcasts also reach the banner listener when one
 * is set.
 */
package com.gensee.fastsdk.ui.holder.chat.impl;

import android.text.TextUtils;

import com.gensee.entity.ChatMsg;
import com.gensee.entity.chat.PrivateMessage;
import com.gensee.entity.chat.PublicMessage;
import com.gensee.entity.chat.SysMessage;
import com.gensee.entity.chat.TipMessage;
import com.gensee.fastsdk.core.RTLive;
import com.gensee.fastsdk.ui.holder.chat.AbsChatImpl;
import com.gensee.holder.chat.impl.AbstractChatImpl;
import com.gensee.room.RtSdk;
import com.gensee.routine.UserInfo;

/**
 * The host's chat: sends through the publishing engine, and turns what the room sends (chat,
 * notices, tips) into chat list entries. Room notices also go to the top banner. The host may
 * always chat (mode 1).
 */
public class RTChatImpl extends AbstractChatImpl implements AbsChatImpl {
    /**
     * Given at construction and never replaced, so sends need no null check.
     */
    private final RtSdk rtSdk;
    private OnChatTopMsgTipListener onChatTopMsgTipListener;

    public RTChatImpl(RtSdk rtSdk) {
        this.rtSdk = rtSdk;
    }

    public void setOnChatTopMsgTipListener(OnChatTopMsgTipListener l) {
        onChatTopMsgTipListener = l;
    }

    @Override
    public void setOnChatModeChangeListener(OnChatModeChangeListener l) {
    }

    @Override
    public int getChatMode() {
        return 1;
    }

    @Override
    public boolean getChatEnable() {
        return true;
    }

    @Override
    public boolean isSutPriChatEnable() {
        return true;
    }

    /**
     * Sends to everyone; the message shows when the room broadcasts it back. id names the message
     * for the sender only.
     */
    @Override
    public void sendPublicMsg(String msg, String id) {
        if (!TextUtils.isEmpty(msg)) {
            // Sends the plain text plus an HTML-escaped copy, so "x&y" goes out as "x&amp;y".
            rtSdk.chatWithPublic(msg, TextUtils.htmlEncode(msg));
        }
    }

    /**
     * The room passes a private message to its receiver only; the host keeps its own copy.
     */
    @Override
    public void sendPrivateMsg(String msg, String userId, UserInfo selectedUserInfo) {
        UserInfo self = RTLive.getIns().getSelf();
        String rich = TextUtils.htmlEncode(msg);
        // Nothing is added when the message is empty, the host's own info is not known yet, or the
        // engine reports that the send failed. The engine is asked only after the first two checks
        // pass, and userId must parse as a long.
        if (TextUtils.isEmpty(msg) || self == null || !rtSdk.chatWithPersion(msg, rich, Long.parseLong(userId))) {
            return;
        }
        PrivateMessage copy = new PrivateMessage();
        // Role 0 and the local time are used, as in PlayerChatImpl.
        PlayerChatImpl.fill(copy, msg, rich, self.getId(), self.getName(), 0);
        copy.setReceiveUserId(selectedUserInfo.getId());
        copy.setReceiveName(selectedUserInfo.getName());
        updateMessage(copy);
    }

    public void addTipMessage(String tip) {
        // Tips go to the list only.
        updateMessage(PlayerChatImpl.fill(new TipMessage(), tip, tip, 0, null, 0));
    }

    public void onChatWithPublic(ChatMsg msg) {
        updateMessage(PlayerChatImpl.fill(new PublicMessage(), msg.getContent(), msg.getRichText(), msg.getSenderId(),
                msg.getSender(), msg.getSenderRole()));
    }

    /**
     * A user's private message to the host.
     */
    public void onChatWithPersion(ChatMsg msg) {
        UserInfo self = RTLive.getIns().getSelf();
        PrivateMessage pm = new PrivateMessage();
        PlayerChatImpl.fill(pm, msg.getContent(), msg.getRichText(), msg.getSenderId(), msg.getSender(), msg.getSenderRole());
        // Without self info the copy has no receiver set, but it is still shown.
        if (self != null) {
            pm.setReceiveUserId(self.getId());
            pm.setReceiveName(self.getName());
        }
        updateMessage(pm);
        // The banner gets the plain text, not the rich one.
        if (onChatTopMsgTipListener != null) {
            onChatTopMsgTipListener.onPrivateMsg(msg.getContent());
        }
    }

    public void onRoomBroadcastMsg(String msg) {
        // A broadcast has no sender (id 0 and a null name) and goes to both the list and the
        // banner.
        updateMessage(PlayerChatImpl.fill(new SysMessage(), msg, msg, 0, null, 0));
        if (onChatTopMsgTipListener != null) {
            onChatTopMsgTipListener.onBroadcastMsg(msg);
        }
    }

    public interface OnChatModeChangeListener {
        void onChatModeChange(int chatMode);
    }

    /**
     * PlayerChatImpl calls only onBroadcastMsg.
     */
    public interface OnChatTopMsgTipListener {
        void onBroadcastMsg(String msg);

        void onPrivateMsg(String msg);
    }
}
