/*
 * Chooses the push channel for this device by checking a Build method first, then the
 * "ro.com.google.clientidbase" system property, then per-vendor enable flags and stored ids in
 * PreferenceStore. Before it returns a vendor type, it writes the stored id into
 * XPushController.pushRegId or XPushController.appKey.
 */
package cn.xiaoneng.xpush.manager;

import android.content.Context;

import cn.xiaoneng.xpush.XPushController;

public class DeviceTypeResolver {

    public static EDeviceType resolveDeviceType(Context context) {
        try {

            //判断是否为魅族手机设备
            if (SmartBarChecker.isFlymeDevice()) {//为魅族手机, 暂时不支持flyme推送
                // Any device on which SmartBarChecker finds the hasSmartBar method gets the
                // generic channel.
                return EDeviceType.ANDROID;
            }

            // The default "android" is returned when the property is unset or reflection fails,
            // which leads to the generic branch.
            String clientIdBase = SystemPropertyReader.getProperty(context, "ro.com.google.clientidbase", "android");
            if (clientIdBase == null) return EDeviceType.ANDROID;
            if (clientIdBase.equals("android-huawei")) {//华为手机

                if (!PreferenceStore.getBoolean(context, "enableHuaweiPush", false))
                    return EDeviceType.ANDROID;
                // The field is overwritten even when the result ends up ANDROID, so a missing
                // stored id leaves pushRegId null.
                XPushController.pushRegId = PreferenceStore.getString(context, "huaweiappId", null);
                if (XPushController.pushRegId == null || XPushController.pushRegId.trim().length() == 0)
                    return EDeviceType.ANDROID;
                return EDeviceType.THIRD_HUAWEI;

            } else if (clientIdBase.equals("android-xiaomi")) {//小米手机

                if (!PreferenceStore.getBoolean(context, "enableXiaomiPush", false))
                    return EDeviceType.ANDROID;
                XPushController.appKey = PreferenceStore.getString(context, "xiaomiappPackageName", null);
                if (XPushController.appKey == null || XPushController.appKey.trim().length() == 0)
                    return EDeviceType.ANDROID;
                return EDeviceType.THIRD_XIAOMI;

            } else {//其他Android手机

                return EDeviceType.ANDROID;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, so every failure falls back to the generic channel.
        return EDeviceType.ANDROID;
    }
}
