/*
 * Binds chat messages to list rows, with one inflated layout per row holding three sub-layouts: a
 * normal message, a red-highlighted "hongbao" message and a tip. createView stores the Context
 * that initView later reads for colors and drawables, so a row's view must be created before its
 * holder initialises. initValue fills the shared name, content and time views, then picks one
 * sub-layout by the message's runtime type. On each path it sets the visibility of all three
 * sub-layouts, so a reused row never shows a stale one.
 */
package com.gensee.fastsdk.ui.holder.chat.impl;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gensee.adapter.AbstractAdapter;
import com.gensee.adapter.AbstractViewHolder;
import com.gensee.common.RoleType;
import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.entity.chat.HongbaoMessage;
import com.gensee.entity.chat.PrivateMessage;
import com.gensee.entity.chat.PublicMessage;
import com.gensee.entity.chat.SysMessage;
import com.gensee.entity.chat.TipMessage;
import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.util.GenseeUtils;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.routine.UserInfo;
import com.gensee.utils.GenseeLog;
import com.gensee.view.MyTextViewEx;

public class PublicChatAdapter extends AbstractAdapter {
    /**
     * Set by createView and read by initView. It stays null until createView has run at least
     * once.
     */
    private Context context;
    @Override
    protected View createView(Context context) {
        this.context = context;
        // Inflating with a null parent means the layout root's own layout params are not applied.
        // The row then takes whatever params the list gives it.
        return LayoutInflater.from(context).inflate(ResManager.getLayoutId("fs_public_chat_item"), null);
    }

    @Override
    protected AbstractViewHolder createViewHolder(View view) {
        return new PublicChatViewHolder(view);
    }

    /**
     * Holds views from all three sub-layouts at once. Visibility toggling in initValue decides
     * which group is shown.
     */
    public class PublicChatViewHolder extends AbstractViewHolder{
        protected View normalItemLy;
        protected ImageView ivTitle;
        protected TextView tvTitle;
        protected TextView tvTime;
        protected MyTextViewEx tvContent;
        protected ImageView ivBottomLine;
        protected View hongbaoItemLy;
        protected TextView tvHbMsg;
        protected ImageView viewHBLine;

        protected View tipItemLy;
        protected TextView tvTipMsg;
        protected ImageView viewTIPLine;
        public PublicChatViewHolder(View view) {
            super(view);
        }

        @Override
        public void initView(View convertView) {
            // All ids are looked up by resource name through ResManager rather than through
            // generated R constants.
            ivTitle = convertView.findViewById(ResManager.getId("item_tip_iv"));
            tvTitle = convertView.findViewById(ResManager.getId("title_tv"));
            tvTime = convertView.findViewById(ResManager.getId("time_tv"));
            tvContent = convertView.findViewById(ResManager.getId("content_tv"));
            ivBottomLine = convertView.findViewById(ResManager.getId("bottom_line_iv"));
            viewHBLine = convertView.findViewById(ResManager.getId("item_hb_line"));
            viewTIPLine = convertView.findViewById(ResManager.getId("item_hb_line_tip"));
            normalItemLy = convertView.findViewById(ResManager.getId("public_chat_item_normal"));
            hongbaoItemLy = convertView.findViewById(ResManager.getId("public_chat_item_hongbao"));
            tvHbMsg = convertView.findViewById(ResManager.getId("hb_msg_tv"));
            tipItemLy = convertView.findViewById(ResManager.getId("public_chat_item_tip"));
            tvTipMsg = convertView.findViewById(ResManager.getId("hb_msg_tv_tip"));

            View topLine = convertView.findViewById(ResManager.getId("top_iv"));
            // These divider and time colors are applied once per row view here. The tip layout's
            // dividers are instead recoloured on every bind in initValue.
            topLine.setBackground(context.getResources().getDrawable(ResManager.getColorId("fs_public_chat_item_line")));
            ivBottomLine.setBackground(context.getResources().getDrawable(ResManager.getColorId("fs_public_chat_item_line")));
            tvTime.setTextColor(context.getResources().getColor(ResManager.getColorId("fs_qa_item_time")));

        }

        @Override
        public void initValue(int position) {
            // This local shadows the adapter's context field, so resources in this method come
            // from the bound view's own context.
            Context context = tvTitle.getContext();
            AbsChatMessage absChatMessage = (AbsChatMessage) getItem(position);
            tvTitle.setText(absChatMessage.getSendUserName());
            // Content and title are filled before the type check. The hongbao and tip paths then
            // hide the normal layout that shows them.
            tvContent.setChatContent(absChatMessage.getText(), absChatMessage.getRich());
            // The last row hides its bottom divider, so the list ends without a trailing line.
            ivBottomLine.setVisibility(position == getCount() -1? View.GONE : View.VISIBLE);
            long ts = absChatMessage.getTime();
            // Converts milliseconds to whole seconds since the epoch. Fractions are truncated.
            ts = ts/1000;
            //时间，小时
            long hour = (ts / 3600 % 24 + 8)%24;
            long minute = (ts % 3600)/60;
            long second = (ts % 3600) % 60;
            tvTime.setText(String.format("%02d", hour)+":"+ String.format("%02d", minute)+
                    ":"+ String.format("%02d", second));
            //红包消息啦
            if (absChatMessage instanceof HongbaoMessage) {
                normalItemLy.setVisibility(View.GONE);
                tipItemLy.setVisibility(View.GONE);
                hongbaoItemLy.setVisibility(View.VISIBLE);
                String chatContent = absChatMessage.getRich();
                SpannableStringBuilder builder = new SpannableStringBuilder(chatContent);
                ForegroundColorSpan redSpan = new ForegroundColorSpan(
                        Color.parseColor("#f05252"));
                // Everything after the last space is coloured red. For "A sent 5.00" the index is
                // 6, so the span covers 7..11, the text "5.00". With no space the index is -1 and
                // the whole text turns red.
                int index = chatContent.lastIndexOf(" ");
                builder.setSpan(redSpan, index + 1,chatContent.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvHbMsg.setText(builder);
                viewHBLine.setVisibility(position == getCount() -1? View.GONE : View.VISIBLE);
                // Returns early, so none of the normal or tip styling below touches a hongbao row.
                return;
            }
            // Resets the layouts left over from a reused hongbao row before the tip-or-normal
            // choice below.
            normalItemLy.setVisibility(View.VISIBLE);
            hongbaoItemLy.setVisibility(View.GONE);
            if(absChatMessage instanceof TipMessage){
                normalItemLy.setVisibility(View.GONE);
                tipItemLy.setVisibility(View.VISIBLE);
                // The tip layout's top and bottom dividers are recoloured on every bind. initView
                // colours only the normal layout's dividers.
                View topline = tipItemLy.findViewById(ResManager.getId("top_iv_ref_tip"));
                topline.setBackground(context.getResources().getDrawable(ResManager.getColorId("fs_public_chat_item_line")));
                View line = tipItemLy.findViewById(ResManager.getId("item_hb_line_tip"));
                line.setBackground(context.getResources().getDrawable(ResManager.getColorId("fs_public_chat_item_line")));
                String tip = absChatMessage.getRich();
                tvTipMsg.setText(tip);
                // Tip text color and background shape come from resources, and the rich text is
                // shown unstyled.
                tvTipMsg.setTextColor(context.getResources().getColor(ResManager.getColorId("fs_public_chat_tip_text")));
                tvTipMsg.setBackground(context.getResources().getDrawable(ResManager.getDrawableId("fs_shape_tip_msg_bg")));
                viewTIPLine.setVisibility(position == getCount() -1? View.GONE : View.VISIBLE);
            } else {
                normalItemLy.setVisibility(View.VISIBLE);
                tipItemLy.setVisibility(View.GONE);
                if (absChatMessage instanceof SysMessage) {
                    // The int overload of setText resolves the string resource, replacing the
                    // sender name set earlier.
                    tvTitle.setText(ResManager.getStringId("fs_gs_chat_sys"));
                    tvTitle.setTextColor(context.getResources().getColor(ResManager.getColorId("fs_public_chat_item_default_tip")));
                    ivTitle.setBackgroundResource(ResManager.getDrawableId("fs_chat_sys_iv"));
                    tvContent.setTextColor(context.getResources().getColor(ResManager.getColorId("fs_public_chat_item_sys_content")));
                } else if (absChatMessage instanceof PublicMessage) {
                    // The name is passed through GenseeUtils.filterNickName before display, unlike
                    // the raw name set at the top of the method.
                    tvTitle.setText(GenseeUtils.filterNickName(absChatMessage.getSendUserName()));
                    UserInfo self = PlayerLive.getIns().getSelf();
                    tvContent.setTextColor(context.getResources().getColor(ResManager.getColorId("fs_public_chat_item_default_content")));
                    // A sender id of 0 skips the role and self checks and gets the default icon
                    // and title color.
                    if (0 != absChatMessage.getSendUserId()) {
                        boolean host = RoleType.isHost(absChatMessage.getSenderRole());
                        // When the local user is not yet known, self is null and the message is
                        // never treated as one's own.
                        boolean isSelf = (self != null && self.getId() == absChatMessage.getSendUserId());
                        // Four cases. Host and self gets the host icon, the "me" label and the
                        // default color. Host only keeps the name with the host color. Self only
                        // gets the default icon with the "me" label. Anyone else gets the default
                        // icon with the host color.
                        if (host && isSelf) {
                            ivTitle.setBackgroundResource(ResManager.getDrawableId("fs_chat_host_iv"));
                            tvTitle.setText(context.getResources().getString(ResManager.getStringId("fs_gs_chat_me")));
                            tvTitle.setTextColor(context.getResources().getColor(ResManager.getColorId("fs_public_chat_item_default_tip")));
                        } else if (host) {
                            ivTitle.setBackgroundResource(ResManager.getDrawableId("fs_chat_host_iv"));
                            tvTitle.setTextColor(context.getResources().getColor(ResManager.getColorId("fs_public_chat_item_host_tip")));
                        } else if (isSelf) {
                            tvTitle.setText(context.getResources().getString(ResManager.getStringId("fs_gs_chat_me")));
                            ivTitle.setBackgroundResource(ResManager.getDrawableId("fs_chat_default_iv"));
                            tvTitle.setTextColor(context.getResources().getColor(ResManager.getColorId("fs_public_chat_item_default_tip")));
                        } else {
                            ivTitle.setBackgroundResource(ResManager.getDrawableId("fs_chat_default_iv"));
                            tvTitle.setTextColor(context.getResources().getColor(ResManager.getColorId("fs_public_chat_item_host_tip")));
                        }
                    } else {
                        ivTitle.setBackgroundResource(ResManager.getDrawableId("fs_chat_default_iv"));
                        tvTitle.setTextColor(context.getResources().getColor(ResManager.getColorId("fs_public_chat_item_default_tip")));
                    }
                } else if (absChatMessage instanceof PrivateMessage) {
                    // The direction of a private message is decided by comparing the sender id
                    // with the local user's id. Without a known local user no title is built.
                    UserInfo self = PlayerLive.getIns().getSelf();
                    ivTitle.setBackgroundResource(ResManager.getDrawableId("fs_chat_default_iv"));
                    tvContent.setTextColor(context.getResources().getColor(ResManager.getColorId("fs_public_chat_item_default_content")));
                    if (null != self) {
                        String title = null;
                        if (absChatMessage.getSendUserId() == self.getId()) {
                            // Outgoing form: the "me", "to", receiver name and "say" pieces, each
                            // followed by a space. The incoming branch swaps in the sender name
                            // and "me".
                            title = context.getResources().getString(ResManager.getStringId("fs_gs_chat_me")) + " ";
                            title += context.getResources().getString(ResManager.getStringId("fs_gs_chat_to")) + " ";
                            title += GenseeUtils.filterNickName(((PrivateMessage) absChatMessage).getReceiveName()) + " ";
                            title += context.getResources().getString(ResManager.getStringId("fs_gs_chat_say")) + " ";
                        } else {
                            title = GenseeUtils.filterNickName(absChatMessage.getSendUserName()) + " ";
                            title += context.getResources().getString(ResManager.getStringId("fs_gs_chat_to")) + " ";
                            title += context.getResources().getString(ResManager.getStringId("fs_gs_chat_me")) + " ";
                            title += context.getResources().getString(ResManager.getStringId("fs_gs_chat_say")) + " ";
                        }
                        // The assembled title is wrapped in u tags and parsed by Html.fromHtml, so
                        // it shows underlined.
                        tvTitle.setText(Html.fromHtml("<u>"+title+"</u>"));
                        tvTitle.setTextColor(context.getResources().getColor(ResManager.getColorId("fs_public_chat_item_to_tip")));
                    } else {
                        // With no local user this only logs, and the title keeps the sender name
                        // set at the top of the method with its previous color.
                        GenseeLog.d("publicchatadapter", "privatemsg error = " + absChatMessage);
                    }
                }
            }
        }
    }
}
