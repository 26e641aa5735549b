/*
 * Wraps a GSDocViewGx document view in a holder and turns its touch events into holder actions.
 * Everything here assumes initComp has run: it saves the root view's original layout params in the
 * view tag, binds the doc view, registers this holder as its event listener and sets its
 * background and annotation drawables. A single tap calls dismissVideoFloatButtons, and a double
 * tap either resets the zoom or asks for full screen. Subclasses supply those hooks along with the
 * float-button and screen-mode methods, and release pauses, closes and destroys the doc view in
 * that order.
 */
package com.gensee.fastsdk.ui.holder.doc;

import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.gensee.doc.OnDocViewEventListener;
import com.gensee.fastsdk.ui.holder.BaseHolder;
import com.gensee.fastsdk.ui.holder.IVDClickListener;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.pdu.AnnoFreepenEx;
import com.gensee.pdu.AnnoPointerEx;
import com.gensee.pdu.IGSDocView;
import com.gensee.view.GSDocViewGx;

import java.util.Calendar;

/**
 * <p/>
 * 标题：doc视图基类 <br/>
 * </p>
 */
public abstract class AbstractDocHolder extends BaseHolder implements OnDocViewEventListener {
    protected GSDocViewGx docViewGx;
    protected IVDClickListener listener;
    /**
     * Root view params as they were at initComp, before any full-screen call replaces them.
     */
    private RelativeLayout.LayoutParams bottomParam;

    public AbstractDocHolder(View rootView, Object data) {
        super(rootView, data);
    }

    /**
     * 最近一次的点击时间
     */
    public long nLastTime = Calendar.getInstance().getTimeInMillis();
    /**
     * 两次双击处理之间的最小时间间隔
     */
    public final int DOUBLE_CLICK_TIME_INTERVAL = 500;

    @Override
    public void onClick(View v) {

    }

    public void layout(RelativeLayout.LayoutParams docViewLayoutParams) {
        rootView.setLayoutParams(docViewLayoutParams);
    }

    public RelativeLayout.LayoutParams getLayoutParam() {

        // Falls back to the copy initComp stored in the root view's tag, and stays null if neither
        // was set.
        if (bottomParam == null) {
            bottomParam = (RelativeLayout.LayoutParams) rootView.getTag();
        }
        return bottomParam;
    }

    public GSDocViewGx getDocView() {
        return docViewGx;
    }

    public void setVDListener(IVDClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void show(boolean isVisible) {
        super.show(isVisible);
    }

    public abstract void dismissOwnBtn();

    public abstract void continueShowBtn();

    public abstract void delayDismissFloatBtns();

    public abstract void dismissFloatBtns();

    @Override
    protected void initComp(Object data) {

        // The tag copy keeps the pre-full-screen layout reachable through getLayoutParam after
        // later calls replace the view's params.
        bottomParam = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
        rootView.setTag(bottomParam);

        docViewGx = (GSDocViewGx) findViewById(ResManager.getId("docView"));
        docViewGx.showAdaptViewWidthAlignTop();
        docViewGx.setOnDocViewClickedListener(this);
        docViewGx.setBackgroundColor(getContext().getResources().getColor(ResManager.getColorId("fs_doc_default_bg")));
        // These drawables are set through static calls on the annotation classes, not on this doc
        // view. Each resource is cast to BitmapDrawable, so a non-bitmap resource throws
        // ClassCastException.
        AnnoPointerEx.setPointerCircleDrawable((BitmapDrawable) getContext().getResources().getDrawable(ResManager.getDrawableId("fs_anno_pointer")));
        AnnoPointerEx.setPointerCrossDrawable((BitmapDrawable) getContext().getResources().getDrawable(ResManager.getDrawableId("fs_anno_pointer_cross")));
        AnnoFreepenEx.setFreepenExDrawable((BitmapDrawable) getContext().getResources().getDrawable(ResManager.getDrawableId("fs_freepen_ex")));

    }

    @Override
    public boolean onSingleClicked(IGSDocView gsDocView) {
        dismissVideoFloatButtons();
        return true;
    }

    /**
     * Debounces double taps: it acts only when at least DOUBLE_CLICK_TIME_INTERVAL ms have passed
     * since the last handled tap, and only a handled tap moves nLastTime. With nLastTime at 10000,
     * a tap at 10300 is dropped and one at 10600 is handled. Because nLastTime starts at
     * construction, a double tap within 500 ms of creation is ignored.
     */
    private void processDocDoubleClicked(IGSDocView docView) {
        long nNowTime = Calendar.getInstance().getTimeInMillis();
        long nInterval = nNowTime - nLastTime;
        if (DOUBLE_CLICK_TIME_INTERVAL <= nInterval) {

            // When isDragScale reports true, the page is reset to the orientation's fit, width in
            // portrait and height otherwise; only in the other case does onSwitchToFullScreen run.
            if (docView.isDragScale()) {
                if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    docView.showAdaptViewWidthAlignTop();
                } else {
                    docView.showAdaptViewHeightAlignLeft();
                }
            } else {
                onSwitchToFullScreen();
            }
            nLastTime = nNowTime;
        }
    }

    public abstract void onSwitchToFullScreen();

    public abstract void dismissVideoFloatButtons();

    @Override
    public boolean onDoubleClicked(IGSDocView gsDocView) {
        processDocDoubleClicked(gsDocView);
        return true;
    }

    @Override
    public boolean onEndHDirection(IGSDocView gsDocView, int distanceX, int distanceY) {
        return false;
    }

    /**
     * 横竖切换时候使用
     */
    public abstract void showNormalScreen();

    public abstract void showFullScreen();

    public abstract void showPortraitDocNorScreen();

    public abstract void showPortraitDocFullScreen();

    public abstract void showLandScapeDocFullScreen();

    public boolean onBackPressed() {
        return true;
    }

    public void showDocFloatBtn(int mode) {

    }

    public void release() {
        docViewGx.onPause();
        docViewGx.closeDoc();
        docViewGx.destroy();
    }
}
