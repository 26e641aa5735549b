/*
 * Reuses IdcBlackHolder's list of lines and only recolors its rows after each selectIdc, for a
 * light background.
 */
package com.gensee.fastsdk.ui.holder.idc;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * The network line chooser in the light skin: the same panel as IdcBlackHolder with dark text.
 */
public class IdcWhiteHolder extends IdcBlackHolder {
    /**
     * Rows already in this color keep it; the comparison is on the exact ARGB value, with full
     * alpha from the six-digit string.
     */
    private static final int CURRENT_COLOR = Color.parseColor("#e43e36");

    public IdcWhiteHolder(View rootView, Object attachHost) {
        super(rootView, attachHost);
    }

    @Override
    public void selectIdc(List<FastIdc> idcs) {
        super.selectIdc(idcs);
        for (int i = 0; i < lyIdcContent.getChildCount(); i++) {
            View child = lyIdcContent.getChildAt(i);
            // Only direct TextView children are recolored, and other views in lyIdcContent are
            // left as they are.
            if (child instanceof TextView && ((TextView) child).getCurrentTextColor() != CURRENT_COLOR) {
                ((TextView) child).setTextColor(Color.DKGRAY);
            }
        }
    }

    /**
     * One network line: its name and id.
     */
    public static class FastIdc {
        public String name;
        public String id;
    }
}
