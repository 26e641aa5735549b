/*
 * Builds a bottom-anchored, full-width dialog in code: an edit box, which takes the spare width,
 * and an OK button. The only way to get one is Builder.create, since the constructor is private.
 * On OK the trimmed text is passed through the sensitive-word filter, if one is set, and sent
 * publicly with a fresh random UUID string. The dialog closes whether or not anything was sent.
 */
package com.gensee.fastsdk.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.gensee.fastsdk.core.GSLive;
import com.gensee.fastsdk.ui.BaseActivity;
import com.gensee.fastsdk.ui.holder.chat.AbsChatImpl;
import com.gensee.view.ChatEditText;

import java.util.UUID;

/**
 * A chat input at the bottom of the screen: the text (after the sensitive-word filter) goes to
 * everyone through the screen's chat.
 */
public class CustomInputDialog extends Dialog {

    private CustomInputDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The context must be a BaseActivity, because the click handler casts it to reach the
         * chat.
         */
        public CustomInputDialog create() {
            final CustomInputDialog dialog = new CustomInputDialog(context);
            // Window features must be requested before setContentView, so this comes first.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LinearLayout root = new LinearLayout(context);
            final EditText edit = new EditText(context);
            Button send = new Button(context);
            send.setText(android.R.string.ok);
            // Width 0 with weight 1 lets the edit box take whatever width the button leaves.
            root.addView(edit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            root.addView(send, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = edit.getText().toString().trim();
                    AbsChatImpl chatImpl = ((BaseActivity) context).getChatImpl();
                    // Blank or whitespace-only text, or a screen with no chat, sends nothing, but
                    // the dialog is still dismissed below.
                    if (!TextUtils.isEmpty(text) && chatImpl != null) {
                        ChatEditText.OnSensitiveWordFilter filter = GSLive.getIns().getFilter();
                        chatImpl.sendPublicMsg(filter == null ? text : filter.onFilter(text), UUID.randomUUID().toString());
                    }
                    dialog.dismiss();
                }
            });
            dialog.setContentView(root);
            Window window = dialog.getWindow();
            // The gravity and layout are set after setContentView, so the window already exists
            // and these size it to full width at the bottom.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            return dialog;
        }
    }
}
