/*
 * Builds a padded TextView at run time and shows it as a centred toast, with an optional
 * background and a vertical offset.
 */
package com.gensee.fastsdk.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A toast with its own background.
 */
public class GenseeToast {

    /**
     * @param isShort  show for the short time
     * @param bgResId  background drawable, 0 for none
     * @param yOffset  distance from the centre of the screen
     */
    public static void showToast(Context context, String msg, boolean isShort, int bgResId, int yOffset) {
        TextView tv = new TextView(context);
        tv.setText(msg);
        // The padding is 10 dp on the sides and half that above and below.
        int pad = GenseeUtils.dp2px(context, 10);
        tv.setPadding(pad, pad / 2, pad, pad / 2);
        if (bgResId != 0) {
            tv.setBackgroundResource(bgResId);
        }
        // The toast is given the application context rather than the caller's, which may be an
        // activity.
        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(tv);
        toast.setGravity(Gravity.CENTER, 0, yOffset);
        toast.setDuration(isShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
        toast.show();
    }
}
