/*
 * Drives the recording screen under Robolectric. Each test writes a properties file describing a
 * recording, starts it through GenseeVod.startVod from a plain host activity, then builds
 * VodActivity from the intent the host fired. Playback time advances as play() idles the main
 * looper, so each position assertion is idle time shown in whole seconds. Views are found by
 * resource name through ResManager and popups through the application shadow. The host's listener
 * appends start, stop and exit to status in the order they fire, and controller keeps the live
 * screen so tests can recreate or destroy it.
 */
package com.gensee.fastsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gensee.entity.InitParam;
import com.gensee.fastsdk.core.GSFastConfig;
import com.gensee.fastsdk.core.GenseeVod;
import com.gensee.fastsdk.entity.GSMoreItem;
import com.gensee.fastsdk.entity.OfflinePlayParam;
import com.gensee.fastsdk.ui.view.xlistview.XListView;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.vod.VodFile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Watching a recording as a host app starts it (GenseeVod.startVod) and the engine stand-in plays it
 * from a data file the test writes.
 */
@RunWith(RobolectricTestRunner.class)
public class VodActivityTest {
    /**
     * Holds the recording files; host() points VodFile.DIR_SETTING at its root, so a recording
     * written here is opened by its file number.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    /**
     * Filled by the listener from config(); tests compare the whole list, so an extra or missing
     * event fails them.
     */
    private final List<String> status = new ArrayList<>();
    /**
     * Context for every startVod call; its shadow keeps the intents those calls fire, which
     * start() takes one at a time.
     */
    private Activity host;
    /**
     * Set by start() to the latest screen; used by the tests that pause, destroy or recreate it.
     */
    private ActivityController<VodActivity> controller;

    /**
     * Runs before each test: the folder property is set before any recording is opened, and the
     * connectivity shadow reports a connected Wi-Fi network to the screen.
     */
    @Before
    public void host() {
        System.setProperty(VodFile.DIR_SETTING, dir.getRoot().getPath());
        host = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
    }

    @Test
    public void opensAndPlaysTheRecording() throws Exception {
        // Chapter 1 points at a document at time 0; with that chapter present the test expects
        // relDef inside docLayout to be hidden.
        VodActivity vod = open(recording("7", "subject=Lesson 7", "duration=60000", "chapter.1=a.pdf|0|Start"), config());
        // 3100 ms shows as 00:00:03 because the label drops the part below a second; duration
        // 60000 ms shows as 00:01:00.
        play(3100);
        assertEquals("Lesson 7", text(vod, "gs_tv_title"));
        assertEquals("00:01:00", text(vod, "txtDuration"));
        assertEquals("00:00:03", text(vod, "txtPosition"));
        assertEquals(View.GONE, view(vod.findViewById(ResManager.getId("docLayout")), "relDef").getVisibility());
        // Only onVodStart has fired, since the recording is still playing.
        assertEquals(Arrays.asList("start"), status);
    }

    @Test
    public void pausesResumesSeeksChangesSpeedAndShowsTheHostsItems() throws Exception {
        GSFastConfig config = config();
        final List<String> tapped = new ArrayList<>();
        config.addExtraMoreItem(new GSMoreItem(null, "Homework", new GSMoreItem.IGSItemClickEvent() {
            @Override
            public void itemEvent(View v, String subject, String liveId) {
                tapped.add(subject + "/" + liveId);
            }
        }));
        // The file is 8.properties, so open() passes live id 8, which the Homework callback later
        // receives after the subject.
        VodActivity vod = open(recording("8", "subject=Lesson 8", "duration=100000"), config);
        play(2000);
        // Pauses at 2 s; the next 3000 ms must not move the position, and imgPlay stays selected
        // while paused.
        view(vod, "imgPlay").performClick();
        play(3000);
        assertEquals("00:00:02", text(vod, "txtPosition"));
        assertTrue(view(vod, "imgPlay").isSelected());
        // Resumes from 2 s, so 1000 ms more gives 00:00:03.
        view(vod, "imgPlay").performClick();
        play(1000);
        assertEquals("00:00:03", text(vod, "txtPosition"));

        SeekBar bar = (SeekBar) view(vod, "seekBar");
        // Taps the middle of the track inside its padding; half of the 100000 ms duration is 50000
        // ms, shown as 00:00:50.
        touch(bar, bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f);
        play(0);
        assertEquals("00:00:50", text(vod, "txtPosition"));

        // Picks the 2.0x row from the speed popup; 2000 ms of idle time at 2x moves the media 4 s,
        // from 50 to 54.
        view(vod, "txtSpeed").performClick();
        view(popup().getContentView(), "speed_rate20_ly").performClick();
        play(2000);
        assertEquals("2.0x", text(vod, "txtSpeed"));
        assertEquals("00:00:54", text(vod, "txtPosition"));

        // Items added with addExtraMoreItem appear in the More popup, and clicking one passes the
        // recording's subject and live id.
        view(vod, "imgMore").performClick();
        clickText(popup().getContentView(), "Homework");
        assertEquals(Arrays.asList("Lesson 8/8"), tapped);
    }

    @Test
    public void morePopupSharesTheRecordingItWasStartedWith() throws Exception {
        // Offline start: the recording is given by file path and a title instead of a live id.
        File data = recording("16", "duration=100000");
        GenseeVod.startVod(host, new OfflinePlayParam(data.getPath(), "Downloaded lesson"));
        VodActivity vod = start();
        view(vod, "imgMore").performClick();
        view(popup().getContentView(), "txtShare").performClick();
        // The started intent carries the share intent in EXTRA_INTENT; its text is the offline
        // title, a space, then the file path.
        Intent shared = shadowOf(vod).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Downloaded lesson " + data.getPath(), shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void chapterListFollowsThePositionAndSeeks() throws Exception {
        // Chapters start at 0, 20000 and 60000 ms; lyTab4 switches to the chapter list.
        VodActivity vod = open(recording("9", "duration=100000", "chapter.1=a.pdf|0|Intro",
                "chapter.2=a.pdf|20000|Middle", "chapter.3=b.pdf|60000|End"), config());
        view(vod, "lyTab4").performClick();
        play(1000);
        ListView list = (ListView) view(vod, "vod_chapter_xlv");
        // Three data rows once the list's header and footer are left out.
        assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // At 1 s the highlighted row is Intro (index 0); after 20000 ms more, at 21 s, it is
        // Middle (index 1), which starts at 20 s.
        assertEquals(0, currentChapter(vod, list));
        play(20000);
        assertEquals(1, currentChapter(vod, list));
        // Child 3 and position 3 count the header row at 0, so this is the third chapter, End at
        // 60000 ms; 1000 ms later the position reads 00:01:01 and End is highlighted.
        list.performItemClick(list.getChildAt(3), 3, 3);
        play(1000);
        assertEquals("00:01:01", text(vod, "txtPosition"));
        assertEquals(2, currentChapter(vod, list));
    }

    @Test
    public void chatIsRepliedAsThePositionPassesIt() throws Exception {
        List<String> lines = new ArrayList<>(Arrays.asList("duration=100000"));
        for (int i = 1; i <= 12; i++) {
            lines.add("chat." + i + "=" + (i * 100) + "|Ann|line " + i);
        }
        // Due at 5000 and 6000 ms, well after the first check.
        lines.add("chat.13=5000|Bob|late one");
        lines.add("chat.14=6000|Bob|late two");
        VodActivity vod = open(recording("10", lines.toArray(new String[0])), config());
        view(vod, "lyTab2").performClick();
        play(2000);
        ListView list = (ListView) view(vod.findViewById(ResManager.getId("vod_chat_ly")), "lvChat");
        // At about 2 s only the twelve lines already passed are in the list, so chat appears by
        // position and not all at once.
        assertEquals(12, rows(list));

        // Scrolls to the top and idles so the list lays out there before the scroll state is
        // reported.
        list.setSelection(0);
        play(0);
        // the user scrolled up: the list reports where it stopped, and later lines come in below
        ((XListView) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        int top = list.getFirstVisiblePosition();
        // 5000 ms more passes both late lines; the list grows to 14 rows while the first visible
        // row stays where the user left it.
        play(5000);
        assertEquals(14, rows(list));
        assertEquals(top, list.getFirstVisiblePosition());
    }

    @Test
    public void qaHistoryComesInPagesOnlineAndNotOffline() throws Exception {
        List<String> lines = new ArrayList<>(Arrays.asList("duration=100000"));
        // Questions are due at 1 to 25 s, yet the list holds 20 rows before any playback time has
        // passed, so Q&A is loaded in pages and is not tied to the position.
        for (int i = 1; i <= 25; i++) {
            lines.add("qa." + i + "=" + (i * 1000) + "|Ann|question " + i + "|Li|answer " + i);
        }
        File data = recording("11", lines.toArray(new String[0]));
        VodActivity vod = open(data, config());
        view(vod, "lyTab3").performClick();
        play(0);
        ListView list = (ListView) view(vod.findViewById(ResManager.getId("vod_qa_ly")), "lvChat");
        assertEquals(20, rows(list));
        // Selecting the last data row asks for the next page, which brings the remaining five.
        list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
        play(100);
        assertEquals(25, rows(list));

        // The same file started offline: the Q&A tab stays empty even after 1000 ms.
        GenseeVod.startVod(host, new OfflinePlayParam(data.getPath(), "Offline"));
        vod = start();
        view(vod, "lyTab3").performClick();
        play(1000);
        assertEquals(0, rows((ListView) view(vod.findViewById(ResManager.getId("vod_qa_ly")), "lvChat")));
    }

    @Test
    public void hostClosesTheScreenAndInvalidParametersOpenNothing() throws Exception {
        GSFastConfig config = config();
        VodActivity vod = open(recording("12", "duration=100000"), config);
        play(1000);
        // finishVod on the host's config closes the screen it opened.
        config.finishVod();
        assertTrue(vod.isFinishing());

        // An empty InitParam and an offline path to a missing file: neither starts an activity,
        // and each should log once on tag GenseeVod with the message counted below.
        GenseeVod.startVod(host, new InitParam());
        GenseeVod.startVod(host, new OfflinePlayParam(new File(dir.getRoot(), "missing").getPath(), "gone"));
        assertNull(shadowOf(host).getNextStartedActivity());
        // Counts matching lines rather than checking the last one, so each of the two rejected
        // calls must have logged.
        int errors = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GenseeVod")) {
            errors += item.msg.startsWith("startVod param is invalide") ? 1 : 0;
        }
        assertEquals(2, errors);
    }

    @Test
    public void screenEndedByTheSystemLeavesTheHostsConfig() throws Exception {
        GSFastConfig config = config();
        open(recording("17", "duration=100000"), config);
        play(1000);
        // Ends the screen through its lifecycle rather than through the config; afterwards the
        // config's context field is null.
        controller.pause().stop().destroy();
        assertNull(config.context);
    }

    @Test
    public void speedIsSavedAndRestoredWhenTheScreenIsRecreated() throws Exception {
        VodActivity vod = open(recording("13", "duration=100000"), config());
        play(1000);
        // Picks 1.5x, then recreate() rebuilds the activity; controller.get() must be read again
        // because the old screen is gone.
        view(vod, "txtSpeed").performClick();
        view(popup().getContentView(), "speed_rate15_ly").performClick();
        controller.recreate();
        vod = controller.get();
        play(2000);
        // The speed label survives the rebuild.
        assertEquals("1.5x", text(vod, "txtSpeed"));
        assertEquals("00:00:03", text(vod, "txtPosition"));
    }

    @Test
    public void stopsAtTheEndAndASeekThenPlaysFromThere() throws Exception {
        // Five seconds long, not looping, with chapter B at 3000 ms.
        VodActivity vod = open(recording("14", "duration=5000", "loop=false", "chapter.1=a.pdf|0|A",
                "chapter.2=a.pdf|3000|B"), config());
        // 6000 ms runs past the end: playback stops, the position resets to 0, imgPlay shows the
        // paused look and the listener reports start then stop; 3000 ms more leaves it at 0.
        play(6000);
        assertTrue(view(vod, "imgPlay").isSelected());
        assertEquals("00:00:00", text(vod, "txtPosition"));
        assertEquals(Arrays.asList("start", "stop"), status);
        play(3000);
        assertEquals("00:00:00", text(vod, "txtPosition"));

        view(vod, "lyTab4").performClick();
        play(0);
        ListView list = (ListView) view(vod, "vod_chapter_xlv");
        // Position 2, with the header at 0, is chapter B; seeking there also restarts playback, so
        // 1100 ms later the position is 4 s and imgPlay is not selected.
        list.performItemClick(list.getChildAt(2), 2, 2);
        play(1100);
        assertEquals("00:00:04", text(vod, "txtPosition"));
        assertFalse(view(vod, "imgPlay").isSelected());
    }

    @Test
    public void loopingRecordingStartsAgainAtTheEnd() throws Exception {
        // Three seconds long with loop=true: within 5000 ms it reaches the end, reports stop,
        // starts again and is playing at a position back under the duration.
        VodActivity vod = open(recording("15", "duration=3000", "loop=true"), config());
        play(5000);
        assertEquals("00:00:01", text(vod, "txtPosition"));
        assertFalse(view(vod, "imgPlay").isSelected());
        assertEquals(Arrays.asList("start", "stop", "start"), status);
    }

    /**
     * Writes key=value lines to <number>.properties and always appends a startTime line, so every
     * recording has a start time even when a test gives none.
     */
    private File recording(String number, String... lines) throws Exception {
        File f = new File(dir.getRoot(), number + ".properties");
        List<String> all = new ArrayList<>(Arrays.asList(lines));
        all.add("startTime=2024-05-01 08:00:00");
        Files.write(f.toPath(), all);
        return f;
    }

    /**
     * A fresh config per call, whose listener appends to status.
     */
    private GSFastConfig config() {
        GSFastConfig config = new GSFastConfig();
        config.setFastSdkVodStatusListener(new GSFastConfig.FastSdkVodStatusListener() {
            @Override
            public void onVodStart() {
                status.add("start");
            }

            @Override
            public void onVodStop() {
                status.add("stop");
            }

            @Override
            public void onUserExit() {
                status.add("exit");
            }
        });
        return config;
    }

    /**
     * Starts the recording online: the live id is the file name without .properties, the domain
     * and nickname are fixed, then start() opens the screen from the intent startVod fired.
     */
    private VodActivity open(File recording, GSFastConfig config) {
        InitParam param = new InitParam();
        param.setDomain("site.example");
        param.setLiveId(recording.getName().replace(".properties", ""));
        param.setNickName("Ann");
        GenseeVod.startVod(host, param, config);
        return start();
    }

    /**
     * Takes the next intent the host started, so each startVod call needs its own start(); setup()
     * brings the activity to resumed and play(0) runs what it has already posted.
     */
    private VodActivity start() {
        Intent intent = shadowOf(host).getNextStartedActivity();
        controller = Robolectric.buildActivity(VodActivity.class, intent).setup();
        play(0);
        return controller.get();
    }

    /**
     * Advances the main looper's clock by ms and runs every task due by then; play(0) only drains
     * what is already due.
     */
    private static void play(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static View view(Activity activity, String id) {
        return activity.findViewById(ResManager.getId(id));
    }

    private static View view(View root, String id) {
        return root.findViewById(ResManager.getId(id));
    }

    private static String text(Activity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    /**
     * The most recent popup the application shadow recorded, so call it right after the click that
     * opens the popup.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Clicks the first touchable TextView whose text matches exactly, and fails the test if none
     * does.
     */
    private static void clickText(View root, String text) {
        for (View v : root.getTouchables()) {
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    /**
     * Data rows only: the list's header and footer views are taken off the adapter count.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The chapter row drawn in the highlight colour. */
    private static int currentChapter(Activity activity, ListView list) {
        int current = activity.getResources().getColor(ResManager.getColorId("fs_chapter_cur_color"));
        int found = -1;
        // Only children currently laid out are scanned, so a highlighted row scrolled out of view
        // is not found and the result is -1.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) view(list.getChildAt(i), "chapter_title");
            if (title != null && title.getCurrentTextColor() == current) {
                // Turns child index into data index: with the header as child 0 and first visible
                // position 0, child 2 gives 0 + 2 - 1 = 1. If several rows match, the last one
                // wins.
                found = list.getFirstVisiblePosition() + i - list.getHeaderViewsCount();
            }
        }
        return found;
    }

    /**
     * Sends a down and an up at x, half-way down the view's height, 10 ms apart, as one tap; a
     * SeekBar takes its progress from x.
     */
    private static void touch(View v, float x) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, v.getHeight() / 2f, 0));
    }
}
