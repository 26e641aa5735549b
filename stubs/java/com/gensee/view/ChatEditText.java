// Stand-in for the Gensee engine's chat input box; only its sensitive-word hook is used.
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class ChatEditText extends EditText {
    public ChatEditText(Context context, AttributeSet attrs) { super(context, attrs); }

    public interface OnSensitiveWordFilter {
        String onFilter(String content);
    }
}
