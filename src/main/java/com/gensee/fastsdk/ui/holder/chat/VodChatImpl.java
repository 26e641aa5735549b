/*
 * Turns playback chat entries into VodChatMessage objects and passes each one to the inherited
 * updateMessage, in list order. An empty list produces no updates.
 */
package com.gensee.fastsdk.ui.holder.chat;

import com.gensee.entity.ChatMsg;
import com.gensee.entity.chat.VodChatMessage;
import com.gensee.holder.chat.impl.AbstractChatImpl;

import java.util.Calendar;
import java.util.List;

public class VodChatImpl extends AbstractChatImpl {
    public void onVodChatMsg(List<ChatMsg> chatMsgs) {
        for (ChatMsg m : chatMsgs) {
            VodChatMessage vodChatMessage = new VodChatMessage();
            vodChatMessage.setText(m.getContent());
            vodChatMessage.setRich(m.getRichText());
            vodChatMessage.setSendUserId(m.getSenderId());
            // The entry's timestamp becomes the relative time, while setTime records the device
            // clock at conversion.
            vodChatMessage.setRelativeTime(m.getTimeStamp());
            vodChatMessage.setTime(Calendar.getInstance().getTimeInMillis());
            vodChatMessage.setSendUserName(m.getSender());
            vodChatMessage.setSendRole(m.getSenderRole());
            vodChatMessage.setReceiveUserId(-1L);

            updateMessage(vodChatMessage);
        }
    }
}
