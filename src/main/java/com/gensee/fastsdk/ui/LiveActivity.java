/*
 * Builds the watch screen in findViews, called by BaseWatchActivity, and keeps the layout in step
 * with two pieces of state: the UI mode bits held by topFloatHolder and the active tab held by
 * midTabsHolder. showTab works out from both which panels show; showFullScreen and showNorScreen
 * switch the layout on rotation and hide or bring back the tabs. Events from the base screen and
 * from PlayerLive listeners are routed to the holders, and listener callbacks are moved onto the
 * UI thread. Holder state is saved in onSaveInstanceState and restored in findViews when the
 * screen is recreated.
 */
package com.gensee.fastsdk.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.common.ServiceType;
import com.gensee.entity.InitParam;
import com.gensee.entity.LiveInfo;
import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.ui.holder.ReceiverLocalVideoHolder;
import com.gensee.fastsdk.ui.holder.RewardHolder;
import com.gensee.fastsdk.ui.holder.TopMsgTipHolder;
import com.gensee.fastsdk.ui.holder.bottom.QcInputBottomHolder;
import com.gensee.fastsdk.ui.holder.card.impl.CardImpl;
import com.gensee.fastsdk.ui.holder.chat.ChatHolder;
import com.gensee.fastsdk.ui.holder.chat.impl.PlayerChatImpl;
import com.gensee.fastsdk.ui.holder.doc.ReceiverLiveDocHolder;
import com.gensee.fastsdk.ui.holder.idc.IdcBlackHolder;
import com.gensee.fastsdk.ui.holder.introduction.IntrodutionHolder;
import com.gensee.fastsdk.ui.holder.midtab.MidTabsHolder;
import com.gensee.fastsdk.ui.holder.qa.QaHolder;
import com.gensee.fastsdk.ui.holder.qa.impl.QaImpl;
import com.gensee.fastsdk.ui.holder.topfloat.LiveTopFloatHolder;
import com.gensee.fastsdk.ui.holder.video.ReceiverLiveVideoHolder;
import com.gensee.fastsdk.ui.holder.vote.VoteHolder;
import com.gensee.fastsdk.ui.holder.vote.impl.VoteImpl;
import com.gensee.fastsdk.ui.view.CustomInputDialog;
import com.gensee.fastsdk.ui.view.Danmaku;
import com.gensee.fastsdk.util.PreferUtil;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.holder.qa.impl.QaMsgQueue;

import master.flame.danmaku.controller.IDanmakuView;

/**
 * The default watch screen (portrait with a full-screen landscape mode). Layout
 * "fs_gs_activity_live": the RelativeLayout "gs_live_content_rl" holds the panels "videoLayout"
 * and "docLayout" (the one in the main area has its place from docLayout's own layout params, the
 * other sits in the top area), the local camera window "receiverLocalVideoLayout", the title bar
 * "topFloatView", the comment view "gs_danmukuView" and the line chooser "idcLayout"; below the
 * panels the tabs "midTabs" choose what the main area shows: the main panel (tab 1), chat
 * "gs_live_chat_ly" (2), Q&A "gs_live_qa_ly" (3) or the introduction "gs_live_intro_ly" (4), with
 * the input bar "gs_input_bottom_ly" for tabs 2 and 3. "gs_reward_ly" is the tip panel; the loading
 * views are as in the portrait watch screen. Room events show over it: notices in the banner
 * "gs_top_msg_tip_ly", votes and answer cards in "vote_ly", the lucky draw in "lottery_ly" (a tap
 * closes it) and the roll call in a dialog.
 */
public class LiveActivity extends BaseWatchActivity implements View.OnClickListener,
        PlayerLive.OnRollcallListener, PlayerLive.OnLotteryListener {
    private LiveTopFloatHolder topFloatHolder;
    private ReceiverLiveVideoHolder videoHolder;
    private ReceiverLocalVideoHolder localVideoHolder;
    private ReceiverLiveDocHolder docHolder;
    private MidTabsHolder midTabsHolder;
    private ChatHolder chatHolder;
    private QaHolder qaHolder;
    private QcInputBottomHolder inputHolder;
    private IntrodutionHolder introHolder;
    private Danmaku danmaku;
    /**
     * Hidden in full screen and shown again by showBottomArea(true).
     */
    private View midTabs;
    /**
     * Shown and filled by onLottery; a tap on it hides it through onClick.
     */
    private View lotteryLy;

    @Override
    protected int getContentViewResId() {
        return ResManager.getLayoutId("fs_gs_activity_live");
    }

    @Override
    protected void findViews(Bundle savedInstanceState) {
        // A new session starts with empty chat and Q&A stores.
        MsgQueue.getIns().initMsgDb(getApplicationContext());
        // Both stores are reset here, before any holder that reads them is built.
        QaMsgQueue.getIns().initMsgDb(getApplicationContext());
        // The diagnosis item reports the room kind kept here.
        InitParam initParam = PlayerLive.getIns().getInitParam();
        // Stores 1 for a training room and 0 otherwise, also when no init param has been set.
        PreferUtil.getIns().putInt("KEY_SERVICE_TYPE",
                initParam != null && initParam.getServiceType() == ServiceType.TRAINING ? 1 : 0);
        // These loading views are base-class fields used by the loading and reconnect methods at
        // the end of this class.
        linLoadView = findViewById(ResManager.getId("gs_linLoadView"));
        linloadPb = findViewById(ResManager.getId("gs_linLoadPro"));
        linLoadNetDisconnected = findViewById(ResManager.getId("gs_linLoadNetDisconnected"));
        relExit = findViewById(ResManager.getId("gs_exit_rel"));
        lyLoadText = findViewById(ResManager.getId("gs_lyLoadText"));
        loadText = (TextView) findViewById(ResManager.getId("gs_loadText"));

        // Passed to the video, local video and doc holders as their data when they are built.
        RelativeLayout content = (RelativeLayout) findViewById(ResManager.getId("gs_live_content_rl"));
        topFloatHolder = new LiveTopFloatHolder(findViewById(ResManager.getId("topFloatView")), null);
        // Restores the saved UI mode first; only a fresh start sets mode 4, so a recreated screen
        // keeps its saved mode.
        topFloatHolder.layout(savedInstanceState);
        if (savedInstanceState == null) {
            // The video takes the top area; the document, when shown, the main area under tab 1.
            topFloatHolder.updateUIMode(4, true);
        }
        videoHolder = new ReceiverLiveVideoHolder(findViewById(ResManager.getId("videoLayout")), content);
        localVideoHolder = new ReceiverLocalVideoHolder(findViewById(ResManager.getId("receiverLocalVideoLayout")), content);
        // The video holder is handed the local camera window so the two can work together.
        videoHolder.setReceiverLocalVideoHolder(localVideoHolder);
        docHolder = new ReceiverLiveDocHolder(findViewById(ResManager.getId("docLayout")), content);
        // Document events from PlayerLive go straight to the doc holder.
        PlayerLive.getIns().setOnDocListener(docHolder);
        topFloatHolder.setVideoHolder(videoHolder);
        topFloatHolder.setDocHolder(docHolder);
        topFloatHolder.setIdcHolder(new IdcBlackHolder(findViewById(ResManager.getId("idcLayout")), null));
        // Restoring waits until both holders exist and are linked to topFloatHolder.
        if (savedInstanceState != null) {
            videoHolder.onRestoreInstanceState(savedInstanceState);
            docHolder.onRestoreInstanceState(savedInstanceState);
        }

        midTabs = findViewById(ResManager.getId("midTabs"));
        chatHolder = new ChatHolder(findViewById(ResManager.getId("gs_live_chat_ly")), chatImpl);
        QaImpl qaImpl = new QaImpl();
        // Q&A events go to qaImpl, which qaHolder shows.
        getmPlayer().setOnQaListener(qaImpl);
        qaHolder = new QaHolder(findViewById(ResManager.getId("gs_live_qa_ly")), qaImpl);
        inputHolder = new QcInputBottomHolder(findViewById(ResManager.getId("gs_input_bottom_ly")), chatImpl);
        // Chat and Q&A share one input bar; showTab switches it into Q&A mode with setQaMode.
        qaHolder.setQcInputBottomHolder(inputHolder);
        introHolder = new IntrodutionHolder(findViewById(ResManager.getId("gs_live_intro_ly")), null);
        setRewardHolder(new RewardHolder(findViewById(ResManager.getId("gs_reward_ly")), null));
        // Comments start hidden; showDanmaku turns them on later.
        danmaku = new Danmaku(this, (IDanmakuView) findViewById(ResManager.getId("gs_danmukuView")));
        // The cast below throws ClassCastException if the base class's chatImpl is not a
        // PlayerChatImpl.
        danmaku.showDanmaku(false, null);
        ((PlayerChatImpl) chatImpl).setDanmaku(danmaku);
        ((PlayerChatImpl) chatImpl).setOnChatTopMsgTipListener(
                new TopMsgTipHolder(findViewById(ResManager.getId("gs_top_msg_tip_ly")), null));
        // PlayerLive sends votes to voteImpl, which reports to voteHolder and passes card events
        // to cardImpl, which also reports to voteHolder, so votes and cards share vote_ly.
        VoteImpl voteImpl = new VoteImpl();
        CardImpl cardImpl = new CardImpl();
        VoteHolder voteHolder = new VoteHolder(findViewById(ResManager.getId("vote_ly")), voteImpl);
        voteImpl.setOnVoteReceiverHolderListener(voteHolder);
        voteImpl.setOnCardImplListener(cardImpl);
        cardImpl.setOnCardHolderListener(voteHolder);
        PlayerLive.getIns().setOnVoteListener(voteImpl);
        PlayerLive.getIns().setOnRollcallListener(this);
        PlayerLive.getIns().setOnLotteryListener(this);
        lotteryLy = findViewById(ResManager.getId("lottery_ly"));
        lotteryLy.setOnClickListener(this);
        // Tabs are laid out from saved state before showTab runs, so the panels match the restored
        // active tab.
        midTabsHolder = new MidTabsHolder(midTabs, this);
        midTabsHolder.layout(savedInstanceState);
        midTabsHolder.showTabs();
        showTab(midTabsHolder.getActiveId());
        // Runs last, so the top area is laid out in the final UI mode.
        topFloatHolder.layoutRestore();
    }

    /**
     * A tab was chosen, or the lucky draw was closed.
     */
    @Override
    public void onClick(View v) {
        // Any other view is taken as a tab; an id that matches no tab hides chat, Q&A,
        // introduction, the input bar and the main panel.
        if (v == lotteryLy) {
            lotteryLy.setVisibility(View.GONE);
        } else {
            showTab(v.getId());
        }
    }

    /**
     * The roll call: answering within the time says the viewer is here; the question closes when
     * the time is up.
     */
    @Override
    public void onRollcall(final int timeOut) {
        // The callback may come off the UI thread, and the dialog must be built on it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDialog("", getString(ResManager.getStringId("fs_gs_rollcall"), timeOut), null, null,
                        getString(ResManager.getStringId("fs_gs_rollcall_ack")), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                PlayerLive.getIns().roomRollcallAck(true);
                            }
                        }, null);
                // Captured right after showDialog, so the timer closes this roll call dialog even
                // if customDialog is later replaced.
                final Dialog rollcall = customDialog;
                // timeOut is in seconds: 30 gives a 30000 ms delay, with long arithmetic so the
                // multiplication cannot overflow an int. If the time runs out, the dialog closes
                // and no ack is sent.
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (rollcall.isShowing()) {
                            rollcall.dismiss();
                        }
                    }
                }, timeOut * 1000L);
            }
        });
    }

    /**
     * The lucky draw: 1 it runs, 2 its winners, 3 it was called off.
     */
    @Override
    public void onLottery(final byte cmd, final String result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any cmd besides 1 and 2, including 3, hides the panel.
                lotteryLy.setVisibility(cmd == 1 || cmd == 2 ? View.VISIBLE : View.GONE);
                // The spinner shows only while the draw runs; for every other cmd the text is the
                // result string formatted with result.
                findViewById(ResManager.getId("lottery_progress")).setVisibility(cmd == 1 ? View.VISIBLE : View.GONE);
                ((TextView) findViewById(ResManager.getId("lottery_tv"))).setText(cmd == 1
                        ? getString(ResManager.getStringId("fs_gs_lottery_running"))
                        : getString(ResManager.getStringId("fs_gs_lottery_result"), result));
            }
        });
    }

    /**
     * Only the main panel of the current mode is switched: for example, with mode 4 and tab 2,
     * docHolder hides, chat shows and the input bar shows in chat mode. In full screen (bit 1)
     * neither main panel is touched.
     */
    private void showTab(int tabId) {
        boolean main = tabId == ResManager.getId("lyTab1");
        boolean chat = tabId == ResManager.getId("lyTab2");
        boolean qa = tabId == ResManager.getId("lyTab3");
        if ((getUIMode() & 1) != 1) {
            if ((getUIMode() & 4) == 4) {
                docHolder.show(main);
            } else {
                videoHolder.show(main);
            }
        }
        chatHolder.show(chat);
        qaHolder.show(qa);
        introHolder.show(tabId == ResManager.getId("lyTab4"));
        inputHolder.show(chat || qa);
        inputHolder.setQaMode(qa);
    }

    public int getUIMode() {
        return topFloatHolder.getUIMode();
    }

    /**
     * The local camera window sits just under the top area.
     */
    public int getReceiveLocalVideoTop() {
        // The window's top offset is the top area's layout height.
        return topFloatHolder.getTopLayoutParam().height;
    }

    public void showInputDialog() {
        new CustomInputDialog.Builder(this).create().show();
    }

    /**
     * The "no network" view shows over the small window when there is no network.
     */
    public void videoNetDisconnectVisible(boolean isSmallShown) {
        // isNoNet comes from the base class; with no small window the view is always hidden.
        linLoadNetDisconnected.setVisibility(isSmallShown && isNoNet() ? View.VISIBLE : View.GONE);
    }

    public void showDanmaku(boolean show) {
        danmaku.showDanmaku(show, null);
    }

    /**
     * Sets bit 1, hides the status bar and lays out the top area again before hiding the tabs and
     * their panels.
     */
    public void showFullScreen(int mode) {
        topFloatHolder.updateUIMode(1, true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        topFloatHolder.showFullScreen(true);
        topFloatHolder.layoutRestore();
        showBottomArea(false);
    }

    /**
     * In portrait a full-screen mode (bit 1) keeps the full-screen layout; otherwise the normal
     * layout comes back with the chosen tab.
     */
    public void showNorScreen(int mode) {
        if ((mode & 1) == 1) {
            topFloatHolder.showFullScreen(true);
            topFloatHolder.layoutRestore();
            return;
        }
        // Clears bit 1, so showTab below can again switch the main panel.
        topFloatHolder.updateUIMode(1, false);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        topFloatHolder.showFullScreen(false);
        topFloatHolder.layoutRestore();
        showBottomArea(true);
        // Brings back the panels that showBottomArea(false) hid, according to the active tab.
        showTab(midTabsHolder.getActiveId());
    }

    /**
     * Showing only brings back the tab strip; the panels come back through showTab.
     */
    private void showBottomArea(boolean show) {
        midTabs.setVisibility(show ? View.VISIBLE : View.GONE);
        if (!show) {
            chatHolder.show(false);
            qaHolder.show(false);
            introHolder.show(false);
            inputHolder.show(false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any other orientation skips the layout change but is still passed to the holders.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showFullScreen(getUIMode());
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            showNorScreen(getUIMode());
        }
        videoHolder.setOrientation(newConfig.orientation);
        docHolder.setOrientation(newConfig.orientation);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves full screen when topFloatHolder handles it, and only otherwise goes on
        // to the base screen's handling.
        if (topFloatHolder != null && topFloatHolder.onBackNorScreen()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // All four holders are created together in findViews, so one null check covers a save that
        // happens before findViews has run.
        if (topFloatHolder != null) {
            topFloatHolder.onSaveInstanceState(outState);
            midTabsHolder.onSaveInstanceState(outState);
            videoHolder.onSaveInstanceState(outState);
            docHolder.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoHolder != null) {
            videoHolder.onResume();
        }
    }

    @Override
    protected void onStop() {
        // The video holder stops before the base class's onStop runs.
        if (videoHolder != null) {
            videoHolder.onStop();
        }
        super.onStop();
    }

    @Override
    protected void updateTitle(String title) {
        topFloatHolder.updateTitle(title);
    }

    @Override
    protected void receiveState(int liveState) {
        topFloatHolder.receiveState(liveState);
    }

    @Override
    public void audioOpenUI() {
        topFloatHolder.onAudioMicOpen();
    }

    @Override
    public void audioCloseUI() {
        topFloatHolder.onAudioMicClose();
    }

    @Override
    public void onAudioMicInvite(boolean open) {
        topFloatHolder.onAudioMicInvite(open);
    }

    @Override
    public void onVideoCameraInvite(boolean open) {
        localVideoHolder.onVideoCameraInvite(open);
    }

    @Override
    protected void onLiveInfo(Object object) {
        // The object is cast to LiveInfo; any other type throws.
        introHolder.setInfo((LiveInfo) object);
    }

    @Override
    protected void onVideoStart() {
        videoHolder.onVideoStart();
    }

    @Override
    protected void onVideoOver() {
        videoHolder.onVideoEnd();
    }

    @Override
    protected void onRoomJoinSuccess() {
        videoHolder.onRoomJoinSuccess();
        docHolder.onRoomJoinSuccess();
    }

    @Override
    protected void onRoomReconnect() {
        super.onRoomReconnect();
        videoHolder.onRoomReconnect();
        docHolder.onRoomReconnect();
    }

    @Override
    public void showRewardBtn(final boolean show) {
        // Runs on the UI thread whatever thread calls it, and updates both panels so the button
        // follows whichever one is on screen.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                videoHolder.showRewardBtn(show);
                docHolder.showRewardBtn(show);
            }
        });
    }

    @Override
    protected void addTipDanma(String userName, long tipTotal) {
        // Tips go into the same comment view as chat, not through BaseFragment's medal banner.
        danmaku.addDanmaku(userName + getString(ResManager.getStringId("fs_gs_tip_tiped")), false, (byte) 1);
    }

    @Override
    protected void hideRewardPanel() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rewardHolder.show(false);
            }
        });
    }

    @Override
    protected void showLoadingView(boolean isLoading) {
        linLoadView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void joinLoading() {
        linLoadView.setVisibility(View.VISIBLE);
        linloadPb.setVisibility(View.VISIBLE);
        linLoadNetDisconnected.setVisibility(View.GONE);
    }

    @Override
    protected void showLinLoadPbView(int netStatus, boolean show) {
        // With netStatus 5 the spinner stays hidden even when show is true.
        linloadPb.setVisibility(show && netStatus != 5 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void showReconnectView(boolean isShow) {
        lyLoadText.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Type 5 shows fs_gs_net_have_disconnect, type 4 fs_gs_net_connecting, and any other type
     * hides the text row again.
     */
    @Override
    protected void showReconnectText(int type) {
        showReconnectView(true);
        if (type == 5) {
            loadText.setText(getString(ResManager.getStringId("fs_gs_net_have_disconnect")));
        } else if (type == 4) {
            loadText.setText(getString(ResManager.getStringId("fs_gs_net_connecting")));
        } else {
            showReconnectView(false);
        }
    }
}
