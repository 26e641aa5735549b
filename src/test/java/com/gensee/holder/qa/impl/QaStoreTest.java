/*
 * Checks the Q&A message queue and its database with a room joined through PlayerLive. The queue
 * reports to Shown, whose atBottom flag decides whether a new question is shown at once or only
 * counted. joinRoom sets up the database and the listener before joining, and leaveRoom releases
 * the room after each test.
 */
package com.gensee.holder.qa.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gensee.db.PlayerQaDataBaseManager;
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
import java.util.Collections;
import java.util.List;

/**
 * The viewer's Q&A store: a question asked while the list is scrolled up is counted as new until loaded;
 * a dropped table is made again when the store is used next.
 */
@RunWith(RobolectricTestRunner.class)
public class QaStoreTest {
    private final Shown shown = new Shown();
    private final QaImpl qaImpl = new QaImpl();
    private PlayerLive live;

    @Before
    public void joinRoom() {
        Context app = RuntimeEnvironment.getApplication();
        // The message database is set up before the listener is attached and before any question
        // arrives.
        QaMsgQueue.getIns().initMsgDb(app);
        QaMsgQueue.getIns().setOnQaHolderListener(shown);
        InitParam param = new InitParam();
        param.setDomain("site.example");
        param.setLiveId("12345");
        param.setNickName("Ann");
        live = PlayerLive.getIns();
        live.init(app, new GSFastConfig(), param);
        // Room callbacks are posted to the main looper, so the idle() below is what lets the join
        // complete.
        live.setRoomHandler(new Handler(Looper.getMainLooper()));
        live.playerJoin();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void leaveRoom() {
        live.release();
    }

    @Test
    public void questionWhileScrolledUpCountsAsNewUntilLoaded() {
        // Makes the question list report that it is scrolled up; the queue then counts the
        // question as new instead of refreshing the list.
        shown.atBottom = false;
        live.sendQaMsg(qaImpl, "Is there homework?");
        assertEquals(1, shown.newCount);
        assertTrue(shown.all.isEmpty());
        assertFalse(QaMsgQueue.getIns().isQaLatest());

        // Loading more pulls the counted question into the list and marks the list as latest.
        QaMsgQueue.getIns().onMessageLoadMore();
        assertEquals(1, shown.all.size());
        assertTrue(QaMsgQueue.getIns().isQaLatest());
    }

    @Test
    public void storeDroppedAndUsedAgainMakesItsTableAgain() {
        PlayerQaDataBaseManager db = new PlayerQaDataBaseManager(RuntimeEnvironment.getApplication());
        // Drops the table first, so the insert has to make it again before it can write.
        db.dropQaTable();
        RtQaMsg msg = new RtQaMsg();
        msg.setQuestId("q1");
        msg.setQuestion("Is there homework?");
        msg.setTimestamp(1000);
        db.insertQaMsgList(Collections.singletonList(msg));
        assertEquals("Is there homework?", db.getLatestQaMsg().getQuestion());
        // Closes the database this test opened itself, apart from the queue's.
        db.closeDb();
    }

    /** What a Q&A list would show. */
    private static class Shown implements QaMsgQueue.OnQaHolderListener {
        /**
         * The last list passed to any of the all-questions callbacks; each call replaces it.
         */
        List<RtQaMsg> all = new ArrayList<>();
        /**
         * The same for the own-questions callbacks.
         */
        List<RtQaMsg> mine = new ArrayList<>();
        /**
         * Returned by isLvBottom; the first test sets it to false to keep new questions out of the
         * list.
         */
        boolean atBottom = true;
        /**
         * The last value passed to onNewMsgCount.
         */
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
        /**
         * The own-questions list always reports being at the bottom.
         */
        public boolean isSelfLvBottom() { return true; }
    }
}
