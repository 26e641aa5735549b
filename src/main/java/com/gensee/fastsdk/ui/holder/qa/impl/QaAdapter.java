/*
 * Binds RtQaMsg items to inflated "fs_qa_item" rows through a view holder and asks
 * OnQaAdapterListener for everything outside the row. That includes the current user id, the list
 * width, and the expand state of each answer, kept by question id. A tap on an answer flips that
 * state, applies the new line limit, measures the text again, and reports the height change back
 * through notifyView. The listener is optional, but without it no row is "me", every answer stays
 * collapsed and taps do nothing.
 */
package com.gensee.fastsdk.ui.holder.qa.impl;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.gensee.adapter.AbstractAdapter;
import com.gensee.adapter.AbstractViewHolder;
import com.gensee.entity.qa.RtQaMsg;
import com.gensee.fastsdk.util.ResManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Q&A rows ("fs_qa_item"): asker ("me" for one's own question), time, question and, once there is
 * one, the answer with its author. A long answer shows two lines until tapped.
 */
public class QaAdapter extends AbstractAdapter {
    /**
     * The collapsed answer height in lines. It is also the factor in the tap check, where text
     * wider than two list widths counts as long.
     */
    private static final int COLLAPSED_LINES = 2;
    private OnQaAdapterListener listener;

    public void setOnQaAdapterListener(OnQaAdapterListener l) {
        listener = l;
    }

    @Override
    protected View createView(Context context) {
        return LayoutInflater.from(context).inflate(ResManager.getLayoutId("fs_qa_item"), null);
    }

    @Override
    protected AbstractViewHolder createViewHolder(View view) {
        return new QaViewHolder(view);
    }

    private class QaViewHolder extends AbstractViewHolder implements View.OnClickListener {
        private TextView tvOwner;
        private TextView tvTime;
        private TextView tvQuestion;
        private View answerLy;
        private TextView tvAnswerOwner;
        private TextView tvAnswer;
        /**
         * The adapter position this holder was last bound to; onClick reads its item from here, so
         * it must be refreshed on every bind.
         */
        private int position;

        QaViewHolder(View view) {
            super(view);
        }

        @Override
        public void initView(View v) {
            tvOwner = (TextView) v.findViewById(ResManager.getId("qa_owner_tv"));
            tvTime = (TextView) v.findViewById(ResManager.getId("qa_time_tv"));
            tvQuestion = (TextView) v.findViewById(ResManager.getId("qa_only_question_content_tv"));
            answerLy = v.findViewById(ResManager.getId("qa_answer_ly"));
            tvAnswerOwner = (TextView) v.findViewById(ResManager.getId("qa_answer_owner_tv"));
            tvAnswer = (TextView) v.findViewById(ResManager.getId("qa_answer_content_tv"));
            tvAnswer.setOnClickListener(this);
        }

        @Override
        public void initValue(int position) {
            this.position = position;
            RtQaMsg msg = (RtQaMsg) getItem(position);
            Context context = tvOwner.getContext();
            // The question is shown as the user's own only when a listener exists and its user id
            // equals the owner id exactly.
            boolean mine = listener != null && listener.getSelfUserId() == msg.getQuestOwnerId();
            tvOwner.setText(mine ? context.getString(ResManager.getStringId("fs_gs_chat_me")) : msg.getQuestOwnerName());
            // The timestamp is treated as milliseconds since the epoch and shown as wall-clock
            // time only, with no date.
            tvTime.setText(new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(new Date(msg.getTimestamp())));
            // A null question is shown as an empty row instead of being passed to Html.fromHtml.
            tvQuestion.setText(Html.fromHtml(msg.getQuestion() == null ? "" : msg.getQuestion()));
            boolean answered = !TextUtils.isEmpty(msg.getAnswer());
            answerLy.setVisibility(answered ? View.VISIBLE : View.GONE);
            if (answered) {
                tvAnswerOwner.setText(msg.getAnswerOwner());
                tvAnswer.setText(Html.fromHtml(msg.getAnswer()));
                // The expand state lives in the listener by question id, not in the view. A
                // recycled row therefore gets the state of its new item, not of the one it last
                // showed.
                boolean expand = listener != null && listener.isAnswerExpand(msg.getQuestId());
                tvAnswer.setMaxLines(expand ? Integer.MAX_VALUE : COLLAPSED_LINES);
            }
        }

        @Override
        public void onClick(View v) {
            RtQaMsg msg = (RtQaMsg) getItem(position);
            // A tap does nothing without a listener or before the list has a width. It also does
            // nothing when the answer's single-line text width is at most two list widths. For
            // example, with width 500 an answer 900 px wide is ignored and one 1200 px wide
            // toggles.
            if (listener == null || listener.getLvWidth() <= 0
                    || tvAnswer.getPaint().measureText(tvAnswer.getText().toString()) <= listener.getLvWidth() * COLLAPSED_LINES) {
                return;
            }
            boolean expand = !listener.isAnswerExpand(msg.getQuestId());
            listener.setAnswerExpand(msg.getQuestId(), expand);
            // The height is taken before the line limit changes, so the difference below is the
            // row's growth. It is negative when the answer collapses.
            int before = tvAnswer.getHeight();
            tvAnswer.setMaxLines(expand ? Integer.MAX_VALUE : COLLAPSED_LINES);
            // The answer is measured at its current exact width with unbounded height, so
            // getMeasuredHeight gives the height its new line limit needs right away, without
            // waiting for a layout pass.
            tvAnswer.measure(View.MeasureSpec.makeMeasureSpec(tvAnswer.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            listener.notifyView(position, tvAnswer.getMeasuredHeight() - before);
        }
    }

    public interface OnQaAdapterListener {
        int getLvWidth();

        boolean isAnswerExpand(String id);

        void setAnswerExpand(String id, boolean isExpand);

        /**
         * The row at position grew by height pixels.
         */
        void notifyView(int position, int height);

        long getSelfUserId();
    }
}
