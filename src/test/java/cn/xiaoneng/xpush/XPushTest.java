/*
 * Exercises the push code against Robolectric's application. It covers choosing a vendor channel
 * from a system property and saved settings, reporting login and clearing badges through a local
 * ThirdPushServer, and building a notification whose tap reaches a receiver in the app. setUp
 * writes the static XPushController fields these paths read, server() starts a server and stores
 * its address in the xn_server preferences, and tearDown closes every server started. Answers
 * arrive on other threads, so await() polls until the server has seen the requests and work is
 * queued on the main looper, then drains the looper.
 */
package cn.xiaoneng.xpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.List;

import cn.xiaoneng.server.ThirdPushServer;
import cn.xiaoneng.xpush.huawei.HuaweiPushHelper;
import cn.xiaoneng.xpush.manager.DeviceTypeResolver;
import cn.xiaoneng.xpush.manager.EDeviceType;
import cn.xiaoneng.xpush.manager.UserRightManager;
import cn.xiaoneng.xpush.notification.NotificationHelper;
import cn.xiaoneng.xpush.xiaomi.XiaomiPushHelper;

import com.huawei.android.pushagent.api.PushManager;
import com.xiaomi.mipush.sdk.MiPushClient;

@RunWith(RobolectricTestRunner.class)
public class XPushTest {
    /**
     * 24 × 3600 × 1000 = 86,400,000 ms, used as a server validity of one day.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private Application app;
    private final List<ThirdPushServer> servers = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // These are static, so every test writes them afresh before any push code reads them.
        XPushController.appContext = app;
        XPushController.enabled = true;
        XPushController.siteId = "kf_1";
        XPushController.userId = "u1";
        XPushController.clientId = "c1";
    }

    @After
    public void tearDown() {
        for (ThirdPushServer server : servers) {
            server.close();
        }
    }

    private ThirdPushServer server(long validityMs) throws Exception {
        // Validity 0 is used where the login answer should end the user's right.
        ThirdPushServer server = new ThirdPushServer(0, validityMs);
        servers.add(server);
        // commit() writes synchronously, so the address is stored before the code under test looks
        // it up.
        app.getSharedPreferences("xn_server", Context.MODE_PRIVATE).edit().putString("xpushthirdpush", server.address()).commit();
        return server;
    }

    private SharedPreferences.Editor settings() {
        // Clears the xpush preferences first, so each chain starts from empty settings and only
        // the keys it puts count.
        return app.getSharedPreferences("xpush", Context.MODE_PRIVATE).edit().clear();
    }

    /** Waits for the answer to reach the main thread, then checks that the server had n requests. */
    private static void await(ThirdPushServer server, int n) throws InterruptedException {
        // Waits at most 400 × 25 ms = 10 s, stopping early once the server has n requests and the
        // main looper has something queued. With n = 0 only the queued work is waited for.
        for (int i = 0; i < 400 && (server.requests().size() < n || shadowOf(Looper.getMainLooper()).isIdle()); i++) {
            Thread.sleep(25);
        }
        assertEquals(n, server.requests().size());
        // Runs the queued answer so its effects are visible to the asserts that follow.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void channelFollowsPropertyAndSettings() {
        settings().putBoolean("enableHuaweiPush", true).putString("huaweiappId", "hw-1")
                .putBoolean("enableXiaomiPush", true).putString("xiaomiappPackageName", "mi.pkg").commit();
        // Without the property override the device resolves to plain Android, even with both
        // vendors enabled.
        assertEquals(EDeviceType.ANDROID, DeviceTypeResolver.resolveDeviceType(app));
        ShadowSystemProperties.override("ro.com.google.clientidbase", "android-huawei");
        assertEquals(EDeviceType.THIRD_HUAWEI, DeviceTypeResolver.resolveDeviceType(app));
        // Resolving to Huawei also stores the configured app id as pushRegId; resolving to Xiaomi
        // stores the package name as appKey.
        assertEquals("hw-1", XPushController.pushRegId);
        ShadowSystemProperties.override("ro.com.google.clientidbase", "android-xiaomi");
        assertEquals(EDeviceType.THIRD_XIAOMI, DeviceTypeResolver.resolveDeviceType(app));
        assertEquals("mi.pkg", XPushController.appKey);
        ShadowSystemProperties.override("ro.com.google.clientidbase", "android-meizu");
        // An unknown vendor in the property falls back to ANDROID.
        assertEquals(EDeviceType.ANDROID, DeviceTypeResolver.resolveDeviceType(app));

        ShadowSystemProperties.override("ro.com.google.clientidbase", "android-huawei");
        // Because settings() clears first, each case changes one thing. Huawei disabled, Huawei
        // with a blank app id, and Xiaomi with no package name all fall back to ANDROID.
        settings().putBoolean("enableHuaweiPush", false).putString("huaweiappId", "hw-1").commit();
        assertEquals(EDeviceType.ANDROID, DeviceTypeResolver.resolveDeviceType(app));
        settings().putBoolean("enableHuaweiPush", true).putString("huaweiappId", " ").commit();
        assertEquals(EDeviceType.ANDROID, DeviceTypeResolver.resolveDeviceType(app));
        ShadowSystemProperties.override("ro.com.google.clientidbase", "android-xiaomi");
        settings().putBoolean("enableXiaomiPush", true).commit();
        assertEquals(EDeviceType.ANDROID, DeviceTypeResolver.resolveDeviceType(app));
    }

    @Test
    public void registerAndLoginKeepTheRight() throws Exception {
        ThirdPushServer server = server(DAY);
        // tokenRequests is static on this PushManager, so it is emptied before index 0 is read.
        PushManager.tokenRequests.clear();
        UserRightManager.setUserRight(app, true);
        HuaweiPushHelper.registerPush(app);
        assertEquals(app.getPackageName(), PushManager.tokenRequests.get(0));
        HuaweiPushHelper.reportLogin(app);
        await(server, 1);
        // The login carries userid and clientid from setUp, msgversion -1, devicetype huawei, and
        // the saved expiration time as lastchattime.
        assertEquals("/thirdpush/login?userid=u1&clientid=c1&msgversion=-1&devicetype=huawei&lastchattime="
                + UserRightManager.getExpirationTime(app), server.requests().get(0));
        assertTrue(UserRightManager.hasUserRight(app));
    }

    @Test
    public void rightRevokedOnlyOnExpire() throws Exception {
        UserRightManager.setUserRight(app, true);
        // A server started and then closed cannot be reached; the failed report must leave the
        // right in place.
        ThirdPushServer down = server(0);
        down.close();
        HuaweiPushHelper.reportLogin(app);
        await(down, 0);
        assertTrue(UserRightManager.hasUserRight(app));

        // A reachable server with validity 0 answers with an expired right, and only then is the
        // right revoked.
        ThirdPushServer server = server(0);
        HuaweiPushHelper.reportLogin(app);
        await(server, 1);
        assertFalse(UserRightManager.hasUserRight(app));
    }

    @Test
    public void clearBadgeForBothVendors() throws Exception {
        ThirdPushServer server = server(DAY);
        // Three unread for u1 in s1; the Huawei clear calls the badge path, and the server's count
        // for s1 drops to 0.
        server.setUnread("u1", "s1", 3);
        HuaweiPushHelper.clearBadge(app, "s1");
        await(server, 1);
        assertEquals("/thirdpush/badge?userid=u1&settingid=s1", server.requests().get(0));
        assertEquals(0, server.unread("u1", "s1"));

        server.setUnread("u1", "s2", 2);
        // cleared is static on this MiPushClient, so it is emptied before checking that the Xiaomi
        // clear recorded 9754 first.
        MiPushClient.cleared.clear();
        XiaomiPushHelper.clearBadge(app, "s2");
        // The Xiaomi clear is this server's second request, so the wait is for 2.
        await(server, 2);
        assertEquals(9754, (int) MiPushClient.cleared.get(0));
        assertEquals(0, server.unread("u1", "s2"));
    }

    @Test
    public void notificationFromSettingsReachesTheAppsReceiver() throws Exception {
        settings().putString("notificationShowTitleHead", "Service").putString("notificationShowMsg", " (new)")
                .putInt("notificationShowIconId", android.R.drawable.star_on).putInt("notificationShowSmallIconId", android.R.drawable.star_off)
                .putString("notificationClickToActivity", "a.b.Chat").commit();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // With a null third argument nothing is posted; the same call with "s1" posts notification
        // id 1213.
        NotificationHelper.showNotification(3, "hello", null, "n", "u", 5L);
        assertEquals(0, notifications.size());
        NotificationHelper.showNotification(3, "hello", "s1", "n", "u", 5L);
        Notification n = notifications.getNotification(1213);
        // The title joins the head and message settings: "Service" + " (new)" = "Service (new)".
        assertEquals("Service (new)", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("hello", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("channel_xiaoneng", n.getChannelId());
        assertEquals(android.R.drawable.star_off, n.getSmallIcon().getResId());
        assertNotNull(n.extras.getParcelable(Notification.EXTRA_LARGE_ICON));
        // The tap intent must be immutable and addressed to this app's package.
        assertTrue(shadowOf(n.contentIntent).isImmutable());
        assertEquals(app.getPackageName(), shadowOf(n.contentIntent).getSavedIntent().getPackage());

        final List<Intent> received = new ArrayList<>();
        // Catches the broadcast the tap sends, registered for the package name plus
        // ".xpush.service" and not exported.
        app.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(app.getPackageName() + ".xpush.service"), Context.RECEIVER_NOT_EXPORTED);
        n.contentIntent.send();
        // send() only queues the broadcast; idling the main looper delivers it to the receiver.
        ShadowLooper.idleMainLooper();
        Intent tap = received.get(0);
        assertEquals("onClickXNIM", tap.getStringExtra("XPushAction"));
        assertEquals("a.b.Chat", tap.getStringExtra("onClickClass"));
        assertEquals("s1", tap.getStringExtra("extraId"));
        assertEquals(3, tap.getIntExtra("extraNum", 0));
        assertEquals(5L, tap.getLongExtra("extraMsgTime", 0));
        // Only extraNum is set on the tap intent; extraNums stays absent.
        assertNull(tap.getStringExtra("extraNums"));
    }
}
