/*
 * Gives watch screens a network layer: it keeps the last known network status, registers a
 * ConnectionReceiver for connectivity broadcasts, and checks the network before letting a subclass
 * join. Status 4 joins directly, status 5 shows a blocking error, and any other status asks the
 * user to continue or exit. Leaving is delegated to the subclass through exit(), which every error
 * and network dialog ends in.
 */
package com.gensee.fastsdk.ui;

import android.content.DialogInterface;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.gensee.fastsdk.receiver.ConnectionReceiver;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.utils.GenseeLog;

public abstract class NetStatusActivity extends BaseActivity implements ConnectionReceiver.OnNetSwitchListener {
    /**
     * Starts at 4, so until joinCheckNetwork runs the screen behaves as if status 4 were current.
     */
    protected int netStatus = 4;
    private ConnectionReceiver connectionReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * dialog展现
     *
     * @param tip
     */
    protected void showDialogByNet(String tip, DialogInterface.OnClickListener rightL) {
        showErrMsg(null, tip, getString(ResManager.getStringId("fs_gs_exit")),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        exit();
                    }
                }, getString(ResManager.getStringId("fs_gs_continues")), rightL, null);
    }

    public abstract void exit();

    @Override
    protected void registerAppReceiver() {
        // The null check keeps the receiver from being registered twice.
        if (connectionReceiver == null) {
            connectionReceiver = new ConnectionReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(connectionReceiver, filter);
        }
    }

    @Override
    protected void unRegisterReceiver() {
        GenseeLog.d(TAG, "unRegisterReceiver");
        if (connectionReceiver != null) {
            unregisterReceiver(connectionReceiver);
            // Clearing the field makes repeated calls harmless, which matters because
            // unregistering a receiver that is not registered throws in Android.
            connectionReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy(); the null check makes it safe when the receiver was already
        // removed.
        unRegisterReceiver();
    }

    /**
     * 获取网络提示
     *
     * @param netStatus
     * @return
     */
    protected String getNetTip(int netStatus) {
        String tip;
        switch (netStatus) {
            case 1:
                tip = getString(ResManager.getStringId("fs_gs_net_2g"));
                break;
            case 2:
                tip = getString(ResManager.getStringId("fs_gs_net_3g"));
                break;
            case 3:
                tip = getString(ResManager.getStringId("fs_gs_net_4g"));
                break;
            case 5:
                tip = getString(ResManager.getStringId("fs_gs_net_disconnect"));
                break;
            // Unlisted statuses, including 4, return the same text as status 1.
            default:
                tip = getString(ResManager.getStringId("fs_gs_net_2g"));
                break;
        }
        return tip;
    }

    /**
     * 检查网络状态
     */
    protected void joinCheckNetwork() {
        // The status is read fresh here, overwriting whatever the last broadcast stored.
        netStatus = ConnectionReceiver.getNetType(this);
        if (netStatus == 4) {
            join();
        } else if (netStatus == 5) {
            showErrDialog(getString(ResManager.getStringId("fs_gs_net_no_network")),
                    getString(ResManager.getStringId("fs_gs_i_known")));
        } else {
            String tip = getNetTip(netStatus);
            showDialogByNet(tip, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    join();
                }
            });
        }
    }

    protected abstract void join();

    @Override
    public void showErrDialog(String errTip, String ok) {
        // Pressing the button always calls exit(), so every error shown this way ends the screen.
        showErrMsg("", errTip, ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                exit();
            }
        });
    }
}
