/*
 * Runs the receiver-side video panel of a live interactive session. initComp builds the main video
 * view, the touch holder, the float-button bar and the small-window holder, and registers this
 * class with the PlayerLive singleton for audio/video and local-camera callbacks. Those callbacks
 * set flags that _processHaveAudioOpen combines with the activity's network and live status to
 * pick a pause, loading, audio-only or normal display. Layout methods test bit flags in the
 * activity's UI mode to choose full-screen, small-window and drag behavior. onResume and onStop
 * toggle bResume, which gates local-video handling, and setReceiverLocalVideoHolder must run
 * before the methods that use the local holder without a null check.
 */
package com.gensee.fastsdk.ui.holder.video;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.ui.BaseWatchActivity;
import com.gensee.fastsdk.ui.LiveActivity;
import com.gensee.fastsdk.ui.holder.IVDClickListener;
import com.gensee.fastsdk.ui.holder.ReceiverLocalVideoHolder;
import com.gensee.fastsdk.ui.holder.small.SmallHolder;
import com.gensee.fastsdk.ui.holder.small.SmallVideoViewTouchHolder;
import com.gensee.fastsdk.ui.holder.vdbar.ReceiverVDBarHolder;
import com.gensee.fastsdk.util.GenseeUtils;
import com.gensee.fastsdk.util.PreferUtil;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.media.IVideoIndication;
import com.gensee.utils.GenseeLog;
import com.gensee.view.GSVideoViewEx;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 互动场景 - 视频控制面板
 *
 */
public class ReceiverLiveVideoHolder extends AbstractLiveVideoHolder implements PlayerLive.OnAudioVideoListener,
    PlayerLive.OnLocalVideoListener, SmallHolder.OnSmallHolderListener,
    SmallVideoViewTouchHolder.OnSmallFullScreenSmallListener,
    ReceiverVDBarHolder.OnVdBarListener, VideoViewTouchHolder.OnVideoViewTouchListener {

    protected static final String TAG = "ReceiverLiveVideoHolder";

    /**
     * 视频容器
     */
    private RelativeLayout mRlAllVideoView;
    /**
     * Main remote video view, which initComp also passes to the hosting BaseWatchActivity.
     */
    private GSVideoViewEx mVideoView;

    /**
     * Float-button bar; most button methods below simply forward to it, and its listener receives
     * the mode and full-screen requests.
     */
    private ReceiverVDBarHolder mVdBarHolder;

    /**
     * Handles touches on the video container, stores the portrait small-window position, and saves
     * and restores that state with the instance bundle.
     */
    private SmallVideoViewTouchHolder mVideoViewTouchHolder;

    private boolean bVideoSwitchClicked;
    /**
     * True between onResume and onStop; local-video callbacks and the status logic do nothing or
     * show loading while it is false.
     */
    private AtomicBoolean bResume = new AtomicBoolean(false);
    private boolean bReceiverAudioNotify = false; // 视频已开启/音频已开启 不透传数据
    private boolean bReceiverVideoNotify = false; // 视频已开启/音频已开启 不透传数据
    /**
     * Set by onCaching; while it is true, onReceiverVideo ignores video notifications.
     */
    private boolean bReceiverAvCaching = false; // 正在缓冲数据
    /**
     * Last value passed to processLoadingView; processHaveNoVideo keeps the no-video panel hidden
     * while it is true.
     */
    private boolean isShowLoadingView;
    private ReceiverLocalVideoHolder receiverLocalVideoHolder;
    private RelativeLayout rlActived;
    private ImageView imgAudioDefView;
    private View mPauseView;
    private View livePauseTv;
    private View defView;
    private boolean bFullScreenDisplay = false;
    private View llHaveNoVideo;
    private View txtVideoDef;

    private SmallHolder mSmallHolder;

    public ReceiverLiveVideoHolder(View view, Object data) {
        super(view, data);
    }

    @Override
    protected void initData(Object data) {

    }

    @Override
    protected void initComp(Object data) {
        // The superclass must set up the root view first, because every findViewById below depends
        // on it.
        super.initComp(data);
        mRlAllVideoView = (RelativeLayout) findViewById(ResManager.getId("rlVideoView"));
        mVideoView = (GSVideoViewEx) findViewById(ResManager.getId("videoView"));
        ((BaseWatchActivity) getContext()).setVideoView(mVideoView);
        txtVideoDef = findViewById(ResManager.getId("txtVideoDef"));
        mRlAllVideoView.setLongClickable(true);
        showVideoDefTxt(false);

        mVideoViewTouchHolder = new SmallVideoViewTouchHolder(rootView, data);
        mVideoViewTouchHolder.setOnVideoViewTouchListener(this);
        mVideoViewTouchHolder.setOnSmallFullScreenSmallListener(this);
        // All touches on the video container go to the touch holder, which calls back here for
        // clicks, moves and small-window events.
        mRlAllVideoView.setOnTouchListener(mVideoViewTouchHolder);

        mVdBarHolder = new ReceiverVDBarHolder(getRootView(), null);
        mVdBarHolder.setOnVdBarListener(this);

        rlActived = (RelativeLayout) findViewById(ResManager.getId("actived_rl"));
        // Registers with the PlayerLive singleton, which delivers onLocalVideoOpen and
        // onLocalVideoClose.
        PlayerLive.getIns().setOnLocalVideoListener(this);

        imgAudioDefView = (ImageView) findViewById(ResManager.getId("ivAudioDef"));
        imgAudioDefView.setSelected(false);
        defView = findViewById(ResManager.getId("relDef"));
        // Also registers for remote audio, video and caching callbacks, which drive the flags read
        // by _processHaveAudioOpen.
        PlayerLive.getIns().setOnAudioVideoListener(this);

        mPauseView = findViewById(ResManager.getId("live_pause_ly"));
        livePauseTv = findViewById(ResManager.getId("live_pause_tv"));

        llHaveNoVideo = findViewById(ResManager.getId("ll_have_no_video"));

        // Resets the stored video-closed choice so processHaveNoVideo starts with the no-video
        // panel hidden.
        PreferUtil.getIns().putBoolean("KEY_VIDEO_CLOSED", false); // 回复视频默认开启

        mSmallHolder = new SmallHolder(rootView, null);
        mSmallHolder.setOnSmallHolderListener(this);

        // Small-window events from the touch holder go straight to mSmallHolder, not through this
        // class.
        mVideoViewTouchHolder.setOnSmallViewEventListener(mSmallHolder);
    }

    public boolean isReceiverVideoNotify() {
        return bReceiverVideoNotify;
    }

    public void setBottomAndLeftMargin(int bottom, int left) {
        receiverLocalVideoHolder.setBottomAndLeftMargin(bottom, left);
    }

    @Override
    public void layout(RelativeLayout.LayoutParams layoutParams) {
        super.layout(layoutParams);
        // The layout is applied first. Fifty milliseconds later, showVideoView copies whatever
        // width and height the root's layout params then hold into the video container.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                showVideoView(true);
            }
        }, 50L);
    }

    @Override
    public IVideoIndication getVideoView() {
        return mVideoView;
    }

    @Override
    public void onOpenSmall() {
        // Forwards to the bar holder's listener, so setVDListener must have been called before the
        // small-window button is used.
        mVdBarHolder.getListener().onFullScreenVDClick(2, true);
    }

    @Override
    public void onCloseSmall() {
        mVdBarHolder.getListener().onFullScreenVDClick(1, false);
    }

    @Override
    public void onSwitchSmall() {
        mVdBarHolder.getListener().onFullContentSwitch(1);
    }

    public int getPortraitLeft() {
        return mVideoViewTouchHolder.getPortraitLeft();
    }

    public int getPortraitTop() {
        return mVideoViewTouchHolder.getPortraitTop();
    }

    public void setPortraitLeftAndTop(int left, int top) {
        mVideoViewTouchHolder.setPortraitLeftAndTop(left, top);
    }

    @Override
    public void onClick(View v) {

    }

    public void initSmallPosition() {
        if (mVideoViewTouchHolder != null) {
            mVideoViewTouchHolder.initPosition();
        }
    }

    private void processSmallVideoViewSwitch() {

    }

    /**
     * 非小窗口模式下，将文档布局移到视频视图之上
     */
    private void processSmallAndEffectPosition() {
        // Small mode here means bit 1 is set and bit 2 is clear in the UI mode; for example, 1
        // returns early and 3 goes on.
        int uiMode = ((LiveActivity) getContext()).getUIMode();
        boolean smallMode = ((uiMode & 1) == 1
            && (uiMode & 2) != 2);
        if (smallMode) {
            return;
        }
        // Rearranges children only while attached, and assumes the parent is a RelativeLayout that
        // contains docLayout.
        if (rootView.getParent() != null) {
            RelativeLayout parent = (RelativeLayout) rootView.getParent();
            View docLayout = parent.findViewById(ResManager.getId("docLayout"));
            int docLayoutIndex = parent.indexOfChild(docLayout);

            int rootViewIndex = parent.indexOfChild(rootView);
            // Example: doc at index 0 and root at index 2. Removing doc moves root to index 1, and
            // adding doc at index 2 places it after root, so it draws on top.
            if (docLayoutIndex <= rootViewIndex) {
                parent.removeView(docLayout);
                parent.addView(docLayout, rootViewIndex);
            }
        }
    }

    /**
     * Shows the panel as a repositioned small window with its right-side controls. Otherwise it
     * hides both, then tells the activity whether the network-disconnect indicator should be
     * visible.
     */
    public void onFullScreenSmallView(boolean isShowSmall) {
        if (isShowSmall) {
            show(true);
            positionSmallVideoView();
            mSmallHolder.setRlScreenRightVisibility(true);
            setImgOpenSmallVisible(false);
        } else {
            show(false);
            mSmallHolder.setRlScreenRightVisibility(false);
        }
        ((LiveActivity) getContext()).videoNetDisconnectVisible(isShowSmall);
    }

    /**
     * 重新定位视频小窗口的位置
     */
    private void positionSmallVideoView() {
        // Height is 9/16 of the width in integer math; for example, a width of 300 gives 2700 / 16
        // = 168.
        int videoWidth = GenseeUtils.getWidth3to10Rate(getContext());
        int videoHeight = videoWidth * 9 / 16;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.width = videoWidth;
        layoutParams.height = videoHeight;
        // The margins come from the portrait position stored in the touch holder, so the window
        // returns to where the user last left it.
        layoutParams.topMargin = mVideoViewTouchHolder.getPortraitTop();
        layoutParams.leftMargin = mVideoViewTouchHolder.getPortraitLeft();
        layout(layoutParams);
    }

    @Override
    public boolean isMove() {
        // Same test as processSmallAndEffectPosition: bit 1 set and bit 2 clear.
        int uiMode = ((LiveActivity) getContext()).getUIMode();
        boolean smallMode = (uiMode & 1) == 1
            && (uiMode & 2) != 2;
        return smallMode;
    }

    @Override
    public void onFullScreenSmallMoveTo(int left, int top) {
        int uiMode = ((LiveActivity) getContext()).getUIMode();
        // The root is moved only when bit 2 is clear and bit 8 is set; for example, mode 8 moves
        // it, while mode 10 is ignored.
        boolean fullMode = (uiMode & 2) != 2;
        boolean smallMode = fullMode && ((uiMode & 8) == 8);
        if (smallMode) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
            layoutParams.leftMargin = left;
            layoutParams.topMargin = top;
            rootView.setLayoutParams(layoutParams);
        }
    }

    public void initReceiverLocalPosition() {
        receiverLocalVideoHolder.initDefaultPosition();
    }

    @Override
    public void showFullScreen() {
        // MATCH_PARENT params on the root mean showVideoView then copies MATCH_PARENT into the
        // video container as well.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(layoutParams);
        showVideoView(true);
        mVdBarHolder.selectImgFullScreen(true);

        setImgOpenDocStatus();
        processSmallAndEffectPosition();
    }

    @Override
    public void showNormalScreen() {
        setImgOpenDocStatus();
        mSmallHolder.setRlScreenRightVisibility(false);
        processSmallVideoViewSwitch();
    }

    private void setImgOpenDocStatus() {
        int uiMode = ((LiveActivity) getContext()).getUIMode();
        // The open-small button is offered only when bit 1 is set and bit 8 is clear.
        boolean smallMode = (uiMode & 1) == 1
            && (uiMode & 8) != 8;
        setImgOpenSmallVisible(smallMode);
    }

    public void setImgOpenSmallVisible(boolean isOpenSmall) {
        // The button appears only if the caller asks for it and the player allows both
        // picture-in-picture and the document. Asking for it also restarts the float buttons'
        // show-then-auto-hide cycle.
        mSmallHolder.setImgOpenVisibility(isOpenSmall && PlayerLive.getIns().isShowPIP()
            && PlayerLive.getIns().isShowDoc());
        if (isOpenSmall) {
            continueShowBtn();
            delayDismissFloatBtns();
        }
    }

    @Override
    public void show(boolean show) {
        GenseeLog.d(TAG, "show isShow = " + show);
        int uiMode = ((LiveActivity) getContext()).getUIMode();
        // When bits 1 and 8 are both set (for example, mode 9), the panel and video stay visible
        // even for show(false).
        boolean bigMode = ((uiMode & 1) == 1)
            && ((uiMode & 8) == 8);
        super.show(show || bigMode);
        showVideoView(show || bigMode);
    }

    private void showVideoDefTxt(boolean isShow) {
        // Always hides the label, whatever the argument.
        txtVideoDef.setVisibility(View.GONE);
    }

    @Override
    public void onHandClick() {

    }

    @Override
    public void onMicOpen() {

    }

    @Override
    public void onRewardClick() {

    }

    @Override
    public void onShowFloatTitle(int titleType) {
        mVdBarHolder.getListener().onFloatBtnShow(1, titleType);
    }

    @Override
    public void onShowInputDialog() {
        ((LiveActivity) getContext()).showInputDialog();
    }

    @Override
    public void onRoomJoinSuccess() {
        // After joining, the local render target is set first, then the video container is shown
        // (a false doc flag means show video), and then the status display is reevaluated.
        showVideoDefTxt(true);
        setReceiverLocalTextureVideoView();
        switchVideoView(false);
        _processHaveAudioOpen();
    }

    @Override
    public void onRoomReconnect() {
        // Reconnecting clears both notify flags, so the loading view shows until the player
        // reports data again.
        showVideoDefTxt(false);
        showVideoSwitchBtn(false);
        bReceiverAudioNotify = false;
        bReceiverVideoNotify = false;
        _processHaveAudioOpen();
    }

    public void onVideoStart() {
        showVideoView(true);
        // The video view is reset to its default rendering before the placeholder is hidden.
        renderDefault();
        showDefView(false);
        _processHaveAudioOpen();
    }

    public void onVideoEnd() {
        bReceiverVideoNotify = false;
        // Clearing the video flag lets the status logic fall back to audio-only or loading.
        showDefView(true);
        bReceiverVideoNotify = false;
        _processHaveAudioOpen();
    }

    private void showDefView(boolean isShow) {
        defView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }

    private void showVideoSwitchBtn(boolean isShow) {

    }

    private void switchVideoView(boolean isShowDoc) {
        showVideoView(!isShowDoc);
    }

    private void showVideoView(boolean isShow) {
        // Only a visible container gets a size update, taken from the root's current layout
        // params, so it always matches the panel's size.
        mRlAllVideoView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (mRlAllVideoView.getVisibility() == View.VISIBLE) {
            ViewGroup.LayoutParams lp = mRlAllVideoView.getLayoutParams();
            lp.width = rootView.getLayoutParams().width;
            lp.height = rootView.getLayoutParams().height;
            mRlAllVideoView.setLayoutParams(lp);
        }
    }

    /**
     * 转屏时更新本地视频和小窗口的方向，并刷新显示
     *
     * @param orientation 转屏方向识别
     */
    @Override
    public void setOrientation(int orientation) {
        if (receiverLocalVideoHolder != null) {
            receiverLocalVideoHolder.setOrientation(orientation);
        }
        if (mVideoViewTouchHolder != null) {
            mVideoViewTouchHolder.setOrientation(orientation);
        }
        // Calls show again with the current visibility so the UI-mode rule in show is applied for
        // the new orientation.
        show(rootView.getVisibility() == View.VISIBLE);
    }

    @Override
    public void onResume() {
        // Must be set before activedSelf, which returns immediately while bResume is false.
        bResume.set(true);
        if (PlayerLive.getIns().isVideoCameraOpen()) {
            activedSelf(false);
        } else {
            receiverLocalVideoHolder.restoreView();
            // With the camera off, the local view is restored and then shrunk to a 1x1 pixel
            // layout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) receiverLocalVideoHolder.getRootView().getLayoutParams();
            layoutParams.width = 1;
            layoutParams.height = 1;
            receiverLocalVideoHolder.getRootView().setLayoutParams(layoutParams);
        }
        // Both flags are cleared so the loading state is shown until fresh audio or video
        // callbacks arrive.
        bReceiverAudioNotify = false;
        bReceiverVideoNotify = false;
        _processHaveAudioOpen();
    }

    public void activedSelf(boolean initDefaultPosition) {
        if (receiverLocalVideoHolder != null) {
            // Does nothing while paused; otherwise it shows the local view if the camera is on,
            // removes it from rlActived, and restores it.
            if (!bResume.get()) {
                return;
            }
            if (PlayerLive.getIns().isVideoCameraOpen()) {
                receiverLocalVideoHolder.show(true);
            }
            rlActived.removeView(receiverLocalVideoHolder.getRootView());
            receiverLocalVideoHolder.restoreView();
        }
    }

    @Override
    public void onStop() {
        // Cleared first so late local-video callbacks are ignored while the views are torn down.
        bResume.set(false);
        rlActived.removeAllViews();
        receiverLocalVideoHolder.removeView();
    }

    @Override
    public void onDestroy() {
        receiverLocalVideoHolder.getLocalTextureVideoView();
    }

    public void setReceiverLocalVideoHolder(ReceiverLocalVideoHolder receiverLocalVideoHolder) {
        this.receiverLocalVideoHolder = receiverLocalVideoHolder;
    }

    /**
     * 设置本地视频view
     */
    private void setReceiverLocalTextureVideoView() {
        // 设置本地视频的渲染view
        PlayerLive.getIns().setLocalTextureVideoView(null);
        if (receiverLocalVideoHolder != null) {
            // The player's local render view is cleared first; the local holder, if present, then
            // installs its own.
            receiverLocalVideoHolder.setLocalTextureVideoView();
        }
    }

    @Override
    public void onLocalVideoOpen() {
        if (!bResume.get()) {
            return;
        }
        receiverLocalVideoHolder.onVideoOpen();
    }

    @Override
    public void onLocalVideoClose() {
        // Resetting the default position is posted even when paused; hiding the view only happens
        // while resumed, and both run in later posted messages.
        post(new Runnable() {
            @Override
            public void run() {
                receiverLocalVideoHolder.initDefaultPosition();
            }
        });
        if (!bResume.get()) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                receiverLocalVideoHolder.show(false);
            }
        });
    }

    /**************************************************--Receiver VdBarHolder--******************************************/

    @Override
    public void showVideoFloatBtn(int mode) {
        // Methods in this section forward float-button control to the bar holder. Some also
        // forward it to the small holder so both sets of buttons show and hide together.
        mVdBarHolder.showVideoFloatBtn(mode);
    }

    public void setFloatBottomBtnsVisible(boolean isVisible) {
        mVdBarHolder.setFloatBottomBtnsVisible(isVisible);
    }

    public void setFloatRightBtnsVisible(boolean isVisible) {
        mVdBarHolder.setFloatRightBtnsVisible(isVisible);
    }

    @Override
    public void dismissFloatBtns() {
        mVdBarHolder.dismissFloatBtns();
        mSmallHolder.dismissOpenSmallFloatBtns();
    }

    @Override
    public void setVDListener(IVDClickListener listener) {
        mVdBarHolder.setVDListener(listener);
    }

    @Override
    public void delayDismissFloatBtns() {
        mVdBarHolder.delayDismissFloatBtns();
        mSmallHolder.delayOpenSmallDismissFloatBtns();
    }

    @Override
    public void continueShowBtn() {
        mVdBarHolder.continueShowBtn();
        mSmallHolder.continueOpenSmallShowBtn();
    }

    @Override
    public void delayDismissFloatBottomBtns() {
        mVdBarHolder.delayDismissFloatBottomBtns();
    }

    @Override
    public void continueShowBottomBtns() {
        mVdBarHolder.continueShowBottomBtns();
    }

    @Override
    public void dismissOwnBtn() {
        mVdBarHolder.dismissOwnBtn();
        mSmallHolder.dismissOpenSmallOwnBtn();
    }

    @Override
    public void setImageHandVisible(boolean isVisible) {
        mVdBarHolder.setImageHandVisible(isVisible);
    }

    public void showRewardBtn(boolean isVisible) {
        mVdBarHolder.showRewardBtn(isVisible);
    }

    /**
     * 举手倒数和动画
     *
     * @param count         剩余数量
     * @param isInCountdown true:显示倒计时，false:不显示
     */
    @Override
    public void updateHand(String count, boolean isInCountdown) {
        mVdBarHolder.updateHand(count, isInCountdown);
    }

    @Override
    public boolean isTouch() {
        // Returns false when no listener is set. Otherwise it is true only when bits 1 and 2 are
        // both set; for example, mode 3 gives true and mode 1 gives false.
        IVDClickListener listener = mVdBarHolder.getListener();
        if (null == listener) {
            return false;
        }
        int uiMode = mVdBarHolder.getListener().getUIMode();
        boolean bUiFullScreen = (uiMode & 1) == 1;
        boolean bUiFullContent = (uiMode & 2) == 2;
        return bUiFullScreen && bUiFullContent;
    }

    @Override
    public void onVideoViewSingleClick() {
        mVdBarHolder.showFloatBtns();
        mSmallHolder.showOpenSmallFloatBtns();
    }

    @Override
    public void onVideoViewDoubleClick() {
        long curTime = Calendar.getInstance().getTimeInMillis();
        // 两次切换之间至少间隔500毫秒
        if (curTime - mVdBarHolder.nLastTime < 500L) {
            return;
        }

        onSwitchToFullScreen();
        mVdBarHolder.nLastTime = curTime;
    }

    private void processLoadingView(boolean isShow) {
        // Records the flag before toggling the bar placeholder and the activity's progress bar, so
        // processHaveNoVideo sees the current loading state.
        isShowLoadingView = isShow;
        if (isShow) {
            mVdBarHolder.showDefView(true);
            ((LiveActivity) getContext()).showLinLoadPbView(true);
        } else {
            mVdBarHolder.showDefView(false);
            ((LiveActivity) getContext()).showLinLoadPbView(false);
        }
    }

    public void processLoadingViewStatus(boolean isShow) {
        // Clears the loading flag and reevaluates the no-video panel.
        isShowLoadingView = false;
        processHaveNoVideo();
    }

    @Override
    public void onSwitchToFullScreen() {
        mVdBarHolder.getListener().onSwitchToFull(1);
    }

    private boolean isIFrame(byte[] spsBytes) {
        // The low five bits of the byte at index 4 (after a four-byte start code) are the H.264
        // NAL unit type; types 7 and 8 return true. The array must hold at least five bytes.
        int spsHeader = spsBytes[4] & 0x1F;
        switch (spsHeader) {
            case 7:// sps
            case 8:// pps
                return true;
        }
        return false;
    }

    @Override
    public void onSelectCloseVideo(View item) {
        GenseeLog.i(TAG, "CloseVideo button onClick");
        // Keeps the button's selected state and the player's video-close setting in step, then
        // saves the choice so processHaveNoVideo can show the no-video panel.
        if (item.isSelected()) {
            item.setSelected(false);
            PlayerLive.getIns().setVideoClose(false);
        } else {
            item.setSelected(true);
            PlayerLive.getIns().setVideoClose(true);
        }
        PreferUtil.getIns().putBoolean("KEY_VIDEO_CLOSED", item.isSelected());
        processHaveNoVideo();
    }

    /**
     * 恢复默认渲染
     */
    public void renderDefault() {
        mVideoView.renderDefault();
    }

    private void _processHaveAudioOpen() {
        // The no-video panel is updated first, even when the method returns early below.
        processHaveNoVideo();
        LiveActivity liveActivity = (LiveActivity) getContext();
        // With no network, the pause, loading and audio views are left as they are.
        if (liveActivity.isNoNet()) {
            return;
        }
        // Live status 2 shows the pause view and hides the loading and audio placeholders.
        if (2 == liveActivity.getLiveStatus()) {
            bReceiverVideoNotify = false;
            bReceiverVideoNotify = false;
            mPauseView.setVisibility(View.VISIBLE);
            processLoadingView(false);
            mVdBarHolder.showAudioDefView(false);
            return;
        }
        mPauseView.setVisibility(View.GONE);
        // While not resumed, loading is shown regardless of the data flags.
        if (!bResume.get()) { // 过程中有可能退出互动而响应不及时
            processLoadingView(true);
            mVdBarHolder.showAudioDefView(false);
            return;
        }
        // Audio only shows the audio placeholder; video, with or without audio, shows neither
        // placeholder; no data shows loading. Example: audio true and video false gives the audio
        // placeholder.
        if (bReceiverAudioNotify&&!bReceiverVideoNotify) {
            processLoadingView(false);
            mVdBarHolder.showAudioDefView(true);
        } else if (bReceiverVideoNotify || bReceiverAudioNotify) {
            processLoadingView(false);
            mVdBarHolder.showAudioDefView(false);
        } else {
            processLoadingView(true);
            mVdBarHolder.showAudioDefView(false);
        }
    }

    private void setImgAudioDefViewSelect(boolean isSelect) {
        imgAudioDefView.setSelected(isSelect);
    }


    public void processHaveNoVideo() {
        // The panel is visible only when the live status is 3, no loading view is showing, and the
        // user has closed video.
        boolean isChecked = PreferUtil.getIns().getBoolean("KEY_VIDEO_CLOSED");
        int liveStatus = PlayerLive.getIns().getLiveStatus();
        if ((liveStatus == 3) && !isShowLoadingView) {
            llHaveNoVideo.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        } else {
            llHaveNoVideo.setVisibility(View.GONE);
        }
    }

    private void processHaveAudioOpen() {
        // Deferred through post, so the view changes run in a later message rather than inside the
        // player callback.
        post(new Runnable() {
            @Override
            public void run() {
                _processHaveAudioOpen();
            }
        });
    }

    @Override
    public void onReceiverAudio() {
        // Only the first audio notification triggers an update; later ones are ignored until
        // onCaching, onRoomReconnect or onResume clears the flag.
        if (!bReceiverAudioNotify) {
            GenseeLog.d(TAG, " onReceiverAudio bReceiverAudioNotify = " + bReceiverAudioNotify);
            bReceiverAudioNotify = true;
            processHaveAudioOpen();
        }
    }

    @Override
    public void onReceiverVideo() {
        // Video notifications are also ignored while caching, so the loading view stays up until
        // caching ends.
        if (!bReceiverVideoNotify && !bReceiverAvCaching) {
            GenseeLog.d(TAG, " onReceiverVideo bReceiverVideoNotify = " + bReceiverVideoNotify);
            bReceiverVideoNotify = true;
            processHaveAudioOpen();
        }
    }

    @Override
    public void onCaching(boolean isCaching) {
        GenseeLog.d(TAG, " onCaching isCaching = " + isCaching);
        // When caching starts, both flags are cleared so loading is shown. When it ends, only the
        // caching flag clears, and loading stays until the next audio or video notification.
        if (isCaching) {
            bReceiverVideoNotify = false;
            bReceiverAudioNotify = false;
        }
        bReceiverAvCaching = isCaching;
        processHaveAudioOpen();
    }

    public void updateStatus(int state) {
        // Any nonzero state selects the audio icon, and the display is reevaluated right away
        // rather than posted.
        setImgAudioDefViewSelect(state != 0);
        _processHaveAudioOpen();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The touch holder's saved position goes into the same bundle, so onRestoreInstanceState
        // can pass it back through layoutRestore.
        mVideoViewTouchHolder.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores only if the touch holder exists, which is not guaranteed when restore happens
        // before initComp.
        if (null != mVideoViewTouchHolder) {
            mVideoViewTouchHolder.layoutRestore(savedInstanceState);
        }
    }
}
