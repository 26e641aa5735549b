/*
 * Extends the recorded-session float bar with a full-screen toggle image found in the inherited
 * right bar. Clicks on that image go to the registered OnVodVdBarListener and then schedule the
 * bar to hide. Float-title events are forwarded the same way, and the holder owning the bar sets
 * the image's selected and visible state.
 */
package com.gensee.fastsdk.ui.holder.doc;

import android.view.View;
import android.widget.ImageView;

import com.gensee.fastsdk.ui.holder.vod.VodVDBarHolder;
import com.gensee.fastsdk.util.ResManager;

/**
 * <p/>
 * 标题：点播通用悬浮框<br/>
 * </p>
 */
public class VodDocVdBarHolder extends VodVDBarHolder {

    private ImageView imgFullScreen;
    private OnVodVdBarListener mOnVodVdBarListener;

    public VodDocVdBarHolder(View rootView, Object data) {
        super(rootView, data);
    }

    public void setOnVodVdBarListener(OnVodVdBarListener mOnVodVdBarListener) {
        this.mOnVodVdBarListener = mOnVodVdBarListener;
    }

    @Override
    protected void initData(Object data) {

    }

    @Override
    protected void initComp(Object data) {
        super.initComp(data);
        imgFullScreen = (ImageView) rightBar.findViewById(ResManager.getId("imgSwitchScreen"));
        imgFullScreen.setOnClickListener(this);
    }

    @Override
    protected void onShowFloatTitle(int titleType) {
        if (mOnVodVdBarListener != null) {
            mOnVodVdBarListener.onShowFloatTitle(titleType);
        }
    }

    public interface OnVodVdBarListener {
        void onShowFloatTitle(int titleType);

        void onSwitchToFullScreen();
    }

    @Override
    protected void onShowFloatBottom(int playerVisibility) {
    }

    @Override
    public void onClick(View v) {
        // Only imgSwitchScreen is handled, and the dismissal is scheduled even when no listener is
        // set.
        if (v.getId() == ResManager.getId("imgSwitchScreen")) {
            if (mOnVodVdBarListener != null) {
                mOnVodVdBarListener.onSwitchToFullScreen();
            }
            delayDismissFloatBtns();
        }
    }

    public void setImageFullScreenSelect(boolean isSelect) {
        imgFullScreen.setSelected(isSelect);
    }

    public void setImageFullScreenVisibility(boolean isVisibility) {
        // Hiding uses INVISIBLE, so the image keeps its space in the bar layout.
        imgFullScreen.setVisibility(isVisibility ? View.VISIBLE : View.INVISIBLE);
    }

}
