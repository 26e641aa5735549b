/*
 * Shows a recorded-session document in the doc view and manages one float bar holder built on the
 * rightRl child. Screen-mode calls pick a fit from the orientation and set the bar's full-screen
 * toggle to match: selected and hidden in full screen, unselected and shown in normal portrait.
 * Taps show the bar's float buttons and ask VodActivity, which must host this holder, to hide the
 * video float buttons. The bar's toggle click reaches onSwitchToFullScreen through
 * OnVodVdBarListener.
 */
package com.gensee.fastsdk.ui.holder.doc;

import android.content.res.Configuration;
import android.view.View;
import android.widget.RelativeLayout;

import com.gensee.fastsdk.core.VodPlayerImp;
import com.gensee.fastsdk.ui.VodActivity;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.pdu.IGSDocView;
import com.gensee.view.GSDocViewGx;

/**
 * <p/>
 * 标题：点播文档<br/>
 * </p>
 */
public class VodDocHolder extends AbstractDocHolder implements VodPlayerImp.OnVodDocListener,
        VodDocVdBarHolder.OnVodVdBarListener {
    private VodDocVdBarHolder mVodDocVdBarHolder;


    private View rlNoDocTip;

    @Override
    public void onVodDocPageSize(int width, int height, int pages) {
        // post moves the change onto the UI thread. Any page size report hides the relDef
        // placeholder.
        post(new Runnable() {
            @Override
            public void run() {
                rlNoDocTip.setVisibility(View.GONE);
            }
        });
    }

    public VodDocHolder(View rootView, Object data) {
        super(rootView, data);
    }

    @Override
    protected void initComp(Object data) {
        super.initComp(data);
        docViewGx = (GSDocViewGx) findViewById(ResManager.getId("docView"));
        mVodDocVdBarHolder = new VodDocVdBarHolder(findViewById(ResManager.getId("rightRl")), null);
        mVodDocVdBarHolder.setOnVodVdBarListener(this);
        rlNoDocTip = findViewById(ResManager.getId("relDef"));
    }

    @Override
    protected void initData(Object data) {

    }

    @Override
    public void onSwitchToFullScreen() {
        // With no listener set, the switch request is dropped.
        if (listener != null) {
            listener.onSwitchToFull(2);
        }
    }

    @Override
    public void showNormalScreen() {

    }

    @Override
    public void showFullScreen() {
        // Params are replaced by MATCH_PARENT ones; the originals stay available from the view tag
        // through getLayoutParam.
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            showPortraitDocFullScreen();
        } else {
            showLandScapeDocFullScreen();
        }
    }

    @Override
    public void showPortraitDocFullScreen() {
        docViewGx.showAdaptViewWidthAlignTop();
        mVodDocVdBarHolder.setImageFullScreenSelect(true);
        mVodDocVdBarHolder.setImageFullScreenVisibility(false);
    }

    @Override
    public void showLandScapeDocFullScreen() {
        docViewGx.showAdaptViewHeightAlignLeft();
        mVodDocVdBarHolder.setImageFullScreenSelect(true);
        mVodDocVdBarHolder.setImageFullScreenVisibility(false);
    }

    @Override
    public void showPortraitDocNorScreen() {
        docViewGx.showAdaptViewWidthAlignTop();
        mVodDocVdBarHolder.setImageFullScreenSelect(false);
        mVodDocVdBarHolder.setImageFullScreenVisibility(true);
    }

    @Override
    public void dismissFloatBtns() {
        mVodDocVdBarHolder.dismissFloatBtns();
    }

    @Override
    public void delayDismissFloatBtns() {
        mVodDocVdBarHolder.delayDismissFloatBtns();
    }

    @Override
    public void continueShowBtn() {
        mVodDocVdBarHolder.continueShowBtn();
    }

    @Override
    public void dismissOwnBtn() {
        mVodDocVdBarHolder.dismissOwnBtn();
    }

    @Override
    public void show(boolean isVisible) {
        docViewGx.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        super.show(isVisible);
    }

    @Override
    public void dismissVideoFloatButtons() {
        ((VodActivity) getContext()).dismissVideoFloatButtons();
    }

    @Override
    public boolean onSingleClicked(IGSDocView gsDocView) {
        // Shows this holder's float buttons first; the base handler then calls
        // dismissVideoFloatButtons, so the same tap hides the host activity's video float buttons.
        mVodDocVdBarHolder.showFloatBtns();
        return super.onSingleClicked(gsDocView);
    }

    @Override
    public void onShowFloatTitle(int titleType) {
        if (listener != null) {
            listener.onFloatBtnShow(2, titleType);
        }
    }
}
