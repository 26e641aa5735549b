/*
 * Drives the host's publishing screen for a live room: it inflates the subclass's layout and wires
 * up the local camera preview, toolbar buttons, chat list, tip board and danmaku. It also
 * registers itself with the RTLive singleton for reward, self-video-ready, user-count and
 * camera-permission callbacks. SDK callbacks may arrive off the UI thread, so most view updates
 * are posted through the handler borrowed from the hosting BasePubLiveActivity, which must exist
 * before onCreateView runs. Going live runs through onRoomJoinSuccess opening camera and mic, then
 * onSelfVideoReady showing or hiding the start button, then startLive setting record and publish
 * to running. Moderation of chat senders, an AS-ending countdown and a five-minute background
 * release timer share fragment state such as selectUserInfo, count and isAppBackground.
 */
package com.gensee.fastsdk.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.callback.ITipInfoCallBack;
import com.gensee.common.ServiceType;
import com.gensee.entity.PayInfo;
import com.gensee.entity.RewardResult;
import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.fastsdk.core.RTLive;
import com.gensee.fastsdk.entity.GSMoreItem;
import com.gensee.fastsdk.ui.holder.TipBoardHolder;
import com.gensee.fastsdk.ui.holder.UserOperateHolder;
import com.gensee.fastsdk.ui.holder.chat.LandIdcHolder;
import com.gensee.fastsdk.ui.holder.chat.SimpleChatHolder;
import com.gensee.fastsdk.ui.holder.idc.IdcWhiteHolder;
import com.gensee.fastsdk.ui.portrait.PublishFragment;
import com.gensee.fastsdk.ui.view.CustomInputDialog;
import com.gensee.fastsdk.ui.view.RewardDanmaku;
import com.gensee.fastsdk.util.FocusManager;
import com.gensee.fastsdk.util.GenseeToast;
import com.gensee.fastsdk.util.GenseeUtils;
import com.gensee.fastsdk.util.PreferUtil;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.hongbao.TipInfo;
import com.gensee.room.RTRoom;
import com.gensee.routine.IDCInfo;
import com.gensee.routine.State;
import com.gensee.routine.UserInfo;
import com.gensee.taskret.OnTaskRet;
import com.gensee.user.UserManager;
import com.gensee.utils.GenseeLog;
import com.gensee.view.ILocalVideoView;
import com.gensee.view.beauty.GSLocalVideoView;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.controller.IDanmakuView;

/**
 * 主播基类
 */
public abstract class BasePubFragment extends BaseFragment implements View.OnClickListener,
        ITipInfoCallBack, RTLive.OnDashangEnableListener, RTLive.OnSelfVideoReadyListener, RTLive.OnUserCountChangeListener, ILocalVideoView.OnCameraPermissionListener {
    protected View iv_chat, iv_less, iv_more, iv_switch, iv_mic, iv_exit, iv_change_line, iv_report_bug, iv_change_line_land, iv_beauty, gs_tv_stop_as;
    protected TextView tv_room_title, tv_room_users, live_started_time;
    protected View ly_btns_first_page, gs_ly_counter_down, gs_ly_have_an_as_on;
    protected View ly_btns_second_page;

    protected GSLocalVideoView localVideoView;
    protected RelativeLayout localvideoview_rl;
    /**
     * Taken from the hosting activity in onCreateView; every posted UI update and the clock
     * runnable go through it, so it outlives this fragment and its callbacks are removed in
     * onDestroy.
     */
    protected Handler mHandler;
    /**
     * Lets onAudioOpen stay silent for the first open and show a toast only on later ones.
     */
    protected boolean isFirstOpen = true;

    /**
     * Set to true when the start button is clicked; in this class it is only read for logging in
     * onSelfVideoReady.
     */
    protected boolean isHaveStartOnce;
    protected View gs_ly_tip_mount;
    /**
     * Not assigned in this class, so a subclass must set it before switchChatViewVisibility can
     * run.
     */
    protected ImageView iv_close_chat;
    private TextView gs_tv_out_total;
    protected TipBoardHolder tipBoardHolder;
    private IDanmakuView mDanmakuView;

    protected TextView tv_counter_down;
    /**
     * Last subject passed to updateTitle, handed to extra-item click handlers together with the
     * live id.
     */
    private String subject;
    protected Animation anim;
    /**
     * Digits left in the AS-end countdown; countDownHandler shows and decrements it, then resets
     * it to 3 at zero so the next countdown starts from 3 again.
     */
    protected int count = 3;
    /**
     * landIdcHolder and idcWhiteHolder are not assigned in this class; onClick calls them for the
     * two change-line buttons, so a subclass that shows those buttons must set them first.
     */
    protected LandIdcHolder landIdcHolder;

    protected IdcWhiteHolder idcWhiteHolder;
    /**
     * Chat sender chosen in showUserOperateDialog; the mute and eject listeners and their task
     * callbacks read this field when they run, not when the dialog opened.
     */
    private UserInfo selectUserInfo;

    public GSLocalVideoView getLocalVideoView() {
        return localVideoView;
    }

    /**
     * Marks that a mic change came from the toolbar button, so only that change shows a toast and
     * flips the button in onAudioMicOpen or onAudioMicClose; each of those clears it.
     */
    protected boolean isMicBtnOnClicked;

    protected Button btn_start_live;
    private LinearLayout ll_extra_item;
    protected UserOperateHolder userOperateHolder;

    /**
     * Builds the chat holder once the activity exists and shares it with the activity. Clicking a
     * chat row opens the moderation dialog for its sender; rows with no message, senders not found
     * in UserManager, and one's own messages are ignored.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.mChatHolder = new SimpleChatHolder(rootView, ((BasePubLiveActivity) getActivity()).getChatImpl());
        ((BasePubLiveActivity) getActivity()).setSimpleChatHolder(mChatHolder);


        mChatHolder.getLvChat().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                AbsChatMessage chatMsg = (AbsChatMessage) mChatHolder.getLvChat().getAdapter().getItem(position);
                if (chatMsg == null)
                    return;

                long sendId = chatMsg.getSendUserId();
                UserInfo userInfo = UserManager.getIns().getUserByUserId(sendId);

                if (userInfo == null || userInfo.getId() == RTLive.getIns().getSelf().getId()) {
                    return;
                }
                showUserOperateDialog(userInfo);

            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fetched first because showTime(true) further down posts to this handler.
        mHandler = ((BasePubLiveActivity) getActivity()).getHandler();

        rootView = inflater.inflate(ResManager.getLayoutId(getRootViewLayoutName()), container, false);

        btn_start_live = (Button) rootView.findViewById(ResManager.getId("gs_btn_start_live"));
        btn_start_live.setOnClickListener(this);
        RTLive.getIns().setOnSelfVideoReadyListener(this);

        // Loaded once and reused for every countdown digit; showAsDialog reloads it only if it is
        // null.
        anim = AnimationUtils.loadAnimation(getActivity(), ResManager.getAnimId("fs_gs_anim_counter_down"));
        localVideoView = (GSLocalVideoView) rootView.findViewById(ResManager.getId("gs_localvideoview"));
        // The encoder choice is copied from RTLive before onRoomJoinSuccess hands this view to the
        // SDK and opens the camera.
        localVideoView.setHardEncode(RTLive.getIns().isHardEncode());
        mFocusManager = new FocusManager();
        localVideoView.setOnCameraInfoListener(new MyCameraInfoListener());
        localVideoView.setOnCameraPermissionListener(this);


        localvideoview_rl = (RelativeLayout) rootView.findViewById(ResManager.getId("gs_localvideoview_rl"));
        // Tap-to-focus on the preview: touches are ignored while the camera is closed, and each
        // touch rebinds the focus manager to the view's current camera, so it follows the camera
        // chosen by doCameraSwitch.
        localvideoview_rl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!RTLive.getIns().isVideoCameraOpen())
                    return false;
                mFocusManager.setCamera(localVideoView.getCamera());
                mFocusManager.initialize(localVideoView, getActivity());
                return mFocusManager.onTouch(event);
            }
        });

        RTLive.getIns().addOnUserCountChangeListener(this);
        tv_room_title = (TextView) rootView.findViewById(ResManager.getId("gs_tv_room_title"));
        tv_room_users = (TextView) rootView.findViewById(ResManager.getId("gs_tv_room_users"));
        live_started_time = (TextView) rootView.findViewById(ResManager.getId("gs_live_started_time"));
        iv_exit = rootView.findViewById(ResManager.getId("gs_gs_iv_exit"));
        iv_exit.setOnClickListener(this);

        // Starts the once-per-second publish-time clock; live_started_time and mHandler are
        // already set at this point.
        showTime(true);

        ly_btns_first_page = rootView.findViewById(ResManager.getId("gs_ly_btns_first_page"));
        ly_btns_second_page = rootView.findViewById(ResManager.getId("gs_ly_btns_second_page"));

        iv_beauty = rootView.findViewById(ResManager.getId("gs_iv_beauty"));
        iv_beauty.setOnClickListener(this);
        iv_switch = rootView.findViewById(ResManager.getId("gs_iv_switch"));
        // The switch button is made visible and clickable only on devices with more than one
        // camera; otherwise it keeps the layout's own visibility and has no listener.
        if (Camera.getNumberOfCameras() > 1) {
            iv_switch.setVisibility(View.VISIBLE);
            iv_switch.setOnClickListener(this);
        }

        iv_mic = rootView.findViewById(ResManager.getId("gs_iv_mic"));
        iv_mic.setOnClickListener(this);
        iv_chat = rootView.findViewById(ResManager.getId("gs_iv_chat"));
        iv_chat.setOnClickListener(this);
        iv_more = rootView.findViewById(ResManager.getId("gs_iv_more"));
        iv_more.setOnClickListener(this);

        iv_report_bug = rootView.findViewById(ResManager.getId("gs_iv_report_bug"));
        iv_report_bug.setOnClickListener(this);
        iv_less = rootView.findViewById(ResManager.getId("gs_iv_less"));
        iv_less.setOnClickListener(this);

        gs_ly_counter_down = rootView.findViewById(ResManager.getId("gs_ly_counter_down"));
        gs_ly_have_an_as_on = rootView.findViewById(ResManager.getId("gs_ly_have_an_as_on"));
        gs_tv_stop_as = rootView.findViewById(ResManager.getId("gs_tv_stop_as"));
        gs_tv_stop_as.setOnClickListener(this);

        tv_counter_down = (TextView) rootView.findViewById(ResManager.getId("gs_tv_counter_down"));

        gs_ly_tip_mount = rootView.findViewById(ResManager.getId("gs_ly_tip_mount"));
        gs_ly_tip_mount.setOnClickListener(this);

        // The initial visibility follows the current state; onDashangEnable later follows each change.
        gs_ly_tip_mount.setVisibility(!RTLive.getIns().isDashangEnable() ? View.GONE : View.VISIBLE);

        gs_tv_out_total = (TextView) rootView.findViewById(ResManager.getId("gs_tv_out_total"));
        RTLive.getIns().setOnDashangEnableListener(this);

        tipBoardHolder = new TipBoardHolder(rootView.findViewById(ResManager.getId("gs_tipboard_view")), ((BasePubLiveActivity) getActivity()).chatImpl);


        // Routes the reward callbacks onTipQueryTotalAmount, onTipQueryTopList and onTipNotify
        // from the SDK to this fragment.
        RTLive.getIns().getRtSdk().setTipInfoCallback(this);

        // The danmaku view and its RewardDanmaku wrapper are what addTipDanma draws on when a
        // reward arrives in onTipNotify.
        danmakuView = (IDanmakuView) rootView.findViewById(ResManager.getId("gs_danmukuView"));
        danmaku = new RewardDanmaku(getActivity(), danmakuView);

        // Configured extra buttons are added only when this is the portrait PublishFragment.
        if (this instanceof PublishFragment) {
            LinearLayout ll_extra_item = (LinearLayout) rootView.findViewById(ResManager.getId("ll_extra_item"));
            addExtraItems(ll_extra_item);
        }

        return rootView;
    }

    /**
     *  动态添加通过配置类添加的按钮
     * @param ll_extra_item
     */
    private void addExtraItems(LinearLayout ll_extra_item) {

        // Each configured item becomes a round icon button with a freshly generated view id, and
        // the same id is stored on the item so the fallback branch of onClick can map a click back
        // to it. A null list adds nothing; size and top margin come from the fs_gs_ic_width and
        // fs_gs_ic_margin dimensions.
        if (RTLive.getIns().getExtraGSMoreItems() == null)
            return;

        for (int i = 0; i < RTLive.getIns().getExtraGSMoreItems().size(); i++) {
            final GSMoreItem item = RTLive.getIns().getExtraGSMoreItems().get(i);

            ImageView imageView = new ImageView(getActivity());
            int viewId = GenseeUtils.generateViewId();
            imageView.setId(viewId);
            item.setId(viewId);

            imageView.setBackgroundResource(ResManager.getDrawableId("fs_gs_cycle_gray_bg"));

            imageView.setImageDrawable(item.getIcon());
            imageView.setOnClickListener(this);
            int size = getResources().getDimensionPixelSize(ResManager.getDimenId("fs_gs_ic_width"));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);

            int margin = getResources().getDimensionPixelSize(ResManager.getDimenId("fs_gs_ic_margin"));

            layoutParams.setMargins(0, margin, 0, 0);
            ll_extra_item.addView(imageView, layoutParams);
        }

    }


    /**
     * 弹出操作对话框
     *
     * @param userInfo
     */
    private void showUserOperateDialog(UserInfo userInfo) {
        // Stored before the dialog is built because the mute and eject listeners read it later.
        selectUserInfo = userInfo;

        // The mute button offers the opposite of the user's current state, so a muted user is
        // offered enable-chat.
        String chatMuteTitle = userInfo.IsChatMute() ? getResources().getString(ResManager.getStringId("fs_gs_user_enable_chat")) : getResources().getString(ResManager.getStringId("fs_gs_user_disable_chat"));
        String title;
        boolean isNormalUser;
        // Users who are neither presenter nor panelist get both a mute action and eject.
        // Presenters and panelists get a null mute text and listener, leaving only eject, and
        // their title names the role by service type, training versus webcast.
        if (!selectUserInfo.IsPresentor() && !selectUserInfo.IsPanelist()) {
            isNormalUser = true;

            title = getResources().getString(ResManager.getStringId("fs_gs_role_normal_user"));
        } else {
            isNormalUser = false;
            if (RTLive.getIns().getServiceType() == ServiceType.TRAINING) {
                title = getResources().getString(ResManager.getStringId("fs_gs_role_panelist_training"));
            } else {
                title = getResources().getString(ResManager.getStringId("fs_gs_role_panelist_webcast"));
            }
        }

        // Passed through GenseeUtils.formatText with 12, the same argument used for names in the
        // broadcast messages below.
        String name = GenseeUtils.formatText(userInfo.getName(), 12);

        ((BaseActivity) getActivity()).showDialogWithTwoMsg(title,name,
                isNormalUser ? chatMuteTitle : null,
                isNormalUser ? new ChatMuteClickListener() : null,
                getResources().getString(ResManager.getStringId("fs_gs_user_eject")),
                new EjectClickListener(),
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                }, 0, true);

    }

    @Override
    public void onDashangEnable(final int enable) {
        GenseeLog.i(TAG, "onDashangEnable enable=" + enable);

        // Callbacks arriving before onCreateView has found the view are dropped; onCreateView then
        // reads the current state itself.
        if (gs_ly_tip_mount == null)
            return;

        // enable == 1 shows the view; any other value hides it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                gs_ly_tip_mount.setVisibility(enable == 1 ? View.VISIBLE : View.GONE);
            }
        });

    }

    /**
     * 禁言处理
     */
    private void chatControl(boolean enable) {

        // true lifts the mute and false applies it. On success, and only while the chat holder
        // exists, a room broadcast names the user; which text is used depends on selectUserInfo's
        // mute flag at the moment the callback runs.
        RTRoom.getIns().getRoutine().chatEnable(selectUserInfo.getId(), enable, new OnTaskRet() {
            @Override
            public void onTaskRet(boolean isSuc, int value, String desc) {
                if (isSuc && mChatHolder != null) {
                    String tip;
                    if (selectUserInfo.IsChatMute()) {
                        tip = GenseeUtils.formatText(selectUserInfo.getName(), 12) + getString(ResManager.getStringId("fs_gs_chat_is_alowed_to_chat"));
                    } else {
                        tip = GenseeUtils.formatText(selectUserInfo.getName(), 12) + getString(ResManager.getStringId("fs_gs_chat_is_disable_to_chat"));
                    }

                    RTLive.getIns().getRtSdk().roomNotifyBroadcastMsg(tip, true, null);
                }
            }
        });
    }

    /**
     * 踢人处理
     */
    private void ejectControl() {
        // The false argument is passed as is to roomEjectUser. On success a kicked-out notice
        // naming the user is broadcast, again only while the chat holder exists.
        RTLive.getIns().getRtSdk().roomEjectUser(selectUserInfo.getId(), false, new OnTaskRet() {
            @Override
            public void onTaskRet(boolean isSuc, int value, String desc) {
                if (isSuc && mChatHolder != null) {
                    String tip = GenseeUtils.formatText(selectUserInfo.getName(), 12) + getString(ResManager.getStringId("fs_gs_chat_is_kicked_out"));
                    RTLive.getIns().getRtSdk().roomNotifyBroadcastMsg(tip, true, null);
                }
            }
        });
    }


    @Override
    public void onTipQueryTotalAmount(int result, final int dwAmount) {
        // result is only logged. The label update is posted to the handler, while the tip board
        // receives the raw amount on the calling thread.
        GenseeLog.i(TAG, "onTipQueryTotalAmount result:" + result + ",dwAmount:" + dwAmount);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String outputText = GenseeUtils.getRMBText(dwAmount);
                if (gs_tv_out_total != null) {
                    gs_tv_out_total.setText(outputText);
                }
            }
        });

        if (tipBoardHolder != null) {
            tipBoardHolder.onTipQueryTotalAmount(dwAmount);
        }
    }

    @Override
    public void onTipQueryTopList(int result, TipInfo[] tipInfos) {
        // Forwards the top list to the tip board whatever the result code is.
        if (tipBoardHolder != null) {
            tipBoardHolder.onTipQueryTopList(tipInfos);
        }
    }

    @Override
    public void onTipNotify(RewardResult tip, final int totalAmount) {
        GenseeLog.i(TAG, "onTipComingNotify tip:" + tip + ",totalAmount:" + totalAmount);
        // The text is built on the calling thread so the posted runnable only sets it.
        final String outputText = GenseeUtils.getRMBText(totalAmount);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (gs_tv_out_total != null) {
                    gs_tv_out_total.setText(outputText);
                }
            }
        });

        // The danmaku is added only when the tip board exists, using the reward's name and total.
        if (tipBoardHolder != null) {
            tipBoardHolder.onTipComingNotify(tip, totalAmount);
            addTipDanma(tip.getName(), tip.getTotal());
        }
    }

    /**
     * Layout resource name resolved through ResManager in onCreateView; each subclass supplies its
     * own screen.
     */
    protected abstract String getRootViewLayoutName();

    @Override
    public void onClick(View v) {

        // Ids are resolved by name through ResManager at click time and compared in order. Any id
        // not matched falls through to the configured extra items, whose list is read again from
        // RTLive.
        if (v.getId() == ResManager.getId("gs_btn_start_live")) {
            // The button is hidden right after startLive without waiting for onRoomPublish.
            isHaveStartOnce = true;

            startLive();
            btn_start_live.setVisibility(View.GONE);

        } else if (v.getId() == ResManager.getId("gs_gs_iv_exit")) {
            getActivity().onBackPressed();

        } else if (v.getId() == ResManager.getId("gs_iv_beauty")) {
            // A selected beauty button means beauty is off: the selection is toggled first and its
            // negation is passed, so the first click selects the button and calls
            // switchBeauty(false).
            iv_beauty.setSelected(!iv_beauty.isSelected());

            localVideoView.switchBeauty(!iv_beauty.isSelected());

        } else if (v.getId() == ResManager.getId("gs_iv_switch")) {
            // Pending focus-reset messages are cleared before the switch; the touch listener
            // rebinds the focus manager to the new camera on the next tap.
            mFocusManager.removeResetFocusMessage();
            localVideoView.doCameraSwitch();

        } else if (v.getId() == ResManager.getId("gs_iv_mic")) {
            // A selected mic button means the mic is closed, so clicking it opens the mic,
            // otherwise closes it. The click does not change the selection; onAudioMicOpen or
            // onAudioMicClose flips it when the SDK reports the change, gated by the flag set
            // here.
            isMicBtnOnClicked = true;

            if (v.isSelected())
                RTLive.getIns().audioOpenMic();
            else
                RTLive.getIns().audioCloseMic();


        } else if (v.getId() == ResManager.getId("gs_iv_chat")) {
            new CustomInputDialog.Builder(getActivity()).create().show();

        } else if (v.getId() == ResManager.getId("gs_iv_close_chat")) {
            switchChatViewVisibility();

        } else if (v.getId() == ResManager.getId("gs_iv_more")) {
            switchBtnsMore(true);

        } else if (v.getId() == ResManager.getId("gs_iv_change_line")) { // 切换线路
            // IDC entries from RTLive are copied into name and id pairs for the picker; a null
            // array gives an empty list.
            IDCInfo[] idcInfos = RTLive.getIns().roomIDCGetList();
            List<IdcWhiteHolder.FastIdc> list = new ArrayList<>();
            if (idcInfos != null) {
                for (int i = 0; i < idcInfos.length; i++) {
                    IdcWhiteHolder.FastIdc fastIdc = new IdcWhiteHolder.FastIdc();
                    fastIdc.name = idcInfos[i].getName();
                    fastIdc.id = idcInfos[i].getId();
                    list.add(fastIdc);
                }
            }

            idcWhiteHolder.selectIdc(list);

        } else if (v.getId() == ResManager.getId("gs_iv_change_line_land")) {//切换线路
            landIdcHolder.selectIdc();

        } else if (v.getId() == ResManager.getId("gs_iv_report_bug")) {
            GenseeUtils.selfSendLog(getActivity());

        } else if (v.getId() == ResManager.getId("gs_iv_less")) {
            switchBtnsMore(false);

        } else if (v.getId() == ResManager.getId("gs_tv_stop_as")) {
            showAsDialog();

        } else if (v.getId() == ResManager.getId("gs_ly_tip_mount")) {
            tipBoardHolder.show(true);

        } else {
            // Every item whose stored id equals the clicked id gets the event, with the current
            // subject and the live id from the init params.
            for (int i = 0; i < RTLive.getIns().getExtraGSMoreItems().size(); i++) {
                final GSMoreItem item = RTLive.getIns().getExtraGSMoreItems().get(i);
                if (item.getId() == v.getId()) {
                    item.getIGSItemClickEvent().itemEvent(v, subject, RTLive.getIns().getInitParam().getLiveId());
                }

            }

        }
    }

    private void switchChatViewVisibility() {
        // The chat list and the chat input button are hidden or shown together, and the close
        // button's icon shows what the next click will do.
        boolean isShow = mChatHolder.getLvChat().getVisibility() == View.VISIBLE;

        if (isShow) {
            iv_close_chat.setImageResource(ResManager.getDrawableId("fs_gs_ic_open_chat"));
            mChatHolder.getLvChat().setVisibility(View.GONE);
            iv_chat.setVisibility(View.GONE);
        } else {
            iv_close_chat.setImageResource(ResManager.getDrawableId("fs_gs_ic_close_chat"));
            mChatHolder.getLvChat().setVisibility(View.VISIBLE);
            iv_chat.setVisibility(View.VISIBLE);
        }
    }

    public void onAudioMicOpen() {
        // Reacts only to a change started from the mic button. Selection false marks the mic as
        // open, so the next click closes it.
        if (isMicBtnOnClicked) {
            isMicBtnOnClicked = false;
            GenseeToast.showToast(getActivity(), getString(ResManager.getStringId("fs_gs_audio_opened")), true, ResManager.getDrawableId("fs_gs_warming_bg"), 0);
            iv_mic.setSelected(false);

        }

    }

    public void onAudioMicClose() {
        // Selection true marks the mic as closed, so the next click opens it.
        if (isMicBtnOnClicked) {
            isMicBtnOnClicked = false;
            GenseeToast.showToast(getActivity(), getString(ResManager.getStringId("fs_gs_audio_closed")), true, ResManager.getDrawableId("fs_gs_warming_bg"), 0);
            iv_mic.setSelected(true);
        }
    }

    /**
     * 切换按钮列表
     *
     * @param isMorePage 是否切换到第二页按钮
     */
    public void switchBtnsMore(boolean isMorePage) {

        // INVISIBLE rather than GONE keeps each page's space in the layout, so swapping pages does
        // not move neighbouring views.
        ly_btns_first_page.setVisibility(isMorePage ? View.INVISIBLE : View.VISIBLE);

        ly_btns_second_page.setVisibility(!isMorePage ? View.INVISIBLE : View.VISIBLE);

    }

    /**
     * 开始直播
     */
    public void startLive() {
        GenseeLog.i(TAG, "startLive!");
        // Only the host acts: stopLod runs first, then recording and publishing are both set to
        // S_RUNNING, then the host-joined broadcast goes out. A null or non-host self does nothing
        // here, though onClick still hides the start button.
        UserInfo self = RTLive.getIns().getSelf();

        if (self != null && self.IsHost()) {
            RTLive.getIns().stopLod();
            RTLive.getIns().roomRecord(State.S_RUNNING.getValue());
            RTLive.getIns().roomPublish(State.S_RUNNING.getValue());
            sendHostJoinBroadcastMsg();

        }
    }

    public void resumeLive() {
        // Same state change as startLive for the host, in publish-then-record order, but without
        // stopLod or the join broadcast.
        final UserInfo self = RTLive.getIns().getSelf();
        if (self != null && self.IsHost()) {
            RTLive.getIns().roomPublish(State.S_RUNNING.getValue());
            RTLive.getIns().roomRecord(State.S_RUNNING.getValue());
        }
    }

    @Override
    protected void onRoomJoinSuccess() {
        // If the live has already started at join time, the join broadcast goes out at once;
        // otherwise startLive sends it later. The preview view is set on RTLive before the camera
        // is opened. A stored MIC_STATUS of 0 leaves the mic closed and any other value opens it.
        // The total-tip query answers through onTipQueryTotalAmount.
        GenseeLog.i(TAG, "onRoomJoinSuccess isLiveStart?" + RTLive.getIns().isLiveStart());
        if (RTLive.getIns().isLiveStart()) { // 既是启动直播
            sendHostJoinBroadcastMsg();
        }

        RTLive.getIns().setLocalTextureVideoView(localVideoView);
        RTLive.getIns().videoOpenCamera();

        boolean isMicEnable = PreferUtil.getIns().getInt("MIC_STATUS") != 0;

        if (isMicEnable) {
            RTLive.getIns().audioOpenMic();
        }

        RTLive.getIns().getRtSdk().tipQueryTotalAmount(null);
    }

    private void sendHostJoinBroadcastMsg() {
        // Sends the formatted self name plus the host-join text; nothing is sent when self is
        // null.
        UserInfo self = RTLive.getIns().getSelf();
        if (self != null) {
            RTLive.getIns().getRtSdk().roomNotifyBroadcastMsg(
                    GenseeUtils.formatText(self.getName(), 12) + getActivity().getString(ResManager.getStringId("fs_gs_chat_host_join")), true, null);
        }
    }

    public void onRoomPublish(Object obj) {
        // obj must be a Byte or the cast throws. Any nonzero state hides the start button; zero
        // leaves it as it is.
        int publishState = ((Byte) obj).byteValue();
        if (publishState != 0) {
            btn_start_live.setVisibility(View.GONE);

        }
    }


    /**
     * Five-minute timer started in onStop; isAppBackground stays true from onStop until the next
     * onResume or onDestroy.
     */
    protected CountDownTimer backgroundCount;
    protected boolean isAppBackground;
    /**
     * Each message shows the current count, schedules the next message one second later and
     * decrements. Starting from 3, the digits 3, 2 and 1 appear, and the fourth message resets
     * count to 3, hides the overlay and calls asEnd.
     */
    private Handler countDownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (count >= 1) {
                gs_ly_counter_down.setVisibility(View.VISIBLE);
                tv_counter_down.setText("" + count);
                sendEmptyMessageDelayed(0, 1000);
                animateCounterDown();
                count--;
            } else {
                count = 3;
                gs_ly_counter_down.setVisibility(View.GONE);
                RTLive.getIns().getRtSdk().asEnd();

            }

        }
    };

    /**
     * 倒计时
     */
    private void startCountDownAnim() {
        // The first digit appears after 300 ms, so a full countdown from 3 takes about 3.3 seconds
        // before asEnd.
        countDownHandler.sendEmptyMessageDelayed(0, 300);
    }

    private void animateCounterDown() {
        // Resetting and filling after lets the one Animation replay for each digit and hold its
        // final frame.
        anim.reset();
        anim.setFillAfter(true);
        tv_counter_down.startAnimation(anim);
    }

    @Override
    protected void updateTitle(String subject) { // 更新标题
        // The raw subject is kept even when empty, but the title view is updated only for
        // non-empty text, formatted with an argument of 10.
        this.subject = subject;
        if (!TextUtils.isEmpty(subject) && tv_room_title != null) {
            String subjectText = GenseeUtils.formatText(subject, 10);
            tv_room_title.setText(subjectText);
        }
    }

    protected Runnable showTimeRunnable;

    /**
     * 显示直播开始时间
     */
    public void showTime(boolean isShowTime) {

        // Any earlier clock runnable is removed first, so repeated calls keep a single clock, and
        // false only stops it. Each run asks the SDK for the publish time, posts the HH:MM:SS text
        // to the handler, and reposts itself after 1000 ms.
        if (showTimeRunnable != null)
            mHandler.removeCallbacks(showTimeRunnable);

        if (!isShowTime)
            return;

        showTimeRunnable = new Runnable() {
            @Override
            public void run() {
                RTLive.getIns().getRtSdk().roomPublishTime(new OnTaskRet() {
                    @Override
                    public void onTaskRet(boolean result, final int time, String errMsg) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                live_started_time.setText(GenseeUtils.getTimeHHMMSS(time));

                            }
                        });
                    }
                });

                mHandler.postDelayed(this, 1000);
            }
        };

        mHandler.post(showTimeRunnable);
    }

    @Override
    public void onUserCountChange(final String userCount) {
        // The string is shown as given; the view check happens before posting, so calls made
        // before onCreateView are dropped.
        if (tv_room_users != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    tv_room_users.setText(userCount);
                }
            });
        }
    }

    public void onAudioOpen() {
        // The first open shows no toast and only clears the flag; every later open shows the
        // audio-opened toast.
        if (!isFirstOpen) {
            GenseeToast.showToast(getActivity(), getString(ResManager.getStringId("fs_gs_audio_opened")), true, ResManager.getDrawableId("fs_gs_warming_bg"), 0);
        } else {
            isFirstOpen = false;
        }
    }

    public void onAudioClose() {
        GenseeToast.showToast(getActivity(), getString(ResManager.getStringId("fs_gs_audio_closed")), true, ResManager.getDrawableId("fs_gs_warming_bg"), 0);
    }

    /**
     * 自己流满足条件的回调
     */
    @Override
    public void onSelfVideoReady() {

        // Decided on the handler's thread: if the live has already started, the start button stays
        // hidden and activeAndPublish is called; otherwise the button is shown so the host can
        // start.
        GenseeLog.i(TAG, "onSelfVideoReady isLiveStart()=" + RTLive.getIns().isLiveStart() + ",isHaveStartOnce=" + isHaveStartOnce);
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (RTLive.getIns().isLiveStart()) {
                    btn_start_live.setVisibility(View.GONE);
                    RTLive.getIns().activeAndPublish();
                } else {
                    btn_start_live.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    /**
     * 开始直播按钮倒计时
     *
     * @param totalCount 倒数秒数
     */
    private void delay5sec(int totalCount) {
        // Counts down on the start button, keeping the remaining count in the anonymous Runnable.
        // With totalCount 5 the disabled button shows 5, 4, 3, 2 and 1 at 1.4-second steps, then
        // about 7 seconds in it is re-enabled with the start text; 0 enables it at once.
        mHandler.post(new Runnable() {
            int time = totalCount;

            @Override
            public void run() {
                if (time == 0) {
                    btn_start_live.setText(getString(ResManager.getStringId("fs_gs_start_live")));
                    btn_start_live.setEnabled(true);
                } else {
                    btn_start_live.setEnabled(false);
                    btn_start_live.setText(String.valueOf(time));
                    time--;
                    mHandler.postDelayed(this, 1400);
                }
            }
        });
    }

    @Override
    protected void onRoomReconnect() {
        // Hides the start button during reconnect; a later onSelfVideoReady decides whether it
        // comes back.
        btn_start_live.setVisibility(View.GONE);
    }

    @Override
    public void onCameraPermission() {
        // Runs on the UI thread and shows the error dialog only when the package lacks the CAMERA
        // permission.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!GenseeUtils.checkPackagePermission(getActivity(), "android.permission.CAMERA")) {
                    ((BasePubLiveActivity)getActivity()).showCancelErrMsg(getString(ResManager.getStringId("fs_gs_package_no_camera_perssmion")), getString(ResManager
                            .getStringId("fs_gs_i_known")));
                }
            }
        });

    }

    @Override
    public void onPause() {
        // Pending focus-reset messages are removed before the fragment pauses.
        if (mFocusManager != null)
            mFocusManager.removeResetFocusMessage();
        super.onPause();
    }

    @Override
    public void onStop() {
        GenseeLog.i(TAG, "onStop");
        // The preview is detached from its container and the background timer starts. onResume
        // reattaches it only when the container is empty, so a resume without a preceding stop
        // does not try to add a view that already has a parent.
        super.onStop();
        localvideoview_rl.removeAllViews();
        startBackgroundCount();

    }

    @Override
    public void onResume() {
        GenseeLog.i(TAG, "onResume");
        super.onResume();
        stopBackgroundCount();
        if (localvideoview_rl.getChildCount() <= 0) {
            localvideoview_rl.addView(localVideoView);

        }
    }

    //后台计时，如果超过5分钟，释放直播间
    private void startBackgroundCount() {
        // Any earlier timer is cancelled so only one runs. 300 * 1000 ms is 300000 ms, five
        // minutes, ticking each second with no work per tick.
        isAppBackground = true;
        if (backgroundCount != null) {
            backgroundCount.cancel();
        }
        backgroundCount = new CountDownTimer(300 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // The room is released only if the fragment is still in the background and
                // attached. stopBackgroundCount() clears isAppBackground when it cancels the timer.
                if (isAppBackground && getActivity() != null) {
                    ((BaseLiveActivity) getActivity()).release();
                }
            }
        }.start();
    }

    private void stopBackgroundCount() {
        // Clears the flag even when no timer exists, and drops the reference so the next onStop
        // builds a fresh timer.
        isAppBackground = false;
        if (backgroundCount != null) {
            backgroundCount.cancel();
            backgroundCount = null;
        }
    }

    @Override
    public void onDestroy() {
        GenseeLog.i(TAG, "onDestroy");
        super.onDestroy();
        // Releases the preview, removes the clock runnable from the activity's shared handler, and
        // cancels the background timer so it cannot release the room after destroy.
        localVideoView.release();
        mHandler.removeCallbacks(showTimeRunnable);
        stopBackgroundCount();
    }

    protected FocusManager mFocusManager;

    private class MyCameraInfoListener implements ILocalVideoView.OnCameraInfoListener {
        @Override
        public void onCameraInfo(Camera camera, Camera.CameraInfo info, int index) {
            // Passes each non-null CameraInfo to the focus manager; the other callbacks do
            // nothing.
            if (mFocusManager != null && info != null) {
                mFocusManager.setCameraInfo(info);
            }
        }

        @Override
        public void onCameraOpen(boolean status) {

        }

        @Override
        public void onPreviewSize(int width, int height) {

        }

        @Override
        public void onManualFocus(boolean isSupport) {

        }
    }

    /**
     * 弹出AS提示对话框
     */
    public void showAsDialog() {
        ((BaseLiveActivity) getActivity()).showDialog("", getString(ResManager.getStringId("fs_gs_as_other_begin")), getString(ResManager.getStringId("fs_gs_cancel")), new
                DialogInterface.OnClickListener() {
                    // Cancel leaves the AS running: the countdown overlay is hidden and the AS-on
                    // banner is shown.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gs_ly_counter_down.setVisibility(View.GONE);
                        gs_ly_have_an_as_on.setVisibility(View.VISIBLE);
                        dialog.dismiss();
                    }
                }, getString(ResManager.getStringId("fs_gs_end")), new DialogInterface.OnClickListener() {
                    // End shows the countdown overlay, hides the banner and starts the countdown,
                    // which calls asEnd once it reaches zero.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        gs_ly_counter_down.setVisibility(View.VISIBLE);
                        gs_ly_have_an_as_on.setVisibility(View.GONE);
                        if (anim == null) {
                            anim = AnimationUtils.loadAnimation(getActivity(), ResManager.getAnimId("fs_gs_anim_counter_down")); // 加载缩小动画
                        }
                        startCountDownAnim();
                    }
                }, null);
    }


    @Override
    public void onGotoPay(PayInfo paramPayInfo) {
    }

    @Override
    public int onCameraPermissionCheck(Context context, String permission) {
        return 0;
    }


    public void endAs() {
        // The null check covers calls that arrive before onCreateView has found the banner.
        if (gs_ly_have_an_as_on != null) {
            gs_ly_have_an_as_on.setVisibility(View.GONE);
        }
    }

    private class ChatMuteClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (selectUserInfo.IsChatMute()) {
                chatControl(true);
            } else {
                ((BaseActivity) getActivity()).showDialog("", getString(ResManager.getStringId("fs_gs_disable_somebody_chat")), getString(ResManager.getStringId("fs_gs_cancel")), new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, getString(ResManager.getStringId("fs_gs_sure_1")), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                chatControl(false);
                            }
                        }, null);
            }
        }
    }

    private class EjectClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            ((BaseActivity) getActivity()).showDialog("", getString(ResManager.getStringId("fs_gs_remove_somebody")), getString(ResManager.getStringId("fs_gs_cancel")), new
                    DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, getString(ResManager.getStringId("fs_gs_sure_1")), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ejectControl();
                        }
                    }, null);
        }
    }

}
