/*
 * Sets up the chat state the screen tests share. session registers a session with the
 * ChatController singleton and then appends the given messages to that session's list. open starts
 * ChatActivity through its whole setup, and each test calls session before open so the screen
 * starts on that session. The message helpers stamp a sender, a time and a sendStatus of 2 on a
 * message. The row helpers reach the ChatMsgAdapter behind the list, and plusItem taps through the
 * plus panel to the Intent that tap starts.
 */
package cn.xiaoneng.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

import cn.xiaoneng.adapter.ChatMsgAdapter;
import cn.xiaoneng.chat.ChatController;
import cn.xiaoneng.message.ChatMessage;
import cn.xiaoneng.message.TextMessage;
import cn.xiaoneng.session.ChatInitInfo;

import com.xiaoneng.xnchatui.R;

/** A chat session in the core stand-in and the chat screen on it, as the host opens them. */
final class ChatFixture {
    static final String AGENT = "kf_1_ISME9754_T2D_";
    static final String ROBOT = "kf_1_ISME9754_T2D_robot";
    static final String VISITOR = "guest_1";

    static ChatInitInfo session(ChatMessage... messages) throws Exception {
        ChatInitInfo session = new ChatInitInfo();
        session.sessionId = "s1";
        session.userId = VISITOR;
        session.userName = "me";
        ChatController.getInstance().openSession(RuntimeEnvironment.getApplication(), session, null);
        // The messages go into session.messages only after openSession returns, so they land in
        // the list this same session object holds.
        Collections.addAll(session.messages, messages);
        return session;
    }

    static ChatActivity open() {
        return Robolectric.buildActivity(ChatActivity.class).setup().get();
    }

    /**
     * Generic so callers keep the subtype: from(AGENT, 0, new VoiceMessage()) still returns a
     * VoiceMessage. The same instance is changed and returned.
     */
    static <T extends ChatMessage> T from(String userId, long time, T message) {
        message.userId = userId;
        message.msgTime = time;
        message.sendStatus = 2;
        return message;
    }

    static TextMessage text(String userId, String text) {
        TextMessage message = from(userId, 0, new TextMessage());
        message.text = text;
        return message;
    }

    static ChatMsgAdapter adapter(ChatActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.lv_chat);
        // The list holds header views, so its adapter is a HeaderViewListAdapter, and the
        // ChatMsgAdapter is the one it wraps.
        return (ChatMsgAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The row on screen for the message at this position. */
    static View shownRow(ChatActivity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.lv_chat);
        // getChildAt counts only laid-out children from the first visible one, so the position is
        // shifted. With one header and first visible position 0, message 2 is child 3. A row
        // scrolled out of view gives null.
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    /** The row the list shows for the message at this position. */
    static View row(ChatActivity activity, int position) {
        // Unlike shownRow, this asks the adapter for a fresh row with no recycled view, so it
        // works for rows off screen, but the row is not attached to the list.
        return adapter(activity).getView(position, null, (ListView) activity.findViewById(R.id.lv_chat));
    }

    /** Taps the plus panel's item (0 album, 1 camera, 2 video, 3 rating) with the permissions allowed; the Intent it sent. */
    static Intent plusItem(ChatActivity chat, int index) {
        // Granting these first keeps the panel's permission checks from stopping the tap.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        chat.findViewById(R.id.btn_plus).performClick();
        // The panel is shown through the main looper, so 100 ms are run before the pager is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        GridView page = (GridView) ((ViewPager) chat.findViewById(R.id.vp_contains)).getChildAt(0);
        // The pager's first child is taken as the item grid, and index serves as view position,
        // adapter position and id alike.
        page.performItemClick(page.getChildAt(index), index, index);
        // Null when the tap started no activity.
        return shadowOf(chat).getNextStartedActivity();
    }
}
