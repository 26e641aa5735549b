package start;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import cn.sharesdk.wechat.utils.l;
import com.gensee.entity.InitParam;
import com.gensee.fastsdk.core.GSFastConfig;
import com.gensee.fastsdk.core.GSLive;
import com.gensee.fastsdk.util.ResManager;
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
            case "publish":
                publish(GSFastConfig.PUB_SCREEN_MODE_PORTRAIT, entry);
                break;
            case "publish-landscape":
                publish(GSFastConfig.PUB_SCREEN_MODE_LANDSCAPE, entry);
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
