// Stand-in for the Gensee recording player. It plays a recording's data file (see
// com.gensee.vod.VodFile) on a clock instead of decoding media: after play() it reports the
// record info, init (duration and documents) and the video start, then every second of play
// time (scaled by the speed) the position, the chat that has come due and the page being shown,
// and at the end a stop. Callbacks arrive on the main looper.
package com.gensee.media;

import android.os.Handler;
import android.os.Looper;

import com.gensee.common.GenseeConfig;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.DocInfo;
import com.gensee.entity.PageInfo;
import com.gensee.taskret.OnTaskRet;
import com.gensee.view.GSDocViewGx;
import com.gensee.view.GSVideoView;
import com.gensee.vod.VodFile;

import java.util.ArrayList;
import java.util.List;

public class VODPlayer {
    private static final int TICK = 1000;
    private final Handler main = new Handler(Looper.getMainLooper());
    private GSOLPlayer.OnOLPlayListener listener;
    private List<ChatMsg> chats;
    private List<DocInfo> docs;
    private int duration;
    private int position;
    private int page = -1;
    private PlaySpeed speed = PlaySpeed.SPEED_NORMAL;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            moveTo(position + (int) (TICK * speed.factor()));
            if (running) main.postDelayed(this, TICK);
        }
    };

    protected void onRecordInfo(String startTime, String storage, String duration) {
    }

    /**
     * The view is ignored here, so nothing is drawn; the engine renders the recording's video into
     * the view it is given.
     */
    public void setGSVideoView(GSVideoView view) {
    }

    /**
     * Ignored here as well; the engine shows the recording's document pages in this view, while
     * this stub only reports the page that is due through onPageSize.
     */
    public void setGSDocViewGx(GSDocViewGx view) {
    }

    public void play(final String vodId, GSOLPlayer.OnOLPlayListener l, String password, boolean isLive) {
        stopClock();
        listener = l;
        main.post(new Runnable() {
            @Override
            public void run() {
                VodFile data = VodFile.open(vodId);
                if (listener == null) return;
                if (data == null) {
                    listener.onInit(1, false, 0, null);
                    return;
                }
                chats = data.chats();
                docs = data.docs();
                duration = data.getInt("duration");
                position = 0;
                page = -1;
                boolean video = Boolean.parseBoolean(data.get("video", "true"));
                onRecordInfo(data.get("startTime", ""), "0", String.valueOf(duration));
                listener.onInit(0, video, duration, docs);
                if (video) listener.onVideoStart();
                deliver(-1, 0);
                startClock();
            }
        });
    }

    public void pause() {
        if (!running || listener == null) return;
        stopClock();
        listener.onPlayPause();
    }

    public void resume() {
        if (running || listener == null || chats == null) return;
        listener.onPlayResume();
        startClock();
    }

    public void seekTo(int ms) {
        if (listener == null || chats == null) return;
        position = Math.max(0, Math.min(ms, duration));
        listener.onSeek(position);
        deliverPage();
    }

    public void setSpeed(PlaySpeed speed, OnTaskRet ret) {
        this.speed = speed;
        if (ret != null) ret.onTaskRet(true, speed.getValue(), null);
    }

    public void stop() { stopClock(); }

    public void release() {
        stopClock();
        listener = null;
    }

    private void moveTo(int to) {
        int from = position;
        position = Math.min(to, duration);
        listener.onPosition(position);
        deliver(from, position);
        if (position >= duration) {
            stopClock();
            listener.onPlayStop();
        }
    }

    /** Chat in (from, to] and the page shown at 'to'. */
    private void deliver(int from, int to) {
        List<ChatMsg> due = new ArrayList<>();
        for (ChatMsg m : chats) if (m.getTimeStamp() > from && m.getTimeStamp() <= to) due.add(m);
        if (!due.isEmpty() && GenseeConfig.isNeedChatMsg) listener.onChat(due);
        deliverPage();
    }

    /** The page shown is the last one whose time has come; its time stamp is reported. */
    private void deliverPage() {
        int shown = -1, count = 0;
        for (DocInfo d : docs) {
            for (PageInfo p : d.getPages()) {
                if (p.getTimeStamp() <= position && p.getTimeStamp() > shown) {
                    shown = p.getTimeStamp();
                    count = d.getPageNum();
                }
            }
        }
        if (shown >= 0 && shown != page) {
            page = shown;
            listener.onPageSize(shown, count, 0);
        }
    }

    private void startClock() {
        running = true;
        main.postDelayed(tick, TICK);
    }

    private void stopClock() {
        running = false;
        main.removeCallbacks(tick);
    }
}
