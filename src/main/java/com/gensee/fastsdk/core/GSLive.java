/*
 * Singleton that routes live calls to `RTLive` when publishing and to `PlayerLive` when watching.
 * `startLive` records the mode from the config, and every later call picks its target by that
 * mode. Before `startLive` runs the mode is false, so calls go to `PlayerLive`.
 */
package com.gensee.fastsdk.core;

import android.content.Context;

import com.gensee.entity.InitParam;
import com.gensee.view.ChatEditText.OnSensitiveWordFilter;

//按发布或观看模式切换直播
public class GSLive {
    private static GSLive ins;

    private boolean isPublishMode;

    /**
     * Double-checked creation that locks on `RTLive.class`, not on this class, so only one
     * instance is built across threads.
     */
    public static GSLive getIns() {
        if (null == ins) {
            synchronized (RTLive.class) {
                if (null == ins) {
                    ins = new GSLive();
                }
            }
        }
        return ins;
    }

    private GSLive() {

    }

    public void startLive(Context context, GSFastConfig gsFastConfig, InitParam initParam) {
        // Saved before dispatch so that `isHost`, `getFilter` and the IDC methods follow the same
        // side.
        isPublishMode = gsFastConfig.isPublish();
        if (isPublishMode) {
            RTLive.getIns().startLive(context, gsFastConfig, initParam);
        } else {
            PlayerLive.getIns().startLive(context, gsFastConfig, initParam);
        }
    }

    public boolean isHost() {
        return isPublishMode;
    }

    /**
     * A host gets no sensitive-word filter; a viewer gets `PlayerLive` itself as the filter.
     */
    public OnSensitiveWordFilter getFilter(){
        return isHost() ? null : PlayerLive.getIns();
    }

    public String roomIDCGetCurrent() {
        return isPublishMode ? RTLive.getIns().roomIDCGetCurrent() : PlayerLive.getIns().getmPlayer().getCurIdc();
    }

    public void roomIDCSetCurrent(String idcId) {
        if (isPublishMode) {
            RTLive.getIns().roomIDCSetCurrent(idcId);
        } else {
            // The viewer path passes null as the second argument of `setIdcId`.
            PlayerLive.getIns().getmPlayer().setIdcId(idcId, null);
        }
    }
}
