// Stand-in for the Gensee engine's document view touch callbacks.
package com.gensee.doc;

import com.gensee.pdu.IGSDocView;

public interface OnDocViewEventListener {
    boolean onSingleClicked(IGSDocView view);
    boolean onDoubleClicked(IGSDocView view);
    boolean onEndHDirection(IGSDocView view, int distanceX, int distanceY);
}
