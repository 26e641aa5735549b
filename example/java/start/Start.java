package start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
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

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import cn.sharesdk.wechat.utils.l;
import cn.xiaoneng.activity.ChatActivity;
import cn.xiaoneng.chat.ChatController;
import cn.xiaoneng.session.ChatInitInfo;
import cn.xiaoneng.session.SessionManager;

import com.xiaoneng.xnchatui.R;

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
