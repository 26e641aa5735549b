/*
 * When send is tapped, reads the typed text, passes it through the sensitive-word filter held by
 * the GSLive singleton and routes it by qaMode. In Q&A mode it goes to the listener inherited from
 * InputBottomHolder; otherwise it goes to the chat implementation given as the holder's data. The
 * "only mine" box reports each change to the same listener. qaMode starts false, so the bar sends
 * to chat until setQaMode(true) is called.
 */
package com.gensee.fastsdk.ui.holder.bottom;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.gensee.fastsdk.core.GSLive;
import com.gensee.fastsdk.ui.holder.InputBottomHolder;
import com.gensee.fastsdk.ui.holder.chat.AbsChatImpl;
import com.gensee.fastsdk.util.GenseeToast;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.view.ChatEditText;

import java.util.UUID;

/**
 * The input bar under the chat and Q&A tabs ("edt_input", "btn_send", and "cb_only_me" for Q&A).
 * On the Q&A tab the text is asked as a question, on the chat tab it is sent to everyone; the
 * sensitive-word filter applies first.
 */
public class QcInputBottomHolder extends InputBottomHolder implements CompoundButton.OnCheckedChangeListener {
    private EditText edtInput;
    private CheckBox cbOnlyMe;
    private AbsChatImpl chatImpl;
    /**
     * Decides where send goes, and stays false until setQaMode(true) is called.
     */
    private boolean qaMode;

    public QcInputBottomHolder(View rootView, Object chatImpl) {
        super(rootView, chatImpl);
    }

    @Override
    protected void initComp(Object chatImpl) {
        // The holder's data must be an AbsChatImpl, or this cast fails.
        this.chatImpl = (AbsChatImpl) chatImpl;
        edtInput = (EditText) findViewById(ResManager.getId("edt_input"));
        cbOnlyMe = (CheckBox) findViewById(ResManager.getId("cb_only_me"));
        findViewById(ResManager.getId("btn_send")).setOnClickListener(this);
        cbOnlyMe.setOnCheckedChangeListener(this);
    }

    @Override
    protected void initData(Object chatImpl) {
    }

    /**
     * true on the Q&A tab, false on the chat tab.
     */
    public void setQaMode(boolean qaMode) {
        this.qaMode = qaMode;
        cbOnlyMe.setVisibility(qaMode ? View.VISIBLE : View.GONE);
    }

    public boolean isSelfSelected() {
        return cbOnlyMe.isChecked();
    }

    /**
     * Tells the user that "only mine" has nothing to show.
     */
    public void onlyMeMsg(String hint) {
        GenseeToast.showToast(getContext(), hint, true, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // Whitespace-only input sends nothing and leaves the field as it is.
        String text = edtInput.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // With no filter set, the text goes out unchanged.
        ChatEditText.OnSensitiveWordFilter filter = GSLive.getIns().getFilter();
        if (filter != null) {
            text = filter.onFilter(text);
        }
        if (qaMode) {
            if (onQaBottomListener != null) {
                onQaBottomListener.sendQaMsg(text);
            }
        } else if (chatImpl != null) {
            // Each chat send gets a fresh random id.
            chatImpl.sendPublicMsg(text, UUID.randomUUID().toString());
        }
        // The field is cleared even when no listener or chat implementation took the text.
        edtInput.setText("");
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Fires on every change, including one made in code with setChecked.
        if (onQaBottomListener != null) {
            onQaBottomListener.querySelfMsg(isChecked);
        }
    }
}
