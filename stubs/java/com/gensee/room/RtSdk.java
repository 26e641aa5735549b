// Stand-in for the Gensee publishing engine (the host's client). It plays the room for the host:
// a join with valid parameters succeeds and one without fails with the parameter error code
// (-107); the host (self, put in the roster) comes from the join parameters. The room keeps its
// state while the process runs (publish and record state, publish time, network line, roster,
// tips), so a second join finds the live as it was left. What else happens in the room comes from
// the room's data file, <dir>/<liveId>.properties with dir from the setting gensee.pub.dir (none:
// an empty room): its subject, tipping switch, network lines, earlier tips, and events that
// viewers cause after the join (see README). The host's chat and notices come back as the room
// broadcasts them. The camera is the preview view's (GSLocalVideoView); no media is sent.
// Callbacks arrive on the main looper.
package com.gensee.room;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.gensee.callback.ITipInfoCallBack;
import com.gensee.common.RoleType;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.InitParam;
import com.gensee.entity.RewardResult;
import com.gensee.hongbao.TipInfo;
import com.gensee.routine.IDCInfo;
import com.gensee.routine.State;
import com.gensee.routine.UserInfo;
import com.gensee.taskret.OnTaskRet;
import com.gensee.user.UserManager;
import com.gensee.utils.GenseeLog;
import com.gensee.view.LocalTextureVideoView;
import com.gensee.view.beauty.GSLocalVideoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class RtSdk {
    public static final int ERR_PARAM = -107;
    private static final String TAG = "RtSdk";
    private static final Map<String, Room> rooms = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnRoomListener listener;
    private ITipInfoCallBack tipCallback;
    private Context context;
    private Room room;
    private UserInfo self;
    private GSLocalVideoView localView;

    public interface OnRoomListener {
        void onRoomJoin(int result, UserInfo self);
        void onRoomLeave(int reason);
        void onRoomSubject(String subject);
        void onRoomPublish(State state);
        void onRoomUserJoin(UserInfo user);
        void onRoomUserLeave(UserInfo user);
        void onRoomBroadcastMsg(String msg);
        void onChatWithPublic(ChatMsg msg);

        /** A user's private message to the host. */
        void onChatWithPersion(ChatMsg msg);
        void onAudioMicOpen();
        void onAudioMicClose();
        void onVideoCameraOpen();
        void onVideoCameraClose();

        /** 1 when viewers may tip the host. */
        void onTipEnable(int enable);

        /** Another user began sharing a screen. */
        void onAsBegin(long userId);
        void onAsEnd();
    }

    /** One room as the server keeps it. */
    private static class Room {
        final Properties data = new Properties();
        final Map<Long, UserInfo> users = new LinkedHashMap<>();
        final List<TipInfo> tips = new ArrayList<>();
        final List<IDCInfo> idcs = new ArrayList<>();
        String curIdc;
        byte publishState;
        byte recordState;
        long publishSince;
        long publishedBefore;
        long sharer;
        boolean played;
    }

    public void join(Context context, final InitParam initParam, OnRoomListener l) {
        this.context = context.getApplicationContext();
        listener = l;
        post(new Runnable() {
            @Override
            public void run() {
                if (initParam == null || !initParam.isValid()) {
                    listener.onRoomJoin(ERR_PARAM, null);
                    return;
                }
                room = room(initParam);
                long id = initParam.getUserId() > 0 ? initParam.getUserId() : 1;
                self = new UserInfo(id, initParam.getNickName(), RoleType.ROLE_HOST | RoleType.ROLE_PRESENTOR);
                room.users.put(id, self);
                for (UserInfo u : room.users.values()) UserManager.getIns().addUser(u);
                listener.onRoomSubject(room.data.getProperty("subject", ""));
                if (room.publishState != State.S_STOPPED.getValue()) listener.onRoomPublish(state(room.publishState));
                listener.onRoomJoin(0, self);
                listener.onRoomUserJoin(self);
                listener.onTipEnable("1".equals(room.data.getProperty("tip")) ? 1 : 0);
                if (!room.played) {
                    room.played = true;
                    for (int i = 1; room.data.getProperty("event." + i) != null; i++) {
                        final String[] e = room.data.getProperty("event." + i).split("\\|", -1);
                        final Room r = room;
                        main.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (room == r && listener != null) event(e);
                            }
                        }, Long.parseLong(e[0].trim()));
                    }
                }
            }
        });
    }

    /** The room with this number, its data read from the room file when it is first joined. */
    private static Room room(InitParam p) {
        String key = p.getDomain() + "/" + p.getLiveId();
        Room r = rooms.get(key);
        if (r != null) return r;
        r = new Room();
        String dir = System.getProperty("gensee.pub.dir");
        File file = new File(dir == null ? "" : dir, p.getLiveId() + ".properties");
        if (dir != null && file.isFile()) {
            try (InputStreamReader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                r.data.load(in);
            } catch (IOException e) {
                GenseeLog.e(TAG, "room file " + file + ": " + e);
            }
        }
        for (int i = 1; r.data.getProperty("idc." + i) != null; i++) {
            String[] f = r.data.getProperty("idc." + i).split("\\|", -1);
            r.idcs.add(new IDCInfo(f[0].trim(), f[1].trim()));
        }
        if (r.idcs.isEmpty()) r.idcs.add(new IDCInfo(p.getDomain(), p.getDomain()));
        r.curIdc = r.idcs.get(0).getId();
        for (int i = 1; r.data.getProperty("tip." + i) != null; i++) {
            String[] f = r.data.getProperty("tip." + i).split("\\|", -1);
            r.tips.add(tip(Long.parseLong(f[0].trim()), f[1].trim(), Integer.parseInt(f[2].trim())));
        }
        rooms.put(key, r);
        return r;
    }

    /** One viewer event of the room file: time|kind|arguments. */
    private void event(String[] e) {
        String kind = e[1].trim();
        long userId = Long.parseLong(e[2].trim());
        UserInfo user = room.users.get(userId);
        if ("join".equals(kind)) {
            UserInfo u = new UserInfo(userId, e[3].trim(), RoleType.ROLE_ATTENDEE);
            room.users.put(userId, u);
            UserManager.getIns().addUser(u);
            listener.onRoomUserJoin(u);
        } else if ("leave".equals(kind) && user != null) {
            room.users.remove(userId);
            UserManager.getIns().removeUser(userId);
            listener.onRoomUserLeave(user);
        } else if (("chat".equals(kind) || "private".equals(kind)) && user != null && !user.IsChatMute()) {
            String text = e[3];
            ChatMsg msg = new ChatMsg(text, text, userId, user.getName(), RoleType.ROLE_ATTENDEE, System.currentTimeMillis());
            if ("chat".equals(kind)) listener.onChatWithPublic(msg);
            else listener.onChatWithPersion(msg);
        } else if ("tip".equals(kind)) {
            String name = e[3].trim();
            int cents = Integer.parseInt(e[4].trim());
            room.tips.add(tip(userId, name, cents));
            if (tipCallback != null) tipCallback.onTipNotify(new RewardResult("tip", name, cents), total());
        } else if ("share".equals(kind) && user != null) {
            room.sharer = userId;
            listener.onAsBegin(userId);
        }
    }

    private static TipInfo tip(long userId, String name, int cents) {
        TipInfo t = new TipInfo();
        t.setUserId(userId);
        t.setUserName(name);
        t.setTotal(cents);
        return t;
    }

    private int total() {
        int sum = 0;
        if (room != null) for (TipInfo t : room.tips) sum += t.getTotal();
        return sum;
    }

    private static State state(byte value) {
        return value == State.S_RUNNING.getValue() ? State.S_RUNNING : value == State.S_PAUSED.getValue() ? State.S_PAUSED : State.S_STOPPED;
    }

    public void leave() {
        if (self != null) {
            for (long id : room.users.keySet()) UserManager.getIns().removeUser(id);
            room.users.remove(self.getId());
        }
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
        if (localView != null) localView.release();
        localView = null;
        room = null;
    }

    public void roomPublish(int value) {
        if (room == null) return;
        final State s = state((byte) value);
        if (room.publishState == State.S_RUNNING.getValue() && s != State.S_RUNNING) room.publishedBefore += SystemClock.elapsedRealtime() - room.publishSince;
        if (room.publishState != State.S_RUNNING.getValue() && s == State.S_RUNNING) room.publishSince = SystemClock.elapsedRealtime();
        if (s == State.S_STOPPED) room.publishedBefore = 0;
        room.publishState = s.getValue();
        GenseeLog.i(TAG, "publish " + s);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onRoomPublish(s);
            }
        });
    }

    public void roomRecord(int value) {
        if (room == null) return;
        room.recordState = (byte) value;
        GenseeLog.i(TAG, "record " + state((byte) value));
    }

    /** Stops the on-demand file the room may play; this room plays none. */
    public void stopLod() {
    }

    /** Answers the seconds the live has been published since it started (pauses left out). */
    public void roomPublishTime(final OnTaskRet ret) {
        Room r = room;
        long ms = r == null ? 0 : r.publishedBefore + (r.publishState == State.S_RUNNING.getValue() ? SystemClock.elapsedRealtime() - r.publishSince : 0);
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

    /** Opens the preview's camera; the room hears when it opens and closes. */
    public void videoOpenCamera() {
        if (localView == null) return;
        localView.openCamera(new GSLocalVideoView.CameraListener() {
            @Override
            public void onCamera(final boolean open) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (open) listener.onVideoCameraOpen();
                        else listener.onVideoCameraClose();
                    }
                });
            }
        });
    }

    /** The camera preview to send. */
    public void setLocalVideoView(LocalTextureVideoView view) {
        localView = (GSLocalVideoView) view;
    }

    public IDCInfo[] roomIDCGetList() {
        return room == null ? null : room.idcs.toArray(new IDCInfo[0]);
    }

    public String roomIDCGetCurrent() { return room == null ? null : room.curIdc; }

    public void roomIDCSetCurrent(String idcId) {
        if (room == null) return;
        for (IDCInfo idc : room.idcs) {
            if (idc.getId().equals(idcId)) {
                room.curIdc = idcId;
                GenseeLog.i(TAG, "line " + idcId);
            }
        }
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
        // Nothing is sent or echoed here: the result only says whether the receiver is in the
        // roster, whereas the engine delivers the message to that user.
        return self != null && room.users.containsKey(toUserId);
    }

    public void roomNotifyBroadcastMsg(final String msg, boolean save, OnTaskRet ret) {
        boolean ok = self != null && !TextUtils.isEmpty(msg);
        if (ok) post(new Runnable() {
            @Override
            public void run() {
                listener.onRoomBroadcastMsg(msg);
            }
        });
        answer(ret, ok);
    }

    public void roomEjectUser(long userId, boolean forever, OnTaskRet ret) {
        final UserInfo user = self == null || userId == self.getId() ? null : room.users.remove(userId);
        if (user != null) {
            UserManager.getIns().removeUser(userId);
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onRoomUserLeave(user);
                }
            });
        }
        answer(ret, user != null);
    }

    public void setTipInfoCallback(ITipInfoCallBack callback) { tipCallback = callback; }

    /** The sum of the room's tips. */
    public void tipQueryTotalAmount(OnTaskRet ret) {
        final int total = total();
        main.post(new Runnable() {
            @Override
            public void run() {
                if (tipCallback != null) tipCallback.onTipQueryTotalAmount(0, total);
            }
        });
    }

    /** The room's tips, at most count of them, in the order they came. */
    public void tipQueryTopList(int count, OnTaskRet ret) {
        final TipInfo[] list = room == null ? new TipInfo[0]
                : room.tips.subList(0, Math.min(count, room.tips.size())).toArray(new TipInfo[0]);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (tipCallback != null) tipCallback.onTipQueryTopList(0, list);
            }
        });
    }

    /** Ends the screen share another user runs. */
    public void asEnd() {
        if (room == null || room.sharer == 0) return;
        room.sharer = 0;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAsEnd();
            }
        });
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
