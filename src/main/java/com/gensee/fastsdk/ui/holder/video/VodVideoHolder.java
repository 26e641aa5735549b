/*
 * Wires the recording's video view to its floating bar, and is itself the touch listener of that
 * view. A single tap shows this bar and hides the doc panel's buttons, while a double tap asks the
 * screen for full screen. Player callbacks toggle the "no video" picture through post. Every bar
 * call is handed on to a VodDocVdBarHolder, and showing the title is reported to the
 * IVDClickListener with 1 as the first argument.
 */
package com.gensee.fastsdk.ui.holder.video;

import android.view.View;
import android.widget.RelativeLayout;

import com.gensee.fastsdk.core.VodPlayerImp;
import com.gensee.fastsdk.ui.VodActivity;
import com.gensee.fastsdk.ui.holder.IVDClickListener;
import com.gensee.fastsdk.ui.holder.doc.VodDocVdBarHolder;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.view.GSVideoView;

/**
 * The recording's video panel: the video view "videoView", the "no video" picture "relDef" shown
 * until the video starts, and the floating bar "rightRl" with its full-screen button.
 */
public class VodVideoHolder extends VideoViewTouchHolder implements VodPlayerImp.OnVodVideoListener,
        VodDocVdBarHolder.OnVodVdBarListener, VideoViewTouchHolder.OnVideoViewTouchListener {
    private GSVideoView videoView;
    private View relDef;
    private VodDocVdBarHolder barHolder;
    private IVDClickListener listener;

    public VodVideoHolder(View rootView, Object data) {
        super(rootView, data);
    }

    @Override
    protected void initComp(Object data) {
        // The parent's initComp builds the gesture detector, so it has to run before the video
        // view starts sending touches here.
        super.initComp(data);
        videoView = (GSVideoView) findViewById(ResManager.getId("videoView"));
        relDef = findViewById(ResManager.getId("relDef"));
        barHolder = new VodDocVdBarHolder(findViewById(ResManager.getId("rightRl")), null);
        barHolder.setOnVodVdBarListener(this);
        // This holder is both the tap listener and the view's touch listener, so touches on
        // videoView come back to it as onVideoViewSingleClick and onVideoViewDoubleClick.
        setOnVideoViewTouchListener(this);
        videoView.setOnTouchListener(this);
    }

    public void setVDListener(IVDClickListener listener) {
        this.listener = listener;
    }

    public GSVideoView getVideoView() {
        return videoView;
    }

    public void layout(RelativeLayout.LayoutParams layoutParams) {
        rootView.setLayoutParams(layoutParams);
    }

    @Override
    public void show(boolean isShow) {
        // The video view is switched together with the holder, so hiding the panel also hides the
        // video surface.
        videoView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        super.show(isShow);
    }

    @Override
    public void onVodInitPlayer() {
        // post runs the change on the view's UI thread, whichever thread the player calls from.
        post(new Runnable() {
            @Override
            public void run() {
                relDef.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onVideoStart() {
        post(new Runnable() {
            @Override
            public void run() {
                relDef.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 1 the video sits in the top area, 2 in the main area, 3 full screen.
     */
    public void showVideoFloatBtn(int mode) {
        // For mode 3 the full-screen image is selected and hidden. For modes 1 and 2 it is
        // unselected and visible, so a tap on it can ask for full screen.
        barHolder.setImageFullScreenSelect(mode == 3);
        barHolder.setImageFullScreenVisibility(mode != 3);
    }

    public void showFullScreen() {
        // Fills the parent in both directions and replaces whatever layout() set before.
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        showVideoFloatBtn(3);
    }

    public void continueShowBtn() {
        barHolder.continueShowBtn();
    }

    public void delayDismissFloatBtns() {
        barHolder.delayDismissFloatBtns();
    }

    public void dismissOwnBtn() {
        barHolder.dismissOwnBtn();
    }

    public void dismissFloatBtns() {
        barHolder.dismissFloatBtns();
    }

    @Override
    public void onShowFloatTitle(int titleType) {
        if (listener != null) {
            listener.onFloatBtnShow(1, titleType);
        }
    }

    @Override
    public void onSwitchToFullScreen() {
        if (listener != null) {
            listener.onSwitchToFull(1);
        }
    }

    @Override
    public void onVideoViewSingleClick() {
        barHolder.showFloatBtns();
        ((VodActivity) getContext()).dismissDocFloatButtons();
    }

    @Override
    public void onVideoViewDoubleClick() {
        onSwitchToFullScreen();
    }

    @Override
    public boolean isTouch() {
        // Tests the lowest bit of the UI mode, so mode 3 gives true and mode 2 gives false; with
        // no listener the answer is false.
        return listener != null && (listener.getUIMode() & 1) == 1;
    }
}
