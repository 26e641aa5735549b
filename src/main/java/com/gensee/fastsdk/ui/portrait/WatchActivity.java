/*
 * Portrait viewer screen. The base activity drives joining, playback and network state and calls
 * the hooks overridden here. This class binds the loading and reconnect views itself and forwards
 * most other hooks to a WatchFragment. findViews creates and adds that fragment. The forwarding
 * methods without a null check rely on findViews having run first. The reward and danmaku hooks
 * check for the fragment and, where they touch views, post to the UI thread.
 */
package com.gensee.fastsdk.ui.portrait;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gensee.fastsdk.ui.BaseWatchActivity;
import com.gensee.fastsdk.util.ResManager;

public class WatchActivity extends BaseWatchActivity {
    /**
     * Created in findViews; updateTitle, onVideoStart and similar forwarders dereference it
     * without a check.
     */
    private WatchFragment watchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void findViews(Bundle savedInstanceState) {
        linLoadView = findViewById(ResManager.getId("gs_linLoadView"));
        linloadPb = findViewById(ResManager.getId("gs_linLoadPro"));
        linLoadNetDisconnected = findViewById(ResManager.getId("gs_linLoadNetDisconnected"));
        relExit = findViewById(ResManager.getId("gs_exit_rel"));
        lyLoadText = findViewById(ResManager.getId("gs_lyLoadText"));//错误重连布局
        loadText = (TextView) findViewById(ResManager.getId("gs_loadText"));

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        if (watchFragment == null) {
            watchFragment = new WatchFragment();
        }
        // Uses add rather than replace, placing the fragment in gs_main_content_ly.
        fragmentTransaction.add(ResManager.getId("gs_main_content_ly"), watchFragment);
        try {
            // A failed commit is only printed, and the fragment is then not shown.
            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getContentViewResId() {
        return ResManager.getLayoutId("fs_gs_activity_watch");
    }

    @Override
    protected void updateTitle(String title) {
        watchFragment.updateTitle(title);
    }

    @Override
    protected void onVideoStart() {
        watchFragment.onVideoStart();
    }

    @Override
    protected void onVideoOver() {
        watchFragment.onVideoOver();
    }

    @Override
    protected void receiveState(int status) {
        watchFragment.receiveState(status);
    }

    @Override
    protected void adjustReceiverUI(Float ratio) {
        watchFragment.adjustReceiverUI(ratio);
    }

    @Override
    public void audioOpenUI() {
        watchFragment.audioOpenUI();
    }

    @Override
    public void audioCloseUI() {
        watchFragment.audioCloseUI();
    }

    @Override
    protected void showLoadingView(boolean isLoading) {
        // Toggles the whole loading container, not just its progress bar.
        linLoadView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void showReconnectView(boolean isShow) {
        lyLoadText.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    //错误信息
    @Override
    protected void showReconnectText(int type) {
        // Shown first, then hidden again in the last branch. Type 5 shows the disconnected text,
        // type 4 the reconnecting text, and STATUS_NO_VIDEO the no-video text. Any other value,
        // e.g. 0, hides the layout.
        showReconnectView(true);
        if (type == 5) {//直播断开
            loadText.setText(getString(ResManager.getStringId("fs_gs_net_have_disconnect")));// 网络断开
        } else if (type == 4) {// 网络重连中
            loadText.setText(getString(ResManager.getStringId("fs_gs_net_connecting")));
        } else if (type == STATUS_NO_VIDEO) {
            // Uses the resource-id overload of setText directly instead of getString; the text
            // shown is the same.
            loadText.setText(ResManager.getStringId("fs_gs_no_video"));
        } else {
            showReconnectView(false);
        }
    }

    @Override
    protected void joinLoading() {
        linLoadView.setVisibility(View.VISIBLE);
        // Shows the spinner and hides the disconnected panel inside the loading container.
        linloadPb.setVisibility(View.VISIBLE);
        linLoadNetDisconnected.setVisibility(View.GONE);
    }

    @Override
    protected void onRoomJoinSuccess() {
        watchFragment.onJoinSuccess();
    }

    @Override
    public void showRewardBtn(final boolean isShow) {
        if (watchFragment == null) {
            return;
        }

        // runOnUiThread keeps view changes on the main thread and runs immediately when already
        // there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                watchFragment.showRewardBtn(isShow);
            }
        });
    }

    @Override
    protected void addTipDanma(String data, long source) {
        // Tips arriving before the fragment exists are ignored.
        if (watchFragment != null) {
            watchFragment.addTipDanma(data, source);
        }
    }

    @Override
    protected void hideRewardPanel() {
        // Both checks run before posting; the runnable does not repeat them.
        if (watchFragment == null || watchFragment.rewardHolder == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                watchFragment.rewardHolder.show(false);
            }
        });
    }
}
