/*
 * Checks how the chat screen turns session messages into rows and when it lets input bar clicks
 * through. Each test seeds a session with ChatFixture.session and opens ChatActivity. It then
 * reads adapter view types, row visibility and text, face pager positions, or the toasts and
 * dialogs a click raises. The image and at helpers build messages that carry only the fields these
 * rules read.
 */
package cn.xiaoneng.activity;

import static cn.xiaoneng.activity.ChatActivityTest.facePage;
import static cn.xiaoneng.activity.ChatActivityTest.shown;
import static cn.xiaoneng.activity.ChatFixture.AGENT;
import static cn.xiaoneng.activity.ChatFixture.VISITOR;
import static cn.xiaoneng.activity.ChatFixture.adapter;
import static cn.xiaoneng.activity.ChatFixture.from;
import static cn.xiaoneng.activity.ChatFixture.open;
import static cn.xiaoneng.activity.ChatFixture.plusItem;
import static cn.xiaoneng.activity.ChatFixture.row;
import static cn.xiaoneng.activity.ChatFixture.session;
import static cn.xiaoneng.activity.ChatFixture.shownRow;
import static cn.xiaoneng.activity.ChatFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import cn.xiaoneng.adapter.ChatMsgAdapter;
import cn.xiaoneng.message.CardMessage;
import cn.xiaoneng.message.ChatMessage;
import cn.xiaoneng.message.ImageMessage;
import cn.xiaoneng.message.SystemMessage;
import cn.xiaoneng.message.TextMessage;
import cn.xiaoneng.message.VideoMessage;
import cn.xiaoneng.message.VoiceMessage;
import cn.xiaoneng.session.ChatInitInfo;
import cn.xiaoneng.uiview.ConfirmDialog;

import com.xiaoneng.xnchatui.R;

@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {

    @Test
    public void rowTypeFollowsKindAndSender() throws Exception {
        TextMessage custom = text(VISITOR, "x");
        // Giving a visitor text subType 102 moves it from the plain visitor type 1 to its own row
        // type 14.
        custom.subType = 102;
        // The image cases vary sender, pictureType, local path, source URL and emotion flag one at
        // a time. This shows which of these fields decide the row type.
        session(text(AGENT, "a"), text(VISITOR, "b"), custom,
                image(AGENT, "", "", "https://h/p.png", 0), image(AGENT, "gif", "", "https://h/p.gif", 0),
                image(AGENT, "", "", "https://h/p.gif", 1), image(VISITOR, "gif", "a.jpg", "", 0),
                image(VISITOR, "", "a.gif", "", 0), image(VISITOR, "gif", "", "", 0),
                from("", 0, new SystemMessage()), from(AGENT, 0, new VoiceMessage()), from(VISITOR, 0, new VoiceMessage()),
                from(AGENT, 0, new CardMessage()), from(AGENT, 0, new VideoMessage()), from(VISITOR, 0, new VideoMessage()));
        ChatMsgAdapter adapter = adapter(open());
        // Each entry is the view type expected at the same index. Agent images give 2 for a png,
        // and 6 when pictureType is gif or emotionFlag is 1. Visitor images give 3 when the type
        // is gif but the local file is a.jpg, and 7 for a.gif with no type or for gif with no
        // local path. So a local path's extension decides over pictureType. The system message
        // gives 8, voice gives 4 and 5, card 9, video 11 and 12.
        int[] expected = {0, 1, 14, 2, 6, 6, 3, 7, 7, 8, 4, 5, 9, 11, 12};
        for (int i = 0; i < expected.length; i++) {
            assertEquals("message " + i, expected[i], adapter.getItemViewType(i));
        }
    }

    @Test
    public void rowsWithNothingToShowAreEmpty() throws Exception {
        SystemMessage hidden = from("", 0, new SystemMessage());
        // A system message with subType 517 is inflated with its rl_system block gone, so it takes
        // a row but shows nothing.
        hidden.subType = 517;
        session(hidden, from(VISITOR, 0, new CardMessage()), text(AGENT, "after"));
        ChatActivity chat = open();
        assertEquals(View.GONE, row(chat, 0).findViewById(R.id.rl_system).getVisibility());
        assertEquals(0, row(chat, 1).getHeight());
        // The agent text after the two empty rows is read from the laid-out list, so the empty
        // rows don't stop the rows after them from rendering.
        assertEquals("after", shown(shownRow(chat, 2), R.id.tv_chatcontent));
    }

    @Test
    public void timeShowsForTheFirstRowAndAfterHalfAMinute() throws Exception {
        long now = System.currentTimeMillis();
        // 2 * 24 * 3600 stays an int (172800) before the long factor, giving 172,800,000 ms. The
        // older rows therefore fall on another day and are formatted with month and day, while the
        // row from now uses "HH:mm" only.
        long before = now - 2 * 24 * 3600 * 1000L;
        SystemMessage divider = from("", before + 100000, new SystemMessage());
        divider.subType = 522;
        // Message 1 comes 10 s after the first and hides its time. Message 2 comes 40 s after the
        // first and 30 s after message 1, and shows its time. The divider with subType 522 sits
        // between message 2 and the row at 110 s.
        session(at(before), at(before + 10000), at(before + 40000), divider, at(before + 110000), at(now));
        ChatActivity chat = open();
        String[] expected = {new SimpleDateFormat("MM-dd HH:mm").format(new Date(before)), null,
                new SimpleDateFormat("MM-dd HH:mm").format(new Date(before + 40000)), "",
                new SimpleDateFormat("MM-dd HH:mm").format(new Date(before + 110000)), new SimpleDateFormat("HH:mm").format(new Date(now))};
        for (int i = 0; i < expected.length; i++) {
            // Index 3 is the divider, which has no send-time view to check, so its "" entry is
            // never read.
            if (i != 3) {
                View time = row(chat, i).findViewById(R.id.tv_lt_sendtime);
                assertEquals("message " + i, expected[i] == null ? View.GONE : View.VISIBLE, time.getVisibility());
                if (expected[i] != null) {
                    assertEquals(expected[i], shown(row(chat, i), R.id.tv_lt_sendtime));
                }
            }
        }
    }

    @Test
    public void facePagesBounceOffTheEmptyEndsAndDeleteRemovesAFace() throws Exception {
        session();
        ChatActivity chat = open();
        chat.findViewById(R.id.btn_face).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ViewPager pager = (ViewPager) chat.findViewById(R.id.vp_contains);
        // Four pages with the face grids on 1 and 2: selecting page 0 snaps back to 1 and page 3
        // snaps back to 2, so the outer pages can never stay current.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(3);
        assertEquals(2, pager.getCurrentItem());

        pager.setCurrentItem(1);
        EditText input = (EditText) chat.findViewById(R.id.et_sendmessage);
        facePage(pager, "[smile]").performItemClick(null, 0, 0);
        // Item 0 inserts its face token followed by a space.
        assertEquals("[smile] ", input.getText().toString());
        // Item 20 on the same page deletes, and it takes out the whole "[smile] " token rather
        // than one character.
        facePage(pager, "[smile]").performItemClick(null, 20, 20);
        assertEquals("", input.getText().toString());

        pager.setCurrentItem(2);
        // After the face pages have been moved, the plus panel's item 0 still opens the album
        // screen.
        assertEquals(ShowAlbumActivity.class.getName(), plusItem(chat, 0).getComponent().getClassName());
    }

    @Test
    public void inputBarClicksPassOnlyWhenTheChatCanTakeThem() throws Exception {
        ChatInitInfo session = session();
        ChatActivity chat = open();
        View face = chat.findViewById(R.id.btn_face);

        // A negative serviceStatus turns the click into a ConfirmDialog with the contact-provider
        // text instead of a toast.
        session.serviceStatus = -1;
        face.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertEquals(chat.getString(R.string.xn_contact_provider), shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_contents));
        session.serviceStatus = 0;
        // With chat disabled the click raises no toast; the count of 4 below proves it, as only
        // the four loop rounds add one.
        session.chatEnabled = false;
        face.performClick();
        session.chatEnabled = true;
        String[] tips = {"xn_requestkf", "xn_leave", "xn_offline", "xn_queuing_toast"};
        // Each round sets exactly one blocking state and expects its own tip: requesting an agent,
        // agent offline with offlineType 0, offlineType 1, then queuing.
        for (int i = 0; i < tips.length; i++) {
            session.requestingAgent = i == 0;
            session.agentOffline = i == 1 || i == 2;
            session.offlineType = i == 2 ? 1 : 0;
            session.queuing = i == 3;
            face.performClick();
            assertEquals(chat.getString(chat.getResources().getIdentifier(tips[i], "string", chat.getPackageName())), ShadowToast.getTextOfLatestToast());
        }
        assertEquals(4, ShadowToast.shownToastCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // None of the blocked clicks opened the face panel.
        assertEquals(View.GONE, chat.findViewById(R.id.ll_facechoose).getVisibility());

        // queuing is still true from the last round, yet with netInvalid set the click opens the
        // face panel, so that flag outweighs the queuing one.
        session.netInvalid = true;
        face.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_facechoose).getVisibility());
    }

    private static ImageMessage image(String userId, String pictureType, String localPath, String sourceUrl, int emotionFlag) {
        ImageMessage image = from(userId, 0, new ImageMessage());
        image.pictureType = pictureType;
        image.localPath = localPath;
        image.sourceUrl = sourceUrl;
        image.emotionFlag = emotionFlag;
        return image;
    }

    private static ChatMessage at(long time) {
        // The text is built with time 0 and then restamped with the given time.
        return from(AGENT, time, text(AGENT, "t"));
    }
}
