/*
 * Static entry point for video on demand. Each of the three `startVod` overloads checks that its
 * context and parameters are present and valid, logs and returns if not, and then sets the shared
 * static `gsFastConfig`. It then hands off to `play`, which initializes `ResManager`, packs the
 * parameters into an Intent and starts `VodActivity`. Only the online overload that takes a config
 * stores one; the other two reset it to null, so a config from an earlier call is not reused.
 */
package com.gensee.fastsdk.core;

import android.content.Context;
import android.content.Intent;

import com.gensee.entity.InitParam;
import com.gensee.fastsdk.entity.OfflinePlayParam;
import com.gensee.fastsdk.ui.VodActivity;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.utils.GenseeLog;

/**
 * 类描述：点播入口
 */
public class GenseeVod {
    /**
     * Global mutable state shared across calls; it is overwritten by every successful `startVod`,
     * including with null.
     */
    public static GSFastConfig gsFastConfig;

    private static final String TAG = "GenseeVod";
    /**
     * 启动点播
     *
     * @param onlinePlayParam 在线播放参数
     * @param gsFastConfig    点播配置
     */
    public static void startVod(Context context, InitParam onlinePlayParam, GSFastConfig gsFastConfig) {
        // On invalid input it returns before touching `gsFastConfig`, so the previous value stays
        // in place.
        if (null == context || null == onlinePlayParam || !onlinePlayParam.isValid()) {
            GenseeLog.e(TAG, "startVod param is invalide context = " + context + " onlinePlayParam = " + onlinePlayParam);
            return;
        }

        // Assigned before `play` so the config is already in place when the activity is launched.
        GenseeVod.gsFastConfig = gsFastConfig;
        play(context, onlinePlayParam, null);
    }

    /**
     * 启动点播
     *
     * @param onlinePlayParam 在线播放参数
     */
    public static void startVod(Context context, InitParam onlinePlayParam) {
        if (null == context || null == onlinePlayParam || !onlinePlayParam.isValid()) {
            GenseeLog.e(TAG, "startVod param is invalide context = " + context + " onlinePlayParam = " + onlinePlayParam);
            return;
        }
        // Cleared so an earlier caller's config does not apply to this config-less start.
        gsFastConfig = null;
        play(context, onlinePlayParam, null);
    }


    /**
     * 启动点播
     *
     * @param offlinePlayParam 离线观看参数
     */
    public static void startVod(Context context, OfflinePlayParam offlinePlayParam) {
        if (null == context || null == offlinePlayParam || !offlinePlayParam.isValid()) {
            GenseeLog.e(TAG, "startVod param is invalide context = " + context + " offlinePlayParam = " + offlinePlayParam);
            return;
        }
        gsFastConfig = null;
        play(context, null, offlinePlayParam);
    }


    private static void play(Context context, InitParam onlinePlayParam, OfflinePlayParam offlinePlayParam) {
        // Resources are initialized with the caller's context before the activity starts.
        ResManager.getIns().init(context);

        Intent intent = new Intent();
        // Callers pass exactly one non-null parameter object; a non-null online parameter takes
        // the online branch.
        if (null != onlinePlayParam) {
            intent.putExtra("VOD_JOIN_ONLINE_PARAM", onlinePlayParam);
            intent.putExtra("VOD_PLAYER_URL", onlinePlayParam.getDomain());
        } else {
            intent.putExtra("VOD_JOIN_OFFLINE_PARAM", offlinePlayParam);
            intent.putExtra("VOD_PLAYER_SUBJECT", offlinePlayParam.getSubject());
            intent.putExtra("VOD_PLAYER_URL", offlinePlayParam.getLocalPath());
        }
        // Explicit intent targeting `VodActivity`, launched from the given context.
        intent.setClass(context, VodActivity.class);
        context.startActivity(intent);
    }
}
