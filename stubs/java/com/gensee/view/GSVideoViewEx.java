// Stand-in for the Gensee engine's live video renderer: a plain view; renderDefault clears it.
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;

public class GSVideoViewEx extends GSVideoView {
    public GSVideoViewEx(Context context, AttributeSet attrs) { super(context, attrs); }

    public void renderDefault() { invalidate(); }
}
