/*
 * Holds the single listener that an input bar reports to, both for a sent question and for each
 * change of the "only mine" switch.
 */
package com.gensee.fastsdk.ui.holder;

import android.view.View;

/**
 * Base of the input bars under the lists.
 */
public abstract class InputBottomHolder extends BaseHolder {
    /**
     * Null until setOnQaBottomListener is called, so subclasses check it before each call.
     */
    protected OnQaBottomListener onQaBottomListener;

    public InputBottomHolder(View rootView, Object data) {
        super(rootView, data);
    }

    public void setOnQaBottomListener(OnQaBottomListener l) {
        onQaBottomListener = l;
    }

    public interface OnQaBottomListener {
        void sendQaMsg(String msg);

        /**
         * "Only mine" was switched on or off.
         */
        void querySelfMsg(boolean isSelf);
    }
}
