/*
 * Drives the leave-message form the way a user reaches it from the chat. openFromChat appends a
 * system message with subType 661, opens the chat and taps that row's text. It then starts
 * LeaveMsgActivity with the Intent the chat fired. fill sets the four inputs, and submit taps
 * finish and reads ChatController's leaveMessages list to return what was sent. Tests cover the
 * fixed four-field form, a form built from the session's leaveFields, and the order of the field
 * checks.
 */
package cn.xiaoneng.activity;

import static cn.xiaoneng.activity.ChatFixture.from;
import static cn.xiaoneng.activity.ChatFixture.open;
import static cn.xiaoneng.activity.ChatFixture.row;
import static cn.xiaoneng.activity.ChatFixture.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.xiaoneng.chat.ChatController;
import cn.xiaoneng.core.LeaveMessage;
import cn.xiaoneng.message.SystemMessage;
import cn.xiaoneng.session.ChatInitInfo;

import com.xiaoneng.xnchatui.R;

@RunWith(RobolectricTestRunner.class)
public class LeaveMsgActivityTest {

    /** The form the "agent left, leave a message" row of the chat opens. */
    static LeaveMsgActivity openFromChat(ChatInitInfo session) {
        SystemMessage left = from("", 0, new SystemMessage());
        left.subType = 661;
        // Appended last, so its row sits at session.messages.size() - 1.
        session.messages.add(left);
        ChatActivity chat = open();
        // The row comes detached from the adapter, but its text still carries the click that
        // starts the form.
        row(chat, session.messages.size() - 1).findViewById(R.id.tv_systemmsg_text).performClick();
        Intent intent = shadowOf(chat).getNextStartedActivity();
        return Robolectric.buildActivity(LeaveMsgActivity.class, intent).setup().get();
    }

    static void fill(LeaveMsgActivity form, String text, String name, String phone, String email) {
        ((EditText) form.findViewById(R.id.tv_leavemsg)).setText(text);
        ((EditText) form.findViewById(R.id.tv_name)).setText(name);
        ((EditText) form.findViewById(R.id.tv_phone)).setText(phone);
        ((EditText) form.findViewById(R.id.tv_email)).setText(email);
    }

    static LeaveMessage submit(LeaveMsgActivity form) {
        List<LeaveMessage> sent = ChatController.getInstance().leaveMessages;
        int before = sent.size();
        form.findViewById(R.id.sdk_leave_finish).performClick();
        // A send shows up as growth of the list. With 3 entries before and 4 after, the fourth is
        // returned, and null means the form refused to send.
        return sent.size() > before ? sent.get(sent.size() - 1) : null;
    }

    /**
     * required and visible are 1 or 0 flags.
     */
    static ChatInitInfo.LeaveField field(String label, int required, int visible) {
        ChatInitInfo.LeaveField field = new ChatInitInfo.LeaveField();
        field.label = label;
        field.required = required;
        field.visible = visible;
        return field;
    }

    @Test
    public void fixedFormSendsItsFourFieldsWithTheBoardAndExtraInfo() throws Exception {
        ChatInitInfo session = session();
        session.leaveBoardText = "We are away, leave a note.";
        session.extraInfo = new ChatInitInfo.ExtraInfo();
        session.extraInfo.extraKey = "order";
        session.extraInfo.extraValue = "42";
        LeaveMsgActivity form = openFromChat(session);

        TextView board = form.findViewById(R.id.tv_leavemsgBoard);
        assertEquals(View.VISIBLE, board.getVisibility());
        assertEquals("We are away, leave a note.", board.getText().toString());
        EditText message = form.findViewById(R.id.tv_leavemsg);
        assertEquals(form.getString(R.string.xn_leavemesg_words_hint), message.getHint().toString());
        assertEquals(View.VISIBLE, form.findViewById(R.id.tv_email).getVisibility());
        // Opening the form leaves 22 as the last event the controller recorded.
        assertEquals(22, (int) ChatController.getInstance().events.get(ChatController.getInstance().events.size() - 1));

        fill(form, " Where is my order？ ", "Ann", "13800138000", "ann@example.com");
        LeaveMessage sent = submit(form);
        // Leading and trailing spaces are trimmed from the text, while the full-width question
        // mark is kept.
        assertEquals("Where is my order？", sent.text);
        assertEquals("Ann", sent.name);
        assertEquals("13800138000", sent.phone);
        assertEquals("ann@example.com", sent.email);
        // The session's extra key and value ride along with the form's own fields.
        assertEquals("order", sent.extraKey);
        assertEquals("42", sent.extraValue);
        assertTrue(form.isFinishing());
    }

    @Test
    public void serverFormShowsItsFieldsAndSendsTheirValues() throws Exception {
        ChatInitInfo session = session();
        // With leaveBoardStatus 1 the board text is hidden.
        session.leaveBoardStatus = 1;
        session.leaveFields = new ArrayList<ChatInitInfo.LeaveField>();
        session.leaveFields.add(field("留言内容", 1, 1));
        session.leaveFields.add(field("姓名", 1, 1));
        session.leaveFields.add(field("电话", 1, 0));
        session.leaveFields.add(field("邮箱", 0, 1));
        LeaveMsgActivity form = openFromChat(session);

        assertEquals(View.GONE, form.findViewById(R.id.tv_leavemsgBoard).getVisibility());
        // Each hint is the field's label plus a suffix that depends on its required flag.
        assertEquals("留言内容(必填)", ((EditText) form.findViewById(R.id.tv_leavemsg)).getHint().toString());
        assertEquals("邮箱(选填)", ((EditText) form.findViewById(R.id.tv_email)).getHint().toString());
        // The phone field has visible 0, so its input is gone and its required flag is never
        // checked.
        assertEquals(View.GONE, form.findViewById(R.id.tv_phone).getVisibility());

        fill(form, "Call me back", "", "", "");
        assertEquals(null, submit(form));
        // The name field is required and left empty, so the toast is a fixed prefix plus that
        // field's label. The optional email may stay empty.
        assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
        fill(form, "Call me back", "Bo", "", "bo@example.com");
        LeaveMessage sent = submit(form);
        assertEquals("Call me back", sent.text);
        assertEquals("Bo", sent.name);
        assertEquals("bo@example.com", sent.email);
        assertTrue(form.isFinishing());
    }

    @Test
    public void fieldChecksRunInOrderAndKeepTheFormOpen() throws Exception {
        LeaveMsgActivity fixed = openFromChat(session());
        // Each case fills in enough to pass every earlier check, so the tip shows the checks run
        // in order: content, name, phone or email, phone format, email format. "12-34" fails the
        // phone format, while "010-12345678" passes it.
        String[][] cases = {
                {"", "", "", "", "xn_tt_leavemsgtip_content"},
                {"hi", "", "", "", "xn_tt_leavemsgtip_name"},
                {"hi", "Ann", "", "", "xn_tt_leavemsgtip_phoneormail"},
                {"hi", "Ann", "12-34", "ann@example.com", "xn_tt_leavemsgtip_truephone"},
                {"hi", "Ann", "010-12345678", "ann@", "xn_tt_leavemsgtip_trueemail"},
        };
        for (String[] c : cases) {
            fill(fixed, c[0], c[1], c[2], c[3]);
            assertEquals(null, submit(fixed));
            int tip = fixed.getResources().getIdentifier(c[4], "string", fixed.getPackageName());
            assertEquals(c[4], fixed.getString(tip), ShadowToast.getTextOfLatestToast());
        }
        // No failed check closes the form.
        assertFalse(fixed.isFinishing());
        // The filter works while typing, not on submit: "hi <b>#1</b>!" loses its <, >, #, / and !
        // characters to become "hi b1b", and the righttext tip is shown.
        fill(fixed, "hi <b>#1</b>!", "Ann", "", "ann@example.com");
        assertEquals(fixed.getString(R.string.xn_tt_leavemsgtip_righttext), ShadowToast.getTextOfLatestToast());
        assertEquals("hi b1b", ((EditText) fixed.findViewById(R.id.tv_leavemsg)).getText().toString());
        // An empty phone passes when a valid email is given.
        assertEquals("ann@example.com", submit(fixed).email);

        // In this form only the content is required.
        ChatInitInfo session = session();
        session.leaveFields = new ArrayList<ChatInitInfo.LeaveField>();
        session.leaveFields.add(field("留言内容", 1, 1));
        session.leaveFields.add(field("姓名", 0, 1));
        session.leaveFields.add(field("电话", 0, 1));
        session.leaveFields.add(field("邮箱", 0, 1));
        LeaveMsgActivity server = openFromChat(session);
        fill(server, "", "", "", "");
        assertEquals(null, submit(server));
        assertEquals("请填写留言内容", ShadowToast.getTextOfLatestToast());
        // An optional phone is still format-checked when given, so "5551" is refused.
        fill(server, "hi", "", "5551", "");
        assertEquals(null, submit(server));
        assertEquals(server.getString(R.string.xn_tt_leavemsgtip_truephone), ShadowToast.getTextOfLatestToast());
        fill(server, "hi", "", "", "");
        // With every optional field empty the form sends.
        assertEquals("hi", submit(server).text);
    }
}
