/*
 * Declares what a chat implementation exposes: chat mode and enable queries, private and public
 * sending, a mode-change listener hook, and release.
 */
package com.gensee.fastsdk.ui.holder.chat;

import com.gensee.fastsdk.ui.holder.chat.impl.RTChatImpl;
import com.gensee.routine.UserInfo;

public interface AbsChatImpl {

    public void setOnChatModeChangeListener(RTChatImpl.OnChatModeChangeListener onChatModeChangeListener);

    public int getChatMode();

    public boolean getChatEnable();

    public boolean isSutPriChatEnable();

    public void sendPrivateMsg(String msg, String userId, UserInfo selectedUserInfo);

    public void sendPublicMsg(String msg, String id);

    public void release();
}
