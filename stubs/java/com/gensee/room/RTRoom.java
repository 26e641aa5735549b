// Stand-in for the Gensee publishing engine's room routines (the host's room controls).
package com.gensee.room;

import android.os.Handler;
import android.os.Looper;

import com.gensee.routine.UserInfo;
import com.gensee.taskret.OnTaskRet;
import com.gensee.user.UserManager;

public class RTRoom {
    private static final RTRoom ins = new RTRoom();
    private final Routine routine = new Routine();

    public static RTRoom getIns() { return ins; }

    public Routine getRoutine() { return routine; }

    public static class Routine {
        /** Allows or forbids chat for a user in the roster; the roster entry changes after the answer. */
        public void chatEnable(long userId, final boolean enable, final OnTaskRet ret) {
            final UserInfo user = UserManager.getIns().getUserByUserId(userId);
            final boolean ok = user != null;
            Handler main = new Handler(Looper.getMainLooper());
            if (ret != null) main.post(new Runnable() {
                @Override
                public void run() {
                    ret.onTaskRet(ok, 0, null);
                }
            });
            if (ok) main.post(new Runnable() {
                @Override
                public void run() {
                    user.setChatMute(!enable);
                }
            });
        }
    }
}
