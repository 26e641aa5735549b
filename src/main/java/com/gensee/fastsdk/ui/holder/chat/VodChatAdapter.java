/*
 * Reuses PublicChatAdapter's row layout through a subclassed view holder that always shows the
 * normal row. Each row's time is the base set with setStartTimeLocal plus the message's relative
 * time, so the owner must set the base before the times mean anything.
 */
package com.gensee.fastsdk.ui.holder.chat;

import android.view.View;

import com.gensee.adapter.AbstractViewHolder;
import com.gensee.entity.chat.VodChatMessage;
import com.gensee.fastsdk.ui.holder.chat.impl.PublicChatAdapter;
import com.gensee.fastsdk.util.GenseeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Rows of a recording's chat: sender and text, and the time it was said (when the recording
 * started plus the message's place in it).
 */
public class VodChatAdapter extends PublicChatAdapter {
    private long startTimeLocal;

    public void setStartTimeLocal(long startTimeLocal) {
        // Redraws the rows so times already on screen use the new start.
        this.startTimeLocal = startTimeLocal;
        notifyDataSetChanged();
    }

    @Override
    protected AbstractViewHolder createViewHolder(View view) {
        return new VodChatViewHolder(view);
    }

    private class VodChatViewHolder extends PublicChatViewHolder {

        VodChatViewHolder(View view) {
            super(view);
        }

        @Override
        public void initValue(int position) {
            // Every item must be a VodChatMessage, or this cast fails.
            VodChatMessage msg = (VodChatMessage) getItem(position);
            normalItemLy.setVisibility(View.VISIBLE);
            hongbaoItemLy.setVisibility(View.GONE);
            tipItemLy.setVisibility(View.GONE);
            tvTitle.setText(GenseeUtils.filterNickName(msg.getSendUserName()));
            tvContent.setChatContent(msg.getText(), msg.getRich());
            // For example, a start of 10:00:00 and a relative time of 90000 ms show 10:01:30, in
            // the device's time zone.
            tvTime.setText(new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH)
                    .format(new Date(startTimeLocal + msg.getRelativeTime())));
            // The last row has no divider.
            ivBottomLine.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        }
    }
}
