/*
 * Wraps three actions for the vendor push channel: asking the push agent for a token, reporting a
 * login to the third-party push server, and clearing a badge count there. Both server calls first
 * resolve a base URL through ServerAddressLoader for XPushController.siteId. They fall back to a
 * fixed default address when the returned extras lack the "xpushthirdpush" entry. They then build
 * a GET URL from XPushController.userId and other values and send it through an anonymous
 * HttpTask. A login reply that reports expiry revokes the stored user right through
 * UserRightManager.
 */
package cn.xiaoneng.xpush.huawei;

import android.content.Context;

import cn.xiaoneng.http.HttpClient;
import cn.xiaoneng.http.HttpTask;
import cn.xiaoneng.server.ServerAddressListener;
import cn.xiaoneng.server.ServerAddressLoader;
import cn.xiaoneng.utils.Logger;
import cn.xiaoneng.xpush.XPushController;
import cn.xiaoneng.xpush.manager.PreferenceStore;
import cn.xiaoneng.xpush.manager.UserRightManager;

import com.huawei.android.pushagent.api.PushManager;

import java.io.InputStream;
import java.util.Map;

import org.json.JSONObject;

public class HuaweiPushHelper {


    /**
     * 获取push token
     */
    public static void registerPush(Context context){
        // requestToken returns nothing here, so the logged value is whatever
        // XPushController.pushRegId holds now, which DeviceTypeResolver fills from the stored
        // "huaweiappId" preference.
        PushManager.requestToken(context);
        Logger.debug("huaweipush", "huaweipush registerPush "+ XPushController.pushRegId);
    }

    /**
     * 登录
     */
    public static void reportLogin(final Context context){
        // The request is built only inside the callback, once the address lookup for the site id
        // delivers its extras map.
        ServerAddressLoader.load(context, XPushController.siteId, new ServerAddressListener() {
            @Override
            public void onServerAddress(String siteid, Map<String, String> intentExtras) {
                String serviceUrl = "http://203.0.113.10/thirdpush";
                // An entry under "xpushthirdpush" replaces the default base URL; an absent entry
                // keeps the default.
                if(intentExtras.get("xpushthirdpush") !=null) {
                    serviceUrl = intentExtras.get("xpushthirdpush");
                }
                // The message version falls back to "-1" when nothing is saved under "msgversion".
                String version = PreferenceStore.getString(context, "msgversion", String.valueOf(-1));
                // lastchattime is the stored timestamp from UserRightManager, or "0" when push is
                // disabled or none was saved, e.g. base +
                // "/login?userid=u1&clientid=c1&msgversion=-1&devicetype=huawei&lastchattime=0".
                final String contentUrl = serviceUrl + "/login?userid=" + XPushController.userId + "&clientid=" + XPushController.clientId + "&msgversion=" +version+ "&devicetype=huawei&lastchattime="+UserRightManager.getExpirationTime(context);
                new HttpTask() {

                    @Override
                    public void doRequest(int id) {
                        Logger.info("登录返回", "huaweipush contentUrl=" + contentUrl);
                        // Passes this task as the callback, so the reply comes back through
                        // onResult.
                        HttpClient.getInstance().sendGet(contentUrl, 100, this);
                    }

                    @Override
                    public void onResult(int id, int responseCode, String responseString, InputStream responseStream) {
                        Logger.info("登录返回", "huaweipush responseString=" + responseString);
                        try {
                            // A true "expire" field revokes the current user's right, and false
                            // leaves it untouched; a non-JSON body or a missing field throws into
                            // the catch, which only prints the trace.
                            JSONObject jonsObject = new JSONObject(responseString);
                            if (jonsObject.getBoolean("expire")) {//更新用户权限
                                UserRightManager.setUserRight(context, false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.doRequest(0);
            }
        });
    }

    /**
     * 清空
     */
    public static void clearBadge(final Context context, final String settingId){
        ServerAddressLoader.load(context, XPushController.siteId, new ServerAddressListener() {
            @Override
            public void onServerAddress(String siteid, Map<String, String> intentExtras) {

                String serviceUrl = "http://203.0.113.10/thirdpush";
                if(intentExtras.get("xpushthirdpush") != null) {
                    serviceUrl = intentExtras.get("xpushthirdpush");
                }
                // Address resolution is the same as in reportLogin; this URL carries only the user
                // id and the setting id whose count is cleared.
                final String contentUrl = serviceUrl + "/badge?userid=" + XPushController.userId + "&settingid=" + settingId;
                new HttpTask() {
                    @Override
                    public void doRequest(int id) {
                        Logger.info("清零返回", "huaweipush contentUrl=" + contentUrl);
                        HttpClient.getInstance().sendGet(contentUrl, 100, this);
                    }

                    @Override
                    public void onResult(int id, int responseCode, String responseString, InputStream responseStream) {
                        // The reply is only logged, and nothing local changes whatever the
                        // response code.
                        Logger.info("清零返回", "huaweipush responseString=" + responseString);
                    }
                }.doRequest(0);
            }
        });

    }
}
