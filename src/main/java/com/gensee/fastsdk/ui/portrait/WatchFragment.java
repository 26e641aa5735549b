/*
 * Inflates the portrait watch layout, hands the video view and the reward holder to the hosting
 * BaseWatchActivity, and builds the chat, input, reward and danmaku parts around it. The message
 * store is set up before the chat holders are made. The activity then drives the screen through
 * the public methods: title, broadcast state, video start and end, the aspect ratio, mic open and
 * close, and the reward button. The host must be a BaseWatchActivity, or the cast throws.
 */
package com.gensee.fastsdk.ui.portrait;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.ui.BaseFragment;
import com.gensee.fastsdk.ui.BaseWatchActivity;
import com.gensee.fastsdk.ui.holder.RewardHolder;
import com.gensee.fastsdk.ui.holder.bottom.QcInputBottomHolder;
import com.gensee.fastsdk.ui.holder.chat.ChatHolder;
import com.gensee.fastsdk.ui.view.RewardDanmaku;
import com.gensee.fastsdk.util.GenseeToast;
import com.gensee.fastsdk.util.GenseeUtils;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.view.GSVideoViewEx;

import master.flame.danmaku.controller.IDanmakuView;

/**
 * The all-portrait watch screen's content ("fs_gs_fragment_watch"): the video "videoView" with its
 * "no video" picture "relDef", title "gs_tv_title" and state "gs_tv_topState", back "imgBack", the
 * mic bar "gs_linMicBar" (a tap closes the mic), the tip button "imgReward" and panel
 * "gs_reward_ly", the chat "gs_watch_chat_ly" with its input bar "gs_input_bottom_ly", and the
 * tip banner "gs_danmukuView".
 */
public class WatchFragment extends BaseFragment implements View.OnClickListener {
    RewardHolder rewardHolder;
    private GSVideoViewEx videoView;
    private View videoDef;
    private TextView tvTitle;
    private TextView tvState;
    private View imgReward;
    private View micBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResManager.getLayoutId("fs_gs_fragment_watch"), container, false);
        // Uses the application context, so the message store does not hold on to this activity.
        MsgQueue.getIns().initMsgDb(getActivity().getApplicationContext());
        BaseWatchActivity activity = (BaseWatchActivity) getActivity();
        videoView = (GSVideoViewEx) rootView.findViewById(ResManager.getId("videoView"));
        // The activity keeps this video view for playback, which is why it is handed over before
        // anything else is built.
        activity.setVideoView(videoView);
        videoDef = rootView.findViewById(ResManager.getId("relDef"));
        tvTitle = (TextView) rootView.findViewById(ResManager.getId("gs_tv_title"));
        tvState = (TextView) rootView.findViewById(ResManager.getId("gs_tv_topState"));
        imgReward = rootView.findViewById(ResManager.getId("imgReward"));
        micBar = rootView.findViewById(ResManager.getId("gs_linMicBar"));
        imgReward.setOnClickListener(this);
        micBar.setOnClickListener(this);
        rootView.findViewById(ResManager.getId("imgBack")).setOnClickListener(this);
        // These holders are not stored here; they are built on their views and given the player's
        // chat.
        new ChatHolder(rootView.findViewById(ResManager.getId("gs_watch_chat_ly")), PlayerLive.getIns().getChatImpl());
        new QcInputBottomHolder(rootView.findViewById(ResManager.getId("gs_input_bottom_ly")), PlayerLive.getIns().getChatImpl())
                .setQaMode(false);
        rewardHolder = new RewardHolder(rootView.findViewById(ResManager.getId("gs_reward_ly")), null);
        // The activity keeps the reward holder, and onClick here only shows it.
        activity.setRewardHolder(rewardHolder);
        danmakuView = (IDanmakuView) rootView.findViewById(ResManager.getId("gs_danmukuView"));
        danmaku = new RewardDanmaku(activity, danmakuView);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // The ids come from ResManager at run time and are not constants, so they are compared one
        // by one instead of in a switch.
        int id = v.getId();
        if (id == ResManager.getId("imgReward")) {
            rewardHolder.show(true);
        } else if (id == ResManager.getId("gs_linMicBar")) {
            // Tapping the mic bar answers false to acceptOpenMic, which closes the mic.
            PlayerLive.getIns().acceptOpenMic(false);
        } else if (id == ResManager.getId("imgBack")) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void updateTitle(String title) {
        tvTitle.setText(GenseeUtils.formatText(title, 12));
    }

    public void onVideoStart() {
        videoDef.setVisibility(View.GONE);
    }

    public void onVideoOver() {
        videoDef.setVisibility(View.VISIBLE);
    }

    /**
     * 0 not started, 1 live, 2 paused, 3 ended.
     */
    public void receiveState(int status) {
        String[] names = {"fs_gs_cast_status_notstart", "fs_gs_cast_status_ing", "fs_gs_cast_status_pause",
                "fs_gs_cast_status_end"};
        // Codes outside 0 to 3 leave the state text unchanged; for example, status 2 shows
        // "fs_gs_cast_status_pause".
        if (status >= 0 && status < names.length) {
            tvState.setText(ResManager.getStringId(names[status]));
        }
    }

    /**
     * The video keeps the width of the screen and takes the height of its width/height ratio.
     */
    public void adjustReceiverUI(Float ratio) {
        // Rejects ratios that are missing, NaN, infinite, zero or negative, and also a view that
        // has not been laid out yet, whose width is 0.
        if (ratio == null || ratio.isNaN() || ratio.isInfinite() || ratio <= 0 || videoView.getWidth() == 0) {
            return;
        }
        ViewGroup.LayoutParams lp = videoView.getLayoutParams();
        // The height is the width divided by the ratio, cut to an int; for example, width 1080
        // with ratio 1.5 gives a height of 720.
        lp.height = (int) (videoView.getWidth() / ratio);
        videoView.setLayoutParams(lp);
    }

    public void audioOpenUI() {
        micBar.setVisibility(View.VISIBLE);
        // Each open and close both shows or hides the bar and shows a toast on the warning
        // background.
        GenseeToast.showToast(getActivity(), getString(ResManager.getStringId("fs_gs_audio_opened")), true,
                ResManager.getDrawableId("fs_gs_warming_bg"), 0);
    }

    public void audioCloseUI() {
        micBar.setVisibility(View.GONE);
        GenseeToast.showToast(getActivity(), getString(ResManager.getStringId("fs_gs_audio_closed")), true,
                ResManager.getDrawableId("fs_gs_warming_bg"), 0);
    }

    public void onJoinSuccess() {
        // After joining, the "no video" picture shows until onVideoStart, and the mic bar starts
        // hidden.
        videoDef.setVisibility(View.VISIBLE);
        micBar.setVisibility(View.GONE);
    }

    public void showRewardBtn(boolean show) {
        imgReward.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void addTipDanma(String userName, long total) {
        super.addTipDanma(userName, total);
    }
}
