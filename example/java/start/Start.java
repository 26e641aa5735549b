package start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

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

import cn.sharesdk.wechat.utils.l;
import com.gensee.entity.InitParam;
import com.gensee.fastsdk.core.GSFastConfig;
import com.gensee.fastsdk.core.GenseeVod;
import com.gensee.fastsdk.entity.GSMoreItem;
import com.gensee.fastsdk.entity.OfflinePlayParam;
import com.gensee.fastsdk.ui.VodActivity;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.vod.VodFile;
import com.mob.MobSDK;
import com.mob.pushsdk.biz.PushServer;
import com.mob.pushsdk.impl.PushService;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.nd.LocalFileActiveException;
import com.nostra13.universalimageloader.nd.bean.FileCacheData;
import com.nostra13.universalimageloader.nd.dao.FileCacheDao;
import com.sun.net.httpserver.HttpServer;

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
