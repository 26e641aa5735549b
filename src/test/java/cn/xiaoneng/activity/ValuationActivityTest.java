/*
 * Checks the rating screen opened from the chat's plus panel. A score and a solve state are
 * picked, a comment is written and the rating is submitted; the test then reads what
 * ChatController recorded and how the chat and its plus panel change. Each test sets the session's
 * valuationRequestState to 1 before the chat opens, and a submit is expected to reset it to 0.
 * Cancelling, or submitting while the session is marked netInvalid, closes the screen and records
 * nothing.
 */
package cn.xiaoneng.activity;

import static cn.xiaoneng.activity.ChatFixture.open;
import static cn.xiaoneng.activity.ChatFixture.plusItem;
import static cn.xiaoneng.activity.ChatFixture.session;
import static cn.xiaoneng.activity.ChatFixture.shownRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.xiaoneng.chat.ChatController;
import cn.xiaoneng.chat.ValuationMessage;
import cn.xiaoneng.session.ChatInitInfo;

import com.xiaoneng.xnchatui.R;

@RunWith(RobolectricTestRunner.class)
public class ValuationActivityTest {

    static ValuationActivity openFromChat(ChatActivity chat) {
        // plusItem(chat, 3) supplies the launch intent, and setup() takes the screen to resumed.
        return Robolectric.buildActivity(ValuationActivity.class, plusItem(chat, 3)).setup().get();
    }

    @Test
    public void submitsScoreSolveStateAndCommentAndTheChatShowsItRated() throws Exception {
        ChatInitInfo session = session();
        session.valuationRequestState = 1;
        ChatActivity chat = open();
        ValuationActivity rating = openFromChat(chat);
        rating.findViewById(R.id.re_good).performClick();
        rating.findViewById(R.id.unsolved).performClick();
        ((EditText) rating.findViewById(R.id.sdk_support)).setText("  quick answer ");
        rating.findViewById(R.id.sdk_define).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<ValuationMessage> ratings = ChatController.getInstance().ratings;
        ValuationMessage sent = ratings.get(ratings.size() - 1);
        // The good button is stored as score 4 and the unsolved choice as solve state 10, each
        // with its label text.
        assertEquals(4, sent.score);
        assertEquals(rating.getString(R.string.xn_ad_appraise_good), sent.scoreText);
        assertEquals(10, sent.solveState);
        assertEquals(rating.getString(R.string.xn_val_no), sent.solveStateText);
        // The comment was entered with spaces around it; only the trimmed text is stored.
        assertEquals("quick answer", sent.content);
        // The screen finishes with result code 100.
        assertEquals(100, shadowOf(rating).getResultCode());
        assertTrue(rating.isFinishing());
        assertEquals(0, session.valuationRequestState);
        assertEquals(rating.getString(R.string.xn_valuation_submit),
                ((TextView) shownRow(chat, 0).findViewById(R.id.tv_systemmsg_text)).getText().toString());
        // First page of the plus panel's pager; its fourth cell's label must switch to the
        // already-rated text.
        GridView page = (GridView) ((ViewPager) chat.findViewById(R.id.vp_contains)).getChildAt(0);
        assertEquals(rating.getString(R.string.xn_sdk_havevaluation), ((TextView) page.getChildAt(3)).getText().toString());
    }

    @Test
    public void cancelOrALostNetworkSendsNothing() throws Exception {
        ChatInitInfo session = session();
        session.valuationRequestState = 1;
        session.showingValuation = true;
        ChatActivity chat = open();
        // ChatController is a shared singleton that other tests may already have filled, so the
        // ratings are counted before this test adds any.
        int before = ChatController.getInstance().ratings.size();
        ValuationActivity rating = openFromChat(chat);
        rating.findViewById(R.id.sdk_cancel).performClick();
        assertTrue(rating.isFinishing());
        assertFalse(session.showingValuation);

        rating = openFromChat(chat);
        // netInvalid is set only after the screen opens, so just the submit sees the lost network.
        session.netInvalid = true;
        rating.findViewById(R.id.sdk_define).performClick();
        assertEquals(rating.getString(R.string.xn_netinvalid_valuation), ShadowToast.getTextOfLatestToast());
        assertTrue(rating.isFinishing());
        assertEquals(before, ChatController.getInstance().ratings.size());
        assertEquals(0, session.messages.size());
    }

    @Test
    public void commentStopsAt200Characters() throws Exception {
        session().valuationRequestState = 1;
        ValuationActivity rating = openFromChat(open());
        EditText comment = rating.findViewById(R.id.sdk_support);
        // A new char array is all '\0', so replacing that char gives 200 'a's.
        String text = new String(new char[200]).replace('\0', 'a');
        comment.setText(text);
        // Exactly 200 characters is accepted and shows no toast.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // Appending three more is refused as a whole: the text stays at the 200 and the max-size
        // toast appears.
        comment.append("bcd");
        assertEquals(text, comment.getText().toString());
        assertEquals(rating.getString(R.string.xn_inputvaluatuion_maxsize), ShadowToast.getTextOfLatestToast());
    }
}
