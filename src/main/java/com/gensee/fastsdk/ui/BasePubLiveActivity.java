/*
 * Sets up the host's publish session and forwards RtSdk room callbacks to basePubFragment, but
 * only while its view exists. onCreate builds RTLive from the intent's init param, then places the
 * fragment before joining, so the fragment is there before room events arrive. pausedInBackground
 * links onStop, onRestart and exit: it records a pause caused by leaving the screen, so coming
 * back resumes the live and exit still stops it.
 */
package com.gensee.fastsdk.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.gensee.entity.ChatMsg;
import com.gensee.entity.InitParam;
import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.core.RTLive;
import com.gensee.fastsdk.ui.holder.TopMsgTipHolder;
import com.gensee.fastsdk.ui.holder.chat.SimpleChatHolder;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.room.RtSdk;
import com.gensee.routine.State;
import com.gensee.routine.UserInfo;

/**
 * Base of the publish screens: sets up the host's session before the fragment is made, joins,
 * and hands the room's events to the fragment. Back asks before leaving the room; leaving this
 * way stops the live. While the screen is in the background the live is paused, and it runs on
 * when the screen comes back. Besides the fragment's place "gs_main_content_ly", the layout holds
 * the notice banner "gs_top_msg_tip_ly".
 */
public abstract class BasePubLiveActivity extends BaseLiveActivity implements RtSdk.OnRoomListener {
    protected BasePubFragment basePubFragment;
    private SimpleChatHolder simpleChatHolder;
    /**
     * Main-looper handler made in onCreate; fragments reach it through getHandler.
     */
    private Handler handler;
    /**
     * Set only when onStop paused a running live; cleared when onRestart can hand the resume to
     * the fragment.
     */
    private boolean pausedInBackground;

    protected abstract int getLayoutResID();

    protected abstract void replaceFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResManager.getIns().init(this);
        setContentView(getLayoutResID());
        handler = new Handler(Looper.getMainLooper());
        // RTLive needs the InitParam stored under PlayerLive.GS_INIT_PARAM, and this screen
        // becomes its room listener, so the callbacks below come from it.
        RTLive.getIns().init((InitParam) getIntent().getSerializableExtra(PlayerLive.GS_INIT_PARAM), this);
        chatImpl = RTLive.getIns().getChatImpl();
        MsgQueue.getIns().initMsgDb(getApplicationContext());
        // Room notices also run across the top of the screen.
        RTLive.getIns().getChatImpl().setOnChatTopMsgTipListener(
                new TopMsgTipHolder(findViewById(ResManager.getId("gs_top_msg_tip_ly")), null));
        // The fragment must be in place before joining starts, or early room callbacks find no
        // fragment view and are dropped.
        replaceFragment();
        joinCheckNetwork();
    }

    public Handler getHandler() {
        return handler;
    }

    public void setSimpleChatHolder(SimpleChatHolder simpleChatHolder) {
        this.simpleChatHolder = simpleChatHolder;
    }

    /**
     * Callbacks can come before the fragment's view is created or after it is gone; every forward
     * checks this and drops the event then.
     */
    private boolean hasFragmentView() {
        return basePubFragment != null && basePubFragment.getView() != null;
    }

    @Override
    public void onBackPressed() {
        showDialog("", getString(ResManager.getStringId("fs_gs_exit_webcast")),
                getString(ResManager.getStringId("fs_gs_cancel")), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, getString(ResManager.getStringId("fs_gs_exit")), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        exit();
                    }
                }, null);
    }

    @Override
    public void onRoomJoin(int result, UserInfo self) {
        // A nonzero result is turned into text by getErrStr; the fragment is not told, and the
        // receiver is not registered.
        if (result != 0) {
            showErrDialog(getErrStr(result), getString(ResManager.getStringId("fs_gs_i_known")));
            return;
        }
        // The app receiver is registered only after a successful join.
        registerAppReceiver();
        if (hasFragmentView()) {
            basePubFragment.onRoomJoinSuccess();
        }
    }

    @Override
    public void onRoomLeave(int reason) {
        // Closing the screen here leads to onDestroy in BaseLiveActivity, which releases RTLive if
        // exit has not already done so.
        finish();
    }

    @Override
    public void onRoomSubject(String subject) {
        if (hasFragmentView()) {
            basePubFragment.updateTitle(subject);
        }
    }

    @Override
    public void onRoomPublish(State state) {
        if (hasFragmentView()) {
            // The fragment gets the state as its byte value, boxed.
            basePubFragment.onRoomPublish(Byte.valueOf(state.getValue()));
        }
    }

    @Override
    public void onAudioMicOpen() {
        if (hasFragmentView()) {
            basePubFragment.onAudioMicOpen();
        }
    }

    @Override
    public void onAudioMicClose() {
        if (hasFragmentView()) {
            basePubFragment.onAudioMicClose();
        }
    }

    @Override
    public void onRoomUserJoin(UserInfo user) {
    }

    @Override
    public void onRoomUserLeave(UserInfo user) {
    }

    @Override
    public void onRoomBroadcastMsg(String msg) {
    }

    @Override
    public void onChatWithPublic(ChatMsg msg) {
    }

    @Override
    public void onChatWithPersion(ChatMsg msg) {
    }

    @Override
    public void onAsBegin(long userId) {
        if (hasFragmentView()) {
            basePubFragment.showAsDialog();
        }
    }

    @Override
    public void onAsEnd() {
        if (hasFragmentView()) {
            basePubFragment.endAs();
        }
    }

    @Override
    public void onVideoCameraOpen() {
    }

    @Override
    public void onVideoCameraClose() {
    }

    @Override
    public void onTipEnable(int enable) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Another screen may have taken the chat queue meanwhile.
        if (simpleChatHolder != null) {
            MsgQueue.getIns().setOnPublicChatHolderListener(simpleChatHolder);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Publish and record are paused together, and only if the live had started; otherwise the
        // flag stays false and onRestart does nothing.
        if (RTLive.getIns().isLiveStart()) {
            pausedInBackground = true;
            RTLive.getIns().roomPublish(State.S_PAUSED.getValue());
            RTLive.getIns().roomRecord(State.S_PAUSED.getValue());
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // If the fragment view is gone, the flag stays set, so a later exit still sends the stop.
        if (pausedInBackground && hasFragmentView()) {
            pausedInBackground = false;
            basePubFragment.resumeLive();
        }
    }

    /**
     * Stops the live (publish and record) before the room is left.
     */
    @Override
    public void exit() {
        // The flag counts too, so a live paused by onStop is still stopped even when isLiveStart
        // does not report it.
        if (RTLive.getIns().isLiveStart() || pausedInBackground) {
            RTLive.getIns().roomPublish(State.S_STOPPED.getValue());
            RTLive.getIns().roomRecord(State.S_STOPPED.getValue());
        }
        // Goes on to BaseLiveActivity.exit, which releases RTLive and finishes.
        super.exit();
    }

    @Override
    public void onSwitchMobile(int newNetStatus) {
        // A repeated status is ignored, so the same dialog is not shown twice.
        if (newNetStatus == netStatus) {
            return;
        }
        netStatus = newNetStatus;
        // Status 4 closes the custom dialog, 5 leaves the screen as it is, and any other value
        // shows the matching text from getNetTip.
        if (netStatus == 4) {
            cancelCustomDialog();
        } else if (netStatus != 5) {
            showDialogByNet(getNetTip(netStatus), null);
        }
    }
}
