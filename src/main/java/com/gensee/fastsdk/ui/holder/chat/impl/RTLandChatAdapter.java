/*
 * Renders chat messages as rows of a landscape chat list. createView inflates each row and keeps
 * the context, and the inner view holder binds a message by kind: it picks a row background,
 * builds a sender prefix and a prefix color, then sets the text. Sender and local user are looked
 * up through RTLive and matched by id. Public and private messages whose rich content equals their
 * plain text are drawn with color spans; all other messages go through HTML font tags and
 * setRichText.
 */
package com.gensee.fastsdk.ui.holder.chat.impl;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;

import com.gensee.adapter.AbstractAdapter;
import com.gensee.adapter.AbstractViewHolder;
import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.entity.chat.PrivateMessage;
import com.gensee.entity.chat.PublicMessage;
import com.gensee.entity.chat.SysMessage;
import com.gensee.entity.chat.TipMessage;
import com.gensee.fastsdk.core.RTLive;
import com.gensee.fastsdk.util.GenseeUtils;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.routine.UserInfo;
import com.gensee.utils.GenseeLog;
import com.gensee.view.MyTextViewEx;

//消息样式
public class RTLandChatAdapter extends AbstractAdapter {

    /**
     * Set by each createView call and read later by initValue for string resources, so a row must
     * be created before it is bound.
     */
    private Context context;

    @Override
    protected View createView(Context context) {
        this.context = context;
        // Layout resolved by name through ResManager; the row is inflated without a parent.
        return LayoutInflater.from(context).inflate(ResManager.getLayoutId("fs_gs_land_chat_item"), null);
    }

    @Override
    protected AbstractViewHolder createViewHolder(View view) {
        return new PureVideoChatViewHolder(view);
    }

    private class PureVideoChatViewHolder extends AbstractViewHolder {
        private View ly_msg_item;
        private MyTextViewEx tv_msg_content;

        public PureVideoChatViewHolder(View view) {
            super(view);
        }

        @Override
        public void initView(View view) {
            // Ids are looked up by name at run time, so renaming a layout id breaks these lookups.
            ly_msg_item = view.findViewById(ResManager.getId("gs_ly_msg_item"));
            tv_msg_content = (MyTextViewEx) view.findViewById(ResManager.getId("gs_tv_msg_content"));
        }

        @Override
        public void initValue(int position) {
            // Tip and system messages get no sender prefix, so prefix stays empty and only the content
            // is shown.
            AbsChatMessage msg = (AbsChatMessage) RTLandChatAdapter.this.getItem(position);
            // content starts empty so that the check further down always fills it from getRich.
            String prefix = "";
            String content = "";
            String color = "";
            // The order of the instanceof checks decides the background: tip rows use the normal
            // background, and system rows use the red one.
            if (msg instanceof TipMessage) {
                prefix = "";
                ly_msg_item.setBackgroundResource(ResManager.getDrawableId("fs_gs_pure_video_chat_item_bg"));
            } else if (msg instanceof SysMessage) {
                ly_msg_item.setBackgroundResource(ResManager.getDrawableId("fs_gs_pure_video_chat_item_red"));
            } else if (msg instanceof PublicMessage) {
                // The sender name goes through formatText with a limit of 12 before it is used as
                // the prefix.
                prefix = GenseeUtils.formatText(msg.getSendUserName(), 12);
                ly_msg_item.setBackgroundResource(ResManager.getDrawableId("fs_gs_pure_video_chat_item_bg"));

                // If the sender is unknown locally, the name prefix stays and the color falls back
                // to blue #229ff7.
                UserInfo sendUserInfo = RTLive.getIns().getUserById(msg.getSendUserId());
                UserInfo selfUserInfo = RTLive.getIns().getSelf();
                if (sendUserInfo != null) {
                    boolean isHost = sendUserInfo.IsHost();
                    boolean isMe = false;
                    if (selfUserInfo != null) {
                        if (selfUserInfo.getId() == sendUserInfo.getId()) {
                            isMe = true;
                        }
                    }
                    // Own messages replace the name with the localized "me" string and turn the
                    // prefix orange #ff9508.
                    if (isMe) {
                        prefix = context.getResources().getString(ResManager.getStringId("fs_gs_chat_me"));
                        color = "#ff9508";
                    } else {
                        color = "#229ff7";
                    }
                } else {
                    color = "#229ff7";
                }
            } else if (msg instanceof PrivateMessage) {
                // Builds "me to <receiver> say" when the local user sent it, otherwise "<sender>
                // to me say", with the name parts passed through formatText with a limit of 12.
                UserInfo userInfoSelf = RTLive.getIns().getSelf();
                ly_msg_item.setBackgroundResource(ResManager.getDrawableId("fs_gs_pure_video_chat_item_bg"));

                if (userInfoSelf != null) {
                    UserInfo sendUserInfo = RTLive.getIns().getUserById(msg.getSendUserId());
                    if (sendUserInfo != null && sendUserInfo.getId() == userInfoSelf.getId()) {
                        prefix += context.getResources().getString(ResManager.getStringId("fs_gs_chat_me"));
                        prefix += " " + context.getResources().getString(ResManager.getStringId("fs_gs_chat_to"));
                        prefix += " " + GenseeUtils.formatText(((PrivateMessage) msg).getReceiveName(), 12);
                        prefix += " " + context.getResources().getString(ResManager.getStringId("fs_gs_chat_say"));
                    } else {
                        prefix = GenseeUtils.formatText(msg.getSendUserName(), 12);
                        prefix += " " + context.getResources().getString(ResManager.getStringId("fs_gs_chat_to"));
                        prefix += " " + context.getResources().getString(ResManager.getStringId("fs_gs_chat_me"));
                        prefix += " " + context.getResources().getString(ResManager.getStringId("fs_gs_chat_say"));
                    }
                    // Trailing space, plus the separator added below, leaves two spaces before the
                    // body of private messages.
                    prefix += " ";
                    color = "#229ff7";
                } else {
                    // With no local user, prefix and color stay empty, so the later code never parses
                    // the empty color.
                    GenseeLog.d("RTLandChatAdapter", "privatemsg error = " + msg);
                }
            }

            // Always true here, because content was never assigned above.
            if (TextUtils.isEmpty(content)) {
                content = msg.getRich();
            }

            // Plain-span path; for example, rich "<span>hi</span>" with text "<span>hi</span>"
            // takes substring(6, 16-7), which gives "hi", since the open tag is 6 characters long
            // and the close tag 7.
            if ((msg instanceof PrivateMessage || msg instanceof PublicMessage) && content.equals(msg.getText())) {
                String text = prefix + " ";
                if (content.startsWith("<span>") && content.endsWith("</span>")
                        || content.startsWith("<SPAN>") && content.endsWith("</SPAN>")) {
                    text += content.substring(6, content.length() - 7);
                } else {
                    text += content;
                }

                SpannableStringBuilder builder = new SpannableStringBuilder(text);
                if (!TextUtils.isEmpty(prefix)) {
                    // Color.parseColor runs only when prefix is non-empty, which is also the only case
                    // where color has been set.
                    builder.setSpan(new ForegroundColorSpan(Color.parseColor(color)), 0,
                            prefix.length(), 0);
                }
                // The white span starts at prefix.length(), so the separator space and the message
                // body are white.
                builder.setSpan(
                        new ForegroundColorSpan(tv_msg_content.getResources().getColor(ResManager.getColorId("fs_gs_white"))),
                        prefix.length(), text.length(), 0);

                tv_msg_content.setText(builder);
            } else {
                // Rich path for tip and system messages, and for chat messages whose rich content
                // differs from their text; a non-empty prefix plus a space is wrapped in a font
                // tag of its color.
                String text = "";
                if (!TextUtils.isEmpty(prefix)) {
                    text += "<font color=\"" + color + "\">" + prefix + " " + "</font>";
                } else {
                    text += prefix;
                }

                // The body is always wrapped in white, matching the white span used on the plain
                // path.
                text += "<font color=\"white\">" + content + "</font>";

                tv_msg_content.setRichText(text);
            }
        }
    }
}
