// Stand-in for the Gensee engine's pointer annotation; keeps the drawables it is given.
package com.gensee.pdu;

import android.graphics.drawable.BitmapDrawable;

public class AnnoPointerEx {
    static BitmapDrawable circle, cross;

    public static void setPointerCircleDrawable(BitmapDrawable d) { circle = d; }

    public static void setPointerCrossDrawable(BitmapDrawable d) { cross = d; }
}
