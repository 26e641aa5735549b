/*
 * Contract the host supplies to the base SDK: app key, server address list, user and session IDs,
 * version code, plus a hook to close its environment.
 */
package com.qiyukf.basesdk;

import com.qiyukf.basesdk.sdk.ServerAddresses;

public interface ServerInfoProvider {

    /**
     * 获取应用的AppKey
     */
    public String getAppKey();

    /**
     * 获得服务器通讯的地址及端口列表
     */
    public ServerAddresses getServerAddresses();

    /**
     * 获取用户ID
     */
    public String getUserId();

    /**
     * 获取服务会话ID
     */
    public String getSessionId();

    /**
     * 获取应用版本号
     */
    public int getVersionCode();

    /**
     * 清理自身环境，退出应用
     */
    public void close();

}
