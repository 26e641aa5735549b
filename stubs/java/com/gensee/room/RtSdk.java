// Stand-in for the Gensee publishing engine (the host's client). It plays the room for the host:
// a join with valid parameters succeeds and one without fails with the parameter error code
// (-107); the host (self, put in the roster) and the one network line come from the join
// parameters; publish and record states, mic and camera are kept here and reported back; the
// host's chat and notices come back as the room broadcasts them. No media is sent. Callbacks
// arrive on the main looper.
package com.gensee.room;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.gensee.callback.ITipInfoCallBack;
import com.gensee.common.RoleType;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.InitParam;
import com.gensee.hongbao.TipInfo;
import com.gensee.routine.IDCInfo;
import com.gensee.routine.State;
import com.gensee.routine.UserInfo;
import com.gensee.taskret.OnTaskRet;
import com.gensee.user.UserManager;
import com.gensee.view.LocalTextureVideoView;

public class RtSdk {
    public static final int ERR_PARAM = -107;
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnRoomListener listener;
    private ITipInfoCallBack tipCallback;
    private Context context;
    private InitParam param;
    private UserInfo self;
    private String curIdc;
    private byte publishState;
    private long publishSince;
    private long publishedBefore;

    public interface OnRoomListener {
        void onRoomJoin(int result, UserInfo self);
        void onRoomLeave(int reason);
        void onRoomPublish(State state);
        void onRoomUserJoin(UserInfo user);
        void onRoomUserLeave(UserInfo user);
        void onRoomBroadcastMsg(String msg);
        void onChatWithPublic(ChatMsg msg);
        void onAudioMicOpen();
        void onAudioMicClose();
        void onVideoCameraOpen();
        void onVideoCameraClose();

        /** 1 when viewers may tip the host; tips need a payment account, which this room lacks. */
        void onTipEnable(int enable);
    }

    public void join(Context context, final InitParam initParam, OnRoomListener l) {
        this.context = context.getApplicationContext();
        listener = l;
        param = initParam;
        post(new Runnable() {
            @Override
            public void run() {
                if (initParam == null || !initParam.isValid()) {
                    listener.onRoomJoin(ERR_PARAM, null);
                    return;
                }
                long id = initParam.getUserId() > 0 ? initParam.getUserId() : 1;
                self = new UserInfo(id, initParam.getNickName(), RoleType.ROLE_HOST | RoleType.ROLE_PRESENTOR);
                curIdc = initParam.getDomain();
                UserManager.getIns().addUser(self);
                listener.onRoomJoin(0, self);
                listener.onRoomUserJoin(self);
                listener.onTipEnable(0);
            }
        });
    }

    public void leave() {
        if (self != null) UserManager.getIns().removeUser(self.getId());
        self = null;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onRoomLeave(1);
            }
        });
    }

    public void release() {
        listener = null;
        tipCallback = null;
    }

    public void roomPublish(int state) {
        final State s = state == State.S_RUNNING.getValue() ? State.S_RUNNING : state == State.S_PAUSED.getValue() ? State.S_PAUSED : State.S_STOPPED;
        if (publishState == State.S_RUNNING.getValue() && s != State.S_RUNNING) publishedBefore += SystemClock.elapsedRealtime() - publishSince;
        if (publishState != State.S_RUNNING.getValue() && s == State.S_RUNNING) publishSince = SystemClock.elapsedRealtime();
        publishState = s.getValue();
        post(new Runnable() {
            @Override
            public void run() {
                listener.onRoomPublish(s);
            }
        });
    }

    public void roomRecord(int state) {
    }

    public void stopLod() {
    }

    /** Answers the seconds the room has been published. */
    public void roomPublishTime(final OnTaskRet ret) {
        long ms = publishedBefore + (publishState == State.S_RUNNING.getValue() ? SystemClock.elapsedRealtime() - publishSince : 0);
        final int secs = (int) (ms / 1000);
        main.post(new Runnable() {
            @Override
            public void run() {
                ret.onTaskRet(true, secs, null);
            }
        });
    }

    public void audioOpenMic() {
        if (!granted(Manifest.permission.RECORD_AUDIO)) return;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAudioMicOpen();
            }
        });
    }

    public void audioCloseMic() {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAudioMicClose();
            }
        });
    }

    public void videoOpenCamera() {
        if (!granted(Manifest.permission.CAMERA)) return;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onVideoCameraOpen();
            }
        });
    }

    /** The camera preview to send; there is no camera, so nothing is drawn into it. */
    public void setLocalVideoView(LocalTextureVideoView view) {
    }

    public IDCInfo[] roomIDCGetList() {
        return curIdc == null ? null : new IDCInfo[]{new IDCInfo(curIdc, curIdc)};
    }

    public String roomIDCGetCurrent() { return curIdc; }

    public void roomIDCSetCurrent(String idcId) {
        if (param != null && param.getDomain().equals(idcId)) curIdc = idcId;
    }

    public void chatWithPublic(String text, String rich) {
        if (self == null) return;
        final ChatMsg msg = new ChatMsg(text, rich, self.getId(), self.getName(), RoleType.ROLE_HOST, System.currentTimeMillis());
        post(new Runnable() {
            @Override
            public void run() {
                listener.onChatWithPublic(msg);
            }
        });
    }

    /** A private message reaches its receiver if the receiver is in the room. */
    public boolean chatWithPersion(String text, String rich, long toUserId) {
        return self != null && UserManager.getIns().getUserByUserId(toUserId) != null;
    }

    public void roomNotifyBroadcastMsg(final String msg, boolean save, OnTaskRet ret) {
        boolean ok = self != null;
        if (ok) post(new Runnable() {
            @Override
            public void run() {
                listener.onRoomBroadcastMsg(msg);
            }
        });
        answer(ret, ok);
    }

    public void roomEjectUser(long userId, boolean forever, OnTaskRet ret) {
        final UserInfo user = UserManager.getIns().removeUser(userId);
        if (user != null) post(new Runnable() {
            @Override
            public void run() {
                listener.onRoomUserLeave(user);
            }
        });
        answer(ret, user != null);
    }

    public void setTipInfoCallback(ITipInfoCallBack callback) { tipCallback = callback; }

    /** No viewer can tip in this room, so the total is 0 and the board is empty. */
    public void tipQueryTotalAmount(OnTaskRet ret) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (tipCallback != null) tipCallback.onTipQueryTotalAmount(0, 0);
            }
        });
    }

    public void tipQueryTopList(int count, OnTaskRet ret) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (tipCallback != null) tipCallback.onTipQueryTopList(0, new TipInfo[0]);
            }
        });
    }

    /** Ends another user's screen share; nobody shares in this room. */
    public void asEnd() {
    }

    private void post(final Runnable r) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) r.run();
            }
        });
    }

    private void answer(final OnTaskRet ret, final boolean ok) {
        if (ret != null) main.post(new Runnable() {
            @Override
            public void run() {
                ret.onTaskRet(ok, 0, null);
            }
        });
    }

    private boolean granted(String permission) {
        return context != null && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
