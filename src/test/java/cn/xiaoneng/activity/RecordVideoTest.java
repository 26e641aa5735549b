/*
 * Drives the video recorder reached from the chat's plus panel under Robolectric. A press on the
 * shoot button starts recording. Real time then passes so the recorder's own timer threads tick,
 * and the release, or a slide up before it, decides whether a preview screen is started.
 * recorder() builds the screen and reports its surface, touch() sends the press, move and release,
 * hold() sleeps while draining the main looper, and preview() takes the intent the recorder
 * started. The preview screen is built from that intent, and its send or re-record button returns
 * a result code that the test hands back to the recorder.
 */
package cn.xiaoneng.activity;

import static cn.xiaoneng.activity.ChatFixture.open;
import static cn.xiaoneng.activity.ChatFixture.plusItem;
import static cn.xiaoneng.activity.ChatFixture.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.xiaoneng.message.VideoMessage;
import cn.xiaoneng.session.ChatInitInfo;
import cn.xiaoneng.video.MovieRecorderView;
import cn.xiaoneng.video.RecordVideoActivity;
import cn.xiaoneng.video.VideoPreviewActivity;

import com.xiaoneng.xnchatui.R;

@RunWith(RobolectricTestRunner.class)
public class RecordVideoTest {
    /**
     * Made before the chat opens; its messages list is read at the end to find the video that was
     * sent.
     */
    private ChatInitInfo session;
    private ChatActivity chat;

    /** A device with a back camera and 1 GB free, and the chat open. */
    @Before
    public void device() throws Exception {
        // A back-facing camera at index 0 gives the recorder a camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // ShadowStatFs counts 4096-byte blocks, so 262144 blocks × 4096 bytes = 1 GiB total, free
        // and available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
        session = session();
        chat = open();
    }

    /** The recorder from the plus panel, its preview opened as the surface appears. */
    RecordVideoActivity recorder() {
        // plusItem(chat, 2) supplies the launch intent, and setup() takes the activity through
        // create, start and resume.
        RecordVideoActivity activity = Robolectric.buildActivity(RecordVideoActivity.class, plusItem(chat, 2)).setup().get();
        SurfaceView surface = activity.findViewById(R.id.surface_view);
        // The fake surface holder never reports a surface by itself, so every registered callback
        // is given surfaceCreated here.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        return activity;
    }

    static void touch(View button, int action, float y) {
        // Down and event times are 0 and x is fixed at 40; only y varies, so a move from 400 to
        // 250 is a slide of 150 px upward.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 40, y, 0));
    }

    /** Real time passes: the recorder's timers tick on their own threads. */
    static void hold(long millis) throws Exception {
        // Sleeps in 50 ms steps and drains the main looper after each one, so work posted by the
        // timer threads runs during the wait rather than all at the end. The loop can overrun the
        // span by up to one step.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static Intent preview(RecordVideoActivity recorder) {
        // getNextStartedActivity removes the intent it returns, so each call sees only activities
        // started since the last call.
        Intent next = shadowOf(recorder).getNextStartedActivity();
        // Returns null both when nothing was started and when something other than the preview
        // was, so tests can assert that no preview opened.
        return next != null && next.getComponent().getClassName().equals(VideoPreviewActivity.class.getName()) ? next : null;
    }

    /** Taps the preview's button with this label. */
    static void click(VideoPreviewActivity preview, int label) {
        // The button row is taken as the second child of the content view's first child; the path
        // depends on the preview's layout.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) ((ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            // Compares against the label's resolved string and clicks every match, not only the
            // first.
            if (((Button) buttons.getChildAt(i)).getText().toString().equals(preview.getString(label))) {
                buttons.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void holdingRecordsCountsDownAndThePreviewSendsTheVideo() throws Exception {
        RecordVideoActivity recorder = recorder();
        MovieRecorderView view = recorder.findViewById(R.id.movieRecorderView);
        View shoot = recorder.findViewById(R.id.button_shoot);
        touch(shoot, MotionEvent.ACTION_DOWN, 400);
        // About 3.3 s of real time lets the recorder tick about three times, which is enough to
        // clear the too-short check in the last test.
        hold(3300);
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.textView_up_to_cancel).getVisibility());
        // The tick count and the countdown read together on the main looper, again if a tick fell between them.
        String remaining, shown;
        // Up to 21 reads, 10 ms apart. The expected countdown is 8 minus the ticks, so 3 ticks
        // must show "5s".
        for (int i = 0; ; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            remaining = (8 - view.getTimeCount()) + "s";
            shown = ((TextView) recorder.findViewById(R.id.textView_count_down)).getText().toString();
            if (remaining.equals(shown) || i == 20) {
                break;
            }
            Thread.sleep(10);
        }
        // If all 21 reads disagreed, the last pair read is compared, so the mismatch fails here.
        assertEquals(remaining, shown);
        assertTrue(((ProgressBar) recorder.findViewById(R.id.progressBar_loading)).getProgress() > 10);
        // The release comes at the press height, so it is a plain stop rather than a cancel;
        // idling then lets the recorder start the preview.
        touch(shoot, MotionEvent.ACTION_UP, 400);
        shadowOf(Looper.getMainLooper()).idle();

        Intent preview = preview(recorder);
        String clip = preview.getStringExtra("path");
        // The preview gets the recorder's own file as the "path" extra, and that file must already
        // exist on disk.
        assertEquals(view.getRecordFile().getAbsolutePath(), clip);
        assertTrue(new File(clip).exists());
        VideoPreviewActivity previewScreen = Robolectric.buildActivity(VideoPreviewActivity.class, preview).setup().get();
        click(previewScreen, R.string.xn_video_send);
        // The send button sets result code 111, and a video message with the clip's path is then
        // the session's last message.
        assertEquals(111, shadowOf(previewScreen).getResultCode());
        VideoMessage sent = (VideoMessage) session.messages.get(session.messages.size() - 1);
        assertEquals(clip, sent.localPath);
        // Handing result 111 back to the recorder must make it finish.
        shadowOf(recorder).receiveResult(preview, 111, null);
        assertTrue(recorder.isFinishing());
    }

    @Test
    public void slidingUpCancelsAndDropsTheClip() throws Exception {
        RecordVideoActivity recorder = recorder();
        MovieRecorderView view = recorder.findViewById(R.id.movieRecorderView);
        View shoot = recorder.findViewById(R.id.button_shoot);
        touch(shoot, MotionEvent.ACTION_DOWN, 400);
        // 200 ms is far short of a tick, so the cancel happens before any minimum length applies.
        hold(200);
        // Sliding up swaps the slide-up hint for the release-to-cancel hint.
        touch(shoot, MotionEvent.ACTION_MOVE, 250);
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.textView_release_to_cancel).getVisibility());
        assertEquals(View.GONE, recorder.findViewById(R.id.textView_up_to_cancel).getVisibility());
        touch(shoot, MotionEvent.ACTION_UP, 250);
        shadowOf(Looper.getMainLooper()).idle();
        // Releasing while cancelling deletes the file, starts no preview and resets the progress
        // to 0.
        assertFalse(view.getRecordFile().exists());
        assertNull(preview(recorder));
        assertEquals(0, ((ProgressBar) recorder.findViewById(R.id.progressBar_loading)).getProgress());
    }

    @Test
    public void aClipUnder3TicksIsTooShortAndOneAtTheLimitOpensThePreviewItself() throws Exception {
        RecordVideoActivity recorder = recorder();
        MovieRecorderView view = recorder.findViewById(R.id.movieRecorderView);
        View shoot = recorder.findViewById(R.id.button_shoot);
        touch(shoot, MotionEvent.ACTION_DOWN, 400);
        // 1500 ms gives fewer than three ticks, so the release shows the too-short toast, deletes
        // the file and opens no preview.
        hold(1500);
        touch(shoot, MotionEvent.ACTION_UP, 400);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(recorder.getString(R.string.xn_record_tooshort), ShadowToast.getTextOfLatestToast());
        assertFalse(view.getRecordFile().exists());
        assertNull(preview(recorder));

        recorder = recorder();
        view = recorder.findViewById(R.id.movieRecorderView);
        // With a limit of 3 ticks, a 3000 ms hold reaches the limit with no release. The countdown
        // shows "0s", the shoot button is disabled and the recorder opens the preview itself.
        view.setRecordMaxTime(3);
        touch(recorder.findViewById(R.id.button_shoot), MotionEvent.ACTION_DOWN, 400);
        hold(3000);
        assertEquals("0s", ((TextView) recorder.findViewById(R.id.textView_count_down)).getText().toString());
        assertFalse(((Button) recorder.findViewById(R.id.button_shoot)).isEnabled());
        Intent preview = preview(recorder);
        String clip = preview.getStringExtra("path");
        VideoPreviewActivity previewScreen = Robolectric.buildActivity(VideoPreviewActivity.class, preview).setup().get();
        click(previewScreen, R.string.xn_video_rerecord);
        // Re-record sets result code 222 and deletes the clip; the recorder receives 222 and stays
        // open, and no message is sent.
        assertEquals(222, shadowOf(previewScreen).getResultCode());
        assertFalse(new File(clip).exists());
        shadowOf(recorder).receiveResult(preview, 222, null);
        assertFalse(recorder.isFinishing());
        assertEquals(0, session.messages.size());
    }
}
