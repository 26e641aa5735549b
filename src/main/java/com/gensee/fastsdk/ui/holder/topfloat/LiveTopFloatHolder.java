/*
 * Runs the title bar that floats over a live session's video and document panes. It wires the
 * title, status text, danmaku, quality, more and mic controls, and sends their clicks to popups,
 * the activity or the PlayerLive singleton. It also coordinates the video and document holders it
 * is handed. Every layout choice reads the inherited uimode bit field: bit 1 is full screen, bit 2
 * is video as the full-screen content, bit 4 is video in the top slot in normal screen, and bit 8
 * is the flag set by onFullScreenVDClick. setVideoHolder and setDocHolder must run before state,
 * click or layout events arrive, because most paths use both holders without a null check.
 */
package com.gensee.fastsdk.ui.holder.topfloat;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.common.ServiceType;
import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.ui.BaseActivity;
import com.gensee.fastsdk.ui.LiveActivity;
import com.gensee.fastsdk.ui.holder.IVDClickListener;
import com.gensee.fastsdk.ui.holder.doc.AbstractLiveDocHolder;
import com.gensee.fastsdk.ui.holder.doc.ReceiverLiveDocHolder;
import com.gensee.fastsdk.ui.holder.idc.IdcBaseHolder;
import com.gensee.fastsdk.ui.holder.video.AbstractLiveVideoHolder;
import com.gensee.fastsdk.ui.holder.video.ReceiverLiveVideoHolder;
import com.gensee.fastsdk.ui.view.PopMore;
import com.gensee.fastsdk.ui.view.PopQuality;
import com.gensee.fastsdk.util.AnimationUtils;
import com.gensee.fastsdk.util.GenseeToast;
import com.gensee.fastsdk.util.GenseeUtils;
import com.gensee.fastsdk.util.PreferUtil;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.utils.GenseeLog;

/**
 * Listens for room hand-up changes, holder float-button clicks and both popups' callbacks, so all
 * four kinds of event meet in this class.
 */
public class LiveTopFloatHolder extends AbstractViewTopFloatHolder implements PlayerLive.OnRoomHandupListener, IVDClickListener, PopMore.OnMoreItemClick, PopQuality.OnQualityClick {
    protected static final String TAG = "LiveTopFloatHolder";
    private IVideoDocSwitcher switcher;
    private ImageView ivVideoHaveClose;
    private RelativeLayout rlVideoHave;
    private TextView tvVideoHave;
    private TextView txtStatus;
    private ImageView imgDanmaku;
    private View imgQuality;
    /**
     * Seconds left in the hand-raise countdown; 0 means no hand is up, and a pane's hand badge is
     * shown only while it is non-zero.
     */
    private int handCount = 0;
    /**
     * Active quality choice, passed to each new quality popup so it opens with the current option
     * selected.
     */
    private boolean isHD = true;

    private AbstractLiveVideoHolder mVideoHolder;
    private AbstractLiveDocHolder mDocHolder;
    private IdcBaseHolder mIdcHolder;
    private PopMore popMore;
    private PopQuality popQuality;
    /**
     * True while onFloatBtnShow has animated the title bar out; both popup methods return early
     * then.
     */
    private boolean bTitleBarExit = false;

    private View linMicBar;
    private ImageView imgMic;

    /**
     * Hides the tip banner; showAutoCloseTip posts it five seconds out, and it is removed whenever
     * the banner is closed or reshown so an old timer cannot hide a newer tip.
     */
    private Runnable videoHaveRunnable = new Runnable() {

        @Override
        public void run() {
            rlVideoHave.setVisibility(View.GONE);
        }
    };
    private Runnable micTimeRunnable;
    private MyRunnable micVolumeRun;


    abstract class MyRunnable implements Runnable {
        protected int intTmp;
    }

    private boolean isHaveNewHongbao;

    public LiveTopFloatHolder(View rootView, Object data) {
        super(rootView, data);
    }

    public void setVideoHolder(AbstractLiveVideoHolder videoHolder) {
        this.mVideoHolder = videoHolder;
        this.mVideoHolder.setVDListener(this);
    }

    public void setDocHolder(AbstractLiveDocHolder docHolder) {
        this.mDocHolder = docHolder;
        this.mDocHolder.setVDListener(this);
    }

    /**
     * Optional: onSelectIdc does nothing while this is null.
     */
    public void setIdcHolder(IdcBaseHolder idcHolder) {
        this.mIdcHolder = idcHolder;
    }

    @Override
    public void onClick(View v) {
        // The parent handles its own views first; imgBack, registered in initComp, also reports
        // through this method.
        super.onClick(v);
        if (v.getId() == ResManager.getId("video_have_close_iv")) {
            rlVideoHave.setVisibility(View.GONE);
            // Cancels the pending auto-hide as well, so it cannot fire against a later tip.
            removeCallbacks(videoHaveRunnable);
        } else if (v.getId() == ResManager.getId("imgDanmaku")) {
            // 选中/弹幕+选中/关闭/弹幕+不选
            imgDanmaku.setSelected(!imgDanmaku.isSelected());
            ((LiveActivity) getContext()).showDanmaku(imgDanmaku.isSelected());
        } else if (v.getId() == ResManager.getId("imgMore")) {
            // 更多
            showMoreWindow(v);

        } else if (v.getId() == ResManager.getId("gs_imgMic")) {
            PlayerLive.getIns().acceptOpenMic(false);
        } else if (v.getId() == ResManager.getId("imgQuality")) {
            // 清晰度
            showQualityWindow(v);
        }
    }

    public void showQualityWindow(View v) {
        if (bTitleBarExit) {
            return;
        }
        // A new popup is built on each call, seeded with isHD; its choice comes back through
        // onQuality.
        popQuality = new PopQuality(getContext(), this, isHD);
        popQuality.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Once the popup closes, the video holder restarts its delayed hide of the float
                // buttons.
                mVideoHolder.delayDismissFloatBtns();
            }
        });
        if (!popQuality.isShowing()) {

            popQuality.showWindow(v);

            // While the popup is open, the buttons of the pane in the top position stay shown;
            // isTop(1) true means video holds it.
            if (isTop(1)) {
                mVideoHolder.continueShowBtn();
            } else {
                mDocHolder.continueShowBtn();
            }

        }
    }

    /**
     * 将小视频窗口的底部和左侧边距重置为0
     */
    public void processSmallVideoPosition() {
        // Only the receiver variant takes margins; any other video holder is left unchanged.
        if (mVideoHolder != null && mVideoHolder instanceof ReceiverLiveVideoHolder) {
            ((ReceiverLiveVideoHolder) mVideoHolder).setBottomAndLeftMargin(0, 0);
        }
    }

    public void showMoreWindow(View v) {
        if (bTitleBarExit) {
            return;
        }
        // Only a click from the more button itself keeps the float buttons shown; the popup always
        // anchors to imgMore, whatever view was passed.
        boolean isShowAction = v.getId() == ResManager.getId("imgMore");
        // Rebuilt each time from the player's extra items, so changes to that list appear on the
        // next open.
        popMore = new PopMore(getContext(), this, PlayerLive.getIns().getExtraGSMoreItems());
        popMore.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                mVideoHolder.delayDismissFloatBtns();
            }
        });
        if (!popMore.isShowing()) {
            popMore.showWindow(imgMore, true);

            if (isShowAction) {
                if (isTop(1)) {
                    mVideoHolder.continueShowBtn();
                } else {
                    mDocHolder.continueShowBtn();
                }

            }
        }
    }

    @Override
    protected void initData(Object data) {

    }

    @Override
    protected void initComp(Object data) {
        // The constructor's data must implement IVideoDocSwitcher, or this cast throws
        // ClassCastException.
        switcher = (IVideoDocSwitcher) data;

        titleBar = findViewById(ResManager.getId("titleLayout"));
        imgBack = (ImageView) titleBar.findViewById(ResManager.getId("imgBack"));
        imgMore = (ImageView) titleBar.findViewById(ResManager.getId("imgMore"));
        txtTitle = (TextView) titleBar.findViewById(ResManager.getId("gs_tv_title"));
        txtStatus = (TextView) titleBar.findViewById(ResManager.getId("gs_tv_topState"));
        imgBack.setOnClickListener(this);
        imgMore.setOnClickListener(this);
        rlVideoHave = (RelativeLayout) findViewById(ResManager.getId("video_have_rl"));
        tvVideoHave = (TextView) findViewById(ResManager.getId("video_have_tv"));
        ivVideoHaveClose = (ImageView) findViewById(ResManager.getId("video_have_close_iv"));
        ivVideoHaveClose.setOnClickListener(this);
        imgDanmaku = (ImageView) findViewById(ResManager.getId("imgDanmaku"));
        // 选中/弹幕+选中/关闭/弹幕+不选
        imgDanmaku.setSelected(false);
        imgDanmaku.setOnClickListener(this);
        // The danmaku button appears only when both the danmaku button and chat are enabled.
        boolean needShowDanmaku = PlayerLive.getIns().isShowDanmuBtn() && PlayerLive.getIns().isShowChat();
        imgDanmaku.setVisibility(needShowDanmaku ? View.VISIBLE : View.GONE);
        imgQuality = findViewById(ResManager.getId("imgQuality"));
        imgQuality.setOnClickListener(this);

        // From here on, hand-up changes arrive in onRoomHandup.
        PlayerLive.getIns().setOnRoomHandupListener(this);

        linMicBar = findViewById(ResManager.getId("gs_linMicBar"));
        imgMic = (ImageView) linMicBar.findViewById(ResManager.getId("gs_imgMic"));
        imgMic.setOnClickListener(this);
    }

    public void updateTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            // Non-empty titles are shortened by formatText with 8 as its limit; empty or null
            // titles are set unchanged.
            title = GenseeUtils.formatText(title, 8);
        }
        txtTitle.setText(title);
    }

    /**
     * Shows the hand button on both panes; called for the in-progress and paused states.
     */
    private void showHand() {
        mVideoHolder.setImageHandVisible(true);
        mDocHolder.setImageHandVisible(true);
    }

    @Override
    public void showFullScreen(boolean bFull) {
        if (bFull) {
            rootView.setLayoutParams(getFullParam());
        } else {
            // Leaving full screen clears bit 8, so layoutRestore and the small-view checks do not
            // reopen a small view.
            uimode &= ~8;
            rootView.setLayoutParams(getTopLayoutParam());
        }
        super.showFullScreen(bFull);
    }

    /**
     * State 0 means not started, 1 in progress, 2 paused and 3 ended. Any other value makes the
     * status visible with its old text and is still passed on. mVideoHolder must be a
     * ReceiverLiveVideoHolder or the cast throws.
     */
    public void receiveState(int state) {
        // Null until initComp has run.
        if (txtStatus == null) {
            return;
        }
        txtStatus.setVisibility(View.VISIBLE);
        if (state == 0) {
            txtStatus.setText(ResManager.getStringId("fs_gs_cast_status_notstart"));
        } else if (1 == state) {
            showHand();
            txtStatus.setText(ResManager.getStringId("fs_gs_cast_status_ing"));
        } else if (2 == state) {
            txtStatus.setText(ResManager.getStringId("fs_gs_cast_status_pause"));
            showHand();
        } else if (3 == state) {
            txtStatus.setText(ResManager.getStringId("fs_gs_cast_status_end"));
        }
        if (mVideoHolder != null) {
            ((ReceiverLiveVideoHolder) mVideoHolder).updateStatus(state);
        }
    }

    public void dismissPopMore() {
        // Each popup is dropped after dismissal, so the next open builds a fresh one.
        if (popMore != null && popMore.isShowing()) {
            popMore.dismiss();
            popMore = null;
        }
        if (popQuality != null && popQuality.isShowing()) {
            popQuality.dismiss();
            popQuality = null;
        }
    }

    public void showAutoCloseTip(final String msg, final boolean needAutoClose) {
        post(new Runnable() {

            @Override
            public void run() {
                // Cancelling first means a five-second timer only ever counts from the newest tip.
                removeCallbacks(videoHaveRunnable);
                tvVideoHave.setText(msg);
                rlVideoHave.setVisibility(View.VISIBLE);
                if (needAutoClose) {
                    postDelayed(videoHaveRunnable, 5 * 1000);
                }
                // INVISIBLE keeps the close button's space for tips that stay up, but it cannot be
                // tapped.
                ivVideoHaveClose.setVisibility(needAutoClose ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    @Override
    public void onRoomHandup(boolean handUp) {
        onHandup(handUp);
    }

    private void onHandup(boolean handup) {
        if (handup) {
            // A positive saved HAND_STATUS resumes that countdown once, and -1 is then stored so
            // the next hand-up starts at 60. Example: a saved 25 counts from 25; the next hand-up
            // reads -1 and uses 60.
            handCount = PreferUtil.getIns().getInt("HAND_STATUS");

            if (handCount <= 0) {
                handCount = 60;
            } else {
                PreferUtil.getIns().putInt("HAND_STATUS", -1);
            }

            // Stops any running chain so that two chains never decrement handCount together.
            removeCallbacks(handUpdateRunnable);
            // 立即开始倒计时
            updateHandTime(0);
        } else {
            removeCallbacks(handUpdateRunnable);
            handCount = 0;
            // Lowering clears the badge on both panes, whichever one is on top.
            mVideoHolder.updateHand("", false);
            mDocHolder.updateHand("", false);
        }
    }

    /**
     * Created once on first use and then reused; it reposts itself every second while handCount is
     * above zero.
     */
    private Runnable handUpdateRunnable;

    private void updateHandTime(long delayMillis) {
        if (null == handUpdateRunnable) {
            handUpdateRunnable = new Runnable() {

                @Override
                public void run() {
                    GenseeLog.d(TAG, "updateHandTime " + handCount);
                    // Only the top pane gets the count; onFullContentSwitch and onSwitchToFull
                    // copy handCount to the pane that becomes visible.
                    if (isTop(1)) {
                        mVideoHolder.updateHand(String.valueOf(handCount), true);
                    } else {
                        mDocHolder.updateHand(String.valueOf(handCount), true);
                    }

                    // The current count is shown before it is decremented. From 60 the values 60
                    // down to 0 are shown, 61 ticks about one second apart, and at 0 the hand is
                    // lowered through roomHandUp(false).
                    if (handCount > 0) {
                        handCount--;
                        postDelayed(this, 1000);
                    } else {
                        PlayerLive.getIns().roomHandUp(false);
                    }

                }
            };
        }
        // Even with delay 0, the first tick goes through the queue instead of running inline.
        postDelayed(handUpdateRunnable, delayMillis);
    }

    @Override
    public void layoutRestore() {
        if (mDocHolder == null) {
            return;
        }
        // The doc holder's own params are read before any change and given to whichever pane takes
        // the non-top slot.
        RelativeLayout.LayoutParams params = mDocHolder.getLayoutParam();
        // In full screen both panes go full and bit 2 chooses the visible one; the hidden pane's
        // small view is reopened only if bit 8 is also set.
        if ((uimode & 1) == 1) {
            mVideoHolder.showFullScreen();
            mVideoHolder.showVideoFloatBtn(3);
            mDocHolder.showDocFloatBtn(3);
            mDocHolder.showFullScreen();
            if ((uimode & 2) == 2) {// video
                // full
                mVideoHolder.show(true);
                mDocHolder.show(false);
                processFullScreenVDSmallViewByUIMode(2);
            } else {// doc
                mVideoHolder.show(false);
                mDocHolder.show(true);
                processFullScreenVDSmallViewByUIMode(1);
            }

        } else {
            mVideoHolder.showNormalScreen();
            mDocHolder.showNormalScreen();
            // With bit 4, video takes the top slot with button mode 1 and the document gets mode
            // 2; otherwise the roles swap and the doc pane is shown explicitly.
            if ((uimode & 4) == 4) {
                mVideoHolder.layout(getTopLayoutParam());
                mVideoHolder.showVideoFloatBtn(1);
                mDocHolder.layout(params);
                mDocHolder.showDocFloatBtn(2);

            } else { // normal
                mVideoHolder.layout(params);
                mVideoHolder.showVideoFloatBtn(2);
                mDocHolder.show(true);
                mDocHolder.showDocFloatBtn(1);
                mDocHolder.layout(getTopLayoutParam());
            }
        }
    }

    @Override
    public void onItemSendErrorMsg() {
        // 发送日志
        GenseeUtils.directSendLog(getContext(), PreferUtil.getIns().getInt("KEY_SERVICE_TYPE") == 1 ? ServiceType.TRAINING :
                ServiceType.WEBCAST, false);
    }

    public interface IVideoDocSwitcher {
        void onVideoTop(boolean isTop);
    }

    @Override
    public boolean isTop(int floatPos) {

        // floatPos 1 asks about video and 2 about the document. Example: uimode 3 gives isTop(1)
        // true and isTop(2) false, while uimode 0 gives the reverse. Any other floatPos returns
        // false.
        int uiMode = getUIMode();
        if (floatPos == 2) {
            if ((uiMode & 1) == 1) {
                return (uiMode & 2) != 2;
            } else {
                return (uiMode & 4) != 4;
            }
        } else if (floatPos == 1) {

            if ((uiMode & 1) == 1) {
                return (uiMode & 2) == 2;

            } else {
                return (uiMode & 4) == 4;
            }
        }

        return false;
    }

    public boolean onBackNorScreen() {
        GenseeLog.i(TAG, "onBackNorScreen");
        // Returns true only when it leaves full screen; in normal screen it changes nothing and
        // returns false.
        Activity activity = (Activity) getContext();
        if ((uimode & 1) == 1) {
            uimode &= ~1;

            // If portrait is already requested, the normal layout and portrait orientation are
            // applied here; otherwise this only requests portrait.
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                ((LiveActivity) getContext()).showNorScreen(uimode);
                mVideoHolder.setOrientation(Configuration.ORIENTATION_PORTRAIT);
                mDocHolder.setOrientation(Configuration.ORIENTATION_PORTRAIT);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            mVideoHolder.continueShowBtn();
            mVideoHolder.delayDismissFloatBtns();
            mDocHolder.continueShowBtn();
            mDocHolder.delayDismissFloatBtns();

            imgMore.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    @Override
    public void onQuality(boolean isHD) {
        this.isHD = isHD;
        // The quality button is shown selected while the non-HD option is active.
        imgQuality.setSelected(!isHD);
        PlayerLive.getIns().switchQuality(isHD);
    }

    @Override
    public void onSelectIdc() {
        if (mIdcHolder != null) {
            mIdcHolder.selectIdc(PlayerLive.getIns().getIdcList());
        }
    }

    @Override
    public void onSelectCloseVideo(View v) {
        if (mVideoHolder != null) {
            mVideoHolder.onSelectCloseVideo(v);
        }
    }

    @Override
    public void onFloatBtnShow(int floatPos, int flag) {
        // Only the pane in the top position drives the title bar. Flag 0 brings it in; any other
        // flag animates it out and sets bTitleBarExit, unless the bar is already gone.
        if (isTop(floatPos)) {
            if (flag == 0) {
                bTitleBarExit = false;
                onTitleBarShow();
            } else {
                if (titleBar.getVisibility() != View.GONE) {
                    bTitleBarExit = true;
                    AnimationUtils.enterBottom2Up(titleBar);
                }

            }
        }

    }

    private void onTitleBarShow() {
        // The enter animation plays only if the bar was hidden, so repeated flag-0 events do not
        // replay it.
        if (titleBar.getVisibility() != View.VISIBLE) {
            titleBar.setVisibility(View.VISIBLE);
            AnimationUtils.enterUp2Bottom(titleBar);
        }
    }

    @Override
    public void onFullContentSwitch(int floatPos) {

        // Bit 2 set means video fills the screen, so this branch swaps to the document and the
        // other branch swaps to video. The old small view closes first, and the mode bit changes
        // before visibility so later isTop calls see the new content.
        if ((getUIMode() & 2) == 2) {

            processFullScreenVDSmallView(2, false);

            updateUIMode(2, false);

            mVideoHolder.show(false);
            mDocHolder.updateHand("" + handCount, handCount != 0);
            mDocHolder.showFullScreen();
            mDocHolder.show(true);

            // Reopens the video small view when bits 1 and 8 are set, at the document small view's
            // portrait position.
            processSmallFullContentSwitch(1);
            mDocHolder.continueShowBtn();
            mVideoHolder.dismissOwnBtn();
            mDocHolder.delayDismissFloatBtns();

        } else {

            processFullScreenVDSmallView(1, false);

            updateUIMode(2, true);
            mDocHolder.show(false);
            mVideoHolder.updateHand("" + handCount, handCount != 0);
            mVideoHolder.showFullScreen();
            mVideoHolder.show(true);
            processSmallFullContentSwitch(2);
            mVideoHolder.continueShowBtn();
            mVideoHolder.delayDismissFloatBtns();
            mDocHolder.dismissOwnBtn();
        }
    }

    @Override
    public void onSwitchToFull(int floatPos) {
        GenseeLog.i(TAG, "onSwitchToFull type:" + floatPos + ",uimode:" + uimode);
        // In full screen this toggles back to normal screen; otherwise floatPos 1 makes video the
        // full content and any other value makes the document the full content.
        if ((uimode & 1) == 1) {
            onBackNorScreen();
        } else {
            updateUIMode(2, floatPos == 1);
            if (floatPos == 1) {
                mVideoHolder.updateHand("" + handCount, handCount != 0);
            } else {
                mDocHolder.updateHand("" + handCount, handCount != 0);
            }

            // In portrait the activity receives the full-screen mode followed by showNorScreen
            // with that mode; in any other orientation landscape is requested instead.
            if (mCurrentOrient == Configuration.ORIENTATION_PORTRAIT) {
                ((LiveActivity) getContext()).showFullScreen(getUIMode());
                ((LiveActivity) getContext()).showNorScreen(getUIMode());

                mVideoHolder.setOrientation(Configuration.ORIENTATION_PORTRAIT);
                mDocHolder.setOrientation(Configuration.ORIENTATION_PORTRAIT);
            } else {
                // 切换为横屏
                ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    public void onAudioMicOpen() {

        post(new Runnable() {

            @Override
            public void run() {
                GenseeToast.showToast(getContext(), getString(ResManager.getStringId("fs_gs_audio_opened")), true,
                        ResManager.getDrawableId("fs_gs_warming_bg"), 0);
                // Only the video holder is told; the mic bar stays up until onAudioMicClose hides
                // it.
                mVideoHolder.onMicOpen();
                linMicBar.setVisibility(View.VISIBLE);
            }
        });
    }

    public void onAudioMicClose() {
        post(new Runnable() {

            @Override
            public void run() {
                linMicBar.setVisibility(View.GONE);
                GenseeToast.showToast(getContext(), getString(ResManager.getStringId("fs_gs_audio_closed")), true,
                        ResManager.getDrawableId("fs_gs_warming_bg"), 0);

            }
        });
    }

    public void onAudioMicInvite(final boolean open) {
        post(new Runnable() {

            @Override
            public void run() {
                // With open true the user is asked, and the chosen answer goes to micControl. With
                // open false the dialog is closed. restoreVideoCameraInvite follows on every path.
                if (open) {
                    ((BaseActivity) getContext()).showDialog("", getString(ResManager.getStringId("fs_gs_reminder_open_mic_normal")), getString(ResManager.getStringId("fs_gs_accept_mic_refuse")), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    PlayerLive.getIns().micControl(false);
                                    PlayerLive.getIns().restoreVideoCameraInvite();
                                }
                            },
                            getString(ResManager.getStringId("fs_gs_accept_mic_open")), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    PlayerLive.getIns().micControl(true);
                                    PlayerLive.getIns().restoreVideoCameraInvite();
                                }
                            },
                            null);
                } else {
                    ((BaseActivity) getContext()).cancelCustomDialog();
                    PlayerLive.getIns().restoreVideoCameraInvite();
                }
            }
        });
    }

    @Override
    public void onFullScreenVDClick(int selectType, boolean isFullScreen) {
        // Bit 8 is updated before the checks below; layoutRestore and
        // processSmallFullContentSwitch test it later.
        uimode = isFullScreen ? uimode | 8 : uimode & ~8;

        if (mDocHolder instanceof ReceiverLiveDocHolder && mVideoHolder instanceof ReceiverLiveVideoHolder) {
            // selectType 2 acts on the document small view and 1 on the video. Entering full
            // screen resets that view's position and hides the other pane's open-small button.
            if (selectType == 2) {
                if (isFullScreen) {
                    ((ReceiverLiveDocHolder) mDocHolder).initSmallPosition();
                }
                ((ReceiverLiveVideoHolder) mVideoHolder).setImgOpenSmallVisible(!isFullScreen);
            } else if (selectType == 1) {
                ((ReceiverLiveDocHolder) mDocHolder).setImgOpenSmallVisible(!isFullScreen);
                if (isFullScreen) {
                    ((ReceiverLiveVideoHolder) mVideoHolder).initSmallPosition();
                }
            }
        }

        processFullScreenVDSmallView(selectType, isFullScreen);
    }

    private void processFullScreenVDSmallView(int type, boolean isFullScreen) {
        // Runs only for the receiver variants of both holders; type 2 targets the document, type 1
        // the video, and other types do nothing.
        if (mDocHolder instanceof ReceiverLiveDocHolder && mVideoHolder instanceof ReceiverLiveVideoHolder) {
            if (type == 2) {
                ((ReceiverLiveDocHolder) mDocHolder).onFullScreenSmallView(isFullScreen);
            } else if (type == 1) {
                ((ReceiverLiveVideoHolder) mVideoHolder).onFullScreenSmallView(isFullScreen);
            }
        }
    }

    private void processFullScreenVDSmallViewByUIMode(int type) {
        // Requires both bit 1 and bit 8. Example: uimode 9 passes, while 1 or 8 alone return
        // early.
        if ((uimode & 1) != 1) {
            return;
        }
        if ((uimode & 8) != 8) {
            return;
        }
        if (type == 2) {
            processFullScreenVDSmallView(2, true);
        } else if (type == 1) {
            processFullScreenVDSmallView(1, true);
        }
    }

    /**
     * Type 1 reopens the video small view at the document's portrait position; other types do the
     * reverse. The bit checks repeat those above, so the position copy is skipped when no small
     * view was reopened.
     */
    private void processSmallFullContentSwitch(int type) {
        if (type == 1) {
            processFullScreenVDSmallViewByUIMode(1);
            if ((uimode & 1) != 1) {
                return;
            }
            if ((uimode & 8) != 8) {
                return;
            }
            if (mVideoHolder instanceof ReceiverLiveVideoHolder && mDocHolder instanceof ReceiverLiveDocHolder) {
                ((ReceiverLiveVideoHolder) mVideoHolder).setPortraitLeftAndTop(((ReceiverLiveDocHolder) mDocHolder).getPortraitLeft(), ((ReceiverLiveDocHolder) mDocHolder).getPortraitTop());
            }
        } else {
            processFullScreenVDSmallViewByUIMode(2);
            if ((uimode & 1) != 1) {
                return;
            }
            if ((uimode & 8) != 8) {
                return;
            }
            if (mDocHolder instanceof ReceiverLiveDocHolder && mVideoHolder instanceof ReceiverLiveVideoHolder) {
                ((ReceiverLiveDocHolder) mDocHolder).setPortraitLeftAndTop(((ReceiverLiveVideoHolder) mVideoHolder).getPortraitLeft(), ((ReceiverLiveVideoHolder) mVideoHolder).getPortraitTop());
            }
        }
    }
}
