/*
 * Base for the title bar over the panels. It keeps the screen's UI mode as an int of flag bits
 * that updateUIMode sets and clears, and saves and restores that mode through the state Bundle. It
 * also fixes the locked orientation once at construction and supplies the layout params for the
 * top-area and full-screen sizes. showFullScreen and layoutRestore do nothing here, so subclasses
 * supply the actual layout.
 */
package com.gensee.fastsdk.ui.holder.topfloat;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.gensee.fastsdk.ui.holder.BaseHolder;

/**
 * The title bar over the video and doc panels, and the owner of the screen's UI mode. Mode bits:
 * 1 full screen, 2 video is the full-screen content, 4 video sits in the top area of the normal
 * layout (else the doc does), 8 the small window is open in full screen. mCurrentOrient is the
 * orientation the screen is locked to: portrait when the screen asks for portrait, else landscape.
 */
public abstract class TopFloatHolder extends BaseHolder {
    private static final String KEY_UI_MODE = "KEY_UI_MODE";
    protected int uimode;
    protected int mCurrentOrient;

    public TopFloatHolder(View root, Object tag) {
        super(root, tag);
        // The requested orientation is read only once, so a later setRequestedOrientation does not
        // change mCurrentOrient. Any request other than portrait counts as landscape, and the
        // context must be an Activity.
        mCurrentOrient = ((Activity) getContext()).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onClick(View v) {
    }

    public int getUIMode() {
        return uimode;
    }

    public void updateUIMode(int bit, boolean set) {
        // For example, uimode 5 with bit 2 set becomes 7, and 7 with bit 4 cleared becomes 3.
        uimode = set ? uimode | bit : uimode & ~bit;
    }

    /**
     * The top area of the normal layout: full width at 16:9.
     */
    public RelativeLayout.LayoutParams getTopLayoutParam() {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // The shorter screen side is used, so the height is the same in either orientation. A
        // 1080×1920 screen gives 1080 × 9 / 16 = 607 px with integer division.
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                Math.min(dm.widthPixels, dm.heightPixels) * 9 / 16);
    }

    public RelativeLayout.LayoutParams getFullParam() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    public void showFullScreen(boolean full) {
    }

    /**
     * Lays the panels out again for the current mode.
     */
    public void layoutRestore() {
    }

    @Override
    public void layout(Bundle savedState) {
        // A null Bundle leaves the mode as it is. A Bundle without the key resets it to 0, since
        // getInt defaults to 0.
        if (savedState != null) {
            uimode = savedState.getInt(KEY_UI_MODE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_UI_MODE, uimode);
    }
}
