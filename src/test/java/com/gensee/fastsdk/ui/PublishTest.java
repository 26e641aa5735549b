/*
 * Robolectric tests that drive the host's publish screens the way a host app opens them and check
 * what the screens show. Each test first calls open(), which writes a room data file into the
 * temporary folder, calls GSLive.startLive in publish mode, and builds whichever activity class
 * the resulting intent names. The test then advances the main looper by set amounts with idle(),
 * so that timed room events, counters and countdowns fire on a known schedule. Finally it reads
 * views, dialogs, toasts, logs and list adapters through the helpers at the bottom of the class.
 * device() and leave() set up and reset the device state that is shared between tests.
 */
package com.gensee.fastsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gensee.entity.InitParam;
import com.gensee.fastsdk.core.GSFastConfig;
import com.gensee.fastsdk.core.GSLive;
import com.gensee.fastsdk.core.RTLive;
import com.gensee.fastsdk.entity.GSMoreItem;
import com.gensee.fastsdk.ui.landscape.LandscapePubActivity;
import com.gensee.fastsdk.ui.portrait.PublishActivity;
import com.gensee.fastsdk.util.PreferUtil;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.user.UserManager;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * The host's publish screens, opened as a host app opens them (GSLive.startLive in publish mode), in rooms
 * whose viewers' doings come from the room's data file. The device has a back and a front camera.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PublishTest {
    /**
     * Holds one .properties data file per opened room; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder rooms = new TemporaryFolder();
    private Application app;
    /**
     * Set by start() on every open or reopen, so it always points at the screen opened most
     * recently.
     */
    private ActivityController<? extends BasePubLiveActivity> controller;
    private BasePubLiveActivity activity;
    /**
     * Live id of the last room opened. reopen() uses it to enter the same room again, and the
     * extra-item test expects it as the liveId.
     */
    private String lastRoom;

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        // Camera 0 faces back and camera 1 faces front; the camera-switch test relies on these
        // ids.
        camera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        camera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        // Points this property at the same folder that open() writes the room files into.
        System.setProperty("gensee.pub.dir", rooms.getRoot().getPath());
    }

    @After
    public void leave() {
        // Several tests destroy the controller themselves, so it is destroyed here only if the
        // activity is still alive.
        if (controller != null && !activity.isDestroyed()) {
            controller.destroy();
        }
        System.clearProperty("gensee.pub.dir");
        // ShadowCamera keeps its camera list in static state, so it is cleared here to let the
        // next test's device() start from exactly two cameras.
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void opensJoinsAndShowsTheCameraPreview() throws Exception {
        open(GSFastConfig.PUB_SCREEN_MODE_PORTRAIT, "王老师", "subject=物理公开课");

        assertTrue(activity instanceof PublishActivity);
        assertEquals("物理公开课", text("gs_tv_room_title"));
        // Only the host is in a room with no join events, so the count is 1.
        assertEquals("1", text("gs_tv_room_users"));
        assertNotNull(activity.basePubFragment.getLocalVideoView().getCamera());
        assertEquals(View.VISIBLE, view("gs_btn_start_live").getVisibility());
        assertTrue(RTLive.getIns().isJoin());
    }

    @Test
    public void withoutNetworkTheScreenSaysSoAndDoesNotJoin() throws Exception {
        // A null active network means the screen sees no connection at all.
        network(null);
        open(GSFastConfig.PUB_SCREEN_MODE_PORTRAIT, "王老师");

        assertEquals(string("fs_gs_net_no_network"), message());
        assertFalse(RTLive.getIns().isJoin());
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedJoinShowsTheEngineErrorAndCloses() throws Exception {
        // An empty nickname makes the join fail, and the screen shows the parameter error message.
        open(GSFastConfig.PUB_SCREEN_MODE_PORTRAIT, "");

        assertEquals(string("fs_vod_err_param"), message());
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlyAMissingCameraPermissionIsReportedAsSuch() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        open(GSFastConfig.PUB_SCREEN_MODE_PORTRAIT, "王老师");
        assertEquals(string("fs_gs_package_no_camera_perssmion"), message());
        assertNull(activity.basePubFragment.getLocalVideoView().getCamera());

        controller.destroy();
        // Clears the first screen's dialog, so the null check below sees only dialogs from the
        // second open.
        ShadowDialog.reset();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // With camera permission granted but no cameras left, the preview opens no camera and no
        // dialog appears, so only the denied permission produced the earlier message.
        ShadowCamera.clearCameraInfo();
        open(GSFastConfig.PUB_SCREEN_MODE_PORTRAIT, "王老师");
        assertNull(activity.basePubFragment.getLocalVideoView().getCamera());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void startsPausesAndStopsTheLive() throws Exception {
        open(GSFastConfig.PUB_SCREEN_MODE_PORTRAIT, "王老师");
        view("gs_btn_start_live").performClick();
        // Three seconds of looper time let the live start and the timer reach at least 2 seconds.
        idle(3000);

        assertEquals(View.GONE, view("gs_btn_start_live").getVisibility());
        assertTrue(chat().contains("王老师进入了直播间"));
        assertTrue(logged("RtSdk", "record S_RUNNING"));
        int before = seconds();
        assertTrue(before >= 2);

        controller.pause().stop();
        idle(10000);
        controller.restart().resume();
        idle(2000);
        // The screen stayed stopped for 10 s, then ran 2 s more, yet the timer moved by at least 1
        // and at most 2 seconds, so the time spent stopped is not counted.
        assertTrue(seconds() - before <= 2);
        assertTrue(seconds() > before);

        view("gs_gs_iv_exit").performClick();
        assertEquals(string("fs_gs_exit_webcast"), message());
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        controller.destroy();

        // Reopening the same room after exit shows a fresh start button and a zeroed timer.
        reopen(GSFastConfig.PUB_SCREEN_MODE_PORTRAIT, "王老师");
        assertEquals(View.VISIBLE, view("gs_btn_start_live").getVisibility());
        assertEquals("00:00:00", text("gs_live_started_time"));
    }

    @Test
    public void endsAnotherUsersScreenShareAfterACountdown() throws Exception {
        // The first field of each event is the time it fires: 小明 joins at 0 ms and starts a share
        // at 100 ms, which idle(100) reaches.
        open(GSFastConfig.PUB_SCREEN_MODE_PORTRAIT, "王老师", "event.1=0|join|101|小明", "event.2=100|share|101");
        idle(100);
        assertEquals(string("fs_gs_as_other_begin"), message());
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.VISIBLE, view("gs_ly_have_an_as_on").getVisibility());

        view("gs_tv_stop_as").performClick();
        click(DialogInterface.BUTTON_POSITIVE);
        // From this point the countdown reads 3 at 300 ms, 2 one second later, and has hidden
        // itself and the share bar 2.1 s after that.
        idle(300);
        assertEquals(View.VISIBLE, view("gs_ly_counter_down").getVisibility());
        assertEquals("3", text("gs_tv_counter_down"));
        idle(1000);
        assertEquals("2", text("gs_tv_counter_down"));
        idle(2100);
        assertEquals(View.GONE, view("gs_ly_counter_down").getVisibility());
        assertEquals(View.GONE, view("gs_ly_have_an_as_on").getVisibility());
    }

    @Test
    public void switchesMicAndCameraAndEncodesAsConfigured() throws Exception {
        GSFastConfig config = new GSFastConfig();
        // With hard encoding off, the preview is expected to log that camera 0 opened with soft
        // encoding.
        config.setHardEncode(false);
        open(config, "王老师");
        assertTrue(logged("GSLocalVideoView", "camera 0 open, soft encoding"));

        view("gs_iv_mic").performClick();
        idle(0);
        assertEquals(string("fs_gs_audio_closed"), toast());
        assertTrue(view("gs_iv_mic").isSelected());
        // The closed mic is saved in the preferences as 0.
        assertEquals(0, PreferUtil.getIns().getInt("MIC_STATUS"));
        view("gs_iv_mic").performClick();
        idle(0);
        assertEquals(string("fs_gs_audio_opened"), toast());
        assertFalse(view("gs_iv_mic").isSelected());

        Camera back = activity.basePubFragment.getLocalVideoView().getCamera();
        view("gs_iv_switch").performClick();
        assertTrue(shadowOf(back).isReleased());
        // Switching releases the back camera and opens id 1, the front camera set up in device().
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        Camera front = activity.basePubFragment.getLocalVideoView().getCamera();
        controller.pause().stop();
        assertTrue(shadowOf(front).isReleased());
        assertNull(activity.basePubFragment.getLocalVideoView().getCamera());
        controller.restart().resume();
        idle(0);
        // Stopping releases the camera; after a restart, a new Camera object is open.
        assertNotSame(front, activity.basePubFragment.getLocalVideoView().getCamera());
        assertNotNull(activity.basePubFragment.getLocalVideoView().getCamera());
    }

    @Test
    public void hostChatsToAllAndPrivatelyInTheLandscapeChat() throws Exception {
        open(GSFastConfig.PUB_SCREEN_MODE_LANDSCAPE, "王老师", "event.1=0|join|102|小红", "event.2=100|private|102|能听到吗");
        idle(100);
        assertTrue(activity instanceof LandscapePubActivity);

        view("gs_iv_chat").performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        // The chat input dialog's content is a row with the EditText at index 0 and the send
        // button at index 1, and these lines depend on that order.
        ViewGroup row = (ViewGroup) ((ViewGroup) input.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) row.getChildAt(0)).setText("大家好");
        ((Button) row.getChildAt(1)).performClick();
        idle(0);
        // The private message is sent through the chat implementation directly, addressed to user
        // 102 (小红).
        activity.getChatImpl().sendPrivateMsg("下课留一下", "102", UserManager.getIns().getUserByUserId(102));
        idle(0);
        // Lines appear in arrival order: the incoming private message at 100 ms, the public
        // message, then the host's private reply.
        assertEquals(Arrays.asList("小红 对 我 说：  能听到吗", "我 大家好", "我 对 小红 说：  下课留一下"), chat());

        view("gs_iv_close_chat").performClick();
        assertEquals(View.GONE, view("gs_chat_lv").getVisibility());
        assertEquals(View.GONE, view("gs_iv_chat").getVisibility());
    }

    @Test
    public void countsUsersAndSwitchesTheLineInLandscape() throws Exception {
        open(GSFastConfig.PUB_SCREEN_MODE_LANDSCAPE, "王老师", "idc.1=bj|北京线路", "idc.2=sh|上海线路",
                "event.1=100|join|101|小明", "event.2=200|join|102|小红", "event.3=300|leave|101");
        // At 200 ms both joins have fired, so the count is host plus two, which is 3; the leave at
        // 300 ms brings it to 2.
        idle(200);
        assertEquals("3", text("gs_tv_room_users"));
        idle(100);
        assertEquals("2", text("gs_tv_room_users"));

        view("gs_iv_more").performClick();
        view("gs_iv_change_line_land").performClick();
        ViewGroup lines = (ViewGroup) view("gs_idc_content_ly");
        assertEquals(View.VISIBLE, view("gs_idc_ly").getVisibility());
        assertEquals("北京线路", ((TextView) lines.getChildAt(0)).getText().toString());
        // The first line in the list is the one marked as selected when the list opens.
        assertTrue(lines.getChildAt(0).isSelected());
        lines.getChildAt(1).performClick();
        view("gs_idc_sure_btn").performClick();
        // In landscape the chosen line only takes effect after the confirm button is pressed.
        assertEquals("sh", GSLive.getIns().roomIDCGetCurrent());
        assertEquals(View.GONE, view("gs_idc_ly").getVisibility());
    }

    @Test
    public void theMorePageHoldsTheHostsItemsAndTheLineList() throws Exception {
        final List<String> clicked = new ArrayList<>();
        GSFastConfig config = new GSFastConfig();
        config.addExtraMoreItem(new GSMoreItem(null, "分享", new GSMoreItem.IGSItemClickEvent() {
            @Override
            public void itemEvent(View v, String subject, String liveId) {
                clicked.add(subject + "/" + liveId);
            }
        }));
        open(config, "王老师", "subject=化学课", "idc.1=bj|北京线路", "idc.2=sh|上海线路");

        view("gs_iv_more").performClick();
        assertEquals(View.INVISIBLE, view("gs_ly_btns_first_page").getVisibility());
        assertEquals(View.VISIBLE, view("gs_ly_btns_second_page").getVisibility());
        ((ViewGroup) view("ll_extra_item")).getChildAt(0).performClick();
        // The extra item's callback receives the room subject and the live id of the room that was
        // opened.
        assertEquals(Arrays.asList("化学课/" + lastRoom), clicked);

        view("gs_iv_change_line").performClick();
        ViewGroup lines = (ViewGroup) view("gs_idc_content_ly");
        assertEquals(View.VISIBLE, view("gs_ly_idc").getVisibility());
        // In this list the third child is the sh line, and clicking it switches at once and closes
        // the panel with no confirm button.
        lines.getChildAt(2).performClick();
        assertEquals("sh", GSLive.getIns().roomIDCGetCurrent());
        assertEquals(View.GONE, view("gs_ly_idc").getVisibility());
        view("gs_iv_less").performClick();
        assertEquals(View.VISIBLE, view("gs_ly_btns_first_page").getVisibility());
    }

    @Test
    public void tipBoardListsTheRoomsTipsAndANewTipRunsAcross() throws Exception {
        // Tips are 500 + 300 + 800 = 1600, shown as ¥16.00; 小明's two tips make 1300, which is
        // ¥13.00. The tip event at 2000 ms adds 20000, making 21600, which is ¥216.00.
        open(GSFastConfig.PUB_SCREEN_MODE_PORTRAIT, "王老师", "tip=1", "tip.1=101|小明|500", "tip.2=102|小红|300",
                "tip.3=101|小明|800", "event.1=2000|tip|103|小刚|20000");
        assertEquals(View.VISIBLE, view("gs_ly_tip_mount").getVisibility());
        assertEquals("¥16.00", text("gs_tv_out_total"));

        view("gs_ly_tip_mount").performClick();
        idle(0);
        // The board ranks tippers by their total, so 小明's two tips come first as one row.
        assertEquals(Arrays.asList("1 小明 ¥13.00", "2 小红 ¥3.00"), board());

        idle(2000);
        assertEquals("¥216.00", text("gs_tv_out_total"));
        assertTrue(chat().contains("小刚打赏了主播"));
        List<BaseDanmaku> running = ((DanmakuView) view("gs_danmukuView")).getItems();
        assertTrue(running.get(running.size() - 1).text.toString().contains("小刚打赏了主播"));

        ListView list = (ListView) view("gs_lv_tip_board");
        long t = SystemClock.uptimeMillis();
        // A downward drag from y 10 to y 200 over the board, after which the board is expected to
        // list 小刚's new tip at the top.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, 200, 0));
        idle(0);
        assertEquals(Arrays.asList("1 小刚 ¥200.00", "2 小明 ¥13.00", "3 小红 ¥3.00"), board());
    }

    @Test
    public void aViewerMutedFromTheChatListIsToldSoAndChatsNoMore() throws Exception {
        open(GSFastConfig.PUB_SCREEN_MODE_PORTRAIT, "王老师", "event.1=0|join|101|小明", "event.2=10|chat|101|你好",
                "event.3=1000|chat|101|还在吗");
        idle(100);
        ListView lv = (ListView) view("gs_chat_lv");
        // Clicking the first chat row opens a dialog whose message is the sender's name. Its
        // negative button leads on to the mute confirmation.
        lv.performItemClick(null, 0, 0);
        assertEquals("小明", message());
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(string("fs_gs_disable_somebody_chat"), message());
        click(DialogInterface.BUTTON_POSITIVE);
        idle(1000);
        // The chat at 1000 ms arrives after the mute, so it is not shown; only the mute notice
        // follows the first message.
        assertEquals(Arrays.asList("小明 你好", "小明已被禁言"), chat());
    }

    private void open(int mode, String nickname, String... room) throws Exception {
        GSFastConfig config = new GSFastConfig();
        config.setPublishScreenMode(mode);
        open(config, nickname, room);
    }

    /** Writes a new room's data file and opens the publish screen on it as a host app does. */
    private void open(GSFastConfig config, String nickname, String... room) throws Exception {
        // nanoTime gives each open its own room id and data file, so rooms never share events.
        lastRoom = String.valueOf(System.nanoTime());
        // Room lines are joined with newlines and written as UTF-8, so each argument becomes one
        // property line.
        Files.write(new File(rooms.getRoot(), lastRoom + ".properties").toPath(),
                String.join("\n", room).getBytes(StandardCharsets.UTF_8));
        if (config.getPublishScreenMode() == GSFastConfig.PUB_SCREEN_MODE_LANDSCAPE) {
            // The "+" adds land to the current qualifiers. It is set before the activity is built
            // so that the landscape resources load.
            RuntimeEnvironment.setQualifiers("+land");
        }
        InitParam param = new InitParam();
        param.setDomain("demo.gensee.com");
        param.setLiveId(lastRoom);
        param.setNickName(nickname);
        GSLive.getIns().startLive(app, config.setPublish(true), param);
        // Takes the intent that startLive fired and builds the activity from it.
        start(shadowOf(app).getNextStartedActivity());
    }

    /** Opens the last room again. */
    private void reopen(int mode, String nickname) {
        GSFastConfig config = new GSFastConfig();
        config.setPublishScreenMode(mode);
        InitParam param = new InitParam();
        param.setDomain("demo.gensee.com");
        param.setLiveId(lastRoom);
        param.setNickName(nickname);
        GSLive.getIns().startLive(app, config.setPublish(true), param);
        start(shadowOf(app).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        try {
            // The intent's component decides which screen is built, portrait or landscape. An
            // unknown class fails the test with an AssertionError.
            Class<? extends BasePubLiveActivity> screen = (Class<? extends BasePubLiveActivity>) Class.forName(intent.getComponent().getClassName());
            // setup() runs the activity through create, start and resume, and makes it visible.
            controller = Robolectric.buildActivity(screen, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        activity = controller.get();
        // Runs the tasks the screen posted for now, without moving the clock.
        idle(0);
    }

    private void camera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    private void network(NetworkInfo info) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    private static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs every task due within that time; 0
        // runs only the tasks already due.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private View view(String id) {
        // Views are found by resource name through ResManager, so the tests use the layout's id
        // names.
        return activity.findViewById(ResManager.getId(id));
    }

    private String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The live's time as the screen shows it (HH:MM:SS), in seconds. */
    private int seconds() {
        // Turns H:M:S into seconds, for example 01:02:03 gives 3600 + 120 + 3 = 3723.
        String[] f = text("gs_live_started_time").split(":");
        return Integer.parseInt(f[0]) * 3600 + Integer.parseInt(f[1]) * 60 + Integer.parseInt(f[2]);
    }

    private String string(String name) {
        return app.getString(ResManager.getStringId(name));
    }

    private String message() {
        // Assumes the latest dialog is an AlertDialog; any other kind throws a ClassCastException.
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    private void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Runs whatever the button's handler posted before the test goes on.
        idle(0);
    }

    private String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Only an exact match of the whole message counts.
            if (item.msg.equals(msg)) return true;
        }
        return false;
    }

    /** The lines of the host's chat list as they are shown. */
    private List<String> chat() {
        ListView lv = (ListView) view("gs_chat_lv");
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a new row for each item, so each line is
            // read from its own row.
            View row = lv.getAdapter().getView(i, null, lv);
            lines.add(((TextView) row.findViewById(ResManager.getId("gs_tv_msg_content"))).getText().toString());
        }
        return lines;
    }

    /** The tip board's rows: rank, name and amount. */
    private List<String> board() {
        ListView lv = (ListView) view("gs_lv_tip_board");
        ListAdapter adapter = lv.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows without an item are skipped, so the list holds only ranked tippers.
            if (adapter.getItem(i) == null) continue;
            View row = adapter.getView(i, null, lv);
            rows.add(((TextView) row.findViewById(ResManager.getId("gs_tv_rank"))).getText() + " "
                    + ((TextView) row.findViewById(ResManager.getId("gs_tv_tip_name"))).getText() + " "
                    + ((TextView) row.findViewById(ResManager.getId("gs_tv_tip_mount"))).getText());
        }
        return rows;
    }
}
