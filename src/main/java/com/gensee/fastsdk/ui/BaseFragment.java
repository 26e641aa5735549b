/*
 * Gives screen fragments common room hooks and a tip banner: the hosting screen calls updateTitle,
 * onRoomReconnect and onRoomJoinSuccess, which do nothing until a subclass overrides them, and
 * tips show only after a subclass has set danmaku.
 */
package com.gensee.fastsdk.ui;

import android.app.Fragment;
import android.view.View;

import com.gensee.fastsdk.ui.holder.chat.SimpleChatHolder;
import com.gensee.fastsdk.ui.view.RewardDanmaku;
import com.gensee.fastsdk.util.ResManager;

import master.flame.danmaku.controller.IDanmakuView;

/**
 * Base of the screens' fragments: the view tree, the chat over it, and the tip banner.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Takes the concrete subclass's simple name, so each fragment logs under its own class.
     */
    protected String TAG = getClass().getSimpleName();
    protected View rootView;
    protected SimpleChatHolder mChatHolder;
    protected IDanmakuView danmakuView;
    protected RewardDanmaku danmaku;

    protected void updateTitle(String title) {
    }

    protected void onRoomReconnect() {
    }

    protected void onRoomJoinSuccess() {
    }

    /**
     * Runs a tip across the screen, with the medal of its amount.
     */
    protected void addTipDanma(String userName, long total) {
        // A fragment that never set danmaku drops tips without error; the medal level is worked
        // out from the total before the text is built.
        if (danmaku != null) {
            danmaku.addRewardDanmaku(RewardDanmaku.getLevelByTotalReward(total),
                    userName + getString(ResManager.getStringId("fs_gs_tip_tiped")));
        }
    }

    @Override
    public void onDestroy() {
        // Releases the comment view before the fragment's own teardown in super.onDestroy.
        if (danmaku != null) {
            danmaku.releaseDanmaku();
        }
        super.onDestroy();
    }
}
