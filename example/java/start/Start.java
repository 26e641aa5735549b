package start;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.sharesdk.wechat.utils.l;
import com.gensee.entity.InitParam;
import com.gensee.fastsdk.core.GSFastConfig;
import com.gensee.fastsdk.core.GSLive;
import com.gensee.player.RoomFile;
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
            case "live":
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
     * The host app watches a live class: GSLive.startLive with a config (watch screen mode; -DshowDoc, -DshowChat,
     * -DshowQa, -DshowIntro) and an InitParam (-Ddomain, -Dnumber, -Dnickname); the room is the room file
     * -Dnumber.properties under -Dgensee.live.dir (default example/gensee-live). The screen that call starts is built,
     * then -Dinput= is typed into the input bar and the user's -Dsteps= run in order (comma-separated: a view id name
     * or a button text, looked up in the newest window first, is tapped; name=text types the text into that view;
     * +ms lets that much room time pass).
     * Prints what the screen and its dialogs or popups show.
     */
    private void watchLive(int mode, String entry) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.setProperty(RoomFile.DIR_SETTING, value(RoomFile.DIR_SETTING, "example/gensee-live"));
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        String net = value("net", "wifi");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                net.equals("none") ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        net.equals("wifi") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE,
                        net.equals("2g") ? 2 : net.equals("4g") ? 13 : 3, true, NetworkInfo.State.CONNECTED));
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
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        Activity activity = controller.get();
        ShadowLooper.idleMainLooper();
        if (!value("input", "").isEmpty()) {
            ((TextView) activity.findViewById(activity.getResources().getIdentifier("edt_input", "id",
                    activity.getPackageName()))).setText(value("input", ""));
        }
        for (String tap : value("steps", "").split(",")) {
            if (tap.startsWith("+")) {
                ShadowLooper.idleMainLooper(Long.parseLong(tap.substring(1)), TimeUnit.MILLISECONDS);
                continue;
            } else if (tap.isEmpty()) {
                continue;
            } else if (tap.contains("=")) {
                ((TextView) find(tap.substring(0, tap.indexOf('=')), activity)).setText(tap.substring(tap.indexOf('=') + 1));
                continue;
            }
            View view = find(tap, activity);
            if (view == null) {
                throw new IllegalArgumentException("nothing to tap: " + tap);
            }
            System.out.println("tap: " + tap);
            view.performClick();
            ShadowLooper.idleMainLooper();
            rotateAsRequested(controller);
        }
        show(activity, entry);
        if (activity.isFinishing()) {
            System.out.println("the screen closed");
        }
        List<View> windows = windows();
        for (View window : windows) {
            if (window != activity.getWindow().getDecorView() && window.isShown()) {
                System.out.println("window: " + window.getClass().getSimpleName());
                printTexts(window);
            }
        }
    }

    /** The device turns the screen to the orientation the activity asks for. */
    static void rotateAsRequested(ActivityController<? extends Activity> controller) {
        int requested = controller.get().getRequestedOrientation();
        int now = controller.get().getResources().getConfiguration().orientation;
        boolean land = requested == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        if (land && now != Configuration.ORIENTATION_LANDSCAPE
                || requested == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && now != Configuration.ORIENTATION_PORTRAIT) {
            RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
            controller.configurationChange();
            ShadowLooper.idleMainLooper();
        }
    }

    /** The view with the id name or text, looked for in the newest window first. */
    private static View find(String tap, Activity activity) throws Exception {
        int id = activity.getResources().getIdentifier(tap, "id", activity.getPackageName());
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = id != 0 ? windows.get(i).findViewById(id) : findText(windows.get(i), tap);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    private static View findText(View view, String text) {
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
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        return new ArrayList<>((List<View>) views.get(global.getMethod("getInstance").invoke(null)));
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
