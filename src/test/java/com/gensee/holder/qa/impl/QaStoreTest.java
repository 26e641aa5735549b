package com.gensee.holder.qa.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gensee.entity.InitParam;
import com.gensee.entity.qa.RtQaMsg;
import com.gensee.fastsdk.core.GSFastConfig;
import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.ui.holder.qa.impl.QaImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The viewer's Q&A store: a question asked in the room is kept and shown, and "only mine" finds it.
 */
@RunWith(RobolectricTestRunner.class)
public class QaStoreTest {
    private final Shown shown = new Shown();
    private final QaImpl qaImpl = new QaImpl();
    private PlayerLive live;

    @Before
    public void joinRoom() {
        Context app = RuntimeEnvironment.getApplication();
        QaMsgQueue.getIns().initMsgDb(app);
        QaMsgQueue.getIns().setOnQaHolderListener(shown);
        InitParam param = new InitParam();
        param.setDomain("site.example");
        param.setLiveId("12345");
        param.setNickName("Ann");
        live = PlayerLive.getIns();
        live.init(app, new GSFastConfig(), param);
        live.setRoomHandler(new Handler(Looper.getMainLooper()));
        live.playerJoin();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void leaveRoom() {
        live.release();
    }

    @Test
    public void askedQuestionIsShownAndFoundUnderOnlyMine() {
        live.sendQaMsg(qaImpl, "Is there homework?");
        assertEquals("Is there homework?", shown.all.get(shown.all.size() - 1).getQuestion());

        // "Only mine" asks with the viewer's id, as QaHolder.querySelfMsg does.
        QaMsgQueue.getIns().getSelfQaLatestMsg(live.getSelf().getId());
        assertEquals(1, shown.mine.size());
        assertEquals("Is there homework?", shown.mine.get(0).getQuestion());
        assertEquals("Ann", shown.mine.get(0).getQuestOwnerName());
    }

    @Test
    public void answerReplacesTheQuestionAndOthersStayOutOfOnlyMine() {
        live.sendQaMsg(qaImpl, "Is there homework?");
        RtQaMsg asked = shown.all.get(0);
        qaImpl.addMsg(msg("q-other", "Where are the slides?", 999, asked.getTimestamp() + 1, null));
        qaImpl.addMsg(msg(asked.getQuestId(), asked.getQuestion(), asked.getQuestOwnerId(), asked.getTimestamp() + 2, "Yes, page 3"));

        assertEquals(2, shown.all.size());
        QaMsgQueue.getIns().getSelfQaLatestMsg(live.getSelf().getId());
        assertEquals(1, shown.mine.size());
        assertEquals("Yes, page 3", shown.mine.get(0).getAnswer());
    }

    @Test
    public void questionWhileScrolledUpCountsAsNewUntilLoaded() {
        shown.atBottom = false;
        live.sendQaMsg(qaImpl, "Is there homework?");
        assertEquals(1, shown.newCount);
        assertTrue(shown.all.isEmpty());
        assertFalse(QaMsgQueue.getIns().isQaLatest());

        QaMsgQueue.getIns().onMessageLoadMore();
        assertEquals(1, shown.all.size());
        assertTrue(QaMsgQueue.getIns().isQaLatest());
    }

    private static RtQaMsg msg(String id, String question, long ownerId, long time, String answer) {
        RtQaMsg m = new RtQaMsg();
        m.setQuestId(id);
        m.setQuestion(question);
        m.setQuestOwnerId(ownerId);
        m.setTimestamp(time);
        m.setAnswer(answer);
        return m;
    }

    /** What a Q&A list would show. */
    private static class Shown implements QaMsgQueue.OnQaHolderListener {
        List<RtQaMsg> all = new ArrayList<>();
        List<RtQaMsg> mine = new ArrayList<>();
        boolean atBottom = true;
        int newCount;

        public void refreshMsg(List<RtQaMsg> list, boolean isLatest) { all = list; }
        public void onPullMsg(List<RtQaMsg> list, boolean isLatest) { all = list; }
        public void onLoadMsg(List<RtQaMsg> list, boolean isLatest) { all = list; }
        public void onCancelMsg(List<RtQaMsg> list, boolean isLatest) { all = list; }
        public void refreshSelfMsg(List<RtQaMsg> list, boolean isLatest) { mine = list; }
        public void onPullSelfMsg(List<RtQaMsg> list, boolean isLatest) { mine = list; }
        public void onLoadSelfMsg(List<RtQaMsg> list, boolean isLatest) { mine = list; }
        public void onCancelSelfMsg(List<RtQaMsg> list, boolean isLatest) { mine = list; }
        public void onNewMsgCount(int count) { newCount = count; }
        public boolean isLvBottom() { return atBottom; }
        public boolean isSelfLvBottom() { return true; }
    }
}
