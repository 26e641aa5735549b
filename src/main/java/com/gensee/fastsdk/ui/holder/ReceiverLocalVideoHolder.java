/*
 * Shows this receiver's own camera preview in a floating window during a live session, laid out as
 * a 16:9 window with a taller preview inside it that is centred and cropped by negative margins.
 * The window can be dragged inside the parent layout. A tap shows a border with close and
 * switch-camera icons, and the border hides itself three seconds later. Camera callbacks for open,
 * close, invite and permission are queued with post, and they resize, show or shrink the window.
 * removeView and restoreView detach and reattach the window, and the bRemoveFlag they set keeps
 * orientation and open callbacks from relaying it out while it is detached. The position is kept
 * in portraitLeft and portraitTop, which initDefaultPosition, setBottomAndLeftMargin and drags
 * update before setPosition copies them into the root's layout params.
 */
package com.gensee.fastsdk.ui.holder;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.ui.BaseActivity;
import com.gensee.fastsdk.ui.LiveActivity;
import com.gensee.fastsdk.util.GenseeUtils;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.utils.GenseeLog;
import com.gensee.view.ILocalVideoView;
import com.gensee.view.LocalTextureVideoView;

import java.util.Calendar;

public class ReceiverLocalVideoHolder extends BaseHolder implements
        View.OnTouchListener, ILocalVideoView.OnCameraPermissionListener {

    private static final String TAG = "ReceiverLocalVideoHolder";
    private LocalTextureVideoView localTextureVideoView;
    private RelativeLayout.LayoutParams portraitLayoutParams,
            landScapeLayoutParams;
    private GestureDetector detector;
    /**
     * Left and top margins of the window inside parentRootView, in pixels. They stay at -1 until
     * initDefaultPosition runs, and they are used in landscape too, despite the names.
     */
    private int portraitLeft = -1;
    private int portraitTop = -1;
    private ImageView ivClose;
    private ImageView ivSwitchCamera;
    /**
     * Hides the border. delayDismissRunnable schedules it and showBorder(false) cancels it.
     */
    private Runnable dismissRunnable = new Runnable() {

        @Override
        public void run() {
            showBorder(false);
        }
    };

    private class GSListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // onTouch feeds every event to the detector, so a tap with the border hidden shows it
            // and starts the three-second hide, and a tap with it visible hides it at once.
            showBorder(rlBorder.getVisibility() != View.VISIBLE);
            return false;
        }

    }

    private GSListener gsListener;

    public ReceiverLocalVideoHolder(View view, Object data) {
        super(view, data);
        // data must be the RelativeLayout that holds this window, or the cast fails. It bounds
        // drags and is the parent that removeView and restoreView work on.
        parentRootView = (RelativeLayout) data;
    }

    private void delayDismissRunnable() {
        // 3000 ms after the border is shown, dismissRunnable hides it again.
        postDelayed(dismissRunnable, 3000);
    }

    private void showBorder(boolean bShow) {
        // GONE rather than INVISIBLE, so the hidden border takes no layout space.
        rlBorder.setVisibility(bShow ? View.VISIBLE : View.GONE);
        // Showing always schedules an auto-hide, and hiding removes any pending hide so it cannot
        // fire after a later state change.
        if (bShow) {
            delayDismissRunnable();
        } else {
            removeCallbacks(dismissRunnable);
        }
    }

    @Override
    public void onCameraPermission() {
        // The check is queued with post rather than run inside the preview's callback. The error
        // dialog appears only if the camera permission is missing when the queued code runs.
        post(new Runnable() {

            @Override
            public void run() {
                if (!GenseeUtils.checkPackagePermission(getContext(), Manifest.permission.CAMERA)) {
                    ((BaseActivity) getContext()).showCancelErrMsg(
                            getString(ResManager
                                    .getStringId("fs_package_no_camera_perssmion")),
                            getString(ResManager.getStringId("fs_gs_i_known")));
                }
            }
        });

    }

    @Override
    protected void initData(Object data) {
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == ResManager.getId("receiverLocalVideoCloseIv")) {
            // Closing passes false to PlayerLive and hides the window with GONE. This differs from
            // show(false), which only shrinks the window to one pixel.
            PlayerLive.getIns().acceptOpenCamera(false);
            rootView.setVisibility(View.GONE);
        } else if (v.getId() == ResManager.getId("receiverLocalVideoSwitchIv")) {
            if (null != localTextureVideoView) {
                // The null check keeps a switch tap from failing if initComp has not yet found the
                // preview view.
                localTextureVideoView.doCameraSwitch();
            }
        }
    }


    @Override
    protected void initComp(Object data) {
        localTextureVideoView = (LocalTextureVideoView) findViewById(ResManager
                .getId("receiverlocalvideoview"));
        // Permission callbacks from the preview view come back to this holder through
        // onCameraPermission and onCameraPermissionCheck.
        localTextureVideoView.setOnCameraPermissionListener(this);
        ivClose = (ImageView) findViewById(ResManager
                .getId("receiverLocalVideoCloseIv"));
        ivSwitchCamera = (ImageView) findViewById(ResManager
                .getId("receiverLocalVideoSwitchIv"));
        // Portrait is the starting orientation, so the preview's capture orientation is set before
        // any rotation arrives.
        setOrientation(Configuration.ORIENTATION_PORTRAIT);

        // The detector and its listener are built only once, even if initComp runs again.
        if (null == detector) {
            gsListener = new GSListener();
            detector = new GestureDetector(getContext(), gsListener);
        }

        rlBorder = (RelativeLayout) findViewById(ResManager.getId("border_rl"));

        // The root gets the touch listener, not the icons. onTouch hit-tests the icon bounds
        // itself and calls onClick.
        rootView.setOnTouchListener(this);
    }

    public void setLocalTextureVideoView() {
        PlayerLive.getIns().setLocalTextureVideoView(localTextureVideoView);
    }

    public void setOrientation(int newConfig) {
        GenseeLog.i(TAG, "setOrientation orientation:" + newConfig);
        GenseeLog.i(TAG, "setOrientation isVideoCameraOpen:" + PlayerLive.getIns().isVideoCameraOpen());
        GenseeLog.i(TAG, "setOrientation bRemoveFlag:" + bRemoveFlag);
        // The capture orientation is always updated, even when the layout steps below are skipped.
        localTextureVideoView
                .setOrientation(GenseeUtils.getVideoCaptureOrientation(
                        newConfig));
        // The window is only resized and repositioned while the camera is open and the window is
        // attached. Otherwise the saved position is kept as it is.
        if (!PlayerLive.getIns().isVideoCameraOpen() || bRemoveFlag) {
            return;
        }
        if (newConfig == Configuration.ORIENTATION_PORTRAIT) {
            setPortraitLayoutParams();
        } else {
            setLandScapeParams();
        }
        initDefaultPosition();
    }

    /**
     * 设置竖屏窗口
     */
    private void setPortraitLayoutParams() {
        // The current params are copied so the other fields are kept while width, height, margins
        // and centring are changed.
        portraitLayoutParams = new RelativeLayout.LayoutParams(
                localTextureVideoView.getLayoutParams());
        // 宽度(分辨率宽)
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        // Width is 30% of the longer screen side, rounded up to a multiple of 16. For example,
        // 2340x1080 gives 702, remainder 14, so the width is 704.
        int implWidth = (int) (Math.max(dm.widthPixels, dm.heightPixels) * 0.3);
        int nRemain = implWidth % 16;
        if (nRemain > 0) {
            implWidth += 16 - nRemain;
        }

        portraitLayoutParams.width = implWidth;

        // Portrait preview is 4:3 taller than wide. A width of 576 gives a height of 768.
        portraitLayoutParams.height = portraitLayoutParams.width * 4 / 3;

        // The negative margin is half the amount by which the preview is taller than a 16:9 box of
        // the same width. For width 576: -(768 - 324) / 2 = -222. The centred preview then
        // overflows evenly above and below.
        portraitLayoutParams.topMargin = -(portraitLayoutParams.height - portraitLayoutParams.width * 9 / 16) / 2;
        portraitLayoutParams.bottomMargin = portraitLayoutParams.topMargin;

        portraitLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        localTextureVideoView.setLayoutParams(portraitLayoutParams);
    }

    /**
     * 设置横屏窗口
     */
    private void setLandScapeParams() {
        landScapeLayoutParams = new RelativeLayout.LayoutParams(
                localTextureVideoView.getLayoutParams());
        // 宽度(分辨率宽)
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        // Same width rule as in portrait, so the root window and the preview always share one
        // width.
        int implWidth = (int) (Math.max(dm.widthPixels, dm.heightPixels) * 0.3);
        int nRemain = implWidth % 16;
        if (nRemain > 0) {
            implWidth += 16 - nRemain;
        }

        landScapeLayoutParams.width = implWidth;
        // Landscape preview is 3:4. Width 576 gives height 432 and a top margin of -(432 - 324) /
        // 2 = -54.
        landScapeLayoutParams.height = landScapeLayoutParams.width * 3 / 4;
        landScapeLayoutParams.topMargin = -(landScapeLayoutParams.height - landScapeLayoutParams.width * 9 / 16) / 2;
        landScapeLayoutParams.bottomMargin = landScapeLayoutParams.topMargin;
        landScapeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        localTextureVideoView.setLayoutParams(landScapeLayoutParams);
    }

    /**
     * 设置本地视频窗口大小（16:9）
     */
    private void processLocalViewSize() {
        // 宽度(分辨率宽)
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        // Same width as the preview. With width 704, the root window becomes 704x396, the 16:9 box
        // that the preview's negative margins centre on.
        int implWidth = (int) (Math.max(dm.widthPixels, dm.heightPixels) * 0.3);
        int nRemain = implWidth % 16;
        if (nRemain > 0) {
            implWidth += 16 - nRemain;
        }

        int implHeight = implWidth * 9 / 16;

        // rootView must already have RelativeLayout params, or the cast fails.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootView
                .getLayoutParams();
        layoutParams.width = implWidth;
        layoutParams.height = implHeight;

        rootView.setLayoutParams(layoutParams);
    }

    public void initDefaultPosition() {
        Activity activity = (Activity) getContext();
        int uiMode = ((LiveActivity) getContext()).getUIMode();
        // Only the lowest bit of the UI mode marks full screen.
        boolean isFullScreen = ((uiMode & 1) == 1);

        // In portrait, when not in full screen, the window sits at the left edge at the top
        // given by the activity. Otherwise it goes to the lower area.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                && !isFullScreen) {
            // In portrait and not full screen, the window sits at the left edge, at the top the
            // activity reports.
            portraitLeft = 0;
            portraitTop = ((LiveActivity) getContext())
                    .getReceiveLocalVideoTop();
        } else {
            int fullscreenSmallShowLeft = getContext().getResources()
                    .getDimensionPixelSize(
                            ResManager
                                    .getDimenId("fs_fullscreen_small_show_left"));
            // Otherwise the left edge keeps at least the left margin set by
            // setBottomAndLeftMargin.
            portraitLeft = Math.max(nLeftMargin, fullscreenSmallShowLeft);
            // Integer steps from the left: a 1920 longer side gives 1920*3/10 = 576, then 576*9/16
            // = 324. This is the 16:9 window height.
            int fullscreenSmallShowHeight = Math
                    .max(getContext().getResources().getDisplayMetrics().widthPixels,
                            getContext().getResources().getDisplayMetrics().heightPixels)
                    * 3 / 10 * 9 / 16;
            // The top leaves room for two window heights plus the bottom and mid dimensions. For a
            // screen height of 1080, that is 1080 - 648 minus both dimensions.
            portraitTop = getContext().getResources().getDisplayMetrics().heightPixels
                    - (2 * fullscreenSmallShowHeight)
                    - getContext()
                    .getResources()
                    .getDimensionPixelSize(
                            ResManager
                                    .getDimenId("fs_fullscreen_small_show_bottom"))
                    - getContext()
                    .getResources()
                    .getDimensionPixelSize(
                            ResManager
                                    .getDimenId("fs_fullscreen_small_show_mid"));
        }

        // Nothing moves until setPosition copies the new values into the root params.
        setPosition();
    }

    public void onVideoOpen() {
        post(new Runnable() {
            @Override
            public void run() {
                // If the window was detached by removeView before this queued code runs, it is
                // left alone. restoreView lays it out again later.
                if (bRemoveFlag) {
                    return;
                }
                // Order matters: the root is sized first, then the preview inside it, then the
                // window is placed, shown, and the border's auto-hide is scheduled.
                processLocalViewSize();
                if (((Activity) getContext()).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    setPortraitLayoutParams();
                } else {
                    setLandScapeParams();
                }
                initDefaultPosition();
                show(true);
                delayDismissRunnable();
            }
        });
    }

    @Override
    public void show(boolean bShow) {
        // Hiding shrinks the root, and the preview if it is attached, to 1x1 instead of removing
        // them or changing visibility, so they stay in the hierarchy. If the root has no parent,
        // nothing is done.
        if (bShow == false) {
            if (null != rootView.getParent()) {
                if (null != localTextureVideoView
                        && null != localTextureVideoView.getParent()) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            1, 1);
                    localTextureVideoView.setLayoutParams(layoutParams);
                }
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootView
                        .getLayoutParams();
                layoutParams.width = 1;
                layoutParams.height = 1;
                rootView.setLayoutParams(layoutParams);
            }
        } else {
            // Only showing goes to the base holder's show.
            super.show(bShow);
        }
    }

    public void setBottomAndLeftMargin(int bottomMargin, int leftMargin) {
        // These margins are kept for later drags as well as being applied now.
        nBottomMargin = bottomMargin;
        nLeftMargin = leftMargin;
        if (PlayerLive.getIns().isVideoCameraOpen()) {
            // The saved position is pulled inside the new margins only while the camera is open.
            // Otherwise only the values are stored.
            if (portraitLeft < nLeftMargin) {
                portraitLeft = nLeftMargin;
            }
            // If the window's bottom would cross the parent bottom minus nBottomMargin, it is
            // moved up. It is measured with rootView.getHeight(), which is 0 before the first
            // layout.
            if (portraitTop + rootView.getHeight() > parentRootView.getBottom() - nBottomMargin) {
                portraitTop = parentRootView.getBottom() - rootView.getHeight() - nBottomMargin;
            }
            setPosition();
        }
    }

    /**
     * 设置位置
     */
    private void setPosition() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootView
                .getLayoutParams();
        // The same two values are used whatever the orientation.
        layoutParams.leftMargin = portraitLeft;
        layoutParams.topMargin = portraitTop;
        rootView.setLayoutParams(layoutParams);
    }

    /**
     * Raw screen position of the previous touch event. Each move adds the difference since then to
     * the saved margins.
     */
    private int lastLeft = 0;
    private int lastTop = 0;

    /**
     * Screen position and time of ACTION_DOWN, used to tell a tap from a drag.
     */
    private int nDownx;
    private int nDowny;
    private long nDownTimeStamp;

    /**
     * A tap is an up event within 10 px on each axis of the down point and within 300 ms of it.
     */
    private static int SINGLE_CLICK_DISTANCE = 10;
    private static int SINGLE_CLICK_TIME_INTERVAL = 300;
    private RelativeLayout parentRootView;
    private RelativeLayout rlBorder;
    private int nBottomMargin = 0;
    private int nLeftMargin = 0;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean bValue = false;
        // The action is masked so pointer index bits do not hide the action code.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastLeft = (int) event.getRawX();
                lastTop = (int) event.getRawY();
                nDownx = lastLeft;
                nDowny = lastTop;
                nDownTimeStamp = Calendar.getInstance().getTimeInMillis();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Icon taps are only recognised while the border, and so the icons, are visible.
                // When the border is hidden, a tap only shows it through the detector.
                if (rlBorder.getVisibility() == View.VISIBLE) {
                    int curx = (int) event.getRawX();
                    int cury = (int) event.getRawY();
                    long lTimeStamp = Calendar.getInstance().getTimeInMillis();
                    if (Math.abs(curx - nDownx) <= SINGLE_CLICK_DISTANCE
                            && Math.abs(cury - nDowny) <= SINGLE_CLICK_DISTANCE
                            && lTimeStamp - nDownTimeStamp <= SINGLE_CLICK_TIME_INTERVAL) {
                        boolean bClickClose = false;
                        //判断是否点击关闭按钮区域
                        int[] position = new int[2];
                        ivClose.getLocationOnScreen(position);
                        // The down point is hit-tested against the icon's screen rectangle, edges
                        // included. The up point only has to be within the tap distance of it.
                        if (nDownx >= position[0]
                                && nDownx <= position[0] + ivClose.getWidth()
                                && nDowny >= position[1]
                                && nDowny <= position[1] + ivClose.getHeight()) {
                            onClick(ivClose);
                            bClickClose = true;
                        }

                        //判断是否点击切换按钮区域
                        if (!bClickClose) {
                            int[] positionSwitchCamera = new int[2];
                            ivSwitchCamera.getLocationOnScreen(positionSwitchCamera);
                            if (nDownx >= positionSwitchCamera[0]
                                    && nDownx <= positionSwitchCamera[0] + ivSwitchCamera.getWidth()
                                    && nDowny >= positionSwitchCamera[1]
                                    && nDowny <= positionSwitchCamera[1] + ivSwitchCamera.getHeight()) {
                                onClick(ivSwitchCamera);
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int curleft = (int) event.getRawX();
                int curTop = (int) event.getRawY();
                // Each move shifts the window by the pointer's change since the previous event.
                // For example, a pointer moving from 500 to 530 adds 30 to portraitLeft.
                int offsetX = curleft - lastLeft;
                int offsetY = curTop - lastTop;
                portraitLeft += offsetX;
                // The left edge is kept at or right of nLeftMargin.
                if (portraitLeft < nLeftMargin) {
                    portraitLeft = nLeftMargin;
                }
                // The right clamp runs after the left one, so it wins if the window is wider than
                // the space. With parent right 1080 and width 400, a left of 700 becomes 680.
                if (portraitLeft + rootView.getWidth() > parentRootView.getRight()) {
                    portraitLeft = parentRootView.getRight() - rootView.getWidth();
                }
                portraitTop += offsetY;
                // The top is kept at or below 0 and at or above the point where the bottom meets
                // the parent bottom minus nBottomMargin. The bottom rule wins if both apply.
                if (portraitTop < 0) {
                    portraitTop = 0;
                }
                if (portraitTop + rootView.getHeight() > parentRootView.getBottom() - nBottomMargin) {
                    portraitTop = parentRootView.getBottom() - rootView.getHeight() - nBottomMargin;
                }

                // Storing the current point makes the next move relative to this event, not to the
                // down point.
                lastLeft = curleft;
                lastTop = curTop;
                setPosition();
                break;
        }
        // 如果此屏屏蔽事件，不能再此处加入详单处理。应该再上面的case分支里面去判断
        bValue = true;
        // Returning true consumes the whole gesture, so this listener keeps getting move and up
        // events. The detector still sees every event, so its single-tap border toggle also runs
        // alongside icon clicks.
        detector.onTouchEvent(event);
        return bValue;
    }

    /**
     * Set by removeView and cleared by restoreView. While it is true, setOrientation and
     * onVideoOpen do not touch the layout.
     */
    private boolean bRemoveFlag = false;

    public void removeView() {
        // The border is hidden first so its pending hide is cancelled. The listener is cleared
        // before the root leaves the parent.
        showBorder(false);
        rootView.setOnTouchListener(null);
        parentRootView.removeView(rootView);
        bRemoveFlag = true;
    }

    public void restoreView() {
        // Restoring only happens after a removeView. A repeated call does nothing, so the root is
        // never added twice.
        if (!bRemoveFlag) {
            return;
        }

        showBorder(true);
        rootView.setOnTouchListener(this);
        // New params are used because the old ones stayed behind with the removed view. They carry
        // the saved left and top so the window comes back where it was.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The preview is laid out again for the current requested orientation. Its root size is
        // left as WRAP_CONTENT here.
        if (((Activity) getContext()).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setPortraitLayoutParams();
        } else {
            setLandScapeParams();
        }
        layoutParams.topMargin = portraitTop;
        layoutParams.leftMargin = portraitLeft;
        View view = parentRootView.findViewById(ResManager
                .getId("lottery_ly"));
        // Inserting at the lottery layout's index places the window before that view among the
        // children, so the lottery layout draws over it. If that view is not found, indexOfChild
        // returns -1 and the window is appended last.
        int newIndex = parentRootView.indexOfChild(view);
        if (newIndex >= 0) {
            parentRootView.addView(rootView, newIndex, layoutParams);
        } else {
            parentRootView.addView(rootView, layoutParams);
        }
        bRemoveFlag = false;
    }

    public LocalTextureVideoView getLocalTextureVideoView() {
        return localTextureVideoView;
    }

    public void doCameraSwitch() {
        if (null != localTextureVideoView) {
            localTextureVideoView.doCameraSwitch();
        }
    }

    public void showLocalVideoScreen(boolean isShow) {
        // GONE hides only the preview. The root window, border and icons keep their place.
        localTextureVideoView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }


    public void onVideoCameraOpen() {
        // Queued with post like the other camera callbacks. It shows the window without resizing
        // it, unlike onVideoOpen.
        post(new Runnable() {
            @Override
            public void run() {
                show(true);
            }
        });
    }

    public void onVideoCameraClose() {
        post(new Runnable() {
            @Override
            public void run() {
                // show(false) shrinks the window to 1x1 rather than removing it.
                show(false);
            }
        });
    }

    public void onVideoCameraInvite(boolean bStart) {
        post(new Runnable() {
            @Override
            public void run() {

                // On an invite, a dialog offers refuse or open. Either button dismisses the
                // dialog, passes the choice to cameraControl, and then calls
                // restoreAudioMicInvite.
                if (bStart) {
                    ((BaseActivity) getContext())
                            .showDialog(
                                    "",
                                    getString(ResManager
                                            .getStringId("fs_gs_reminder_open_camera_normal")),
                                    getString(ResManager
                                            .getStringId("fs_gs_accept_mic_refuse")),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                            PlayerLive.getIns()
                                                    .cameraControl(false);
                                            PlayerLive.getIns()
                                                    .restoreAudioMicInvite();
                                        }
                                    },
                                    getString(ResManager
                                            .getStringId("fs_gs_accept_mic_open")),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                            PlayerLive.getIns().cameraControl(true);
                                            PlayerLive.getIns()
                                                    .restoreAudioMicInvite();
                                        }
                                    }, null);

                } else {
                    ((BaseActivity) getContext()).cancelCustomDialog();
                    PlayerLive.getIns().restoreAudioMicInvite();
                }

            }
        });
    }

    @Override
    public int onCameraPermissionCheck(Context context, String permission) {
        // Every permission is reported as granted to the preview view. The real camera check is
        // the one queued in onCameraPermission.
        return PackageManager.PERMISSION_GRANTED;
    }
}
