/*
 * Clears the badge for one setting on this channel. It first removes the notification that the
 * push client holds under id 9754. Then, like the Huawei helper, it resolves the server base URL
 * for XPushController.siteId and sends a GET badge request with the user id and setting id.
 */
package cn.xiaoneng.xpush.xiaomi;

import android.content.Context;

import cn.xiaoneng.http.HttpClient;
import cn.xiaoneng.http.HttpTask;
import cn.xiaoneng.server.ServerAddressListener;
import cn.xiaoneng.server.ServerAddressLoader;
import cn.xiaoneng.utils.Logger;
import cn.xiaoneng.xpush.XPushController;

import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.InputStream;
import java.util.Map;

public class XiaomiPushHelper {

    public static void clearBadge(final Context context, final String settingId){
        // The local removal happens right away, before any server reply and independent of it.
        MiPushClient.clearNotification(context, 9754);
        ServerAddressLoader.load(context, XPushController.siteId, new ServerAddressListener() {
            @Override
            public void onServerAddress(String siteid, Map<String, String> intentExtras) {
                String serviceUrl = "http://203.0.113.10/thirdpush";
                // The default base URL applies unless the address extras supply "xpushthirdpush".
                if(intentExtras.get("xpushthirdpush") != null) {
                    serviceUrl = intentExtras.get("xpushthirdpush");
                }
                // e.g. base + "/badge?userid=u1&settingid=s1" for user u1 and setting s1.
                final String contentUrl = serviceUrl + "/badge?userid=" + XPushController.userId + "&settingid=" + settingId;
                new HttpTask() {

                    @Override
                    public void doRequest(int id) {
                        Logger.info("清零返回", "xiaomipush contentUrl=" + contentUrl);
                        HttpClient.getInstance().sendGet(contentUrl, 100, this);
                    }

                    @Override
                    public void onResult(int id, int responseCode, String responseString, InputStream responseStream) {
                        // The reply is only logged.
                        Logger.info("清零返回", "xiaomipush responseString=" + responseString);
                    }
                }.doRequest(0);
            }
        });

    }
}
