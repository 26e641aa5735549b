// Stand-in for the Gensee live engine's watching client. It plays the room for one viewer: a join
// with valid parameters joins with the result the room file gives (RoomFile; 0 by default) and one
// without fails with the parameter error code (-107); the viewer (self, the roster's only entry)
// comes from the join parameters; the room's state, lines, answers and timed events come from the
// room file; the viewer's own public chat comes back as the room broadcasts it. Callbacks arrive on
// the main looper. No media is received.
package com.gensee.player;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.gensee.common.RoleType;
import android.text.TextUtils;

import com.gensee.entity.BroadCastMsg;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.InitParam;
import com.gensee.entity.LiveInfo;
import com.gensee.entity.LoginResEntity;
import com.gensee.entity.PayInfo;
import com.gensee.entity.PingEntity;
import com.gensee.entity.Reward;
import com.gensee.entity.RewardResult;
import com.gensee.media.IVideoIndication;
import com.gensee.routine.UserInfo;
import com.gensee.taskret.OnTaskRet;
import com.gensee.view.GSDocViewGx;
import com.gensee.view.LocalTextureVideoView;
import com.gensee.vote.OnVoteListener;
import com.gensee.vote.VotePlayerAnswer;
import com.gensee.vote.VotePlayerGroup;
import com.gensee.vote.VotePlayerQuestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class Player {
    public static final int ERR_PARAM = -107;
    private static final AtomicLong nextUserId = new AtomicLong(1000);
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnPlayListener listener;
    private OnChatListener chatListener;
    private OnVoteListener voteListener;
    private OnQaListener qaListener;
    private InitParam param;
    private UserInfo self;
    private RoomFile room;
    private final List<PingEntity> idcs = new ArrayList<>();
    private String curIdc;
    private boolean joined;
    private int questions;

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
        room = RoomFile.open(param.getLiveId());
        int result = room.getInt("join", 0);
        if (result != 0) {
            listener.onJoin(result);
            return;
        }
        long id = param.getUserId() > 0 ? param.getUserId() : nextUserId.incrementAndGet();
        self = new UserInfo(id, param.getNickName(), RoleType.ROLE_ATTENDEE);
        for (String[] idc : room.list("idc")) idcs.add(new PingEntity(idc[0], idc[1]));
        if (idcs.isEmpty()) idcs.add(new PingEntity(param.getDomain(), param.getDomain()));
        curIdc = idcs.get(0).getIdcId();
        joined = true;
        listener.onJoin(0);
        listener.onUserJoin(self);
        listener.onRosterTotal(1);
        listener.onIdcList(idcs);
        if (room.get("subject") != null) listener.onSubject(room.get("subject"));
        if (room.get("description") != null || room.get("schedule") != null || room.get("speaker") != null) {
            listener.onLiveInfo(new LiveInfo(room.get("description"), room.get("schedule"), room.get("speaker")));
        }
        listener.onPublish(Boolean.parseBoolean(room.get("publish")));
        if (room.get("video") != null) {
            String[] size = room.get("video").split("x");
            listener.onVideoBegin();
            listener.onVideoSize(Integer.parseInt(size[0]), Integer.parseInt(size[1]), true);
            listener.onVideoDataNotify();
        }
        if (room.get("doc") != null) {
            String[] doc = RoomFile.fields(room.get("doc"));
            listener.onDocSwitch(1, doc[0]);
            listener.onPageSize(1, 1, Integer.parseInt(doc[1]));
        }
        if (Boolean.parseBoolean(room.get("reward"))) listener.onRewordEnable(true, false);
        for (final String[] event : room.list("event")) {
            main.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (joined) happen(event);
                }
            }, Long.parseLong(event[0]));
        }
    }

    /** One timed room event (see RoomFile). */
    private void happen(String[] e) {
        String kind = e[1];
        if (kind.equals("chat")) {
            if (chatListener != null) chatListener.onChatWithPublic(new ChatMsg(e[3], TextUtils.htmlEncode(e[3]),
                    Math.abs((long) e[2].hashCode()), e[2], RoleType.ROLE_ATTENDEE, System.currentTimeMillis()));
        } else if (kind.equals("qa")) {
            long now = System.currentTimeMillis();
            if (qaListener != null) qaListener.onQa(kind + e[0], e[3], e[2], Math.abs((long) e[2].hashCode()), now, e[5], e[4], now);
        } else if (kind.equals("broadcast")) {
            listener.onPublicMsg(new BroadCastMsg(e[2]));
        } else if (kind.equals("rollcall")) {
            listener.onRollcall(Integer.parseInt(e[2]));
        } else if (kind.equals("lottery")) {
            listener.onLottery(Integer.parseInt(e[2]), e[3]);
        } else if (kind.equals("invite")) {
            listener.onInvite(Integer.parseInt(e[2]), Boolean.parseBoolean(e[3]));
        } else if (kind.equals("publish")) {
            listener.onPublish(Boolean.parseBoolean(e[2]));
        } else if (kind.equals("leave")) {
            joined = false;
            listener.onLeave(Integer.parseInt(e[2]));
        } else if (kind.equals("tip")) {
            listener.onRedBagTip(new RewardResult("tip", e[2], Integer.parseInt(e[3])));
        } else if (kind.startsWith("vote") || kind.startsWith("card")) {
            boolean result = kind.endsWith("result");
            VotePlayerGroup group = new VotePlayerGroup(e[2], kind.startsWith("card")
                    ? (result ? "publish_cardresult" : "publish_card") : (result ? "publish_result" : "publish"));
            VotePlayerQuestion q = new VotePlayerQuestion(e[3], e[4]);
            for (int i = 5; i < e.length; i++) {
                boolean correct = e[i].endsWith("*");
                q.getM_answers().add(new VotePlayerAnswer(correct ? e[i].substring(0, e[i].length() - 1) : e[i], correct));
            }
            group.getM_questions().add(q);
            if (voteListener == null) return;
            if (result) voteListener.onVotePublishResult(group);
            else voteListener.onVotePublish(group);
        }
    }

    public UserInfo getSelfInfo() { return self; }

    public void setOnChatListener(OnChatListener l) { chatListener = l; }

    public void setOnVoteListener(OnVoteListener l) { voteListener = l; }

    public void setOnQaListener(OnQaListener l) { qaListener = l; }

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

    /** The question goes to the room's organisers; the answer comes back when the room file has one. */
    public void question(final String questionId, final String question) {
        if (!joined) return;
        questions++;
        if (room.get("answer." + questions) == null) return;
        final String[] a = RoomFile.fields(room.get("answer." + questions));
        final long askedAt = System.currentTimeMillis();
        final UserInfo asker = self;
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (joined && qaListener != null) {
                    qaListener.onQa(questionId, question, asker.getName(), asker.getId(), askedAt, a[2], a[1],
                            System.currentTimeMillis());
                }
            }
        }, Long.parseLong(a[0]));
    }

    /** Masks the room's sensitive words with stars. */
    public String textFilter(String content) {
        String words = room == null ? null : room.get("sensitive");
        if (content == null || TextUtils.isEmpty(words)) return content;
        for (String w : words.split(",")) {
            if (!w.isEmpty()) content = content.replace(w, w.replaceAll(".", "*"));
        }
        return content;
    }

    public String getCurIdc() { return curIdc; }

    public void setIdcId(String idcId, OnTaskRet ret) {
        boolean ok = false;
        for (PingEntity idc : idcs) ok |= joined && idc.getIdcId().equals(idcId);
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

    /**
     * The rate is ignored and only the join state is answered; the engine changes the quality of
     * the video it receives.
     */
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

    /**
     * The view is ignored here and no frames are drawn into it; the engine draws the room's
     * received video into this view.
     */
    public void setGSVideoView(IVideoIndication view) {
    }

    /**
     * Ignored here; the engine shows the room's shared document in this view, while this stub only
     * names the document and its page count through onDocSwitch and onPageSize at join.
     */
    public void setGSDocViewGx(GSDocViewGx view) {
    }

    /**
     * Ignored here; the engine shows the viewer's own camera in this view once the camera is
     * opened.
     */
    public void setLocalVideoView(LocalTextureVideoView view) {
    }

    public void leave() { joined = false; }

    public void release(Context context) {
        joined = false;
        listener = null;
        chatListener = null;
        voteListener = null;
        qaListener = null;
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
