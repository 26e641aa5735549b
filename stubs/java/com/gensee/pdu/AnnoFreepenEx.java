// Stand-in for the Gensee engine's free-pen annotation; keeps the drawable it is given.
package com.gensee.pdu;

import android.graphics.drawable.BitmapDrawable;

public class AnnoFreepenEx {
    static BitmapDrawable pen;

    public static void setFreepenExDrawable(BitmapDrawable d) { pen = d; }
}
