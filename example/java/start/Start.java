package start;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import cn.sharesdk.wechat.utils.l;
import cn.xiaoneng.activity.ChatActivity;
import cn.xiaoneng.chat.ChatController;
import cn.xiaoneng.chat.Connection;
import cn.xiaoneng.chat.ConnectionFactory;
import cn.xiaoneng.chat.ConnectionListener;
import cn.xiaoneng.connection.ChatServer;
import cn.xiaoneng.server.ThirdPushServer;
import cn.xiaoneng.session.ChatInitInfo;
import cn.xiaoneng.session.SessionManager;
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
import com.gensee.fastsdk.util.ResManager;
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

    static String value(String name, String defaultValue) {
        return System.getProperty(name, defaultValue);
    }

    @Test
    public void start() throws Exception {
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
            default:
                throw new IllegalArgumentException("unknown entry: " + entry);
        }
    }

    /** A caller of the library class l hands in its own request and has it written to a Bundle. */
    private void wechatRequest() {
        l request = new l() {
            public int a() { return Integer.parseInt(value("commandType", "1")); }
            public boolean a(boolean flag) { return true; }
        };
        request.d = value("transaction", String.valueOf(System.currentTimeMillis()));
        Bundle bundle = new Bundle();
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
        MobSDK.init(app);
        PushServer server = new PushServer();
        System.setProperty("mobpush.server", server.address());
        PushService service = new PushService();
        service.start(msg -> {
            System.out.println("service event: " + msg.what);
            return true;
        });
        try {
            if (!server.awaitConnects(1, 20000)) {
                throw new IllegalStateException("the push service did not connect");
            }
            HashMap<String, String> extras = new HashMap<>();
            if (!value("link", "").isEmpty()) {
                extras.put("mobpush_link_k", value("link", ""));
            }
            String id = server.push(value("title", "Class starts soon"), value("content", "Your live class starts at 19:00."), extras);
            System.out.println("server pushed message " + id);
            ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
            for (int i = 0; i < 200 && notifications.size() == 0; i++) {
                Thread.sleep(50);
            }
            Notification n = notifications.getAllNotifications().get(0);
            System.out.println("notification: title=" + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + ", text=" + n.extras.getCharSequence(Notification.EXTRA_TEXT) + ", number=" + n.number
                    + ", channel=" + n.getChannelId());
            n.contentIntent.send();
            ShadowLooper.idleMainLooper();
            Intent opened = shadowOf(app).getNextStartedActivity();
            System.out.println("tapped, opened: " + (opened == null ? "nothing (no launcher activity)" : opened.toUri(0)));
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            activity.setContentView(Notification.Builder.recoverBuilder(app, n).createContentView().apply(activity, null));
            show(activity, "push");
        } finally {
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
        File root = new File(value("root", "src/main/res/values"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(value("port", "0"))), 0);
        server.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath());
            String eTag = "\"" + Long.toHexString(file.lastModified()) + "-" + file.length() + "\"";
            exchange.getResponseHeaders().set("ETag", eTag);
            exchange.getResponseHeaders().set("Cache-Control", "max-age=" + value("maxAge", "600"));
            exchange.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(file.lastModified()).atZone(ZoneOffset.UTC)));
            if (!file.isFile() || eTag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
                exchange.sendResponseHeaders(file.isFile() ? 304 : 404, -1);
            } else {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        try {
            String url = value("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/" + value("file", "strings.xml"));
            BaseImageDownloader downloader = new BaseImageDownloader(RuntimeEnvironment.getApplication());
            File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "download");
            try (InputStream in = downloader.getStream(url, null, cached, new HashMap<>())) {
                byte[] bytes = in == null ? new byte[0] : in.readAllBytes();
                System.out.println("GET " + url + " -> " + bytes.length + " bytes:\n" + new String(bytes, "UTF-8"));
            }
            FileCacheData record = FileCacheDao.queryByUrl(url);
            System.out.println("cache record: " + (record == null ? "none" : "eTag=" + record.geteTag()
                    + " lastModify=" + record.getLastModify() + " expires=" + record.getExpiredDate()));
            if (record != null) {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("If-None-Match", record.geteTag());
                try {
                    downloader.getStream(url, null, cached, headers).close();
                    System.out.println("validate: changed on the server, downloaded again");
                } catch (LocalFileActiveException e) {
                    System.out.println("validate: 304, cached copy still valid, expires " + FileCacheDao.queryByUrl(url).getExpiredDate());
                }
            }
        } finally {
            server.stop(0);
        }
    }

    /**
     * The host opens a chat session in the core stand-in (the visitor from -DuserId, -DuserName,
     * the server's side from -Dconversation), binds its custom rows and starts the chat screen.
     * -DtextToSend= is typed and sent; -Dpanel=face or plus opens that panel.
     */
    private void chat() throws Exception {
        ChatInitInfo session = new ChatInitInfo();
        session.sessionId = value("sessionId", "session-1");
        session.userId = value("userId", "guest_1001");
        session.userName = value("userName", "visitor");
        ChatController.getInstance().openSession(RuntimeEnvironment.getApplication(), session, value("conversation", "example/chat/conversation.json"));
        SessionManager.getInstance().customMsgHandler = new SessionManager.CustomMsgHandler() {
            public void bindView(View view, int customType, String[] lines) {
                ((TextView) view.findViewById(android.R.id.text1)).setText(lines[0]);
                ((TextView) view.findViewById(android.R.id.text2)).setText(lines.length > 1 ? lines[1] : "");
            }
        };
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        String text = value("textToSend", null);
        if (text != null) {
            ((EditText) activity.findViewById(R.id.et_sendmessage)).setText(text);
            activity.findViewById(R.id.btn_send).performClick();
        }
        String panel = value("panel", "");
        if (!panel.isEmpty()) {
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
        ShadowLog.stream = System.out;
        ThirdPushServer server = new ThirdPushServer(Integer.parseInt(value("port", "0")), Long.parseLong(value("validity", "86400000")));
        try {
            app.getSharedPreferences("xn_server", Context.MODE_PRIVATE).edit().putString("xpushthirdpush", server.address()).commit();
            String vendor = value("vendor", "huawei");
            ShadowSystemProperties.override("ro.com.google.clientidbase", "android-" + vendor);
            boolean enable = Boolean.parseBoolean(value("enablePush", "true"));
            app.getSharedPreferences("xpush", Context.MODE_PRIVATE).edit()
                    .putBoolean("enableHuaweiPush", enable).putString("huaweiappId", value("vendorAppId", "100200300"))
                    .putBoolean("enableXiaomiPush", enable).putString("xiaomiappPackageName", app.getPackageName())
                    .putString("notificationShowTitleHead", value("title", "Customer service"))
                    .putString("notificationShowMsg", value("titleSuffix", " - new messages"))
                    .putInt("notificationShowIconId", R.drawable.kefu).putInt("notificationShowSmallIconId", R.drawable.emo)
                    .putString("notificationClickToActivity", value("clickTo", ChatActivity.class.getName())).commit();
            XPushController.appContext = app;
            XPushController.enabled = true;
            XPushController.siteId = value("siteId", "kf_1001");
            XPushController.userId = value("userId", "guest_1001");
            XPushController.clientId = value("clientId", "client-1");
            UserRightManager.setUserRight(app, true);

            EDeviceType channel = DeviceTypeResolver.resolveDeviceType(app);
            System.out.println("channel: " + channel.value() + " (pushRegId=" + XPushController.pushRegId + ", appKey=" + XPushController.appKey + ")");
            if (channel == EDeviceType.THIRD_HUAWEI) {
                HuaweiPushHelper.registerPush(app);
                System.out.println("Huawei token requests: " + PushManager.tokenRequests);
                HuaweiPushHelper.reportLogin(app);
                awaitPushServer(server, 1);
                System.out.println("login reported: " + server.requests().get(0) + "; push right now " + UserRightManager.hasUserRight(app));
            } else if (channel == EDeviceType.THIRD_XIAOMI) {
                MiPushClient.registerPush(app, value("vendorAppId", "100200300"), XPushController.appKey);
                System.out.println("Xiaomi registrations: " + MiPushClient.registrations);
            }

            String settingId = value("settingId", "kf_1001_template_1"), userId = XPushController.userId;
            int count = Integer.parseInt(value("count", "2"));
            server.setUnread(userId, settingId, count);
            NotificationHelper.showNotification(count, value("msg", "Hello, how can we help?"), settingId, value("name", "Service"), value("uname", "Agent Li"), System.currentTimeMillis());
            ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
            Notification n = notifications.getNotification(1213);
            System.out.println("notification: title=" + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + ", text=" + n.extras.getCharSequence(Notification.EXTRA_TEXT) + ", channel=" + n.getChannelId());
            app.registerReceiver(new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    System.out.println("host receiver got " + intent.getAction() + ":");
                    for (String key : intent.getExtras().keySet()) {
                        System.out.println("  " + key + " = " + intent.getExtras().get(key));
                    }
                }
            }, new IntentFilter(app.getPackageName() + ".xpush.service"), Context.RECEIVER_NOT_EXPORTED);
            n.contentIntent.send();
            ShadowLooper.idleMainLooper();

            if (channel != EDeviceType.ANDROID) {
                if (channel == EDeviceType.THIRD_XIAOMI) {
                    XiaomiPushHelper.clearBadge(app, settingId);
                    System.out.println("Xiaomi notifications cleared: " + MiPushClient.cleared);
                } else {
                    HuaweiPushHelper.clearBadge(app, settingId);
                }
                awaitPushServer(server, server.requests().size() + 1);
                System.out.println("badge cleared: " + server.requests().get(server.requests().size() - 1) + "; unread now " + server.unread(userId, settingId));
            }
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            activity.setContentView(Notification.Builder.recoverBuilder(app, n).createContentView().apply(activity, null));
            show(activity, "xpush");
        } finally {
            server.close();
        }
    }

    /** Waits until the push server has had n requests and the answer has reached the main thread. */
    private static void awaitPushServer(ThirdPushServer server, int n) throws InterruptedException {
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
        LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
        Connection connection = ConnectionFactory.createSession(value("host", "127.0.0.1"), value("chatPort", String.valueOf(server.port())),
                value("accountId", "kf_1001"), value("userId", "guest_1001"), value("nickname", "visitor"), new ConnectionListener() {
                    public void onMessage(String message) { events.add("onMessage " + message); }
                    public void onResult(boolean success, String result) { events.add("onResult " + success + " " + result); }
                    public void onStatus(int status) { events.add("onStatus " + status); }
                });
        try {
            System.out.println("session " + connection.getId());
            connection.connect();
            String e = "";
            while (e != null && !e.equals("onStatus 2") && !e.equals("onStatus 0")) {
                System.out.println(e = events.poll(10, TimeUnit.SECONDS));
            }
            if ("onStatus 2".equals(e)) {
                connection.send(value("textToSend", "Hello, I have a question about my order."));
                System.out.println(events.poll(10, TimeUnit.SECONDS));
                connection.disconnect();
            }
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
     * written to target/start/pub-room (-Dsubject=). The device has a back and a front camera, Wi-Fi, and grants
     * camera and mic. Shows the screen -Dseconds= after the join; -Daction=start presses start first.
     */
    private void publish(int mode, String entry) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (mode == GSFastConfig.PUB_SCREEN_MODE_LANDSCAPE) {
            RuntimeEnvironment.setQualifiers("+land");
        }
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        String number = value("number", "8127");
        if (System.getProperty("gensee.pub.dir") == null) {
            File dir = new File("target/start/pub-room");
            dir.mkdirs();
            String room = "subject=" + value("subject", "公开课：直播入门") + "\ntip=1\nidc.1=bj|北京线路\nidc.2=sh|上海线路\n"
                    + "tip.1=101|小明|500\nevent.1=500|join|101|小明\nevent.2=800|join|102|小红\n"
                    + "event.3=1200|chat|101|老师好！\nevent.4=1600|private|102|能听到我说话吗？\nevent.5=2000|tip|102|小红|1200\n";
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
        GSLive.getIns().startLive(app, config.setPublish(true), param);
        Intent intent = shadowOf(app).getNextStartedActivity();
        System.out.println("started: " + intent.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Class<Activity> screen = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper();
        if ("start".equals(value("action", ""))) {
            activity.findViewById(ResManager.getId("gs_btn_start_live")).performClick();
        }
        ShadowLooper.idleMainLooper(Long.parseLong(value("seconds", "3")), TimeUnit.SECONDS);
        show(activity, entry);
    }

    /**
     * The host app opens an online recording: GenseeVod.startVod with the InitParam from -Ddomain, -Dnumber,
     * -Dnickname and a config whose status listener prints, with one extra "more" item (-DmoreItem=, empty for none);
     * -Dfinish=true has the host close the screen afterwards (GSFastConfig.finishVod).
     * The recording's data comes from -Dgensee.vod.dir (default example/vod).
     */
    private void vod() throws Exception {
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
        if (!value("moreItem", "Homework").isEmpty()) {
            config.addExtraMoreItem(new GSMoreItem(null, value("moreItem", "Homework"),
                    (v, subject, liveId) -> System.out.println("host: more item for " + subject + " / " + liveId)));
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GenseeVod.startVod(host, param, config);
        VodActivity shown = playVod(host, "vod");
        if (shown != null && Boolean.parseBoolean(value("finish", "false"))) {
            config.finishVod();
            System.out.println("host: finishVod, screen finishing = " + shown.isFinishing());
        }
    }

    /** The host app opens a downloaded recording: GenseeVod.startVod with -Dpath (default example/vod/1001.properties) and -Dsubject. */
    private void vodOffline() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GenseeVod.startVod(host, new OfflinePlayParam(value("path", "example/vod/1001.properties"), value("subject", "Fractions (downloaded)")));
        playVod(host, "vod-offline");
    }

    /**
     * On Wi-Fi, opens the screen the host's call started, plays -DplayMs (default 5000) and shows tab -Dtab (1-4,
     * default 2), prints a dialog the screen shows; then taps the view named by -Dclick= (e.g. imgMore, txtSpeed, imgPlay) and
     * prints a popup it opened.
     */
    private VodActivity playVod(Activity host, String entry) throws Exception {
        shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Intent started = shadowOf(host).getNextStartedActivity();
        if (started == null) {
            System.out.println("nothing opened (invalid parameters)");
            return null;
        }
        VodActivity activity = Robolectric.buildActivity(VodActivity.class, started).setup().get();
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(value("playMs", "5000"))));
        activity.findViewById(ResManager.getId("lyTab" + value("tab", "2"))).performClick();
        show(activity, entry);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog shows:");
            printTexts(dialog.getWindow().getDecorView());
        }
        if (!value("click", "").isEmpty()) {
            activity.findViewById(ResManager.getId(value("click", ""))).performClick();
            ShadowLooper.idleMainLooper();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            System.out.println("tapped " + value("click", "") + (popup != null && popup.isShowing() ? ", popup shows:" : ""));
            if (popup != null && popup.isShowing()) {
                printTexts(popup.getContentView());
            }
        }
        return activity;
    }

    /** Idles the looper, writes target/start/<entry>.png and prints the texts the screen shows. */
    static void show(Activity activity, String entry) throws Exception {
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start/" + entry + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + activity.getClass().getName() + " -> " + png);
        printTexts(root);
    }

    static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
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
