/*
 * Builds the whole question form again in code each time the vote or card sources hand over a
 * group. All three entry points lead to showGroup, which replaces the current group and its
 * buttons on the UI thread. Each answer button carries its VotePlayerAnswer as its tag, and the
 * button list is what onClick later reads. The bottom button's Boolean tag tells onClick whether
 * it is closing a result or submitting answers. Either way the panel then hides and asks voteImpl
 * for the next group.
 */
package com.gensee.fastsdk.ui.holder.vote;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gensee.fastsdk.core.GSFastConfig;
import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.ui.holder.BaseHolder;
import com.gensee.fastsdk.ui.holder.card.impl.CardImpl;
import com.gensee.fastsdk.ui.holder.vote.impl.VoteImpl;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.vote.VotePlayerAnswer;
import com.gensee.vote.VotePlayerGroup;
import com.gensee.vote.VotePlayerQuestion;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a vote or an answer card of the room ("vote_content_ly"): each question with its answers,
 * one choice for a "single" question and any for a "multi" one. Submitting marks the choices on the
 * group and sends it through the player; a result shows the correct answers marked. Then the next
 * vote may show.
 */
public class VoteHolder extends BaseHolder implements VoteImpl.OnVoteReceiverHolderListener,
        CardImpl.OnCardHolderListener {
    private VoteImpl voteImpl;
    private LinearLayout content;
    private VotePlayerGroup group;
    /**
     * Every answer button of the current group, in building order; it is cleared at the start of
     * each rebuild so that old buttons are never written back.
     */
    private final List<CompoundButton> choices = new ArrayList<>();

    public VoteHolder(View rootView, Object voteImpl) {
        super(rootView, voteImpl);
    }

    @Override
    protected void initComp(Object voteImpl) {
        this.voteImpl = (VoteImpl) voteImpl;
        content = (LinearLayout) findViewById(ResManager.getId("vote_content_ly"));
    }

    @Override
    protected void initData(Object voteImpl) {
    }

    @Override
    public void onPopVoteGroup(VotePlayerGroup group) {
        showGroup(group);
    }

    @Override
    public void onCardPublish(VotePlayerGroup group) {
        showGroup(group);
    }

    @Override
    public void onCardResultPublish(VotePlayerGroup group) {
        showGroup(group);
    }

    @Override
    public void onCardEnd() {
        // Hiding goes through post so that it runs after any pending showGroup rebuild on the UI
        // thread.
        post(new Runnable() {
            @Override
            public void run() {
                show(false);
            }
        });
    }

    private void showGroup(final VotePlayerGroup g) {
        post(new Runnable() {
            @Override
            public void run() {
                // The group and the views are swapped inside the same posted task, so onClick
                // always sees buttons that belong to the group it submits.
                group = g;
                choices.clear();
                content.removeAllViews();
                // A vote type ending in "result" gives a read-only form: the correct answers are
                // checked and every button is disabled.
                boolean result = g.getVoteType().endsWith("result");
                for (VotePlayerQuestion q : g.getM_questions()) {
                    TextView title = new TextView(getContext());
                    title.setText(q.getM_strText());
                    title.setTextColor(Color.BLACK);
                    content.addView(title);
                    // A single-choice question's answers sit in a radio group.
                    LinearLayout answers = content;
                    // The radio group makes single choices exclusive. In a result the radios go
                    // straight into content, because they are disabled and preset anyway.
                    if ("single".equals(q.getM_strType()) && !result) {
                        answers = new RadioGroup(getContext());
                        content.addView(answers);
                    }
                    for (VotePlayerAnswer a : q.getM_answers()) {
                        // Any type other than "single" gets check boxes, so several answers can be
                        // chosen.
                        CompoundButton b = "single".equals(q.getM_strType()) ? new RadioButton(getContext())
                                : new CheckBox(getContext());
                        // Only in a result does a correct answer get the check mark and start
                        // checked; otherwise every button starts unchecked and enabled.
                        b.setText(result && a.isM_bCorrect() ? a.getM_strText() + " \u2713" : a.getM_strText());
                        b.setChecked(result && a.isM_bCorrect());
                        b.setEnabled(!result);
                        b.setTag(a);
                        choices.add(b);
                        answers.addView(b);
                    }
                }
                Button button = new Button(getContext());
                button.setText(ResManager.getStringId(result ? "fs_gs_i_known" : "fs_gs_vote_submit"));
                // The Boolean result is the tag that onClick unboxes, so this must stay a Boolean.
                button.setTag(result);
                button.setOnClickListener(VoteHolder.this);
                content.addView(button);
                show(true);
            }
        });
    }

    /**
     * The submit (or, for a result, the close) button.
     */
    @Override
    public void onClick(View v) {
        // A result's button only closes the form; submitting happens only when the tag is false.
        if (!(Boolean) v.getTag()) {
            for (CompoundButton b : choices) {
                ((VotePlayerAnswer) b.getTag()).setM_bChoose(b.isChecked());
            }
            // Submits first and then notifies the app's commit listener, if one is set, with the
            // same group.
            PlayerLive.getIns().voteSubmit(group);
            GSFastConfig.onPlayerVoteCommitListener l = PlayerLive.getIns().getOnPlayerVoteCommitListener();
            if (l != null) {
                l.onPlayerVoteCommit(group);
            }
        }
        // Both paths hide the form and move on to the next pending group, so a result never blocks
        // the queue.
        show(false);
        voteImpl.popNextVoteGroup(false);
    }
}
