/*
 * Singleton that connects the live-watching Player SDK to the watch screens. startLive resets
 * shared preferences and launches the landscape/portrait or full-portrait activity; init builds
 * the player and chat handler from the config; playerJoin then joins the room with this object as
 * the OnPlayListener. Player callbacks are forwarded in three ways: as Handler messages to
 * roomHandler through sendMsg, to the optional listeners, or directly to the context cast to
 * BaseWatchActivity. State shared across calls is the atomic liveStatus, the avFlag mic/camera bit
 * mask and the nOpenMicVideoType pending-invite bits, which release resets. setRoomHandler and
 * init must run before playerJoin, because sendMsg and most player calls do not null-check
 * roomHandler or mPlayer.
 */
package com.gensee.fastsdk.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.gensee.common.RTSharedPref;
import com.gensee.common.ServiceType;
import com.gensee.entity.BroadCastMsg;
import com.gensee.entity.InitParam;
import com.gensee.entity.LiveInfo;
import com.gensee.entity.LoginResEntity;
import com.gensee.entity.PayInfo;
import com.gensee.entity.PingEntity;
import com.gensee.entity.RewardResult;
import com.gensee.entity.qa.RtQaMsg;
import com.gensee.fastsdk.entity.GSMoreItem;
import com.gensee.fastsdk.ui.BaseWatchActivity;
import com.gensee.fastsdk.ui.LiveActivity;
import com.gensee.fastsdk.ui.holder.chat.AbsChatImpl;
import com.gensee.fastsdk.ui.holder.chat.impl.PlayerChatImpl;
import com.gensee.fastsdk.ui.holder.idc.IdcWhiteHolder;
import com.gensee.fastsdk.ui.portrait.WatchActivity;
import com.gensee.fastsdk.util.GenseeUtils;
import com.gensee.fastsdk.util.PreferUtil;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.holder.qa.impl.AbstractQaImpl;
import com.gensee.player.OnPlayListener;
import com.gensee.player.Player;
import com.gensee.player.VideoRate;
import com.gensee.routine.UserInfo;
import com.gensee.utils.GenseeLog;
import com.gensee.view.ChatEditText;
import com.gensee.view.LocalTextureVideoView;
import com.gensee.vote.OnVoteListener;
import com.gensee.vote.VotePlayerGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class PlayerLive implements OnPlayListener, ChatEditText.OnSensitiveWordFilter {

    /**
     * Created on the first getIns call and then reused, so every field below keeps its value from
     * one live session to the next unless it is overwritten.
     */
    private static PlayerLive ins;

    private InitParam initParam;

    private Player mPlayer;

    /**
     * Message "what" codes that sendMsg posts to roomHandler. WHAT_ERROR, WHAT_JOIN and WHAT_LEAVE
     * carry an Integer, WHAT_SIZE_CHANGE a Float aspect ratio, WHAT_CACHING a Boolean,
     * WHAT_PUBLISH 1 or 2, WHAT_SUBJECT a String and WHAT_ON_LIVE_INFO a LiveInfo; WHAT_RECONNECT
     * and both video start/end codes are sent empty.
     */
    public static final int WHAT_0 = 0;
    public static final int WHAT_ERROR = 1;
    public static final int WHAT_JOIN = 2;
    public static final int WHAT_RECONNECT = 3;
    public static final int WHAT_VIDEO_START = 5;
    public static final int WHAT_VIDEO_END = 6;
    public static final int WHAT_SUBJECT = 7;
    public static final int WHAT_PUBLISH = 8;
    public static final int WHAT_LEAVE = 10;
    public static final int WHAT_SIZE_CHANGE = 11;
    public static final int WHAT_CACHING = 12;
    public static final int WHAT_CACHING_COMPLETE = 13;
    public static final int WHAT_MIC_NOTIFY = 14;
    public static final int WHAT_INVITE_AUDIO = 15;
    public static final int WHAT_INVITE_VIDEO = 16;
    public static final int WHAT_INVITE_MUTI = 17;
    public static final int WHAT_ON_PAGESIZE = 18;
    public static final int WHAT_ON_DOC_SWITCH = 19;
    public static final int WHAT_ON_LIVE_INFO = 20;

    /**
     * Intent extra key under which startLive puts the InitParam for the launched activity.
     */
    public static final String GS_INIT_PARAM = "GS_INIT_PARAM";
    public static final String GS_FAST_CONFIG = "GS_FAST_CONFIG";

    /**
     * Set by init; used for joining and for mic/camera calls, and cast to BaseWatchActivity by the
     * invite, mic, reward and pay callbacks, so the context given to init must be that activity
     * type.
     */
    private Context context;

    private AbsChatImpl chatImpl;
    private List<GSMoreItem> extraGSMoreItems;
    private GSFastConfig.onPlayerVoteCommitListener onPlayerVoteCommitListener;

    private boolean bBarrageEnable;
    private GSFastConfig gsFastConfig;
    private boolean isPublishMode;
    private int publishMode;//视频模式
    private int publishQuality;//视频质量
    private String liveId;
    private int[] fixedMoneyArray;
    private boolean isHardEncode;
    //start 控制playerlivehandler 布局
    private int watchMode;// 0横竖，1全竖
    /**
     * Panel visibility flags default to true and are overwritten only by initPlayParams when the
     * watch mode is not full portrait, so a portrait session keeps whatever values are already
     * held.
     */
    private boolean isShowDoc = true;
    private boolean isShowChat = true;
    private boolean isShowQa = true;
    private boolean isShowIntro = true;
    private boolean isShowHand = true;
    private boolean isShowRateSwitch = true;
    private boolean isShownetSwitch = true;
    private boolean isShowDanmuBtn = true;//是否显示弹幕按钮
    /**
     * Defaults to false and is changed only through its setter, not by initPlayParams.
     */
    private boolean isShowFixMoneyPanel;//是否显示固定金额列表面板
    private boolean isShowCloseVideo = true;

    public boolean isShowDoc() {
        return isShowDoc;
    }

    public boolean isShowPIP() {
        return isShowPIP;
    }

    /**
     * Picture-in-picture flag, set together with the other panel flags in initPlayParams.
     */
    private boolean isShowPIP = true;

    public GSFastConfig getGsFastConfig() {
        return gsFastConfig;
    }

    public void setGsFastConfig(GSFastConfig gsFastConfig) {
        this.gsFastConfig = gsFastConfig;
    }

    public String getLiveId() {
        return liveId;
    }

    public GSFastConfig.onPlayerVoteCommitListener getOnPlayerVoteCommitListener() {
        return onPlayerVoteCommitListener;
    }

    public List<GSMoreItem> getExtraGSMoreItems() {
        return extraGSMoreItems;
    }

    public void setOnLotteryListener(OnLotteryListener onLotteryListener) {
        this.onLotteryListener = onLotteryListener;
    }

    private OnLotteryListener onLotteryListener;

    public boolean isShowChat() {
        return isShowChat;
    }

    public boolean isShowQa() {
        return isShowQa;
    }

    public boolean isShowIntro() {
        return isShowIntro;
    }

    public boolean isShowHand() {
        return isShowHand;
    }

    public boolean isShowRateSwitch() {
        return isShowRateSwitch;
    }

    public boolean isShownetSwitch() {
        return isShownetSwitch;
    }

    public boolean isShowDanmuBtn() {
        return isShowDanmuBtn;
    }

    public boolean isShowFixMoneyPanel() {
        return isShowFixMoneyPanel;
    }

    public boolean isShowCloseVideo() {
        return isShowCloseVideo;
    }

    public void setShowCloseVideo(boolean isShowCloseVideo) {
        this.isShowCloseVideo = isShowCloseVideo;
    }

    public void setShowFixMoneyPanel(boolean isShowFixMoneyPanel) {
        this.isShowFixMoneyPanel = isShowFixMoneyPanel;
    }

    /**
     * Written only in the non-portrait branch of initPlayParams, which also switches ResManager's
     * night skin from it.
     */
    private int skinType;

    public int[] getFixedMoneyArray() {
        return fixedMoneyArray;
    }

    public int getSkinType() {
        return skinType;
    }

    //end 控制playerlivehandler 布局

    private PlayerLive() {
    }

    private OnAudioVideoListener onAudioVideoListener;

    public void setOnAudioVideoListener(OnAudioVideoListener onAudioVideoListener) {
        this.onAudioVideoListener = onAudioVideoListener;
    }

    private OnRoomHandupListener onRoomHandupListener;

    public void setOnRoomHandupListener(OnRoomHandupListener onRoomHandupListener) {
        this.onRoomHandupListener = onRoomHandupListener;
    }

    private OnDocListener onDocListener;

    public void setOnDocListener(OnDocListener onDocListener) {
        this.onDocListener = onDocListener;
    }

    private OnRollcallListener onRollcallListener;

    public void setOnRollcallListener(OnRollcallListener onRollcallListener) {
        this.onRollcallListener = onRollcallListener;
    }

    /**
     * Data-center choices built by onIdcList; stays null until a non-empty list arrives.
     */
    private ArrayList<IdcWhiteHolder.FastIdc> idcList;

    public ArrayList<IdcWhiteHolder.FastIdc> getIdcList() {
        return idcList;
    }

    private OnUserJoinLeaveListener onUserLeaveListener;

    public void setOnUserLeaveListener(OnUserJoinLeaveListener onUserLeaveListener) {
        this.onUserLeaveListener = onUserLeaveListener;
    }

    public Player getmPlayer() {
        return mPlayer;
    }


    /**
     * Receiver of every sendMsg post; it must be set before the player starts calling back.
     */
    private Handler roomHandler;
    /**
     * Bit values shared by onInvite, close and the pending-invite mask: audio is 1, video is 2,
     * and 3 is both bits together.
     */
    public static final int INVITE_TYPE_AUDIO = 1;
    public static final int INVITE_TYPE_VIDEO = 1 << 1;
    public static final int INVITE_TYPE_MUTI = 3;

    private ServiceType serviceType;


    public interface OnLocalVideoListener {

        void onLocalVideoOpen();

        void onLocalVideoClose();
    }

    private OnLocalVideoListener onLocalVideoListener;


    public void setLiveStatus(int liveStatus) {
        this.liveStatus.set(liveStatus);
    }

    public int getLiveStatus() {
        return this.liveStatus.get();
    }

    /**
     * Connection states 1 to 4 held in liveStatus; playerJoin sets S_JOIN_BEGIN, onReconnecting
     * sets S_RECONNECTING, and onLeave and release return to S_IDLE, while no method here sets
     * S_JOINED.
     */
    public static final int S_IDLE = 1;
    public static final int S_JOIN_BEGIN = S_IDLE + 1;
    public static final int S_JOINED = S_JOIN_BEGIN + 1;
    public static final int S_RECONNECTING = S_JOINED + 1;

    /**
     * AtomicInteger, so setLiveStatus, getLiveStatus and isReconnecting see the latest value from
     * whichever thread writes it.
     */
    private AtomicInteger liveStatus = new AtomicInteger(S_IDLE);


    public interface OnUserJoinLeaveListener {
        void onUserJoin(UserInfo info);

        void onUserLeave(UserInfo info);
    }

    public interface OnRoomHandupListener {
        void onRoomHandup(boolean raised);
    }

    public interface OnRollcallListener {
        void onRollcall(int timeOut);
    }

    public interface OnDocListener {
        void onPageSize(int docWidth, int docHeight, int pageCount);

        void onDocSwitch(int type, String docInfo);
    }

    public interface OnAudioVideoListener {

        void onCaching(boolean isCaching);

        void onReceiverAudio();

        void onReceiverVideo();
    }

    public void setOnLocalVideoListener(OnLocalVideoListener onLocalVideoListener) {
        this.onLocalVideoListener = onLocalVideoListener;
    }

    public AbsChatImpl getChatImpl() {
        return chatImpl;
    }

    public InitParam getInitParam() {
        return initParam;
    }

    /**
     * Double-checked lazy creation: the unlocked null test skips the lock once the instance
     * exists, and the second test inside the lock stops two racing callers from each creating one.
     */
    public static PlayerLive getIns() {
        if (ins == null) {
            synchronized (RTLive.class) {
                if (ins == null) {
                    ins = new PlayerLive();
                }
            }
        }
        return ins;
    }

    /**
     * Player subclass that records the webcast id from the login response into liveId just before
     * the base join proceeds, so getLiveId works once the room is being joined.
     */
    private class MyPlayer extends Player {

        @Override
        protected void joinRoom(Context context, LoginResEntity loginResEntity) {
            liveId = loginResEntity.getWebcastId();
            super.joinRoom(context, loginResEntity);
        }
    }

    /**
     * Copies publish, encoding and money settings from the config on every call, but the layout
     * flags and skin only when the watch mode is not full portrait.
     */
    private void initPlayParams(GSFastConfig gsFastConfig, InitParam initParam) {
        this.initParam = initParam;
        isPublishMode = gsFastConfig.isPublish();
        isHardEncode = gsFastConfig.isHardEncode();
        publishMode = gsFastConfig.getPublishScreenMode();
        publishQuality = gsFastConfig.getPubQuality();
        fixedMoneyArray = gsFastConfig.getFixedMoneyArray();
        //----------------------start 控制playerlivehandler 布局
        watchMode = gsFastConfig.getWatchScreenMode();

        if (watchMode != GSFastConfig.WATCH_SCREEN_MODE_PORTRAIT) {
            isShowDoc = gsFastConfig.isShowDoc();
            isShowChat = gsFastConfig.isShowChat();
            isShowQa = gsFastConfig.isShowQa();
            isShowIntro = gsFastConfig.isShowIntro();
            isShowPIP = gsFastConfig.isShowPIP();
            isShowHand = gsFastConfig.isShowHand();
            isShowRateSwitch = gsFastConfig.isShowRateSwitch();
            isShownetSwitch = gsFastConfig.isShownetSwitch();
            isShowDanmuBtn = gsFastConfig.isShowDanmuBtn();
            isShowCloseVideo = gsFastConfig.isShowCloseVideo();

            skinType = gsFastConfig.getSkinType();
            //设置皮肤
            ResManager.setIsSkinTypeNight(getSkinType() == GSFastConfig.SKIN_TYPE_NIGHT);
        }
        //--------------------end 控制playerlivehandler 布局
    }

    /**
     * Clears all RTSharedPref entries first, then writes the app version and a 320x240 default
     * saved-video size, so values from earlier sessions do not survive a new start.
     */
    public void startLive(Context context, GSFastConfig gsFastConfig, InitParam initParam) {
        RTSharedPref.initPref(context);
        PreferUtil.initPref(context);
        RTSharedPref.getIns().clear();
        String appVersion = GenseeUtils.getVersionName(context);
        RTSharedPref.getIns().putString("app.version", appVersion);
        RTSharedPref.getIns().putInt("save.video.width", 320);
        RTSharedPref.getIns().putInt("save.video.height", 240);

        // The extra menu items and vote listener are kept on this singleton, and the list is then
        // removed from the config, so only getExtraGSMoreItems hands it on.
        extraGSMoreItems = gsFastConfig.getExtraGSMoreItems();
        onPlayerVoteCommitListener = gsFastConfig.getOnPlayerVoteCommitListener();
        gsFastConfig.setExtraGSMoreItems(null);// 不再传递list

        this.gsFastConfig = gsFastConfig;
        Intent intent = new Intent();
        intent.putExtra(GS_INIT_PARAM, initParam);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Only watch mode chooses a target: video-with-doc opens LiveActivity and full portrait
        // opens WatchActivity; publish mode sets no activity class here.
        if (!gsFastConfig.isPublish()) {
            //启动观看界面
            if (gsFastConfig.getWatchScreenMode() == GSFastConfig.WATCH_SCREEN_MODE_VIDEO_DOC) {
                //默认横竖屏切换
                intent.setClass(context, LiveActivity.class);
            } else if (gsFastConfig.getWatchScreenMode() == GSFastConfig.WATCH_SCREEN_MODE_PORTRAIT) {
                //全竖屏方式
                intent.setClass(context, WatchActivity.class);
            }
        }

        // FLAG_ACTIVITY_NEW_TASK is added above so that a non-activity context can start the
        // screen.
        context.startActivity(intent);
    }

    public void setRoomHandler(Handler handler) {
        roomHandler = handler;
    }

    /**
     * Does nothing but log when either argument is null, leaving any earlier player and chat
     * handler in place.
     */
    public void init(Context context, GSFastConfig gsFastConfig, InitParam initParam) {
        if (gsFastConfig != null && initParam != null) {
            initPlayParams(gsFastConfig, initParam);
            this.context = context;
            // 播放器
            mPlayer = new MyPlayer();
            // The chat handler is both the player's chat listener and given the player as its
            // module handle, so incoming and outgoing chat go through the same object.
            chatImpl = new PlayerChatImpl(context);

            mPlayer.setOnChatListener((PlayerChatImpl) chatImpl);

            ((PlayerChatImpl) chatImpl).setModuleHandle(mPlayer);// 消息模块处理
        } else {
            GenseeLog.d(TAG, "init config or iniparma is null");
            return;
        }
    }

    /**
     * Requires init to have run, since mPlayer and context are used without checks; the
     * application context is passed so the join does not hold the activity.
     */
    public void playerJoin() {
        setLiveStatus(S_JOIN_BEGIN);
        mPlayer.join(context.getApplicationContext(), PlayerLive.getIns().getInitParam(), this);
    }


    public UserInfo getSelf() {
        return mPlayer.getSelfInfo();
    }

    @Override
    public void onJoin(int res) {
        // The join result is forwarded as-is; liveStatus is not changed here.
        sendMsg(WHAT_JOIN, res);
        GenseeLog.i(TAG, "OnPlayListener onJoin result:" + res);
    }

    @Override
    public void onUserJoin(UserInfo userInfo) {
        if (onUserLeaveListener != null) {
            onUserLeaveListener.onUserJoin(userInfo);
        }
    }

    @Override
    public void onUserLeave(UserInfo userInfo) {
        if (onUserLeaveListener != null) {
            onUserLeaveListener.onUserLeave(userInfo);
        }
    }

    @Override
    public void onReconnecting() {
        GenseeLog.i(TAG, "OnPlayListener onReconnecting...");
        setLiveStatus(S_RECONNECTING);
        sendMsg(WHAT_RECONNECT, null);
    }

    @Override
    public void onLeave(int reason) {
        GenseeLog.i(TAG, "OnPlayListener onLeave reason:" + reason);
        setLiveStatus(S_IDLE);
        sendMsg(WHAT_LEAVE, reason);
    }

    /**
     * Caching state goes both to roomHandler and to the audio/video listener, when one is set.
     */
    @Override
    public void onCaching(boolean isCaching) {
        GenseeLog.i(TAG, "OnPlayListener onCaching isCaching" + isCaching);
        sendMsg(WHAT_CACHING, isCaching);
        if (onAudioVideoListener != null) {
            onAudioVideoListener.onCaching(isCaching);
        }
    }

    @Override
    public void onErr(int errCode) {
        GenseeLog.i(TAG, "OnPlayListener join room onErr,errCode:" + errCode);
        sendMsg(WHAT_ERROR, errCode);
    }

    /**
     * A null or empty list leaves the previous idcList untouched; otherwise a fresh list is built
     * with each entry's description as name and idc id as id.
     */
    @Override
    public void onIdcList(List<PingEntity> pingList) {
        if (pingList != null && pingList.size() > 0) {
            idcList = new ArrayList();
            for (PingEntity pingEntity : pingList) {
                IdcWhiteHolder.FastIdc fastIdc = new IdcWhiteHolder.FastIdc();
                fastIdc.name = pingEntity.getDescription();
                fastIdc.id = pingEntity.getIdcId();
                idcList.add(fastIdc);
            }
        }
    }

    @Override
    public void onVideoBegin() {
        GenseeLog.i(TAG, "OnPlayListener onVideoBegin");
        sendMsg(WHAT_VIDEO_START, null);
    }

    @Override
    public void onVideoEnd() {
        GenseeLog.i(TAG, "OnPlayListener onVideoEnd");
        sendMsg(WHAT_VIDEO_END, null);
    }

    /**
     * Ratio is width over height in float division, e.g. 640x360 gives about 1.78; a height of 0
     * yields Infinity or NaN rather than an exception.
     */
    @Override
    public void onVideoSize(int w, int h, boolean isLandscape) {
        float rate = (float) w / h;
        GenseeLog.i(TAG, "OnPlayListener onVideoSize rate:" + rate);
        sendMsg(WHAT_SIZE_CHANGE, rate);
    }

    /**
     * The level value is ignored; any audio-level report only tells the listener that audio is
     * arriving.
     */
    @Override
    public void onAudioLevel(int level) {
        if (onAudioVideoListener != null) {
            onAudioVideoListener.onReceiverAudio();
        }
    }

    @Override
    public void onVideoDataNotify() {
        if (onAudioVideoListener != null) {
            onAudioVideoListener.onReceiverVideo();
        }
    }

    @Override
    public void onPublish(boolean isPublish) {
        GenseeLog.i(TAG, "OnPlayListener onPublish isPlaying:" + isPublish);
        // Maps the flag to 1 for publishing and 2 for stopped, so the message always carries a
        // non-null obj.
        sendMsg(WHAT_PUBLISH, isPublish ? 1 : 2);
    }


    @Override
    public void onSubject(String subject) {
        GenseeLog.i(TAG, "OnPlayListener onSubject subject:" + subject);
        sendMsg(WHAT_SUBJECT, subject);
    }

    @Override
    public void onPageSize(int width, int height, int pages) {
        GenseeLog.i(TAG, "OnPlayListener onPageSize");
        if (onDocListener != null) {
            onDocListener.onPageSize(width, height, pages);
        }
    }

    @Override
    public void onDocSwitch(int docType, String info) {
        GenseeLog.i(TAG, "OnPlayListener onDocSwitch docType:" + docType);
        if (onDocListener != null) {
            onDocListener.onDocSwitch(docType, info);
        }
    }

    @Override
    public void onLiveInfo(LiveInfo info) {

        GenseeLog.i(TAG, "onLiveInfo LiveInfo :" + info);
        // A null LiveInfo is logged but not posted.
        if (info != null) {
            sendMsg(WHAT_ON_LIVE_INFO, info);
        }
    }

    @Override
    public void onFileShare(int type, String fileIdent, String cmd) {

    }

    @Override
    public void onFileShareDl(int type, String fileIdent, String url) {

    }

    @Override
    public void onUserUpdate(UserInfo userInfo) {

    }

    @Override
    public void onGetUserInfo(UserInfo[] userInfos) {

    }

    public boolean isReconnecting() {
        return liveStatus.get() == S_RECONNECTING;
    }

    @Override
    public void onPublicMsg(BroadCastMsg broadCastMsg) {
        // The system message is shown in chat only when at least one of the chat, doc or QA panels
        // is enabled.
        if (chatImpl != null && (isShowChat() || isShowDoc() || isShowQa())) {
            ((PlayerChatImpl) chatImpl).onSysMsg(broadCastMsg.getContent());
        }
    }


    @Override
    public void onRollcall(int timeOut) {
        GenseeLog.i(TAG, "OnPlayListener onRollcall timeOut:" + timeOut);
        if (onRollcallListener != null) {
            onRollcallListener.onRollcall(timeOut);
        }
    }

    @Override
    public void onLottery(int cmd, String lotteryInfo) {
        GenseeLog.i(TAG, "onLottery() called with: cmd = [" + cmd + "], lotteryInfo = [" + lotteryInfo + "]");
        if (null != onLotteryListener) {
            // The command is narrowed to a byte, so values above 127 wrap, e.g. 200 arrives as
            // -56.
            onLotteryListener.onLottery((byte) cmd, lotteryInfo);
        }
    }

    /**
     * On open, an invite whose bits are all already pending is dropped: with nOpenMicVideoType 1 a
     * repeat type 1 returns early, while type 3 passes (1 & 3 = 1) and sets the mask to 3 but
     * matches neither UI branch. On close, the UI is told first, then close turns off the mic
     * and/or camera per bit and the bits are cleared.
     */
    @Override
    public void onInvite(int type, boolean isOpen) {
        GenseeLog.i(TAG, "OnPlayListener onInvite type:" + type + ",isOpen:" + isOpen);
        if (isOpen) {
            if ((nOpenMicVideoType & type) == type) {// 2次对话消息，相同同一个类型
                GenseeLog.w("postInvite two times same type = " + type + " isOpen = " + isOpen);
                return;
            }
            nOpenMicVideoType |= type;
            if (type == INVITE_TYPE_AUDIO) {
                ((BaseWatchActivity) context).onAudioMicInvite(true);
            } else if (type == INVITE_TYPE_VIDEO) {
                ((BaseWatchActivity) context).onVideoCameraInvite(true);
            }
        } else {
            if (type == INVITE_TYPE_AUDIO) {
                ((BaseWatchActivity) context).onAudioMicInvite(false);
            } else if (type == INVITE_TYPE_VIDEO) {
                ((BaseWatchActivity) context).onVideoCameraInvite(false);
            }
            close(type);
            nOpenMicVideoType &= ~type;
        }


    }

    /**
     * Passes the flag straight to videoSet, where true stops receiving the remote video.
     */
    public void setVideoClose(boolean isClose) {
        if (mPlayer != null) {
            mPlayer.videoSet(isClose);//是否不再接收对方视频
        }
    }

    public void acceptOpenMic(boolean isOpen) {
        mPlayer.openMic(context, isOpen, null);
    }

    public void acceptOpenCamera(boolean isOpen) {
        mPlayer.openCamera(context, isOpen, null);
    }

    /**
     * Tests each bit separately, so type 3 shuts both mic and camera and type 1 or 2 shuts one.
     */
    private void close(int type) {
        if ((type & INVITE_TYPE_AUDIO) == INVITE_TYPE_AUDIO) {
            acceptOpenMic(false);
        }
        if ((type & INVITE_TYPE_VIDEO) == INVITE_TYPE_VIDEO) {
            acceptOpenCamera(false);
        }
    }

    /**
     * Bits of avFlag; release checks the open and reopen bits to decide whether mic or camera must
     * be turned off.
     */
    private static final int AUDIO_JOIN = 0x0001;
    private static final int AUDIO_MICAVAILABLE = 0x0002;//在麦上
    private static final int AUDIO_MIC_OPENED = 0x0004;//麦克已经打开的状态
    private static final int AUDIO_MIC_REOPEN = 0x0008;//麦克重连标志

    private static final int VIDEO_CAMERA_OPEN = 0x0040;
    private static final int VIDEO_CAMERA_REOPEN = 0x0080;// camera 重连状态

    private static final int VIDEO_START = 0x0020;
    private static final String TAG = "PlayerLive";

    private int avFlag;
    /**
     * Invite types announced by onInvite and not yet answered; the control and restore methods
     * read and clear it.
     */
    private int nOpenMicVideoType;

    @Override
    public void onMicNotify(int notify) {
        GenseeLog.d(TAG, " onMicNotify status = " + notify);
        // 3 (failed) changes nothing; 1 sets the mic-open bit and updates the UI; every other
        // value, not only 2, is treated as mic closed.
        switch (notify) {
            case MIC_NOTIFY_FAILED:
                //open mic failed
                break;
            case MIC_NOTIFY_OPEN:
                //open mic：
                avFlag |= AUDIO_MIC_OPENED;
                ((BaseWatchActivity) context).audioOpenUI();
                break;
            default:
                //close mic: 2
                avFlag &= ~AUDIO_MIC_OPENED;
                ((BaseWatchActivity) context).audioCloseUI();

        }

    }

    public static final int MIC_NOTIFY_OPEN = 1;
    public static final int MIC_NOTIFY_CLOSE = 2;
    public static final int MIC_NOTIFY_FAILED = 3;

    @Override
    public void onCameraNotify(int notify) {
        GenseeLog.d(TAG, "OnPlayListener onCameraNotify notify:" + notify);
        // 1 sets the camera-open bit and notifies the local-video listener, 2 clears it and
        // notifies, and other values only reach the preference write below.
        switch (notify) {
            case 1://open camera
                avFlag |= VIDEO_CAMERA_OPEN;
                if (onLocalVideoListener != null) {
                    onLocalVideoListener.onLocalVideoOpen();
                }
                break;
            case 2:
                avFlag &= ~VIDEO_CAMERA_OPEN;
                if (onLocalVideoListener != null) {
                    onLocalVideoListener.onLocalVideoClose();
                }
                break;
            default:
                break;
        }
        // CAMERA_STATUS is reset to 0 on every camera notification, whatever the value.
        PreferUtil.getIns().putInt("CAMERA_STATUS", 0);
    }

    public boolean isVideoCameraOpen() {
        return (avFlag & VIDEO_CAMERA_OPEN) == VIDEO_CAMERA_OPEN;
    }

    @Override
    public void onRedBagTip(RewardResult rewardResult) {
        ((BaseWatchActivity) context).onRedBagTip(rewardResult);
    }

    @Override
    public void onGotoPay(PayInfo payInfo) {
        ((BaseWatchActivity) context).onGotoPay(payInfo);
    }

    @Override
    public void onRewordEnable(boolean isAliPay, boolean isWx) {
        GenseeLog.i(TAG, "OnPlayListener onRewordEnable isAliPay:" + isAliPay + ",isWx:" + isWx);
        // Only the Alipay flag shows the reward button; the WeChat flag is logged but does nothing
        // else.
        if (isAliPay) {
            ((BaseWatchActivity) context).showRewardBtn(true);
        }
    }

    @Override
    public void onScreenStatus(boolean isStart) {

    }

    @Override
    public void onRosterTotal(int total) {

    }

    @Override
    public void onModuleFocus(int module) {

    }


    @Override
    public void onThirdVote(String thirdVoteData) {

    }

    @Override
    public void onLiveText(String title, String description) {

    }


    /**
     * A random UUID ties the question sent to the player to the local copy added to the QA list
     * right away; the quest timestamp is in seconds and the other in milliseconds, e.g. 12345678
     * ms gives 12345. Without a player only a warning is logged and qaImpl is untouched.
     */
    public void sendQaMsg(AbstractQaImpl qaImpl, String question) {
        if (mPlayer != null) {
            String qId = UUID.randomUUID().toString();
            mPlayer.question(qId, question);

            RtQaMsg qaMsg = new RtQaMsg();
            qaMsg.setQuestId(qId);
            qaMsg.setQuestion(question);

            UserInfo self = mPlayer.getSelfInfo();
            if (self != null) {
                qaMsg.setQuestOwnerId(self.getUserId());
                qaMsg.setQuestOwnerName(self.getName());
            }
            Calendar calendar = Calendar.getInstance();
            long curTime = calendar.getTimeInMillis();
            qaMsg.setQuestTimgstamp(curTime / 1000);
            qaMsg.setTimestamp(curTime);
            qaImpl.addMsg(qaMsg);
        } else {
            GenseeLog.w("mQaHandle is null");
        }
    }

    /**
     * Acknowledges the audio invite either way but opens the mic only on accept; the pending audio
     * bit is cleared in both cases, so restoreAudioMicInvite will not show it again.
     */
    public void micControl(boolean isOpen) {
        if (mPlayer != null) {
            //单音频 参数1
            mPlayer.inviteAck(INVITE_TYPE_AUDIO, isOpen, null);
            if (isOpen) {
                acceptOpenMic(isOpen);
            }
            nOpenMicVideoType &= ~INVITE_TYPE_AUDIO;
        }
    }

    /**
     * Same as micControl for video: always acknowledges, opens the camera only on accept, then
     * clears the pending video bit.
     */
    public void cameraControl(boolean isOpen) {
        if (mPlayer != null) {
            //视频 参数2
            mPlayer.inviteAck(INVITE_TYPE_VIDEO, isOpen, null);
            if (isOpen) {
                acceptOpenCamera(isOpen);
            }
            nOpenMicVideoType &= ~INVITE_TYPE_VIDEO;
        }
    }

    /**
     * Shows the video invite prompt again if a video invite is still pending in nOpenMicVideoType.
     */
    public void restoreVideoCameraInvite() {
        if ((nOpenMicVideoType & INVITE_TYPE_VIDEO) == INVITE_TYPE_VIDEO) {
            ((BaseWatchActivity) context).onVideoCameraInvite(true);
        }
    }

    /**
     * Audio counterpart of restoreVideoCameraInvite, based on the pending audio bit.
     */
    public void restoreAudioMicInvite() {
        if ((nOpenMicVideoType & INVITE_TYPE_AUDIO) == INVITE_TYPE_AUDIO) {
            ((BaseWatchActivity) context).onAudioMicInvite(true);
        }
    }

    public void voteSubmit(VotePlayerGroup votePlayerGroup) {
        mPlayer.voteSubmit(votePlayerGroup);
    }

    public void roomRollcallAck(boolean isRaised) {
        mPlayer.rollCallAck(isRaised, null);
    }

    /**
     * The listener is told right after the request is sent, without waiting for any reply from the
     * room.
     */
    public void roomHandUp(boolean isRaised) {
        mPlayer.handUp(isRaised, null);
        if (onRoomHandupListener != null) {
            onRoomHandupListener.onRoomHandup(isRaised);
        }
    }

    /**
     * Turns off the camera and mic only if their open or reopen bits are set, clears the shared
     * extra-items list, resets status and all flag masks, then leaves the room before releasing
     * the player; mPlayer is used unchecked, so init must have run.
     */
    public void release() {
        if ((avFlag & VIDEO_CAMERA_OPEN) == VIDEO_CAMERA_OPEN
                || (avFlag & VIDEO_CAMERA_REOPEN) == VIDEO_CAMERA_REOPEN) {
            acceptOpenCamera(false);// close video
        }
        if ((avFlag & AUDIO_MIC_OPENED) == AUDIO_MIC_OPENED
                || (avFlag & AUDIO_MIC_REOPEN) == AUDIO_MIC_REOPEN) {
            acceptOpenMic(false);// close mic
        }

        // 单例机制，清空列表
        if (extraGSMoreItems != null) {
            extraGSMoreItems.clear();
        }

        setLiveStatus(S_IDLE);
        avFlag = 0;
        nOpenMicVideoType = 0;
        mPlayer.leave();
        mPlayer.release(context);
        gsFastConfig = null;
    }

    /**
     * true selects RATE_NORMAL and false RATE_LOW.
     */
    public void switchQuality(boolean isMaxQuality) {
        mPlayer.switchRate(isMaxQuality ? VideoRate.RATE_NORMAL : VideoRate.RATE_LOW, null);
    }

    /**
     * A null obj sends an empty message; otherwise the object rides in the obtained message for
     * the handler to read.
     */
    private void sendMsg(int what, Object obj) {
        if (obj == null) {
            roomHandler.sendEmptyMessage(what);
        } else {
            roomHandler.sendMessage(roomHandler.obtainMessage(what, obj));
        }
    }

    /**
     * Callback for lottery events; the command arrives narrowed to a byte by onLottery.
     */
    public interface OnLotteryListener {

        /**
         * 抽奖消息
         */
        void onLottery(byte cmd, String result);
    }

    /**
     * Player calls like this one need init to have created mPlayer first, since mPlayer is not
     * null-checked here.
     */
    public void setLocalTextureVideoView(LocalTextureVideoView localTextureVideoView) {
        mPlayer.setLocalVideoView(localTextureVideoView);
    }

    public void setOnVoteListener(OnVoteListener onVoteListener) {
        mPlayer.setOnVoteListener(onVoteListener);
    }


    /**
     * Chat input filtering goes through the player's textFilter and returns its result unchanged.
     */
    @Override
    public String onFilter(String content) {
        return mPlayer.textFilter(content);
    }

}
