/*
 * Runs one scenario of a set of chat, push, live-class and download libraries on a
 * Robolectric-simulated Android device, and then shows what came of it. The system property start
 * picks the scenario, and further -D properties read through value tune it. start dispatches to
 * one scenario method. That method plays the host app's part (preferences, shadows, permissions,
 * network, local HTTP or socket servers), starts the library's screens or services, and drives
 * them with clicks, touches, results and looper idling. Most scenarios end in show, which draws
 * the screen to target/start/<entry>.png and prints its visible texts. Shared helpers (openChat,
 * plusItem, steps, find, windows) rely on singletons such as ChatController, SessionManager and
 * XPushController, which carry state between a helper and its caller within one run.
 */
package start;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import cn.sharesdk.wechat.utils.l;
import cn.xiaoneng.activity.ChatActivity;
import cn.xiaoneng.activity.LeaveMsgActivity;
import cn.xiaoneng.activity.ShowAlbumActivity;
import cn.xiaoneng.activity.ShowCameraActivity;
import cn.xiaoneng.activity.ShowPictureActivity;
import cn.xiaoneng.activity.ValuationActivity;
import cn.xiaoneng.chat.ChatController;
import cn.xiaoneng.chat.Connection;
import cn.xiaoneng.chat.ConnectionFactory;
import cn.xiaoneng.chat.ConnectionListener;
import cn.xiaoneng.chat.ValuationMessage;
import cn.xiaoneng.connection.ChatServer;
import cn.xiaoneng.core.LeaveMessage;
import cn.xiaoneng.message.ChatMessage;
import cn.xiaoneng.message.ImageMessage;
import cn.xiaoneng.message.VideoMessage;
import cn.xiaoneng.server.ThirdPushServer;
import cn.xiaoneng.session.ChatInitInfo;
import cn.xiaoneng.session.SessionManager;
import cn.xiaoneng.uiutils.ConfigUtils;
import cn.xiaoneng.video.MovieRecorderView;
import cn.xiaoneng.video.RecordVideoActivity;
import cn.xiaoneng.video.VideoPreviewActivity;
import cn.xiaoneng.xpush.XPushController;
import cn.xiaoneng.xpush.huawei.HuaweiPushHelper;
import cn.xiaoneng.xpush.manager.DeviceTypeResolver;
import cn.xiaoneng.xpush.manager.EDeviceType;
import cn.xiaoneng.xpush.manager.UserRightManager;
import cn.xiaoneng.xpush.notification.NotificationHelper;
import cn.xiaoneng.xpush.xiaomi.XiaomiPushHelper;
import com.gensee.entity.InitParam;
import com.gensee.fastsdk.core.GSFastConfig;
import com.gensee.fastsdk.core.GSLive;
import com.gensee.fastsdk.core.GenseeVod;
import com.gensee.fastsdk.entity.GSMoreItem;
import com.gensee.fastsdk.entity.OfflinePlayParam;
import com.gensee.fastsdk.ui.VodActivity;
import com.gensee.fastsdk.ui.view.xlistview.XListView;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.player.RoomFile;
import com.gensee.vod.VodFile;
import com.huawei.android.pushagent.api.PushManager;
import com.mob.MobSDK;
import com.mob.pushsdk.biz.PushServer;
import com.mob.pushsdk.impl.PushService;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.nd.LocalFileActiveException;
import com.nostra13.universalimageloader.nd.bean.FileCacheData;
import com.nostra13.universalimageloader.nd.dao.FileCacheDao;
import com.sun.net.httpserver.HttpServer;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaoneng.xnchatui.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host app's part for the entry named by -Dstart=, then shows what came of it.
 * Run with: mvn -q test -Dtest=Start -Dstart=<entry>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    /**
     * Every setting is a JVM system property, so -Dname=value on the command line overrides
     * defaultValue. A property set to an empty string comes back empty rather than as the default,
     * and several callers treat that empty value as "none" or "cancel".
     */
    static String value(String name, String defaultValue) {
        return System.getProperty(name, defaultValue);
    }

    /**
     * The only JUnit test. The scenario is chosen at run time, so every scenario shares this
     * method together with the class's Robolectric runner, native graphics mode and screen
     * qualifiers.
     */
    @Test
    public void start() throws Exception {
        // Without -Dstart the wechat-request scenario runs. A name no case matches reaches the
        // default branch and fails the test with IllegalArgumentException.
        String entry = value("start", "wechat-request");
        switch (entry) {
            case "wechat-request":
                wechatRequest();
                break;
            case "download":
                download();
                break;
            case "push":
                push();
                break;
            case "chat":
                chat();
                break;
            case "xpush":
                xpush();
                break;
            case "connection":
                connection();
                break;
            case "publish":
                // The two publish entries differ only in the screen mode passed. The entry name is
                // passed on so that each writes its own PNG, for example publish-landscape.png.
                publish(GSFastConfig.PUB_SCREEN_MODE_PORTRAIT, entry);
                break;
            case "publish-landscape":
                publish(GSFastConfig.PUB_SCREEN_MODE_LANDSCAPE, entry);
                break;
            case "vod":
                vod();
                break;
            case "vod-offline":
                vodOffline();
                break;
            case "leavemsg":
                leaveMessage();
                break;
            case "valuation":
                valuation();
                break;
            case "album":
                album();
                break;
            case "camera":
                camera();
                break;
            case "picture":
                picture();
                break;
            case "recordvideo":
                recordVideo();
                break;
            case "live":
                // live and watch share watchLive and differ only in the watch screen mode; the
                // entry again names the PNG.
                watchLive(GSFastConfig.WATCH_SCREEN_MODE_VIDEO_DOC, entry);
                break;
            case "watch":
                watchLive(GSFastConfig.WATCH_SCREEN_MODE_PORTRAIT, entry);
                break;
            default:
                throw new IllegalArgumentException("unknown entry: " + entry);
        }
    }

    /** A caller of the library class l hands in its own request and has it written to a Bundle. */
    private void wechatRequest() {
        // The anonymous subclass overrides a() to return -DcommandType parsed as an int (default
        // 1; a non-number throws NumberFormatException) and a(boolean) to always return true.
        l request = new l() {
            public int a() { return Integer.parseInt(value("commandType", "1")); }
            public boolean a(boolean flag) { return true; }
        };
        // Without -Dtransaction, d gets the current time in milliseconds as a decimal string, so
        // two runs get different values.
        request.d = value("transaction", String.valueOf(System.currentTimeMillis()));
        Bundle bundle = new Bundle();
        // The Bundle starts empty, so every key the loop below prints was put there by this call.
        request.a(bundle);
        for (String key : bundle.keySet()) {
            System.out.println(key + " = " + bundle.get(key));
        }
    }

    /**
     * The host app runs the push service against the local push server (stand-in), which pushes one message
     * (-Dtitle=, -Dcontent=, -Dlink= for a link to open); prints the notification posted, draws it to the PNG, taps it
     * and prints what it opened.
     */
    private void push() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // MobSDK is initialised with the application before any push object is created here.
        MobSDK.init(app);
        PushServer server = new PushServer();
        // The local server's address is published in the mobpush.server property before
        // PushService is created and started.
        System.setProperty("mobpush.server", server.address());
        PushService service = new PushService();
        // The callback prints the what code of each message the service reports and always returns
        // true.
        service.start(msg -> {
            System.out.println("service event: " + msg.what);
            return true;
        });
        try {
            // Waits up to 20000 ms for one connection. Without it the scenario stops with
            // IllegalStateException, and the finally block still shuts down both the service and
            // the server.
            if (!server.awaitConnects(1, 20000)) {
                throw new IllegalStateException("the push service did not connect");
            }
            HashMap<String, String> extras = new HashMap<>();
            // With an empty -Dlink (the default) no mobpush_link_k entry is added, so the message
            // goes out with an empty extras map.
            if (!value("link", "").isEmpty()) {
                extras.put("mobpush_link_k", value("link", ""));
            }
            String id = server.push(value("title", "Class starts soon"), value("content", "Your live class starts at 19:00."), extras);
            System.out.println("server pushed message " + id);
            ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
            // Polls the shadow notification manager every 50 ms, at most 200 times, so the
            // notification has about 10 s to arrive from the service's own thread.
            for (int i = 0; i < 200 && notifications.size() == 0; i++) {
                Thread.sleep(50);
            }
            // Only the first posted notification is read. If none arrived within the wait, get(0)
            // throws IndexOutOfBoundsException.
            Notification n = notifications.getAllNotifications().get(0);
            System.out.println("notification: title=" + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + ", text=" + n.extras.getCharSequence(Notification.EXTRA_TEXT) + ", number=" + n.number
                    + ", channel=" + n.getChannelId());
            // The host app's launch activity, which a tap on a message without a link opens.
            ComponentName main = new ComponentName(app, "start.Main");
            // The MAIN/LAUNCHER filter makes start.Main resolvable as the package's launch
            // activity, so a tap that asks for the app's launcher has a target to start.
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            // The activity is made known to the shadow package manager first, then given the
            // launcher filter.
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
            // Sending the content intent plays the user's tap. Idling the main looper then runs
            // whatever the PendingIntent posted, and the started activity is read back from the
            // application's shadow.
            n.contentIntent.send();
            ShadowLooper.idleMainLooper();
            Intent opened = shadowOf(app).getNextStartedActivity();
            // A null Intent means the tap started no activity.
            System.out.println("tapped, opened: " + (opened == null ? "nothing (no launcher activity)" : opened.toUri(0)));
            // A plain Activity hosts the notification's content view, rebuilt from the
            // Notification with recoverBuilder, so that show can draw the notification as a
            // screen.
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            activity.setContentView(Notification.Builder.recoverBuilder(app, n).createContentView().apply(activity, null));
            show(activity, "push");
        } finally {
            // Before it is stopped, the service is handed a Message whose what is 2001. The server
            // is closed last, after the service.
            Message stop = new Message();
            stop.what = 2001;
            service.send(stop, null);
            service.stop();
            server.close();
        }
    }

    /**
     * A caller of the image downloader fetches -Durl (default: -Dfile under -Droot, served on 127.0.0.1:-Dport with
     * an ETag, Last-Modified and Cache-Control max-age=-DmaxAge), prints the bytes and the cache record, then has
     * the cached copy validated again with the record's ETag.
     */
    private void download() throws Exception {
        // root defaults to src/main/res/values, so the default file strings.xml is served from
        // that directory.
        File root = new File(value("root", "src/main/res/values"));
        // Port 0 (the default) lets the system pick a free port; the default URL below reads the
        // chosen port back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(value("port", "0"))), 0);
        server.createContext("/", exchange -> {
            // The request path is resolved under root, so GET /strings.xml reads root/strings.xml.
            File file = new File(root, exchange.getRequestURI().getPath());
            // The ETag is the quoted modification time in hex and the length in decimal. A file
            // last modified at 255000 ms with 12 bytes gives "3e418-12". A missing file has time 0
            // and length 0, so its tag is "0-0".
            String eTag = "\"" + Long.toHexString(file.lastModified()) + "-" + file.length() + "\"";
            exchange.getResponseHeaders().set("ETag", eTag);
            // These headers are set on every answer, including 304 and 404, so a revalidation
            // carries max-age and Last-Modified as well.
            exchange.getResponseHeaders().set("Cache-Control", "max-age=" + value("maxAge", "600"));
            exchange.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(file.lastModified()).atZone(ZoneOffset.UTC)));
            // A missing file answers 404. An existing file whose tag matches If-None-Match answers
            // 304. Both pass -1, so no body is sent.
            if (!file.isFile() || eTag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
                exchange.sendResponseHeaders(file.isFile() ? 304 : 404, -1);
            } else {
                byte[] body = Files.readAllBytes(file.toPath());
                // The exact body length is announced, so the client reads a fixed-length body.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            // Closing the exchange completes the response on every branch.
            exchange.close();
        });
        server.start();
        try {
            // -Durl replaces the whole local URL; the local server then still runs but is not
            // asked.
            String url = value("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/" + value("file", "strings.xml"));
            BaseImageDownloader downloader = new BaseImageDownloader(RuntimeEnvironment.getApplication());
            // The cache file has a fixed name under the app's cache directory, so both getStream
            // calls below use the same copy.
            File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "download");
            try (InputStream in = downloader.getStream(url, null, cached, new HashMap<>())) {
                // A null stream is printed as zero bytes instead of failing, and the bytes are
                // decoded as UTF-8 for printing.
                byte[] bytes = in == null ? new byte[0] : in.readAllBytes();
                System.out.println("GET " + url + " -> " + bytes.length + " bytes:\n" + new String(bytes, "UTF-8"));
            }
            // The record is looked up by the same URL string used for the download.
            FileCacheData record = FileCacheDao.queryByUrl(url);
            System.out.println("cache record: " + (record == null ? "none" : "eTag=" + record.geteTag()
                    + " lastModify=" + record.getLastModify() + " expires=" + record.getExpiredDate()));
            // Without a record there is no ETag to send, so no revalidation is tried.
            if (record != null) {
                HashMap<String, String> headers = new HashMap<>();
                // Sending the stored ETag as If-None-Match makes the handler above answer 304 for
                // as long as the file is unchanged.
                headers.put("If-None-Match", record.geteTag());
                try {
                    // A normal return means new content came back. The stream is closed at once
                    // because only the outcome is printed.
                    downloader.getStream(url, null, cached, headers).close();
                    System.out.println("validate: changed on the server, downloaded again");
                } catch (LocalFileActiveException e) {
                    System.out.println("validate: 304, cached copy still valid, expires " + FileCacheDao.queryByUrl(url).getExpiredDate());
                }
            }
        } finally {
            // stop(0) closes the server at once, without waiting for exchanges in progress.
            server.stop(0);
        }
    }

    /**
     * The host opens a chat session in the core stand-in (the visitor from -DuserId, -DuserName,
     * the server's side from -Dconversation), binds its custom rows and starts the chat screen.
     * -DtextToSend= is typed and sent; -Dpanel=face or plus opens that panel.
     */
    private void chat() throws Exception {
        ChatActivity activity = openChat();
        // Unlike the other settings, textToSend defaults to null, so nothing is typed or sent
        // unless -DtextToSend is given. An empty value types and sends an empty text.
        String text = value("textToSend", null);
        if (text != null) {
            ((EditText) activity.findViewById(R.id.et_sendmessage)).setText(text);
            activity.findViewById(R.id.btn_send).performClick();
        }
        String panel = value("panel", "");
        if (!panel.isEmpty()) {
            // Only face selects btn_face; any other non-empty value opens the plus panel. Idling
            // for 100 ms runs the panel's posted work before the screenshot.
            activity.findViewById(panel.equals("face") ? R.id.btn_face : R.id.btn_plus).performClick();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        show(activity, "chat");
    }

    /**
     * The host sets up XiaoNeng push for a visitor (-DuserId, -DsiteId, -DclientId) with the local push server
     * (a right lasts -Dvalidity ms) in the server-address setting, the device property from -Dvendor (huawei,
     * xiaomi or another word) and the push settings (-DenablePush, -DvendorAppId, -Dtitle, -DtitleSuffix,
     * -DclickTo); resolves the channel, registers, reports the login, posts the notification for -Dcount new
     * messages (-Dmsg, -DsettingId, -Dname, -Duname), taps it (the host's receiver prints what it got) and clears
     * the badge.
     */
    private void xpush() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Routes android.util.Log output to stdout, so library log lines appear among the
        // scenario's own prints.
        ShadowLog.stream = System.out;
        // Port 0 picks a free port. The validity is in milliseconds, 86400000 by default, and is
        // parsed as a long.
        ThirdPushServer server = new ThirdPushServer(Integer.parseInt(value("port", "0")), Long.parseLong(value("validity", "86400000")));
        try {
            // commit writes synchronously, so the server address is stored under xpushthirdpush in
            // xn_server before any push code below runs.
            app.getSharedPreferences("xn_server", Context.MODE_PRIVATE).edit().putString("xpushthirdpush", server.address()).commit();
            String vendor = value("vendor", "huawei");
            // Sets ro.com.google.clientidbase to android-<vendor>, for example android-huawei, the
            // device property that differs between vendor runs.
            ShadowSystemProperties.override("ro.com.google.clientidbase", "android-" + vendor);
            // One flag sets both vendor enable switches. Any value other than true, ignoring case,
            // parses as false.
            boolean enable = Boolean.parseBoolean(value("enablePush", "true"));
            app.getSharedPreferences("xpush", Context.MODE_PRIVATE).edit()
                    .putBoolean("enableHuaweiPush", enable).putString("huaweiappId", value("vendorAppId", "100200300"))
                    .putBoolean("enableXiaomiPush", enable).putString("xiaomiappPackageName", app.getPackageName())
                    .putString("notificationShowTitleHead", value("title", "Customer service"))
                    .putString("notificationShowMsg", value("titleSuffix", " - new messages"))
                    .putInt("notificationShowIconId", R.drawable.kefu).putInt("notificationShowSmallIconId", R.drawable.emo)
                    .putString("notificationClickToActivity", value("clickTo", ChatActivity.class.getName())).commit();
            // The static XPushController fields are filled before any helper below runs, so
            // resolving, registering and notifying all see this site, visitor and client.
            XPushController.appContext = app;
            XPushController.enabled = true;
            XPushController.siteId = value("siteId", "kf_1001");
            XPushController.userId = value("userId", "guest_1001");
            XPushController.clientId = value("clientId", "client-1");
            // The user right starts out granted here; after the login report, the print below
            // shows whether it still holds.
            UserRightManager.setUserRight(app, true);

            // The resolved channel picks the path. THIRD_HUAWEI registers and reports the login,
            // THIRD_XIAOMI registers through MiPushClient, and any other channel skips
            // registration.
            EDeviceType channel = DeviceTypeResolver.resolveDeviceType(app);
            System.out.println("channel: " + channel.value() + " (pushRegId=" + XPushController.pushRegId + ", appKey=" + XPushController.appKey + ")");
            if (channel == EDeviceType.THIRD_HUAWEI) {
                HuaweiPushHelper.registerPush(app);
                System.out.println("Huawei token requests: " + PushManager.tokenRequests);
                HuaweiPushHelper.reportLogin(app);
                // Waits until the push server has its first request and the reply has been handled
                // on the main thread, so hasUserRight reflects the server's answer.
                awaitPushServer(server, 1);
                System.out.println("login reported: " + server.requests().get(0) + "; push right now " + UserRightManager.hasUserRight(app));
            } else if (channel == EDeviceType.THIRD_XIAOMI) {
                MiPushClient.registerPush(app, value("vendorAppId", "100200300"), XPushController.appKey);
                System.out.println("Xiaomi registrations: " + MiPushClient.registrations);
            }

            // settingId and userId key the server's unread count. count new messages are recorded
            // there before the notification for them is posted.
            String settingId = value("settingId", "kf_1001_template_1"), userId = XPushController.userId;
            int count = Integer.parseInt(value("count", "2"));
            server.setUnread(userId, settingId, count);
            NotificationHelper.showNotification(count, value("msg", "Hello, how can we help?"), settingId, value("name", "Service"), value("uname", "Agent Li"), System.currentTimeMillis());
            ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
            // The notification is read by id 1213. If nothing was posted under that id,
            // getNotification gives null and the next line throws.
            Notification n = notifications.getNotification(1213);
            System.out.println("notification: title=" + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + ", text=" + n.extras.getCharSequence(Notification.EXTRA_TEXT) + ", channel=" + n.getChannelId());
            // The receiver for <package>.xpush.service is registered before the tap so that the
            // broadcast the tap leads to has a listener. It prints every extra.
            app.registerReceiver(new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    System.out.println("host receiver got " + intent.getAction() + ":");
                    for (String key : intent.getExtras().keySet()) {
                        System.out.println("  " + key + " = " + intent.getExtras().get(key));
                    }
                }
            }, new IntentFilter(app.getPackageName() + ".xpush.service"), Context.RECEIVER_NOT_EXPORTED);
            // The tap is the PendingIntent send, followed by a main-looper idle that delivers what
            // it triggered.
            n.contentIntent.send();
            ShadowLooper.idleMainLooper();

            // The ANDROID channel has no badge to clear and sends no further server request, so it
            // goes straight to the screenshot.
            if (channel != EDeviceType.ANDROID) {
                if (channel == EDeviceType.THIRD_XIAOMI) {
                    XiaomiPushHelper.clearBadge(app, settingId);
                    System.out.println("Xiaomi notifications cleared: " + MiPushClient.cleared);
                } else {
                    HuaweiPushHelper.clearBadge(app, settingId);
                }
                // The target is one request more than the server has seen so far, so the wait ends
                // on the request the badge clear made, and the last request printed is that one.
                awaitPushServer(server, server.requests().size() + 1);
                System.out.println("badge cleared: " + server.requests().get(server.requests().size() - 1) + "; unread now " + server.unread(userId, settingId));
            }
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // As in push, the content view is rebuilt from the Notification and drawn as a screen.
            activity.setContentView(Notification.Builder.recoverBuilder(app, n).createContentView().apply(activity, null));
            show(activity, "xpush");
        } finally {
            server.close();
        }
    }

    /** Waits until the push server has had n requests and the answer has reached the main thread. */
    private static void awaitPushServer(ThirdPushServer server, int n) throws InterruptedException {
        // Keeps sleeping while the server has fewer than n requests or the main looper has nothing
        // queued. It ends once both the request and its posted answer are there, or after 400 × 25
        // ms = 10 s. The idle after the loop runs whatever is queued at that point.
        for (int i = 0; i < 400 && (server.requests().size() < n || shadowOf(Looper.getMainLooper()).isIdle()); i++) {
            Thread.sleep(25);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Opens a chat connection to the local chat server (-DaccountId, -DuserId, -Dnickname; -Dhost and -DchatPort
     * to reach another), sends -DtextToSend and prints what the listener is told, then disconnects.
     */
    private void connection() throws Exception {
        ChatServer server = new ChatServer(Integer.parseInt(value("port", "0")));
        // Listener calls can come from other threads. The blocking queue hands each event to this
        // thread in order and lets poll wait with a timeout.
        LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
        // chatPort defaults to the local server's chosen port as a string. -Dhost and -DchatPort
        // can point elsewhere while the local server still runs.
        Connection connection = ConnectionFactory.createSession(value("host", "127.0.0.1"), value("chatPort", String.valueOf(server.port())),
                value("accountId", "kf_1001"), value("userId", "guest_1001"), value("nickname", "visitor"), new ConnectionListener() {
                    public void onMessage(String message) { events.add("onMessage " + message); }
                    public void onResult(boolean success, String result) { events.add("onResult " + success + " " + result); }
                    public void onStatus(int status) { events.add("onStatus " + status); }
                });
        try {
            // The session id is printed before connect is called.
            System.out.println("session " + connection.getId());
            connection.connect();
            // e starts as an empty string only so the loop is entered. Each pass prints the next
            // event, and a null after 10 s without events ends the loop.
            String e = "";
            // The code treats onStatus 2 as the point where sending is allowed and onStatus 0 as
            // the end; every other event is only printed.
            while (e != null && !e.equals("onStatus 2") && !e.equals("onStatus 0")) {
                System.out.println(e = events.poll(10, TimeUnit.SECONDS));
            }
            // If the first loop ended on status 0 or a timeout, nothing is sent and the second
            // loop starts from that same value.
            if ("onStatus 2".equals(e)) {
                connection.send(value("textToSend", "Hello, I have a question about my order."));
                // Prints exactly one event after the send, whatever it is, or null after 10 s.
                System.out.println(events.poll(10, TimeUnit.SECONDS));
                connection.disconnect();
            }
            // Drains events until onStatus 0 or 10 s without events, so the status changes after
            // the disconnect are printed.
            while (e != null && !e.equals("onStatus 0")) {
                System.out.println(e = events.poll(10, TimeUnit.SECONDS));
            }
        } finally {
            server.close();
        }
    }

    /**
     * A host app starts a live class as its host: GSLive.startLive in publish mode (-Ddomain=, -Dnumber=,
     * -Dnickname=, -DhardEncode=). The room is <number>.properties in -Dgensee.pub.dir, by default a sample room
     * written to target/start/pub-room (-Dsubject=). The device has a back and a front camera, the network -Dnet=
     * (default wifi), and grants camera and mic. Shows the screen -Dseconds= after the join and prints a dialog it
     * shows; -Daction=start presses start first.
     */
    private void publish(int mode, String entry) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The +land qualifier is applied before any screen is built, so the publish screen is
        // created in landscape.
        if (mode == GSFastConfig.PUB_SCREEN_MODE_LANDSCAPE) {
            RuntimeEnvironment.setQualifiers("+land");
        }
        // Registers two cameras: id 0 facing back and id 1 facing front.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        // CAMERA and RECORD_AUDIO are granted up front, so the publish screen finds them already
        // allowed.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        network(app);
        String number = value("number", "8127");
        // The sample room is written only while -Dgensee.pub.dir is unset. The property is then
        // set to it, so a later start in the same JVM reuses the directory.
        if (System.getProperty("gensee.pub.dir") == null) {
            File dir = new File("target/start/pub-room");
            dir.mkdirs();
            // The room text is in properties form: subject, tip, idc.N, tip.N and event.N entries,
            // whose fields are separated by '|'. Only the subject can be changed, through
            // -Dsubject.
            String room = "subject=" + value("subject", "公开课：直播入门") + "\ntip=1\nidc.1=bj|北京线路\nidc.2=sh|上海线路\n"
                    + "tip.1=101|小明|500\nevent.1=500|join|101|小明\nevent.2=800|join|102|小红\n"
                    + "event.3=1200|chat|101|老师好！\nevent.4=1600|private|102|能听到我说话吗？\nevent.5=2000|tip|102|小红|1200\n";
            // The file name is the room number plus .properties, for example 8127.properties, and
            // the text is written as UTF-8.
            Files.write(new File(dir, number + ".properties").toPath(), room.getBytes("UTF-8"));
            System.setProperty("gensee.pub.dir", dir.getPath());
        }
        InitParam param = new InitParam();
        param.setDomain(value("domain", "demo.gensee.com"));
        param.setLiveId(number);
        param.setNickName(value("nickname", "王老师"));
        GSFastConfig config = new GSFastConfig();
        config.setPublishScreenMode(mode);
        config.setHardEncode(Boolean.parseBoolean(value("hardEncode", "true")));
        // setPublish(true) is applied to the config passed. startLive starts an activity instead
        // of returning one, so the Intent is read back from the application's shadow.
        GSLive.getIns().startLive(app, config.setPublish(true), param);
        Intent intent = shadowOf(app).getNextStartedActivity();
        System.out.println("started: " + intent.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Class<Activity> screen = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Idling after setup runs the work the screen posted while starting.
        ShadowLooper.idleMainLooper();
        if ("start".equals(value("action", ""))) {
            // The start button is looked up through ResManager by its resource name
            // gs_btn_start_live.
            activity.findViewById(ResManager.getId("gs_btn_start_live")).performClick();
        }
        // Advances the main looper's simulated clock by -Dseconds (default 3) so that timed work
        // can run before the screenshot.
        ShadowLooper.idleMainLooper(Long.parseLong(value("seconds", "3")), TimeUnit.SECONDS);
        show(activity, entry);
        printDialog();
    }

    /**
     * The host app opens an online recording: GenseeVod.startVod with the InitParam from -Ddomain, -Dnumber,
     * -Dnickname and a config whose status listener prints, with one extra "more" item (-DmoreItem=, empty for none);
     * -Dfinish=true has the host close the screen afterwards (GSFastConfig.finishVod).
     * The recording's data comes from -Dgensee.vod.dir (default example/vod).
     */
    private void vod() throws Exception {
        // The recording directory property keeps any value given on the command line, else becomes
        // example/vod, so it is always defined before startVod.
        System.setProperty(VodFile.DIR_SETTING, value(VodFile.DIR_SETTING, "example/vod"));
        InitParam param = new InitParam();
        param.setDomain(value("domain", "demo.gensee.example"));
        param.setLiveId(value("number", "1001"));
        param.setNickName(value("nickname", "Viewer"));
        GSFastConfig config = new GSFastConfig();
        config.setFastSdkVodStatusListener(new GSFastConfig.FastSdkVodStatusListener() {
            public void onVodStart() { System.out.println("host: onVodStart"); }
            public void onVodStop() { System.out.println("host: onVodStop"); }
            public void onUserExit() { System.out.println("host: onUserExit"); }
        });
        // An empty -DmoreItem adds no item. Otherwise one GSMoreItem is added with that title, a
        // null first argument, and a callback that prints the subject and live id it receives.
        if (!value("moreItem", "Homework").isEmpty()) {
            config.addExtraMoreItem(new GSMoreItem(null, value("moreItem", "Homework"),
                    (v, subject, liveId) -> System.out.println("host: more item for " + subject + " / " + liveId)));
        }
        // A plain, set-up Activity is the host that startVod starts from; playVod reads the
        // started Intent back from it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GenseeVod.startVod(host, param, config);
        VodActivity shown = playVod(host, "vod");
        // finishVod is called only when a screen opened and -Dfinish=true. isFinishing then shows
        // whether the call reached that screen.
        if (shown != null && Boolean.parseBoolean(value("finish", "false"))) {
            config.finishVod();
            System.out.println("host: finishVod, screen finishing = " + shown.isFinishing());
        }
    }

    /** The host app opens a downloaded recording: GenseeVod.startVod with -Dpath (default example/vod/1001.properties) and -Dsubject. */
    private void vodOffline() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The offline form passes only an OfflinePlayParam built from a file path and a subject,
        // with no InitParam or config.
        GenseeVod.startVod(host, new OfflinePlayParam(value("path", "example/vod/1001.properties"), value("subject", "Fractions (downloaded)")));
        playVod(host, "vod-offline");
    }

    /**
     * On Wi-Fi, opens the screen the host's call started, plays -DplayMs (default 5000) and shows tab -Dtab (1-4,
     * default 2) and runs -Dsteps= (see steps), prints a dialog the screen shows; then taps the view named by -Dclick= (e.g. imgMore, txtSpeed, imgPlay) and
     * prints a popup it opened.
     */
    private VodActivity playVod(Activity host, String entry) throws Exception {
        // Wi-Fi is forced here, whatever -Dnet says.
        shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Intent started = shadowOf(host).getNextStartedActivity();
        // A null Intent means the start call opened no screen. The caller gets null and skips its
        // own follow-up.
        if (started == null) {
            System.out.println("nothing opened (invalid parameters)");
            return null;
        }
        ActivityController<VodActivity> controller = Robolectric.buildActivity(VodActivity.class, started).setup();
        VodActivity activity = controller.get();
        // idleFor advances the simulated clock by playMs (default 5000), running everything
        // scheduled up to then.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(value("playMs", "5000"))));
        // Tab views are named lyTab1 to lyTab4, so tab=2 taps lyTab2.
        activity.findViewById(ResManager.getId("lyTab" + value("tab", "2"))).performClick();
        // Steps run before the screenshot, so the PNG shows their effect.
        steps(controller);
        show(activity, entry);
        printDialog();
        // An empty -Dclick (the default) skips the tap.
        if (!value("click", "").isEmpty()) {
            activity.findViewById(ResManager.getId(value("click", ""))).performClick();
            ShadowLooper.idleMainLooper();
            // Only the newest popup is considered, and only while it is showing.
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            System.out.println("tapped " + value("click", "") + (popup != null && popup.isShowing() ? ", popup shows:" : ""));
            if (popup != null && popup.isShowing()) {
                printTexts(popup.getContentView());
            }
        }
        return activity;
    }

    /** Prints the texts of a dialog the screen shows. */
    static void printDialog() {
        // Only the latest dialog is checked, and its texts print only while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog shows:");
            printTexts(dialog.getWindow().getDecorView());
        }
    }

    /** The host opens the chat session and starts the chat screen, as for the entry chat. */
    static ChatActivity openChat() throws Exception {
        // The session is built from -DsessionId, -DuserId and -DuserName and opened with the
        // conversation file before the chat screen is built.
        ChatInitInfo session = new ChatInitInfo();
        session.sessionId = value("sessionId", "session-1");
        session.userId = value("userId", "guest_1001");
        session.userName = value("userName", "visitor");
        ChatController.getInstance().openSession(RuntimeEnvironment.getApplication(), session, value("conversation", "example/chat/conversation.json"));
        // The handler is installed on the SessionManager singleton before the screen is built. It
        // writes lines[0] to text1 and lines[1] to text2, or an empty text when the row has only
        // one line.
        SessionManager.getInstance().customMsgHandler = new SessionManager.CustomMsgHandler() {
            public void bindView(View view, int customType, String[] lines) {
                ((TextView) view.findViewById(android.R.id.text1)).setText(lines[0]);
                ((TextView) view.findViewById(android.R.id.text2)).setText(lines.length > 1 ? lines[1] : "");
            }
        };
        // The Intent names only the target class and carries no extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    /**
     * The screen a "leave a message" row of the chat opens. With -DleaveFields= (labels in the order message,
     * name, phone, email; "*" after a label marks it required, "-" before it hides it) the server's form,
     * else the fixed one; -Dboard= the board text (empty: none). -Dmessage=, -Dname=, -Dphone=, -Demail= are
     * typed, and -Dsubmit=true submits them.
     */
    private void leaveMessage() throws Exception {
        ChatActivity chat = openChat();
        // This is the session object openChat opened. The fields set below change it in place
        // before the form is built.
        ChatInitInfo session = SessionManager.getInstance().getChatInitInfo();
        if (!value("leaveFields", "").isEmpty()) {
            session.leaveFields = new ArrayList<ChatInitInfo.LeaveField>();
            // Each comma-separated label becomes one field, in order. "-name" is hidden and
            // optional, "phone*" is visible and required, and "-email*" is hidden and required.
            // The regex strips one leading '-' and one trailing '*', leaving the labels name,
            // phone and email.
            for (String label : value("leaveFields", "").split(",")) {
                ChatInitInfo.LeaveField field = new ChatInitInfo.LeaveField();
                field.visible = label.startsWith("-") ? 0 : 1;
                field.required = label.endsWith("*") ? 1 : 0;
                field.label = label.replaceAll("^-|\\*$", "");
                session.leaveFields.add(field);
            }
        }
        session.leaveBoardText = value("board", "客服现在不在线，请留下您的问题和联系方式，我们会尽快回复。");
        // An empty board text sets leaveBoardStatus to 1; any other text sets it to 0.
        session.leaveBoardStatus = session.leaveBoardText.isEmpty() ? 1 : 0;
        LeaveMsgActivity activity = Robolectric.buildActivity(LeaveMsgActivity.class, new Intent(chat, LeaveMsgActivity.class)).setup().get();
        // keys and inputs are parallel arrays: index i types -D<keys[i]> into inputs[i], and each
        // defaults to an empty text.
        String[] keys = {"message", "name", "phone", "email"};
        int[] inputs = {R.id.tv_leavemsg, R.id.tv_name, R.id.tv_phone, R.id.tv_email};
        for (int i = 0; i < keys.length; i++) {
            ((EditText) activity.findViewById(inputs[i])).setText(value(keys[i], ""));
        }
        show(activity, "leavemsg");
        if (Boolean.parseBoolean(value("submit", "false"))) {
            // The count taken before submitting marks where new messages start, so only messages
            // added by this tap are printed.
            int sent = ChatController.getInstance().leaveMessages.size();
            activity.findViewById(R.id.sdk_leave_finish).performClick();
            ShadowLooper.idleMainLooper();
            System.out.println("submitted; toast: " + ShadowToast.getTextOfLatestToast() + "; form " + (activity.isFinishing() ? "closed" : "open"));
            for (LeaveMessage message : ChatController.getInstance().leaveMessages.subList(sent, ChatController.getInstance().leaveMessages.size())) {
                System.out.println("server got the message: text=" + message.text + ", name=" + message.name + ", phone=" + message.phone + ", email=" + message.email);
            }
        }
    }

    /**
     * The rating screen from the chat's plus panel: -Dscore= 1 to 5, -Dsolve= solved, unsolved or solving,
     * -Dcomment= typed; -Daction=submit or cancel, after which the chat is shown again (valuation-chat.png).
     */
    private void valuation() throws Exception {
        ChatActivity chat = openChat();
        // valuationRequestState is set to 1 on the session before plus item 3 opens the rating
        // screen.
        SessionManager.getInstance().getChatInitInfo().valuationRequestState = 1;
        ValuationActivity activity = Robolectric.buildActivity(ValuationActivity.class, plusItem(chat, 3)).setup().get();
        int[] scores = {R.id.re_ungood, R.id.re_displeasure, R.id.re_ordinary, R.id.re_good, R.id.re_vgood};
        // A score from 1 to 5 selects scores[score - 1], so 5 taps re_vgood and 1 taps re_ungood.
        // A score of 0 or 6 throws ArrayIndexOutOfBoundsException.
        activity.findViewById(scores[Integer.parseInt(value("score", "5")) - 1]).performClick();
        String solve = value("solve", "solved");
        // Only unsolved and solving are matched; any other word taps solved.
        activity.findViewById(solve.equals("unsolved") ? R.id.unsolved : solve.equals("solving") ? R.id.solving : R.id.solved).performClick();
        ((EditText) activity.findViewById(R.id.sdk_support)).setText(value("comment", ""));
        show(activity, "valuation");
        String action = value("action", "");
        if (!action.isEmpty()) {
            // As in leaveMessage, only ratings added after the count taken before the tap are
            // printed.
            int sent = ChatController.getInstance().ratings.size();
            // Any action other than cancel taps the confirm button sdk_define.
            activity.findViewById(action.equals("cancel") ? R.id.sdk_cancel : R.id.sdk_define).performClick();
            for (ValuationMessage rating : ChatController.getInstance().ratings.subList(sent, ChatController.getInstance().ratings.size())) {
                System.out.println("server got the rating: score=" + rating.score + " " + rating.scoreText + ", solve=" + rating.solveState
                        + " " + rating.solveStateText + ", comment=" + rating.content);
            }
            System.out.println(action + "; rating screen " + (activity.isFinishing() ? "closed" : "open"));
            // The chat is shown under its own PNG name, so the rating screen's PNG is kept.
            show(chat, "valuation-chat");
        }
    }

    /**
     * The gallery screen from the chat's plus panel; the gallery app hands back -Dpicture= (default
     * example/chat/picture.png; empty: the user cancels). The PNG is the chat afterwards.
     */
    private void album() throws Exception {
        ChatActivity chat = openChat();
        // Plus item 0 opens the album screen. The gallery request it makes is read back as a
        // started-for-result Intent.
        ShowAlbumActivity activity = Robolectric.buildActivity(ShowAlbumActivity.class, plusItem(chat, 0)).setup().get();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        System.out.println("gallery asked: " + pick.getAction() + " " + pick.getData());
        String picture = value("picture", "example/chat/picture.png");
        // An empty -Dpicture answers RESULT_CANCELED with no data. Otherwise the answer is
        // RESULT_OK with a file Uri of the picture, whose path is relative to the working
        // directory.
        if (picture.isEmpty()) {
            shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        } else {
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picture))));
        }
        afterSend(activity, chat, "album");
    }

    /**
     * The photo screen from the chat's plus panel, on a device with mounted storage and a camera app; the
     * camera writes -Dpicture= (default example/chat/picture.png; empty: the user cancels) to the URI it is
     * handed. The PNG is the chat afterwards.
     */
    private void camera() throws Exception {
        ChatActivity chat = openChat();
        // Mounted external storage and a resolvable ACTION_IMAGE_CAPTURE handler are set up before
        // the photo screen is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "com.example.camera";
        cameraApp.activityInfo.name = "com.example.camera.Capture";
        // The ResolveInfo registers a camera app by package and class name so the capture Intent
        // resolves; no such activity ever runs.
        shadowOf(chat.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
        ShowCameraActivity activity = Robolectric.buildActivity(ShowCameraActivity.class, plusItem(chat, 1)).setup().get();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The target Uri comes from the capture Intent's EXTRA_OUTPUT, and writeTo fills it as a
        // camera app would.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        System.out.println("camera asked: " + capture.getAction() + ", write to " + output);
        String picture = value("picture", "example/chat/picture.png");
        if (!picture.isEmpty()) {
            writeTo(output, Files.readAllBytes(new File(picture).toPath()));
        }
        // The result carries no data Intent, so the photo exists only behind the Uri. An empty
        // -Dpicture returns RESULT_CANCELED without writing anything.
        shadowOf(activity).receiveResult(capture, picture.isEmpty() ? Activity.RESULT_CANCELED : Activity.RESULT_OK, null);
        afterSend(activity, chat, "camera");
    }

    /**
     * The full-screen picture a picture row of the chat opens: -Dlocal= its file (default
     * example/chat/picture.png), -Dsource= its URL ("unknown": none; "served": -Dlocal is served on 127.0.0.1
     * and the viewer has no local copy, so it fetches it), -Dtype= (png, gif). -Dsave=true opens the bar
     * (menu key) and saves the picture.
     */
    private void picture() throws Exception {
        ChatActivity chat = openChat();
        String local = value("local", "example/chat/picture.png");
        String source = value("source", "unknown");
        HttpServer server = null;
        if (source.equals("served")) {
            final byte[] body = Files.readAllBytes(new File(local).toPath());
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            server.start();
            source = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + new File(local).getName();
            local = "unknown";
        }
        try {
            // The three extras carry the type, source and local path as chosen above.
            Intent intent = new Intent(chat, ShowPictureActivity.class);
            intent.putExtra("picturetype", value("type", "png"));
            intent.putExtra("picturesource", source);
            intent.putExtra("picturelocal", local);
            ShowPictureActivity activity = Robolectric.buildActivity(ShowPictureActivity.class, intent).setup().get();
            ImageView image = activity.findViewById(R.id.show_image_item);
            // Waits up to 100 × 50 ms = 5 s, idling the main looper each time, until the
            // ImageView's scale type becomes MATRIX. It stops early once the image view is no
            // longer visible.
            for (int i = 0; i < 100 && image.getVisibility() == View.VISIBLE && image.getScaleType() != ImageView.ScaleType.MATRIX; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            // When the GIF view is visible, the data last loaded into it is printed; otherwise the
            // scale type tells whether zoom was set up.
            WebView gif = activity.findViewById(R.id.wv_biggif);
            System.out.println(gif.getVisibility() == View.VISIBLE ? "GIF view loaded: " + shadowOf(gif).getLastLoadDataWithBaseURL().data
                    : "picture shown " + (image.getScaleType() == ImageView.ScaleType.MATRIX ? "with zoom" : "without zoom"));
            if (Boolean.parseBoolean(value("save", "false"))) {
                // The menu key opens the bar that holds tv_stolocal. Idling before the tap lets
                // the bar appear.
                activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
                ShadowLooper.idleMainLooper();
                activity.findViewById(R.id.tv_stolocal).performClick();
                // The saved file is looked for in the directory ConfigUtils maps to
                // xn_pic_user_manage_dir. If that directory does not exist, list() gives null,
                // which prints as null.
                System.out.println("save: toast " + ShadowToast.getTextOfLatestToast() + "; in the user's pictures: "
                        + Arrays.toString(new File(ConfigUtils.getConfigMap().get("xn_pic_user_manage_dir")).list()));
            }
            show(activity, "picture");
        } finally {
            // server is non-null only in served mode.
            if (server != null) {
                server.stop(0);
            }
        }
    }

    /**
     * The video recorder from the chat's plus panel, on a device with a back camera and free storage: the
     * shoot button is held -Dseconds= (default 4; recording stops itself about 7 s in), slid up first when
     * -Dslide=true. The PNG is the recorder just before release. The preview then sends the clip
     * (-Dpreview=send, default) or drops it to record again (rerecord).
     */
    private void recordVideo() throws Exception {
        ChatActivity chat = openChat();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // Registers the external storage directory with 262144 total, free and available blocks,
        // so every block counts as free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
        // Plus item 2 opens the recorder.
        RecordVideoActivity activity = Robolectric.buildActivity(RecordVideoActivity.class, plusItem(chat, 2)).setup().get();
        SurfaceView surface = activity.findViewById(R.id.surface_view);
        // Calls surfaceCreated on every callback registered on the view's fake holder, as the
        // system would when the surface appears.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        View shoot = activity.findViewById(R.id.button_shoot);
        // The touch goes down at (40, 400) to start the hold; every later event keeps x at 40.
        shoot.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 400, 0));
        // With -Dslide=true the finger moves to y 200, 200 pixels above the start. Otherwise it
        // stays at 400 and no move events are sent.
        float y = Boolean.parseBoolean(value("slide", "false")) ? 200 : 400;
        // The hold is measured in wall-clock time, so -Dseconds=1.5 gives 1500 ms. Each 50 ms pass
        // idles the main looper so the recorder's posted work runs while the finger is down.
        for (long end = System.currentTimeMillis() + (long) (Double.parseDouble(value("seconds", "4")) * 1000); System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            if (y < 400) {
                shoot.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 40, y, 0));
            }
        }
        // The screenshot is taken before ACTION_UP, so it shows the recorder while the shoot
        // button is still held.
        show(activity, "recordvideo");
        shoot.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 40, y, 0));
        ShadowLooper.idleMainLooper();
        System.out.println("released; toast: " + ShadowToast.getTextOfLatestToast());
        Intent preview = shadowOf(activity).getNextStartedActivity();
        // If no preview screen was started, the recorder's file tells whether the clip was kept or
        // deleted.
        if (preview == null || !preview.getComponent().getClassName().equals(VideoPreviewActivity.class.getName())) {
            File clip = ((MovieRecorderView) activity.findViewById(R.id.movieRecorderView)).getRecordFile();
            System.out.println("no preview; clip " + (clip != null && clip.exists() ? "kept" : "gone"));
            return;
        }
        String path = preview.getStringExtra("path");
        // The preview gets the clip's path as its path extra, and the file's existence is printed
        // before the choice.
        System.out.println("preview of " + path + " (" + (new File(path).exists() ? "kept" : "gone") + ")");
        VideoPreviewActivity previewActivity = Robolectric.buildActivity(VideoPreviewActivity.class, preview).setup().get();
        printTexts(previewActivity.getWindow().getDecorView());
        // The count taken before the choice means only messages the choice adds are printed.
        int sent = SessionManager.getInstance().getChatInitInfo().messages.size();
        // The button is chosen by its text from the string resources, so clickText matches the
        // text the preview actually shows.
        String choice = value("preview", "send").equals("rerecord") ? previewActivity.getString(R.string.xn_video_rerecord) : previewActivity.getString(R.string.xn_video_send);
        clickText(previewActivity.getWindow().getDecorView(), choice);
        // Robolectric does not pass one activity's result to another by itself, so the preview's
        // result code is handed to the recorder explicitly.
        shadowOf(activity).receiveResult(preview, shadowOf(previewActivity).getResultCode(), null);
        ShadowLooper.idleMainLooper();
        System.out.println("preview: " + choice + " -> result " + shadowOf(previewActivity).getResultCode() + "; recorder " + (activity.isFinishing() ? "closed" : "open")
                + "; clip " + (new File(path).exists() ? "kept" : "gone"));
        List<ChatMessage> messages = SessionManager.getInstance().getChatInitInfo().messages;
        for (ChatMessage message : messages.subList(sent, messages.size())) {
            // Each new message is cast to VideoMessage; a message of any other type added here
            // would throw ClassCastException.
            System.out.println("sent: video " + ((VideoMessage) message).localPath);
        }
    }

    /** Opens the chat's plus panel and taps item index, with the permissions allowed; returns the Intent it sent. */
    static Intent plusItem(ChatActivity chat, int index) {
        // Storage, camera and microphone are granted before the panel opens, so the tapped item
        // finds them allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        chat.findViewById(R.id.btn_plus).performClick();
        // Idling for 100 ms runs the panel's posted work so that its pages exist before they are
        // read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The first page of the vp_contains pager is a GridView, and index counts items on that
        // page. Callers use 0 for the album, 1 for the camera, 2 for the recorder and 3 for the
        // rating.
        GridView page = (GridView) ((ViewGroup) chat.findViewById(R.id.vp_contains)).getChildAt(0);
        // performItemClick gets the item's view, with position and id both set to index.
        page.performItemClick(page.getChildAt(index), index, index);
        // Returns null if the item started nothing.
        return shadowOf(chat).getNextStartedActivity();
    }

    /** The screen that sent a picture has closed: prints how, then shows the chat with what was sent. */
    static void afterSend(Activity screen, ChatActivity chat, String entry) throws Exception {
        ShadowLooper.idleMainLooper();
        // Prints whether the screen is finishing and the latest toast text.
        System.out.println(screen.getClass().getSimpleName() + " " + (screen.isFinishing() ? "closed" : "open") + "; toast: " + ShadowToast.getTextOfLatestToast());
        List<ChatMessage> messages = SessionManager.getInstance().getChatInitInfo().messages;
        // An empty message list makes get(-1) throw here.
        ChatMessage last = messages.get(messages.size() - 1);
        // The send is printed only when the last message is an ImageMessage from the session's own
        // user, not an earlier message from the conversation.
        if (last instanceof ImageMessage && last.userId.equals(SessionManager.getInstance().getChatInitInfo().userId)) {
            System.out.println("sent: picture " + ((ImageMessage) last).localPath + ", thumbnail " + ((ImageMessage) last).thumbLocal);
        }
        show(chat, entry);
    }

    /** What the camera app does with the URI it is handed: writes the photo through the app's file provider. */
    static void writeTo(Uri uri, byte[] bytes) throws Exception {
        // The descriptor stays open: closing one fails on the JVM without --add-opens java.base/java.io.
        ParcelFileDescriptor descriptor = RuntimeEnvironment.getApplication().getContentResolver().openFileDescriptor(uri, "w");
        // The bytes go through a stream on the descriptor the content resolver opened for writing.
        // Like the descriptor, that stream is left unclosed.
        new FileOutputStream(descriptor.getFileDescriptor()).write(bytes);
    }

    /**
     * Walks the tree depth first and clicks every TextView, including buttons, whose whole text
     * equals text, not only the first one.
     */
    static void clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /**
     * The host app watches a live class: GSLive.startLive with a config (watch screen mode; -DshowDoc, -DshowChat,
     * -DshowQa, -DshowIntro) and an InitParam (-Ddomain, -Dnumber, -Dnickname); the room is the room file
     * -Dnumber.properties under -Dgensee.live.dir (default example/gensee-live). The screen that call starts is built,
     * then -Dinput= is typed into the input bar and the user's -Dsteps= run (see steps).
     * Prints what the screen and its dialogs or popups show.
     */
    private void watchLive(int mode, String entry) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The room directory property keeps a value given on the command line, else becomes
        // example/gensee-live.
        System.setProperty(RoomFile.DIR_SETTING, value(RoomFile.DIR_SETTING, "example/gensee-live"));
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        network(app);
        GSFastConfig config = new GSFastConfig();
        config.setWatchScreenMode(mode);
        config.setShowDoc(Boolean.parseBoolean(value("showDoc", "true")));
        config.setShowChat(Boolean.parseBoolean(value("showChat", "true")));
        config.setShowQa(Boolean.parseBoolean(value("showQa", "true")));
        config.setShowIntro(Boolean.parseBoolean(value("showIntro", "true")));
        InitParam param = new InitParam();
        param.setDomain(value("domain", "demo.example.com"));
        param.setLiveId(value("number", "12345678"));
        param.setNickName(value("nickname", "Viewer"));
        GSLive.getIns().startLive(app, config, param);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Loads the started activity class by name, as in publish, and keeps the controller so
        // that steps can deliver configuration changes.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        Activity activity = controller.get();
        ShadowLooper.idleMainLooper();
        // Types only when -Dinput is non-empty; edt_input is found by its resource name through
        // getIdentifier.
        if (!value("input", "").isEmpty()) {
            ((TextView) activity.findViewById(activity.getResources().getIdentifier("edt_input", "id",
                    activity.getPackageName()))).setText(value("input", ""));
        }
        // Steps run after the input is typed, so a step can send it.
        steps(controller);
        show(activity, entry);
        if (activity.isFinishing()) {
            System.out.println("the screen closed");
        }
        // windows() lists every window root. The activity's own decor is skipped, and only shown
        // windows print, so dialogs and popups the steps opened appear here.
        List<View> windows = windows();
        for (View window : windows) {
            if (window != activity.getWindow().getDecorView() && window.isShown()) {
                System.out.println("window: " + window.getClass().getSimpleName());
                printTexts(window);
            }
        }
    }

    /**
     * Runs the user's -Dsteps= in order (comma-separated): +ms lets that much time pass; scrollUp or scrollDown scrolls
     * the list shown to its top or bottom and lets go; a view id name or a text on the screen, looked up in the newest
     * window first, is tapped; else name=text types the text into that view. The device turns when the screen asks to.
     */
    static void steps(ActivityController<? extends Activity> controller) throws Exception {
        Activity activity = controller.get();
        // For example, -Dsteps=+500,btn_chat,scrollDown,edt_input=Hi lets 500 ms of simulated time
        // pass, taps btn_chat, scrolls the shown list to its end, then types Hi into edt_input.
        // Empty items from doubled commas are skipped.
        for (String tap : value("steps", "").split(",")) {
            if (tap.startsWith("+")) {
                // +ms idles the main looper over that much simulated time; a non-number after '+'
                // throws NumberFormatException.
                ShadowLooper.idleMainLooper(Long.parseLong(tap.substring(1)), TimeUnit.MILLISECONDS);
                continue;
            } else if (tap.isEmpty()) {
                continue;
            } else if (tap.equals("scrollUp") || tap.equals("scrollDown")) {
                // Only the first shown XListView under the screen's decor is scrolled.
                // setSelection jumps to position 0 or to the last one, then a SCROLL_STATE_IDLE
                // call plays the finger letting go so the list handles the end of a scroll.
                XListView list = shownList(activity.getWindow().getDecorView());
                list.setSelection(tap.equals("scrollUp") ? 0 : list.getCount() - 1);
                ShadowLooper.idleMainLooper();
                list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                ShadowLooper.idleMainLooper();
                System.out.println("scrolled: " + tap);
                continue;
            }
            // The whole item is first looked up as an id name or a visible text. Only when nothing
            // matches and it contains '=' is it split at the first '=' into a view to find and a
            // text to type, so edt_input=a=b types a=b.
            View view = find(tap, activity);
            if (view == null && tap.contains("=")) {
                ((TextView) find(tap.substring(0, tap.indexOf('=')), activity)).setText(tap.substring(tap.indexOf('=') + 1));
                continue;
            } else if (view == null) {
                // An item that matches no view and contains no '=' fails the run with
                // IllegalArgumentException.
                throw new IllegalArgumentException("nothing to tap: " + tap);
            }
            System.out.println("tap: " + tap);
            view.performClick();
            ShadowLooper.idleMainLooper();
            // After each tap, the device follows any orientation the screen requested.
            rotateAsRequested(controller);
        }
    }

    /** The message list shown under the view. */
    private static XListView shownList(View view) {
        // The first shown XListView in depth-first order wins; null means none is shown.
        if (view instanceof XListView && view.isShown()) {
            return (XListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                XListView found = shownList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The device's network from -Dnet= (wifi, 2g, 3g, 4g or none). */
    static void network(Application app) {
        String net = value("net", "wifi");
        // none clears the active network, and wifi reports TYPE_WIFI. Any other value reports
        // TYPE_MOBILE with subtype 2 for 2g, 13 for 4g, and 3 for 3g or any other word. Every
        // network given is reported as connected and available.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                net.equals("none") ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        net.equals("wifi") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE,
                        net.equals("2g") ? 2 : net.equals("4g") ? 13 : 3, true, NetworkInfo.State.CONNECTED));
    }

    /** The device turns the screen to the orientation the activity asks for. */
    static void rotateAsRequested(ActivityController<? extends Activity> controller) {
        int requested = controller.get().getRequestedOrientation();
        int now = controller.get().getResources().getConfiguration().orientation;
        boolean land = requested == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        // Only explicit landscape or portrait requests are followed, and only when the current
        // configuration differs; other requested values leave the device as it is.
        if (land && now != Configuration.ORIENTATION_LANDSCAPE
                || requested == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && now != Configuration.ORIENTATION_PORTRAIT) {
            // +land or +port is added to the current qualifiers, and the controller delivers the
            // configuration change. The idle afterwards runs the work that change posts.
            RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
            controller.configurationChange();
            ShadowLooper.idleMainLooper();
        }
    }

    /** The view with the id name or text, looked for in the newest window first. */
    private static View find(String tap, Activity activity) throws Exception {
        // A name that is not an id resource gives 0, and only then is the text search used; a
        // valid id name is never also searched as text.
        int id = activity.getResources().getIdentifier(tap, "id", activity.getPackageName());
        List<View> windows = windows();
        // Windows are scanned newest first, so a dialog or popup wins over the screen behind it. A
        // match that is not shown is skipped, and older windows are tried next.
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = id != 0 ? windows.get(i).findViewById(id) : findText(windows.get(i), tap);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    private static View findText(View view, String text) {
        // contentEquals compares the whole text, so a partial text never matches. The first match
        // in depth-first order is returned.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The root views of the open windows (screens, dialogs, popups), oldest first. */
    @SuppressWarnings("unchecked")
    private static List<View> windows() throws Exception {
        // The window roots are read by reflection from the mViews field of the WindowManagerGlobal
        // singleton, which holds every root view added through a window manager.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        // The list is copied, so windows opened or closed while the caller iterates do not change
        // it.
        return new ArrayList<>((List<View>) views.get(global.getMethod("getInstance").invoke(null)));
    }

    /** Idles the looper, writes target/start/<entry>.png and prints the texts the screen shows. */
    static void show(Activity activity, String entry) throws Exception {
        // Idling first runs pending layout and posted work, so the drawn frame is current.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. With the w360dp-h640dp-xhdpi qualifiers
        // (xhdpi density 2) that is a 720 × 1280 pixel screen in portrait. A zero width or height
        // makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start/" + entry + ".png");
        // target/start is created when missing, and a second run of the same entry overwrites its
        // PNG.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + activity.getClass().getName() + " -> " + png);
        printTexts(root);
    }

    static void printTexts(View view) {
        // A view that is INVISIBLE or GONE is skipped together with all its children, so hidden
        // panels print nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Null and empty texts print nothing. Texts print depth first, in the order children
            // are attached.
            if (text != null && text.length() > 0) {
                System.out.println("  text: " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
