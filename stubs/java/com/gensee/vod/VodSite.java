// Stand-in for the Gensee recording engine's site access. It finds a recording from the join
// parameters in the run's data files (see VodFile): bad parameters fail with -107, a number with no
// data file with 15 (no such recording). Q&A history is served from the same file, 20 a page.
// Callbacks arrive on the main looper.
package com.gensee.vod;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gensee.entity.ChatMsg;
import com.gensee.entity.InitParam;
import com.gensee.entity.QAMsg;
import com.gensee.entity.VodObject;
import com.gensee.offline.OnHistoryErrCodeListener;
import com.gensee.taskret.OnTaskRet;

import java.util.ArrayList;
import java.util.List;

public class VodSite {
    public static final int ERR_PARAM = -107;
    public static final int ERR_VOD_NUM_UNEXIST = 15;
    private static final int PAGE_SIZE = 20;
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnVodListener listener;

    /**
     * Does nothing in this stub and never calls ret, whereas the Gensee SDK initialises its engine
     * here and reports the outcome through ret. Code that waits for that callback before going on
     * never gets it from this stub.
     */
    public static void init(Context context, OnTaskRet ret) {
    }

    public VodSite(Context context) {
    }

    public void setVodListener(OnVodListener l) { listener = l; }

    public void getVodObject(final InitParam param) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (param == null || !param.isValid()) {
                    listener.onVodErr(ERR_PARAM);
                    return;
                }
                VodFile data = VodFile.open(param.getLiveId());
                if (data == null) {
                    listener.onVodErr(ERR_VOD_NUM_UNEXIST);
                    return;
                }
                VodMr.getIns().put(new VodObject(param.getLiveId(), data.get("subject", ""),
                        Boolean.parseBoolean(data.get("loop", "false"))));
                listener.onVodObject(param.getLiveId());
            }
        });
    }

    public void getQaHistory(final String vodId, final int page, final OnHistoryErrCodeListener errListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                VodFile data = VodFile.open(vodId);
                if (data == null) {
                    if (errListener != null) errListener.onErrCode(ERR_VOD_NUM_UNEXIST);
                    return;
                }
                List<QAMsg> all = data.qas();
                int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
                int to = Math.min(all.size(), from + PAGE_SIZE);
                if (listener != null) listener.onQaHistory(vodId, new ArrayList<>(all.subList(from, to)), page, to < all.size());
            }
        });
    }

    public interface OnVodListener {
        void onQaHistory(String vodId, List<QAMsg> list, int page, boolean hasMore);
        void onChatHistory(String vodId, List<ChatMsg> list, int page, boolean hasMore);
        void onChatCensor(String type, String id);
        void onVodErr(int errCode);
        void onVodDetail(VodObject vod);
        void onVodObject(String vodId);
    }
}
