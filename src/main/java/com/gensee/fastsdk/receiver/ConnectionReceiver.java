/*
 * Turns the active network into a small code and pushes it to the context that got the broadcast,
 * when that context implements OnNetSwitchListener. BaseActivity registers it for connectivity
 * changes, and getNetType can also be called directly.
 */
package com.gensee.fastsdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Tells the screen that registered it about network changes. Network types: 1 2G, 2 3G, 3 4G,
 * 4 Wi-Fi or wired (no prompt), 5 none.
 */
public class ConnectionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // For a receiver registered at run time this is the registering context; one that does not
        // implement the listener gets nothing and no error.
        if (context instanceof OnNetSwitchListener) {
            ((OnNetSwitchListener) context).onSwitchMobile(getNetType(context));
        }
    }

    public static int getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No active network, or one not connected, gives 5.
        if (info == null || !info.isConnected()) {
            return 5;
        }
        // Any connected type that is not mobile, Wi-Fi or wired alike, gives 4.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 4;
        }
        // Mobile subtypes map to 1 for the 2G kinds listed and 3 for LTE and NR; every other
        // subtype, unknown ones included, gives 2.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 1;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return 3;
            default:
                return 2;
        }
    }

    public interface OnNetSwitchListener {
        void onSwitchMobile(int newNetStatus);
    }
}
