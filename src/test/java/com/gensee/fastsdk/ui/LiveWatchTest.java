/*
 * Drives the live-watch screens under Robolectric the way a host app opens them. Each test writes
 * a room file of key=value lines, calls GSLive.startLive, builds whichever activity that started,
 * then taps views, advances the main looper's clock and reads what is shown. event.N lines script
 * the session as fields separated by "|", beginning with a time and a type. Other keys set the
 * title, publishing, video, documents, lines, rewards or the join result. Views and strings are
 * found by resource name through ResManager. tearDown winds the screen down and resets the static
 * payment answer and the room directory property.
 */
package com.gensee.fastsdk.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.gensee.entity.InitParam;
import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.entity.chat.HongbaoMessage;
import com.gensee.entity.chat.TipMessage;
import com.gensee.fastsdk.core.GSFastConfig;
import com.gensee.fastsdk.core.GSLive;
import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.ui.holder.chat.impl.PublicChatAdapter;
import com.gensee.fastsdk.ui.portrait.WatchActivity;
import com.gensee.fastsdk.ui.view.LotteryImageView;
import com.gensee.fastsdk.ui.view.RewardDanmaku;
import com.gensee.fastsdk.ui.view.xlistview.XListView;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.player.RoomFile;
import com.gensee.vote.VotePlayerAnswer;
import com.gensee.vote.VotePlayerGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import master.flame.danmaku.ui.widget.DanmakuView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The live watch screens as a host app opens them with GSLive.startLive, in a room the test writes.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveWatchTest {
    /**
     * A fresh folder per test holds the room files; setUp puts its path into the
     * RoomFile.DIR_SETTING property.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests change this config before calling watch(), which passes it to startLive.
     */
    private final GSFastConfig config = new GSFastConfig();
    /**
     * Kept so tearDown can wind down the screen watch() built; it stays null when a test builds
     * none.
     */
    private ActivityController<? extends Activity> controller;
    private Activity screen;

    @Before
    public void setUp() {
        System.setProperty(RoomFile.DIR_SETTING, dir.getRoot().getPath());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Every test starts on Wi-Fi unless it calls network() again before watch().
        network(ConnectivityManager.TYPE_WIFI, 0);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Takes the activity through pause, stop and destroy, in lifecycle order.
            controller.pause().stop().destroy();
        }
        // Both settings are static, so they are cleared for the next test.
        PayTask.setAnswerForTest(null);
        System.clearProperty(RoomFile.DIR_SETTING);
    }

    @Test
    public void joinShowsTheRoomAndAsksBeforeLeaving() throws Exception {
        config.setShowQa(false);
        config.setShowDoc(false);
        watch("Ann", "subject=Algebra", "publish=true", "description=Linear equations", "video=1280x720");
        assertTrue(screen instanceof LiveActivity);
        assertEquals("Algebra", text("gs_tv_title"));
        assertEquals(str("fs_gs_cast_status_ing"), text("gs_tv_topState"));
        assertFalse(view("gs_linLoadView").isShown());
        // With QA and documents off in the config, neither lyTab1 nor lyTab3 is shown.
        assertFalse(view("lyTab1").isShown() || view("lyTab3").isShown());
        // The video area must be shown and laid out with a height, since the room declares
        // 1280x720 video.
        assertTrue(view("videoLayout").isShown() && view("videoLayout").getHeight() > 0);
        tap("lyTab4");
        assertEquals("Linear equations", text("tv_introdution"));
        assertTrue(view("gs_live_intro_ly").isShown());
        assertFalse(view("docLayout").isShown());
        // Back asks first, and only the positive answer finishes the screen.
        screen.onBackPressed();
        answer(dialog(str("fs_gs_exit_webcast")), DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void chatIsFilteredSentAndShownWithOthersAndAsDanmaku() throws Exception {
        // A sensitive word and 31 chats: 30 at 400 + 100 × i, that is 500 to 3400, and "Late one"
        // at 6000.
        List<String> room = new ArrayList<>(Arrays.asList("sensitive=stupid", "event.31=6000|chat|Tom|Late one"));
        for (int i = 1; i <= 30; i++) {
            room.add("event." + i + "=" + (400 + 100 * i) + "|chat|Tom|Good evening " + i);
        }
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        watch("Ann", room.toArray(new String[0]));
        tap("lyTab2");
        tap("imgDanmaku");
        ((TextView) view("edt_input")).setText("no stupid questions");
        tap("btn_send");
        // The own line is shown with "stupid" masked as six asterisks, one per letter.
        assertTrue(texts(view("gs_live_chat_ly")).contains("no ****** questions"));
        // 3500 covers the last of the 30 chats, scheduled at 3400.
        idle(3500);
        ListView list = (ListView) view("gs_live_chat_ly").findViewById(ResManager.getId("lvChat"));
        assertTrue(texts(list).contains("Good evening 30"));
        List<String> danmaku = new ArrayList<>();
        for (Object item : ((DanmakuView) view("gs_danmukuView")).getItems()) {
            danmaku.add(((master.flame.danmaku.danmaku.model.BaseDanmaku) item).text.toString());
        }
        // The danmaku shows the user's own line first, then the earliest chat.
        assertEquals("[no ****** questions, Good evening 1]", danmaku.subList(0, 2).toString());

        // scrolled up, a new message neither moves the list nor is lost once the user is back at the bottom
        scrollTo(list, 0);
        // After 3500 + 5000 = 8500 the 6000 chat has arrived, while the list stays at the top.
        idle(5000);
        assertEquals(0, list.getFirstVisiblePosition());
        scrollTo(list, list.getCount() - 1);
        // Back at the bottom, the message that came in while scrolled up is in the list.
        assertTrue(texts(list).contains("Late one"));
    }

    @Test
    public void questionIsAnsweredAndOnlyMineShowsOwnQuestions() throws Exception {
        // Tom's question is answered at 100, and an answer to the user's own question is scripted
        // for 1000.
        watch("Ann", "answer.1=1000|Ms. Lin|Move x first", "event.1=100|qa|Tom|Homework?|Ms. Lin|Yes");
        tap("lyTab3");
        idle(100);
        ((TextView) view("edt_input")).setText("How to solve 2x=4?");
        tap("btn_send");
        // The question passes through the worker pool, so it must finish before the list is read.
        afterWorker();
        idle(300);
        List<String> shown = texts(view("qa_view_layout_root"));
        assertTrue(shown.contains("Homework?") && shown.contains("How to solve 2x=4?"));
        // Only about 400 ms have passed, so the answer due at 1000 is not shown yet; one more
        // second brings it.
        assertFalse(shown.contains("Move x first"));
        idle(1000);
        assertTrue(texts(view("qa_view_layout_root")).contains("Move x first"));
        // Only-mine keeps the user's own question and its answer and drops Tom's.
        tap("cb_only_me");
        afterWorker();
        List<String> mine = texts(view("public_qa_my_ly"));
        assertTrue(mine.contains("How to solve 2x=4?") && mine.contains("Move x first"));
        assertFalse(mine.contains("Homework?"));
    }

    @Test
    public void voteAndCardAreShownAndSubmitted() throws Exception {
        final List<VotePlayerGroup> submitted = new ArrayList<>();
        config.setOnPlayerVoteCommitListener(new GSFastConfig.onPlayerVoteCommitListener() {
            @Override
            public void onPlayerVoteCommit(Object... objects) {
                submitted.add((VotePlayerGroup) objects[0]);
            }
        });
        // A single-choice vote at 100 and a multi-choice card at 200.
        watch("Ann", "event.1=100|vote|v1|single|Which one?|A|B*", "event.2=200|card|c1|multi|Pick all|X*|Y*|Z");
        idle(100);
        assertTrue(texts(view("vote_ly")).contains("Which one?"));
        tapText("B");
        tapText(str("fs_gs_vote_submit"));
        // Submitting the vote hides its panel before the card arrives.
        assertFalse(view("vote_ly").isShown());
        idle(100);
        tapText("X");
        tapText("Z");
        tapText(str("fs_gs_vote_submit"));
        // Each group is reduced to its id and the chosen flags of its first question: B alone for
        // v1, X and Z for c1.
        assertEquals("v1 [false, true]", choices(submitted.get(0)));
        assertEquals("c1 [true, false, true]", choices(submitted.get(1)));
    }

    @Test
    public void noticeRollCallAndLuckyDrawShow() throws Exception {
        watch("Ann", "event.1=100|broadcast|Homework is due", "event.2=200|rollcall|10", "event.3=300|lottery|2|Tom, Ann");
        tap("lyTab2");
        idle(100);
        assertTrue(view("sys_msg_tip_ly").isShown());
        assertTrue(texts(view("gs_live_chat_ly")).contains("Homework is due"));
        idle(100);
        // The roll-call message is formatted with the 10 from the room line.
        AlertDialog rollcall = dialog(str("fs_gs_rollcall", 10));
        answer(rollcall, DialogInterface.BUTTON_POSITIVE);
        assertFalse(rollcall.isShowing());
        idle(100);
        // The draw result is formatted with the winners' names, and tapping the strip hides it.
        assertEquals(str("fs_gs_lottery_result", "Tom, Ann"), text("lottery_tv"));
        tap("lottery_ly");
        assertFalse(view("lottery_ly").isShown());
    }

    @Test
    public void chatRowOnceATipShowsARedPacketAlone() throws Exception {
        watch("Ann");
        PublicChatAdapter adapter = new PublicChatAdapter();
        adapter.notifyData(Arrays.asList(message(new TipMessage(), "Tom tipped"), message(new HongbaoMessage(), "Tom sent 5")));
        FrameLayout list = new FrameLayout(screen);
        // Row 1 reuses row 0's view as convertView, so binding the red packet must hide the tip
        // part that row 0 showed.
        View row = adapter.getView(1, adapter.getView(0, null, list), list);
        assertEquals(View.GONE, row.findViewById(ResManager.getId("public_chat_item_tip")).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(ResManager.getId("public_chat_item_hongbao")).getVisibility());
    }

    @Test
    public void luckyDrawStripKeepsOneRedrawLoopHoweverOftenItIsDrawn() throws Exception {
        watch("Ann");
        // A one-element array lets the anonymous subclass count invalidate calls.
        final int[] redraws = {0};
        LotteryImageView strip = new LotteryImageView(screen) {
            @Override
            public void invalidate() {
                redraws[0]++;
            }
        };
        ((ViewGroup) screen.findViewById(android.R.id.content)).addView(strip);
        // Redraws caused by attaching run first and are then discarded, so only the draws below
        // are counted.
        idle(0);
        redraws[0] = 0;
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 10, Bitmap.Config.ARGB_8888));
        strip.draw(canvas);
        strip.draw(canvas);
        idle(50);
        // Two draws within 50 ms leave exactly one redraw, not one per draw.
        assertEquals(1, redraws[0]);
    }

    @Test
    public void handUpCountsDown() throws Exception {
        watch("Ann", "publish=true");
        fullScreen();
        tap("imgHand");
        // Hand-up starts at 60 and one second later shows 59, with the button selected.
        assertEquals("60", text("txtHand"));
        idle(1000);
        assertEquals("59", text("txtHand"));
        assertTrue(view("imgHand").isSelected());
    }

    @Test
    public void micAndCameraInvitesCanBeAccepted() throws Exception {
        watch("Ann", "event.1=100|invite|1|true", "event.2=200|invite|2|true");
        idle(100);
        // The mic invite comes first at 100; accepting it shows the mic bar before the camera
        // invite at 200.
        answer(dialog(str("fs_gs_reminder_open_mic_normal")), DialogInterface.BUTTON_POSITIVE);
        assertTrue(view("gs_linMicBar").isShown());
        idle(100);
        answer(dialog(str("fs_gs_reminder_open_camera_normal")), DialogInterface.BUTTON_POSITIVE);
        assertTrue(view("receiverLocalVideoLayout").isShown());
        assertTrue(PlayerLive.getIns().isVideoCameraOpen());
    }

    @Test
    public void lineAndQualityAreSwitched() throws Exception {
        watch("Ann", "idc.1=bj|Beijing line", "idc.2=sh|Shanghai line");
        tap("imgMore");
        tapPopup("lyNetSwitch");
        assertTrue(view("idcLayout").isShown());
        tapText("Shanghai line");
        // Picking the Shanghai line switches the room to id "sh" and closes the line list.
        assertEquals("sh", GSLive.getIns().roomIDCGetCurrent());
        assertFalse(view("idcLayout").isShown());
        tap("imgQuality");
        tapPopup("ll_sd");
        // Choosing a quality in the popup leaves the quality button selected.
        assertTrue(view("imgQuality").isSelected());
    }

    @Test
    public void videoClosesAndGoesFullScreenWithSmallWindow() throws Exception {
        watch("Ann", "video=1280x720", "doc=Slides|3");
        tap("imgMore");
        tapPopup("txtCloseVideo");
        // Closing the video shows the no-video placeholder.
        assertTrue(view("ll_have_no_video").isShown());
        fullScreen();
        // Full screen hides the middle tabs and the document; the small-window button brings the
        // document back in its right pane.
        assertFalse(view("midTabs").isShown());
        assertFalse(view("docLayout").isShown());
        tap("small_open_iv");
        assertTrue(view("docLayout").isShown());
        assertTrue(view("docLayout").findViewById(ResManager.getId("small_right_rl")).isShown());
    }

    @Test
    public void tipGoesToAlipayAndAnUnpaidOrderKeepsThePanel() throws Exception {
        watch("Ann", "reward=true");
        fullScreen();
        tap("imgReward");
        assertTrue(view("gs_reward_ly").isShown());
        ((TextView) view("reward_money_edt")).setText("5");
        tap("reward_pay_btn");
        // With no payment answer set, the order stays unpaid and the panel stays open; with "9000"
        // it closes.
        assertTrue(view("gs_reward_ly").isShown());
        PayTask.setAnswerForTest("9000");
        tap("reward_pay_btn");
        assertFalse(view("gs_reward_ly").isShown());
    }

    @Test
    public void portraitScreenJoinsChatsAndTips() throws Exception {
        config.setWatchScreenMode(GSFastConfig.WATCH_SCREEN_MODE_PORTRAIT);
        watch("Ann", "subject=Algebra", "publish=true", "reward=true", "event.1=100|chat|Tom|Hi");
        // The portrait mode in the config makes startLive start WatchActivity instead of
        // LiveActivity.
        assertTrue(screen instanceof com.gensee.fastsdk.ui.portrait.WatchActivity);
        assertEquals(str("fs_gs_cast_status_ing"), text("gs_tv_topState"));
        ((TextView) view("edt_input")).setText("Hello");
        tap("btn_send");
        idle(100);
        List<String> chat = texts(view("gs_watch_chat_ly"));
        assertTrue(chat.contains("Hello") && chat.contains("Hi"));
        tap("imgReward");
        assertTrue(view("gs_reward_ly").isShown());
    }

    @Test
    public void portraitRewardButtonHidesWhenTheRoomSaysSo() throws Exception {
        config.setWatchScreenMode(GSFastConfig.WATCH_SCREEN_MODE_PORTRAIT);
        watch("Ann", "reward=true");
        assertTrue(view("imgReward").isShown());
        ((WatchActivity) screen).showRewardBtn(false);
        idle(0);
        assertFalse(view("imgReward").isShown());
    }

    @Test
    public void tipBannerPausesHidesAndDropsTipsOnceReleased() throws Exception {
        config.setWatchScreenMode(GSFastConfig.WATCH_SCREEN_MODE_PORTRAIT);
        watch("Ann");
        DanmakuView danmakuView = (DanmakuView) view("gs_danmukuView");
        RewardDanmaku banner = new RewardDanmaku(screen, danmakuView);
        // control(2) pauses the danmaku view and control(0) hides it.
        banner.control(2);
        assertTrue(danmakuView.isPaused());
        banner.control(0);
        assertFalse(danmakuView.isShown());
        // Adding a reward after release, and on a banner with a null view, must not throw.
        banner.releaseDanmaku();
        banner.addRewardDanmaku(RewardDanmaku.LEVEL_GOLD, "Tom");
        new RewardDanmaku(screen, null).addRewardDanmaku(RewardDanmaku.LEVEL_GOLD, "Tom");
    }

    @Test
    public void invalidJoinParametersEndTheScreen() throws Exception {
        // An empty nickname counts as invalid join parameters, and confirming the dialog ends the
        // screen.
        watch("");
        answer(dialog(str("fs_vod_err_param")), DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void refusedJoinSaysWhy() throws Exception {
        // join=11 refuses the join as too early, and the status reads not started.
        watch("Ann", "join=11");
        dialog(str("fs_gs_join_webcast_err_too_early"));
        assertEquals(str("fs_gs_cast_status_notstart"), text("gs_tv_topState"));
    }

    @Test
    public void networkDecidesWhetherToJoin() throws Exception {
        network(-1, 0);
        watch("Ann", "subject=Algebra");
        // With no active network, the join is refused with a message and the title stays empty.
        dialog(str("fs_gs_net_no_network"));
        assertEquals("", text("gs_tv_title"));
        // tearDown clears the room directory property, so it is set again before the second
        // screen.
        tearDown();
        System.setProperty(RoomFile.DIR_SETTING, dir.getRoot().getPath());
        // An EDGE mobile network asks first, and accepting joins the room.
        network(ConnectivityManager.TYPE_MOBILE, android.telephony.TelephonyManager.NETWORK_TYPE_EDGE);
        watch("Ann", "subject=Algebra");
        answer(dialog(str("fs_gs_net_2g")), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Algebra", text("gs_tv_title"));
    }

    /**
     * The host app opens room 42, whose room file holds the given lines, for the nickname.
     */
    private void watch(String nickname, String... room) throws Exception {
        // The lines are joined with newlines and written as 42.properties, matching the live id
        // set below.
        Files.write(new File(dir.getRoot(), "42.properties").toPath(), String.join("\n", room).getBytes(StandardCharsets.UTF_8));
        InitParam param = new InitParam();
        param.setDomain("class.example.com");
        param.setLiveId("42");
        param.setNickName(nickname);
        GSLive.getIns().startLive(app, config, param);
        // startLive only starts an activity, so its intent is taken from the app and built here,
        // landscape or portrait.
        Intent intent = shadowOf(app).getNextStartedActivity();
        controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup();
        screen = controller.get();
        // Runs what the screen posted at start-up without moving the clock.
        idle(0);
    }

    private static AbsChatMessage message(AbsChatMessage message, String text) {
        message.setText(text);
        message.setRich(text);
        return message;
    }

    private void network(int type, int subtype) {
        // A negative type means no active network at all.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * The screen asks to turn to landscape for full screen, and the device turns.
     */
    private void fullScreen() {
        tap("imgSwitchScreen");
        // The screen must request landscape; the qualifier change and configurationChange then
        // turn the device.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        idle(0);
    }

    /**
     * The user scrolls the list to the position and lets go.
     */
    private static void scrollTo(ListView list, int position) {
        // setSelection moves the list, and the idle scroll state is then reported to the XListView
        // directly, as after the user lets go.
        list.setSelection(position);
        idle(0);
        ((XListView) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        idle(0);
    }

    private static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs every task due by then; 0 runs only
        // what is already due.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * Lets the lists' worker finish what it was given and hand the results to the screen.
     */
    private static void afterWorker() throws InterruptedException {
        final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        // A latch task is queued on the same pool; once it runs, tasks queued before it are taken
        // to have finished, and idling delivers their results.
        com.gensee.utils.ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        done.await(5, TimeUnit.SECONDS);
        idle(0);
    }

    private String str(String name, Object... args) {
        // Finds the string by resource name and formats it with the given arguments.
        return screen.getString(ResManager.getStringId(name), args);
    }

    private View view(String id) {
        return screen.findViewById(ResManager.getId(id));
    }

    private String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void tap(String id) {
        view(id).performClick();
        idle(0);
    }

    private void tapText(String text) {
        View root = screen.getWindow().getDecorView();
        for (View v : all(root, new ArrayList<View>())) {
            // Clicks the first shown TextView, in tree order, whose text matches exactly, and
            // fails if there is none.
            if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
                v.performClick();
                idle(0);
                return;
            }
        }
        throw new AssertionError("no " + text + " shown");
    }

    private void tapPopup(String id) {
        // Reads the latest popup the app showed, so it must come right after the tap that opens
        // it.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(ResManager.getId(id)).performClick();
        idle(0);
    }

    private static AlertDialog dialog(String message) {
        // The latest dialog must be showing, with exactly this message.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    private static void answer(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle(0);
    }

    private static String choices(VotePlayerGroup group) {
        List<Boolean> chosen = new ArrayList<>();
        // Only the first question of the group is read.
        for (VotePlayerAnswer a : group.getM_questions().get(0).getM_answers()) {
            chosen.add(a.isM_bChoose());
        }
        return group.getM_strId() + " " + chosen;
    }

    /**
     * The texts the part of the screen shows.
     */
    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (View v : all(root, new ArrayList<View>())) {
            // isShown also checks the ancestors, so views inside hidden parents are left out.
            if (v instanceof TextView && v.isShown()) {
                texts.add(((TextView) v).getText().toString());
            }
        }
        return texts;
    }

    private static List<View> all(View view, List<View> out) {
        // Depth first, each parent before its children.
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
