/*
 * Runs the watch screen of a live broadcast on top of the PlayerLive singleton, which owns the
 * Player and the chat implementation. onCreate restores or fetches the GSFastConfig, initialises
 * PlayerLive, lets the subclass build its views through findViews, then installs a Handler through
 * which PlayerLive posts room events (join, leave, errors, publish state, caching, video and
 * invite changes). Those events are turned into calls on protected hooks that subclasses override
 * to update their UI. Joining starts only after a network check, and the join result gates
 * back-press behaviour, audio on pause or resume, and registration of the connectivity receiver.
 * Reward tips and Alipay payment are also routed through here.
 */
package com.gensee.fastsdk.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.gensee.entity.InitParam;
import com.gensee.entity.PayInfo;
import com.gensee.entity.Reward;
import com.gensee.entity.RewardResult;
import com.gensee.fastsdk.core.GSFastConfig;
import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.receiver.ConnectionReceiver;
import com.gensee.fastsdk.ui.holder.RewardHolder;
import com.gensee.fastsdk.ui.holder.chat.impl.PlayerChatImpl;
import com.gensee.fastsdk.ui.holder.idc.IdcWhiteHolder;
import com.gensee.fastsdk.util.PayResult;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.media.IVideoIndication;
import com.gensee.player.Player;
import com.gensee.utils.GenseeLog;
import com.gensee.view.GSDocViewGx;

import java.util.ArrayList;

/**
 * Net switches reach this class through onSwitchMobile; netStatus, relExit, chatImpl,
 * customDialog, TAG and the dialog helpers are inherited.
 */
public abstract class BaseWatchActivity extends BaseActivity implements ConnectionReceiver.OnNetSwitchListener {
    /**
     * Values of live_status; they arrive as the payload of WHAT_PUBLISH messages.
     */
    public static final int LIVE_STATUS_NOT_START = 0;//直播未开始
    public static final int LIVE_STATUS_ING = 1;//直播进行中
    public static final int LIVE_STATUS_PAUSE = 2;//直播中断
    public static final int LIVE_STATUS_END = 3;//直播结束
    public final static int STATUS_NO_VIDEO = 1001;

    /**
     * Set only by a successful onRoomJoin and cleared on destroy; it decides whether back asks for
     * confirmation and whether pause or resume touch the player's audio.
     */
    private boolean bJoinSuccess;
    /**
     * Overwritten by every WHAT_PUBLISH message and reset to LIVE_STATUS_NOT_START by
     * onRoomReconnect.
     */
    protected int live_status;
    private Handler mHandler;
    private Player mPlayer;

    public int getLiveStatus() {
        return live_status;
    }

    /**
     * 直播是否开始
     *
     * @return
     */
    public boolean isLiveStart() {
        // Any status other than NOT_START counts as started, so PAUSE and END also return true.
        return live_status != LIVE_STATUS_NOT_START;
    }

    protected RewardHolder rewardHolder;

    public void setRewardHolder(RewardHolder rewardHolder) {
        this.rewardHolder = rewardHolder;
    }

    public RewardHolder getRewardHolder() {
        return rewardHolder;
    }

    public ArrayList<IdcWhiteHolder.FastIdc> getIdcList() {
        return idcList;
    }

    public Player getmPlayer() {
        return mPlayer;
    }

    // 保留配置信息
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The config is read back from PlayerLive rather than from this activity, so it is
        // whatever PlayerLive holds at save time, possibly null.
        GSFastConfig gsFastConfig = PlayerLive.getIns().getGsFastConfig();
        outState.putSerializable("GSFastConfig", gsFastConfig);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResManager.getIns().init(this);
        setContentView(getContentViewResId());

        GSFastConfig gsFastConfig = null;
        InitParam initParam = null;
        if (getIntent() != null) {
            gsFastConfig = PlayerLive.getIns().getGsFastConfig();
            try {
                if (gsFastConfig == null) {
                    // When PlayerLive holds no config and savedInstanceState is null, this call
                    // throws, the catch swallows it, and the null check below finishes the
                    // activity.
                    gsFastConfig = (GSFastConfig) savedInstanceState.getSerializable("GSFastConfig");
                }
                initParam = (InitParam) getIntent().getSerializableExtra("GS_INIT_PARAM");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (gsFastConfig == null) {
            GenseeLog.e(TAG, "onCreate GSFastConfig is null ! ");
            // Without a config there is nothing to join, so the activity closes before PlayerLive
            // or the handler are set up.
            finish();
            return;
        }
        // 初始化
        PlayerLive.getIns().init(this, gsFastConfig, initParam);

        mPlayer = PlayerLive.getIns().getmPlayer();
        chatImpl = PlayerLive.getIns().getChatImpl();

        // Subclass views are built after mPlayer and chatImpl are set, so findViews can use them.
        findViews(savedInstanceState);

        // Created in onCreate, so this no-argument Handler is bound to the main looper and every
        // branch below runs on the UI thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case PlayerLive.WHAT_ERROR:
                        BaseWatchActivity.this.onError((Integer) msg.obj);
                        break;
                    case PlayerLive.WHAT_JOIN: // 进入房间
                        // The reconnect view is hidden before the join result is handled, for
                        // every join result.
                        onRoomJoinStatus();
                        BaseWatchActivity.this.onRoomJoin((Integer) msg.obj);
                        break;
                    case PlayerLive.WHAT_RECONNECT:
                        onRoomReconnect();
                        break;
                    case PlayerLive.WHAT_LEAVE:
                        onRoomLeave((Integer) msg.obj);
                        break;
                    case PlayerLive.WHAT_INVITE_AUDIO:
                        Bundle bundle = (Bundle) msg.obj;
                        // A false flag closes any open dialog and turns the mic off; a true flag
                        // asks the user before enabling it.
                        boolean isOtherInvite = bundle.getBoolean("isOpen");
                        if (!isOtherInvite) {
                            if (customDialog != null && customDialog.isShowing()) {
                                customDialog.dismiss();
                            }
                            PlayerLive.getIns().micControl(false);
                        } else {
                            acceptInviteMic();
                        }
                        break;
                    case PlayerLive.WHAT_PUBLISH:
                        // Stored before receiveState so hooks that call getLiveStatus see the new
                        // value.
                        live_status = (int) msg.obj;
                        receiveState((int) msg.obj);
                        break;
                    case PlayerLive.WHAT_CACHING:// 加载标记
                        if ((boolean) msg.obj) {
                            // While the live is paused, caching does not bring up the loading
                            // view; hiding it always goes through.
                            if (live_status != LIVE_STATUS_PAUSE) {
                                showLoadingView(true);
                            }
                        } else
                            showLoadingView(false);
                        break;
                    case PlayerLive.WHAT_SUBJECT://直播标题变更
                        updateTitle((String) msg.obj);
                        break;
                    case PlayerLive.WHAT_SIZE_CHANGE: // 调节UI
                        adjustReceiverUI((Float) msg.obj);
                        break;
                    case PlayerLive.WHAT_VIDEO_START: // 视频开始
                        onVideoStart();
                        break;
                    case PlayerLive.WHAT_VIDEO_END: // 视频结束
                        onVideoOver();
                        break;
                    case PlayerLive.WHAT_ON_LIVE_INFO:
                        onLiveInfo(msg.obj);
                        break;
                }
            }
        };

        // From here on PlayerLive delivers room events to this handler, so it must be set before
        // the join request is sent.
        PlayerLive.getIns().setRoomHandler(mHandler);
        joinCheckNetwork();
    }

    protected abstract void findViews(Bundle savedInstanceState);

    protected abstract int getContentViewResId();

    private void join() {
        GenseeLog.i(TAG, "start playerJoin");
        joinLoading();
        // The result comes back asynchronously as a WHAT_JOIN message handled by onRoomJoin.
        PlayerLive.getIns().playerJoin();
    }

    // 进入房间前网络检测
    protected void joinCheckNetwork() {
        int liveStatus = PlayerLive.getIns().getLiveStatus();
        // Only an idle PlayerLive may start a join, so calling this again after a join has begun
        // does nothing.
        if (liveStatus != PlayerLive.S_IDLE) {
            GenseeLog.e(TAG, "joinCheckNetwork getLiveStatus() != PlayerLive.S_IDLE return!");
            return;
        }
        netStatus = ConnectionReceiver.getNetType(this);
        // Status 4 joins at once, 5 shows a no-network error dialog, and any other status asks the
        // user to confirm before joining.
        if (netStatus == 4) {
            join();
        } else if (netStatus == 5) {
            showErrDialog(getString(ResManager.getStringId("fs_gs_net_no_network")),
                    getString(ResManager.getStringId("fs_gs_i_known")));
        } else {
            String tip = getNetTip(netStatus);
            showDialogByNet(tip, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    join();
                }
            });
        }
    }

    @Override
    public void onSwitchMobile(int newNetStatus) {
        GenseeLog.d(TAG, "onSwitchMobile newStatus:" + newNetStatus + ",netStatus:" + netStatus);
        // Only a real change of status is acted on; a repeated value is ignored.
        if (newNetStatus != netStatus) {
            netStatus = newNetStatus;
            if (newNetStatus == 4) {
                showReconnectView(false);
            } else if (newNetStatus == 5) {
                showReconnectText(netStatus);
            } else {
                // The reconnect text is shown for these statuses only before the live has started,
                // while the confirm dialog is shown either way.
                if (!isLiveStart()) {
                    showReconnectText(netStatus);
                }
                String tip = getNetTip(newNetStatus);
                // The continue button does nothing here; only exit acts, by finishing the
                // activity.
                showDialogByNet(tip, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
            }
        }
    }

    private void showDialogByNet(String tip, DialogInterface.OnClickListener confirmL) {
        // Exit finishes the activity; continue runs the caller's listener, which in
        // joinCheckNetwork starts the join.
        showDialog(null, tip, getString(ResManager.getStringId("fs_gs_exit")),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        finish();
                    }
                }, getString(ResManager.getStringId("fs_gs_continues")), confirmL, null);
    }

    protected abstract void showReconnectText(int netStatus);

    protected abstract void showReconnectView(boolean isNoNet);

    private String getNetTip(int netStatus) {
        String tip;
        switch (netStatus) {
            case 1:
                tip = getString(ResManager.getStringId("fs_gs_net_2g"));
                break;
            case 2:
                tip = getString(ResManager.getStringId("fs_gs_net_3g"));
                break;
            case 3:
                tip = getString(ResManager.getStringId("fs_gs_net_4g"));
                break;
            case 5:
                tip = getString(ResManager.getStringId("fs_gs_net_disconnect"));
                break;
            // Any status without its own case, such as 4, falls back to the same text as status 1.
            default:
                tip = getString(ResManager.getStringId("fs_gs_net_2g"));
                break;
        }
        return tip;
    }

    // 显示加载
    protected abstract void showLoadingView(boolean b);

    // 进入房间之前显示加载UI
    protected void joinLoading() {
    }

    @Override
    public void onBackPressed() {
        // Before a successful join back behaves normally; afterwards it asks for confirmation and,
        // on exit, calls exit() and shows relExit.
        if (!bJoinSuccess) {
            super.onBackPressed();
        } else {
            showDialog("", getString(ResManager.getStringId("fs_gs_exit_webcast")),
                    getString(ResManager.getStringId("fs_gs_cancel")), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }, getString(ResManager.getStringId("fs_gs_exit")), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            exit();
                            relExit.setVisibility(View.VISIBLE);
                        }
                    }, null);
        }
    }

    // 销毁
    @Override
    protected void onDestroy() {
        if (mHandler != null) {
            // Only pending WHAT_PUBLISH messages are dropped, so no queued status change reaches
            // receiveState after teardown; other message types stay queued.
            mHandler.removeMessages(PlayerLive.WHAT_PUBLISH);
        }
        stopLogService();
        bJoinSuccess = false;
        // Releasing PlayerLive here ends the session it holds for this screen.
        PlayerLive.getIns().release();
        super.onDestroy();
    }

    /**
     * The refuse button turns the mic off and the open button turns it on; dismissing in both
     * keeps the dialog from lingering.
     */
    private void acceptInviteMic() {
        showDialog("", getString(ResManager.getStringId("fs_gs_reminder_open_mic")),
                getString(ResManager.getStringId("fs_gs_accept_mic_refuse")), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PlayerLive.getIns().micControl(false);
                    }
                }, getString(ResManager.getStringId("fs_gs_accept_mic_open")), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        PlayerLive.getIns().micControl(true);
                    }
                }, null);
    }

    // 进入房间成功或失败
    private void onRoomJoin(int result) {
        // msgId 0 marks success and 1 marks a failure that shows no dialog (result 7); any other
        // value is a string id for the error dialog. A result with no case also leaves 0 and takes
        // the success path.
        bJoinSuccess = false;
        int msgId = 0;
        switch (result) {
            // 6 has no break and falls into 0. Both take the success path.
            case 6:
                msgId = 0;
            case 0:// 成功进入房间
                break;
            case 7:
                msgId = 1;
                break;
            case 8:
                msgId = ResManager.getStringId("fs_gs_net_disconnect");
                break;
            case 9:
                msgId = ResManager.getStringId("fs_gs_join_webcast_timeout");
                break;
            case 11:
                // Too early: subclasses are told the live has not started before the error dialog
                // appears.
                receiveState(LIVE_STATUS_NOT_START);//直播未开始
                msgId = ResManager.getStringId("fs_gs_join_webcast_err_too_early");
                break;
            case 12:
                msgId = ResManager.getStringId("fs_gs_join_webcast_err_license");
                break;
            case 17:
                msgId = ResManager.getStringId("fs_gs_join_webcast_err_ip");
                break;
        }

        if (msgId == 0) {
            if (result == 6) {
                // Result 6 stores live status 3 in PlayerLive instead of S_JOINED, while still
                // counting as a successful join.
                PlayerLive.getIns().setLiveStatus(3);
            } else {
                PlayerLive.getIns().setLiveStatus(PlayerLive.S_JOINED);
            }
            bJoinSuccess = true;
            showLoadingView(false);
            onRoomJoinSuccess();
            // The connectivity receiver is registered only after a successful join, so net switch
            // callbacks start from here.
            registerAppReceiver();
        } else if (msgId != 1) {
            showErrDialog(getString(msgId), getString(ResManager.getStringId("fs_gs_i_known")));
        }
    }

    protected void onRoomJoinSuccess() {
    }

    // 错误反馈
    public void onError(final int err) {
        // Posted to the UI thread, so this may be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Error -108 gets its own message; every other code is mapped by getErrStr.
                String errStr = err == -108 ? getString(ResManager.getStringId("fs_gs_join_webcast_err_third_auth")) : getErrStr(err);
                showErrDialog(errStr, getString(ResManager.getStringId("fs_gs_i_known")));
            }
        });
    }

    // 被踢或房间关闭
    private void onRoomLeave(int reason) {
        // Reason 1 closes the screen without a dialog; every other reason shows a message whose
        // dialog follows the inherited showErrDialog.
        if (reason == 1) {
            relExit.setVisibility(View.GONE);
            exit();
            return;
        }
        String ok = getString(ResManager.getStringId("fs_gs_i_known"));
        int msgId = 0;
        if (reason == 2) {// 踢出房间
            msgId = ResManager.getStringId("fs_gs_leave_err_eject_tip");
        } else if (reason == 4) { // 活动关闭
            // An activity close also reports LIVE_STATUS_END to subclasses before the dialog.
            receiveState(LIVE_STATUS_END);//直播已经结束
            msgId = ResManager.getStringId("fs_gs_leave_err_close_tip");
        } else if (reason == 14) { // 别处登录
            msgId = ResManager.getStringId("fs_gs_leave_other_place_login");
        } else if (reason == 5) {
            msgId = ResManager.getStringId("fs_gs_leave_unknow_reason");
        } else { // 未知异常
            msgId = ResManager.getStringId("fs_gs_leave_unknow_reason");
        }
        // The connectivity receiver is dropped first, so no net switch prompt appears after
        // leaving.
        unRegisterReceiver();
        showErrDialog(getString(msgId), ok);
    }

    public void videoOpenUI() {
    }

    public void videoCloseUI() {
    }

    public void audioOpenUI() {
    }

    public void audioCloseUI() {
    }

    /**
     * 直播状态
     */
    protected void receiveState(int liveState) {

    }

    protected void onLiveInfo(Object object) {

    }

    public void onVideoCameraInvite(boolean open) {

    }

    public void onAudioMicInvite(boolean open) {

    }

    private ArrayList<IdcWhiteHolder.FastIdc> idcList;

    protected void exit() {
        finish();
    }

    public void setVideoView(IVideoIndication videoSurfaceView) {
        // Does nothing until onCreate has taken the player from PlayerLive, or when onCreate
        // finished early.
        if (mPlayer != null) {
            mPlayer.setGSVideoView(videoSurfaceView);
        }
    }

    public void setDocView(GSDocViewGx docView) {
        if (mPlayer != null) {
            mPlayer.setGSDocViewGx(docView);
        }
    }

    public void closeMic(boolean open) {
        PlayerLive.getIns().micControl(open);
    }

    @Override
    protected void onPause() {
        // The player's audio setting is passed true while paused and false again on resume, only
        // once the join has succeeded.
        if (mPlayer != null && bJoinSuccess) {
            mPlayer.audioSet(true);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (mPlayer != null && bJoinSuccess) {
            mPlayer.audioSet(false);
        }
        super.onResume();
    }

    public void showLinLoadPbView(boolean show) {
        // Uses the current netStatus, so subclasses can vary the indicator by network type.
        showLinLoadPbView(netStatus, show);
    }

    public boolean isNoNet() {
        return netStatus == 5;
    }

    protected void showLinLoadPbView(int netStatus, boolean show) {
    }

    protected void showLinLoadPbView(int netStatus) {
        // This overload always passes false for show.
        showLinLoadPbView(netStatus, false);
    }

    protected void onRoomReconnect() {
        // Resetting the status makes isLiveStart false until the next WHAT_PUBLISH message
        // arrives.
        live_status = LIVE_STATUS_NOT_START;
        showLinLoadPbView(true);
    }

    //重新进入房间处理
    protected void onRoomJoinStatus() {
        showReconnectView(false);
    }

    protected void onVideoOver() {
    }

    protected void onVideoStart() {
    }

    protected abstract void updateTitle(String title);

    protected void adjustReceiverUI(Float ratio) {
    }

    protected void addTipDanma(String userName, long tipTotal) {
    }

    protected void hideRewardPanel() {

    }

    public void onRedBagTip(final RewardResult rewardResult) {
        GenseeLog.i(TAG, "onRedBagTip rewardResult:" + rewardResult);
        // Only results whose type is "tip" are shown; the tipper's name plus a fixed suffix goes
        // to chat, and name plus total go to the danmaku hook.
        if (rewardResult != null && "tip".equals(rewardResult.getMsgType())) {
            final StringBuffer sb = new StringBuffer();
            sb.append(rewardResult.getName());
            sb.append(getString(ResManager.getStringId("fs_gs_tip_tiped")));
            String tip = sb.toString();
            if (chatImpl != null) {
                ((PlayerChatImpl) chatImpl).addTipMessage(tip);
            }
            addTipDanma(rewardResult.getName(), rewardResult.getTotal());
        }
    }

    public void showRewardBtn(boolean enable) {

    }

    public void onGotoPay(PayInfo payInfo) {
        GenseeLog.i(TAG, "onGotoPay payInfo:" + payInfo);
        // Loading started by startAliPay is stopped first, whether or not a PayInfo arrived.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopLoading();
            }
        });
        if (payInfo == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String errMsg = getString(ResManager.getStringId("fs_gs_tip_server_fail"));
                    showCancelErrMsg(errMsg, getString(ResManager.getStringId("fs_gs_i_known")));
                }
            });
            return;
        }
        String orderInfo = payInfo.getOrderInfo();
        PayTask alipay = new PayTask(this);
        // PayTask.pay blocks until the payment flow returns a result string, so the UI steps in
        // this method are posted with runOnUiThread.
        String result = alipay.pay(orderInfo, true);
        GenseeLog.i(TAG, "alipay.pay result:" + result);

        PayResult payResult = new PayResult(result);
        String resultStatus = payResult.getResultStatus();
        // Status "9000" hides the reward panel; "8000" and every other status are only logged.
        if (TextUtils.equals(resultStatus, "9000")) {
            hideRewardPanel();
            GenseeLog.i(TAG, "alipay success");
        } else if (TextUtils.equals(resultStatus, "8000")) {
            GenseeLog.i(TAG, "alipay not complete...");
        } else {
            GenseeLog.i(TAG, "alipay fail");
        }
    }

    public void startAliPay(int total, String comment) {
        // Loading shows before the request; it is stopped in onGotoPay, and with no player no
        // request is sent.
        startLoading();
        if (mPlayer != null) {
            GenseeLog.i(TAG, "startAliPay money:" + total + ",info:" + comment);
            Reward reward = new Reward();
            reward.setMoney(total);
            reward.setComment("congratulation");
            reward.setDesc("goodluck");
            mPlayer.reward(reward);
        }
    }

}
