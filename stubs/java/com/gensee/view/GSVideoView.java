// Stand-in for the Gensee engine's recording video renderer: a plain view that draws nothing.
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.gensee.media.IVideoIndication;

public class GSVideoView extends View implements IVideoIndication {
    public GSVideoView(Context context, AttributeSet attrs) { super(context, attrs); }
}
