// Stand-in for the Gensee live engine's watching client. It plays the room for one viewer: a join
// with valid parameters succeeds and one without fails with the parameter error code (-107); the
// viewer (self, the roster's only entry) and the one network line come from the join parameters;
// the viewer's own public chat comes back as the room broadcasts it. Callbacks arrive on the main
// looper. No media is received.
package com.gensee.player;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.gensee.common.RoleType;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.InitParam;
import com.gensee.entity.LoginResEntity;
import com.gensee.entity.PayInfo;
import com.gensee.entity.PingEntity;
import com.gensee.entity.Reward;
import com.gensee.media.IVideoIndication;
import com.gensee.routine.UserInfo;
import com.gensee.taskret.OnTaskRet;
import com.gensee.view.GSDocViewGx;
import com.gensee.view.LocalTextureVideoView;
import com.gensee.vote.OnVoteListener;
import com.gensee.vote.VotePlayerGroup;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicLong;

public class Player {
    public static final int ERR_PARAM = -107;
    private static final AtomicLong nextUserId = new AtomicLong(1000);
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnPlayListener listener;
    private OnChatListener chatListener;
    private OnVoteListener voteListener;
    private InitParam param;
    private UserInfo self;
    private String curIdc;
    private boolean joined;

    public void join(final Context context, final InitParam initParam, OnPlayListener l) {
        listener = l;
        param = initParam;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (initParam == null || !initParam.isValid()) {
                    if (listener != null) listener.onErr(ERR_PARAM);
                    return;
                }
                LoginResEntity res = new LoginResEntity();
                res.setWebcastId(initParam.getLiveId());
                joinRoom(context, res);
            }
        });
    }

    protected void joinRoom(Context context, LoginResEntity loginResEntity) {
        if (listener == null) return;
        long id = param.getUserId() > 0 ? param.getUserId() : nextUserId.incrementAndGet();
        self = new UserInfo(id, param.getNickName(), RoleType.ROLE_ATTENDEE);
        curIdc = param.getDomain();
        joined = true;
        listener.onJoin(0);
        listener.onUserJoin(self);
        listener.onRosterTotal(1);
        listener.onIdcList(Collections.singletonList(new PingEntity(curIdc, curIdc)));
    }

    public UserInfo getSelfInfo() { return self; }

    public void setOnChatListener(OnChatListener l) { chatListener = l; }

    public void setOnVoteListener(OnVoteListener l) { voteListener = l; }

    /** Public chat goes to everyone in the room, the sender included. */
    public boolean chatWithPublic(String text, String rich) {
        if (!joined || self.IsChatMute()) return false;
        final ChatMsg msg = new ChatMsg(text, rich, self.getId(), self.getName(), RoleType.ROLE_ATTENDEE, System.currentTimeMillis());
        main.post(new Runnable() {
            @Override
            public void run() {
                if (chatListener != null) chatListener.onChatWithPublic(msg);
            }
        });
        return true;
    }

    /** Private chat reaches only the receiver; here that can only be the viewer. */
    public boolean chatWithPersion(String text, String rich, long toUserId) {
        if (!joined || self.IsChatMute()) return false;
        if (toUserId == self.getId()) {
            final ChatMsg msg = new ChatMsg(text, rich, self.getId(), self.getName(), RoleType.ROLE_ATTENDEE, System.currentTimeMillis());
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (chatListener != null) chatListener.onChatWithPerson(msg);
                }
            });
        }
        return true;
    }

    public void question(String questionId, String question) {
        // The question goes to the room's organisers; nothing comes back until they answer.
    }

    public String textFilter(String content) {
        // The room has no sensitive words set.
        return content;
    }

    public String getCurIdc() { return curIdc; }

    public void setIdcId(String idcId, OnTaskRet ret) {
        boolean ok = joined && idcId != null && idcId.equals(param.getDomain());
        if (ok) curIdc = idcId;
        answer(ret, ok);
    }

    public void openMic(Context context, final boolean open, OnTaskRet ret) {
        final boolean granted = granted(context, Manifest.permission.RECORD_AUDIO);
        answer(ret, joined && granted);
        if (!joined) return;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onMicNotify(!open ? 2 : granted ? 1 : 3);
            }
        });
    }

    public void openCamera(Context context, final boolean open, OnTaskRet ret) {
        final boolean granted = granted(context, Manifest.permission.CAMERA);
        answer(ret, joined && granted);
        if (!joined) return;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onCameraNotify(open && granted ? 1 : 2);
            }
        });
    }

    public void inviteAck(int type, boolean accept, OnTaskRet ret) { answer(ret, joined); }

    public void rollCallAck(boolean ack, OnTaskRet ret) { answer(ret, joined); }

    public void handUp(boolean up, OnTaskRet ret) { answer(ret, joined); }

    public void switchRate(VideoRate rate, OnTaskRet ret) { answer(ret, joined); }

    public void voteSubmit(VotePlayerGroup group) {
        final int result = joined && group != null ? 0 : -1;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (voteListener != null) voteListener.onVoteSubmitRet(result);
            }
        });
    }

    /** The room turns a tip into an order for the payment client. */
    public void reward(final Reward reward) {
        if (!joined) return;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGotoPay(new PayInfo("total_fee=" + reward.getMoney()
                        + "&subject=" + reward.getComment() + "&body=" + reward.getDesc()));
            }
        });
    }

    public void videoSet(boolean close) {
    }

    public void audioSet(boolean mute) {
    }

    public void setGSVideoView(IVideoIndication view) {
    }

    public void setGSDocViewGx(GSDocViewGx view) {
    }

    public void setLocalVideoView(LocalTextureVideoView view) {
    }

    public void leave() { joined = false; }

    public void release(Context context) {
        joined = false;
        listener = null;
        chatListener = null;
        voteListener = null;
    }

    private void answer(final OnTaskRet ret, final boolean ok) {
        if (ret != null) main.post(new Runnable() {
            @Override
            public void run() {
                ret.onTaskRet(ok, 0, null);
            }
        });
    }

    private static boolean granted(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
