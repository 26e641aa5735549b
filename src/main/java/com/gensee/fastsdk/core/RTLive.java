/*
 * Singleton that the publish screen drives in order: startLive opens the portrait or landscape
 * screen, the screen calls init with its room listener, then join, and release when done. RTLive
 * registers itself as the engine's room listener and records join, publish, camera and tip state
 * from each callback before passing it on. Chat and broadcast callbacks go to RTChatImpl instead
 * of the screen. User join and leave only trigger a recount sent to count listeners. Join, the mic
 * and camera calls and roomIDCSetCurrent use rtSdk directly, so init must run first.
 */
package com.gensee.fastsdk.core;

import android.content.Context;
import android.content.Intent;

import com.gensee.common.RTSharedPref;
import com.gensee.common.ServiceType;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.InitParam;
import com.gensee.fastsdk.entity.GSMoreItem;
import com.gensee.fastsdk.ui.holder.chat.impl.RTChatImpl;
import com.gensee.fastsdk.ui.landscape.LandscapePubActivity;
import com.gensee.fastsdk.ui.portrait.PublishActivity;
import com.gensee.fastsdk.util.GenseeUtils;
import com.gensee.fastsdk.util.PreferUtil;
import com.gensee.room.RtSdk;
import com.gensee.routine.IDCInfo;
import com.gensee.routine.State;
import com.gensee.routine.UserInfo;
import com.gensee.user.UserManager;
import com.gensee.view.LocalTextureVideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's side of a live session, the publishing twin of PlayerLive: it opens the publish
 * screen, wraps the publishing engine and keeps the session's state (joined, live started, camera
 * and mic) for the screen. Room events are handed on to the screen's room listener after the
 * state is updated. The host's mic choice is kept as "MIC_STATUS" for the next join.
 */
public class RTLive implements RtSdk.OnRoomListener {
    /**
     * Made once by getIns and kept for the process; release resets the state but keeps this
     * object, so the next session reuses it.
     */
    private static RTLive ins;
    private RtSdk rtSdk;
    private RTChatImpl chatImpl;
    private InitParam initParam;
    private GSFastConfig gsFastConfig;
    /**
     * Taken from the config in startLive and kept here so the screen can read them through
     * getExtraGSMoreItems.
     */
    private List<GSMoreItem> extraGSMoreItems;
    /**
     * Set by init and cleared by release; every forwarding callback checks it for null.
     */
    private RtSdk.OnRoomListener roomListener;
    private UserInfo self;
    /**
     * These four flags change only in engine callbacks and are reset by release.
     */
    private boolean join;
    private boolean liveStart;
    private boolean videoCameraOpen;
    private boolean dashangEnable;
    private OnSelfVideoReadyListener onSelfVideoReadyListener;
    private OnDashangEnableListener onDashangEnableListener;
    /**
     * Listeners pile up across add calls and are removed only all at once by release; one added
     * twice is told twice.
     */
    private final List<OnUserCountChangeListener> onUserCountChangeListeners = new ArrayList<>();

    /**
     * Double-checked: the outer test skips the lock after the first call, and the inner one stops
     * two threads that both saw null from each making an instance.
     */
    public static RTLive getIns() {
        if (ins == null) {
            synchronized (RTLive.class) {
                if (ins == null) {
                    ins = new RTLive();
                }
            }
        }
        return ins;
    }

    private RTLive() {
    }

    public void startLive(Context context, GSFastConfig gsFastConfig, InitParam initParam) {
        RTSharedPref.initPref(context);
        PreferUtil.initPref(context);
        // Cleared before the version is written, so values from an earlier session do not carry
        // over.
        RTSharedPref.getIns().clear();
        RTSharedPref.getIns().putString("app.version", GenseeUtils.getVersionName(context));
        // A live starts with the mic open; a change during it is kept for the next join.
        PreferUtil.getIns().putInt("MIC_STATUS", 1);
        // The extra items stay on this singleton; the intent carries only the InitParam.
        extraGSMoreItems = gsFastConfig.getExtraGSMoreItems();
        // Set to null only after the list has been read, so the config kept next no longer holds
        // the items itself.
        gsFastConfig.setExtraGSMoreItems(null);
        this.gsFastConfig = gsFastConfig;
        Intent intent = new Intent();
        intent.putExtra(PlayerLive.GS_INIT_PARAM, initParam);
        // NEW_TASK lets a context that is not an activity, such as the application, start the
        // screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The screen mode picks the screen class; the intent's only extra is the InitParam.
        if (gsFastConfig.getPublishScreenMode() == GSFastConfig.PUB_SCREEN_MODE_PORTRAIT) {
            intent.setClass(context, PublishActivity.class);
        } else if (gsFastConfig.getPublishScreenMode() == GSFastConfig.PUB_SCREEN_MODE_LANDSCAPE) {
            intent.setClass(context, LandscapePubActivity.class);
        }
        context.startActivity(intent);
    }

    /**
     * Sets up the engine and the chat for the publish screen; room events go to roomListener.
     */
    public void init(InitParam initParam, RtSdk.OnRoomListener roomListener) {
        this.initParam = initParam;
        this.roomListener = roomListener;
        // A new engine comes with each init, and the chat wraps that same engine, so init must run
        // before join or any engine call.
        rtSdk = new RtSdk();
        chatImpl = new RTChatImpl(rtSdk);
    }

    public void join(Context context) {
        // Passes this, not roomListener, so every room event reaches RTLive's state updates first.
        rtSdk.join(context, initParam, this);
    }

    /**
     * Leaves the room and ends the session.
     */
    public void release() {
        // Leaves before releasing the engine; rtSdk stays set afterwards, so a new session runs
        // init again to get a fresh engine.
        if (rtSdk != null) {
            rtSdk.leave();
            rtSdk.release();
        }
        if (chatImpl != null) {
            chatImpl.release();
        }
        if (extraGSMoreItems != null) {
            extraGSMoreItems.clear();
        }
        // Reset so the next session starts not joined, not live, camera off and tipping off; the
        // self-video and tip listeners are kept.
        join = false;
        liveStart = false;
        videoCameraOpen = false;
        dashangEnable = false;
        self = null;
        roomListener = null;
        onUserCountChangeListeners.clear();
    }

    public RtSdk getRtSdk() {
        return rtSdk;
    }

    public RTChatImpl getChatImpl() {
        return chatImpl;
    }

    public InitParam getInitParam() {
        return initParam;
    }

    public ServiceType getServiceType() {
        // Falls back to WEBCAST while init has not yet stored a param.
        return initParam == null ? ServiceType.WEBCAST : initParam.getServiceType();
    }

    public List<GSMoreItem> getExtraGSMoreItems() {
        return extraGSMoreItems;
    }

    public boolean isHardEncode() {
        // True while no config is stored, before startLive, so hard encoding is the default.
        return gsFastConfig == null || gsFastConfig.isHardEncode();
    }

    public UserInfo getSelf() {
        return self;
    }

    public UserInfo getUserById(long userId) {
        // Reads the shared UserManager, not anything kept here.
        return UserManager.getIns().getUserByUserId(userId);
    }

    public boolean isJoin() {
        return join;
    }

    public boolean isLiveStart() {
        return liveStart;
    }

    public boolean isVideoCameraOpen() {
        return videoCameraOpen;
    }

    /**
     * Whether viewers may tip the host, as the room last said.
     */
    public boolean isDashangEnable() {
        return dashangEnable;
    }

    public void setOnDashangEnableListener(OnDashangEnableListener l) {
        onDashangEnableListener = l;
    }

    public void setOnSelfVideoReadyListener(OnSelfVideoReadyListener l) {
        onSelfVideoReadyListener = l;
    }

    public void addOnUserCountChangeListener(OnUserCountChangeListener l) {
        onUserCountChangeListeners.add(l);
    }

    public void audioOpenMic() {
        rtSdk.audioOpenMic();
    }

    public void audioCloseMic() {
        rtSdk.audioCloseMic();
    }

    public void setLocalTextureVideoView(LocalTextureVideoView view) {
        rtSdk.setLocalVideoView(view);
    }

    public void videoOpenCamera() {
        rtSdk.videoOpenCamera();
    }

    public IDCInfo[] roomIDCGetList() {
        // Gives null instead of calling the engine before init has run.
        return rtSdk == null ? null : rtSdk.roomIDCGetList();
    }

    public String roomIDCGetCurrent() {
        return rtSdk == null ? null : rtSdk.roomIDCGetCurrent();
    }

    public void roomIDCSetCurrent(String idcId) {
        rtSdk.roomIDCSetCurrent(idcId);
    }

    /**
     * Stops the on-demand file the room may be playing, before the live starts.
     */
    public void stopLod() {
        rtSdk.stopLod();
    }

    public void roomRecord(int state) {
        rtSdk.roomRecord(state);
    }

    public void roomPublish(int state) {
        rtSdk.roomPublish(state);
    }

    /**
     * The live had started before (e.g. a rejoin): publish again at once.
     */
    public void activeAndPublish() {
        rtSdk.roomPublish(State.S_RUNNING.getValue());
    }

    @Override
    public void onRoomJoin(int result, UserInfo self) {
        // Result 0 means joined; any other code leaves join false, but self is still stored and
        // the listener told either way.
        join = result == 0;
        this.self = self;
        if (roomListener != null) {
            roomListener.onRoomJoin(result, self);
        }
    }

    @Override
    public void onRoomLeave(int reason) {
        join = false;
        if (roomListener != null) {
            roomListener.onRoomLeave(reason);
        }
    }

    @Override
    public void onRoomSubject(String subject) {
        if (roomListener != null) {
            roomListener.onRoomSubject(subject);
        }
    }

    @Override
    public void onRoomPublish(State state) {
        // Only S_RUNNING sets liveStart; every other state clears it.
        liveStart = state == State.S_RUNNING;
        if (roomListener != null) {
            roomListener.onRoomPublish(state);
        }
    }

    @Override
    public void onRoomUserJoin(UserInfo user) {
        // The user argument is not used; the count is read again from UserManager.
        userCountChanged();
    }

    @Override
    public void onRoomUserLeave(UserInfo user) {
        userCountChanged();
    }

    private void userCountChanged() {
        // The count goes out as text, so 12 users gives "12".
        String count = String.valueOf(UserManager.getIns().getCount());
        for (OnUserCountChangeListener l : onUserCountChangeListeners) {
            l.onUserCountChange(count);
        }
    }

    @Override
    public void onRoomBroadcastMsg(String msg) {
        // Chat and broadcasts skip roomListener and go straight to the chat implementation made in
        // init.
        chatImpl.onRoomBroadcastMsg(msg);
    }

    @Override
    public void onChatWithPublic(ChatMsg msg) {
        chatImpl.onChatWithPublic(msg);
    }

    @Override
    public void onChatWithPersion(ChatMsg msg) {
        chatImpl.onChatWithPersion(msg);
    }

    @Override
    public void onAudioMicOpen() {
        // 1 for open, 0 for closed; written on each engine callback, so the stored value follows
        // what the engine reports rather than what was asked for.
        PreferUtil.getIns().putInt("MIC_STATUS", 1);
        if (roomListener != null) {
            roomListener.onAudioMicOpen();
        }
    }

    @Override
    public void onAudioMicClose() {
        PreferUtil.getIns().putInt("MIC_STATUS", 0);
        if (roomListener != null) {
            roomListener.onAudioMicClose();
        }
    }

    @Override
    public void onVideoCameraOpen() {
        // Set before the listener is told, so a listener reading isVideoCameraOpen sees true.
        videoCameraOpen = true;
        if (onSelfVideoReadyListener != null) {
            onSelfVideoReadyListener.onSelfVideoReady();
        }
    }

    @Override
    public void onVideoCameraClose() {
        // Closing only clears the flag; no listener is told.
        videoCameraOpen = false;
    }

    @Override
    public void onTipEnable(int enable) {
        // Only 1 enables tipping; any other value, such as 0 or 2, disables it, while the raw
        // value goes to the listener.
        dashangEnable = enable == 1;
        if (onDashangEnableListener != null) {
            onDashangEnableListener.onDashangEnable(enable);
        }
    }

    @Override
    public void onAsBegin(long userId) {
        if (roomListener != null) {
            roomListener.onAsBegin(userId);
        }
    }

    @Override
    public void onAsEnd() {
        if (roomListener != null) {
            roomListener.onAsEnd();
        }
    }

    public interface OnDashangEnableListener {
        /**
         * 1 tipping enabled.
         */
        void onDashangEnable(int enable);
    }

    public interface OnSelfVideoReadyListener {
        void onSelfVideoReady();
    }

    /**
     * Receives the room's user count already turned into text by userCountChanged.
     */
    public interface OnUserCountChangeListener {
        void onUserCountChange(String userCount);
    }
}
