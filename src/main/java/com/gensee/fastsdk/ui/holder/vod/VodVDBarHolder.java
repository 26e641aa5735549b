/*
 * Reveals the right bar if it is hidden and slides it in from the right only when it already has a
 * measured width. It then calls onShowFloatTitle with 0.
 */
package com.gensee.fastsdk.ui.holder.vod;

import android.view.View;

import com.gensee.fastsdk.ui.holder.vdbar.VDBarHolder;
import com.gensee.fastsdk.util.AnimationUtils;

public abstract class VodVDBarHolder extends VDBarHolder{

    public VodVDBarHolder(View contentView, Object player) {
        super(contentView, player);
    }

    @Override
    protected void showFloat() {
        if (rightBar.getVisibility() != View.VISIBLE) {
            rightBar.setVisibility(View.VISIBLE);
            if (rightBar.getWidth() > 0) {
                AnimationUtils.enterRight2Left(rightBar);
            }
        }
        onShowFloatTitle(0);
    }
}
