package start;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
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
import cn.xiaoneng.activity.ChatActivity;
import cn.xiaoneng.chat.ChatController;
import cn.xiaoneng.session.ChatInitInfo;
import cn.xiaoneng.session.SessionManager;
import com.mob.MobSDK;
import com.mob.pushsdk.biz.PushServer;
import com.mob.pushsdk.impl.PushService;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.nd.LocalFileActiveException;
import com.nostra13.universalimageloader.nd.bean.FileCacheData;
import com.nostra13.universalimageloader.nd.dao.FileCacheDao;
import com.sun.net.httpserver.HttpServer;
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
