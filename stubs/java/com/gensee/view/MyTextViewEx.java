// Stand-in for the Gensee engine's chat text view (emoticons are not drawn): shows the rich text as HTML.
package com.gensee.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextViewEx extends TextView {
    public MyTextViewEx(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setChatContent(String text, String rich) { setRichText(rich != null ? rich : text); }

    public void setRichText(String html) { setText(html == null ? "" : Html.fromHtml(html)); }
}
