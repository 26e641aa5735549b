/*
 * Lists the push channel types; each carries the lowercase string that value() returns, e.g.
 * "huawei" for THIRD_HUAWEI.
 */
package cn.xiaoneng.xpush.manager;

/**
 * Android终端设备类型
 */
public enum EDeviceType {
    /*
     * Android
     */
    ANDROID("android"),
    /*
     * 第三方Push
     */
    THIRD_IOS("ios"),
    THIRD_HUAWEI("huawei"),
    THIRD_XIAOMI("xiaomi"),
    THIRD_JPUSH("jpush"),
    THIRD_RCPUSH("rcpush"),
    THIRD_GCM("gcm"),
    THIRD_MEIZU("flyme");

    private EDeviceType(String value) {
        type = value;
    }

    private String type;

    public String value() {
        return type;
    }
}
