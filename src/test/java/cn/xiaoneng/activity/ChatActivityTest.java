/*
 * Drives ChatActivity under Robolectric. Each test builds a session through ChatFixture, opens the
 * screen, then taps views or sends touch and sensor events. It then checks rows, started intents,
 * toasts, the clipboard and fields of the messages. Row indexes follow the order in which messages
 * were passed to session(). Work the screen posts, such as finishing a send or showing the bottom
 * panel, only runs when the test idles the main looper, so each later-state check follows an idle.
 */
package cn.xiaoneng.activity;

import static cn.xiaoneng.activity.ChatFixture.AGENT;
import static cn.xiaoneng.activity.ChatFixture.ROBOT;
import static cn.xiaoneng.activity.ChatFixture.adapter;
import static cn.xiaoneng.activity.ChatFixture.VISITOR;
import static cn.xiaoneng.activity.ChatFixture.from;
import static cn.xiaoneng.activity.ChatFixture.open;
import static cn.xiaoneng.activity.ChatFixture.row;
import static cn.xiaoneng.activity.ChatFixture.shownRow;
import static cn.xiaoneng.activity.ChatFixture.session;
import static cn.xiaoneng.activity.ChatFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.PopupWindow;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import cn.xiaoneng.adapter.ChatMsgAdapter;
import cn.xiaoneng.adapter.FaceAdapter;
import cn.xiaoneng.chat.ChatController;
import cn.xiaoneng.message.CardMessage;
import cn.xiaoneng.message.ImageMessage;
import cn.xiaoneng.message.SystemMessage;
import cn.xiaoneng.message.TextMessage;
import cn.xiaoneng.message.VideoMessage;
import cn.xiaoneng.message.VoiceMessage;
import cn.xiaoneng.model.FaceItem;
import cn.xiaoneng.session.ChatInitInfo;
import cn.xiaoneng.session.SessionManager;
import cn.xiaoneng.uiutils.ConfigUtils;
import cn.xiaoneng.uiview.CustomImageView;
import cn.xiaoneng.uiview.XNListView;
import cn.xiaoneng.video.RecordVideoActivity;
import cn.xiaoneng.video.XNVideoPlayer;

import com.xiaoneng.xnchatui.R;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @Test
    public void opensWithEachMessageInItsRow() throws Exception {
        File picture = picture();
        TextMessage agentText = text(AGENT, "hello");
        agentText.userName = "Lina";
        TextMessage sending = text(VISITOR, "my order");
        // Status 1 is what the send tests see right after tapping send, before idling. Here the
        // row is expected to show its pb_text progress view.
        sending.sendStatus = 1;
        ImageMessage image = from(AGENT, 0, new ImageMessage());
        // Both the local path and the file URI point at a real PNG, so row 2 is expected to decode
        // it into a BitmapDrawable.
        image.thumbLocal = picture.getPath();
        image.thumbSource = picture.toURI().toString();
        VoiceMessage voice = from(VISITOR, 0, new VoiceMessage());
        voice.localPath = picture.getPath();
        CardMessage card = from(AGENT, 0, new CardMessage());
        card.title = "Order 42";
        card.linkUrl = "https://shop.example.com/orders/42";
        VideoMessage video = from(AGENT, 0, new VideoMessage());
        video.thumbLocal = picture.getPath();
        // An empty sender with subType 663 gives the system row at index 6. Its text is the
        // message's user name followed by a fixed suffix.
        SystemMessage notice = from("", 0, new SystemMessage());
        notice.subType = 663;
        notice.userName = "Lina";
        // subType 101 with a custom layout sends the row to customMsgHandler. The expected text
        // below is customType 1, a colon and the text after the newline, so lines[1] must be the
        // second line.
        TextMessage custom = text(VISITOR, "Address\nMain St 1");
        custom.subType = 101;
        custom.customLayoutId = android.R.layout.simple_list_item_2;
        session(agentText, sending, image, voice, card, video, notice, custom);
        // Installed before open(), because the rows are bound while the activity starts.
        SessionManager.getInstance().customMsgHandler = new SessionManager.CustomMsgHandler() {
            public void bindView(View view, int customType, String[] lines) {
                ((TextView) view.findViewById(android.R.id.text1)).setText(customType + ":" + lines[1]);
            }
        };
        ChatActivity chat = open();

        View left = row(chat, 0);
        assertEquals("hello", shown(left, R.id.tv_chatcontent));
        assertEquals("Lina", shown(left, R.id.l_text_uname));
        assertEquals(View.VISIBLE, left.findViewById(R.id.tv_lt_sendtime).getVisibility());
        assertEquals(R.drawable.kefu, shadowOf(((ImageView) left.findViewById(R.id.div_userhead)).getDrawable()).getCreatedFromResId());
        View right = row(chat, 1);
        assertEquals("my order", shown(right, R.id.sdk_tv_chatcontent));
        assertEquals(View.VISIBLE, right.findViewById(R.id.pb_text).getVisibility());
        assertEquals(R.drawable.visitor, shadowOf(((ImageView) right.findViewById(R.id.iv_rt_userhead)).getDrawable()).getCreatedFromResId());
        assertTrue(((ImageView) row(chat, 2).findViewById(R.id.l_tv_chatimage)).getDrawable() instanceof BitmapDrawable);
        assertTrue(row(chat, 3).findViewById(R.id.i_tv_chatcc) != null);
        assertEquals("Order 42", shown(row(chat, 4), R.id.cardTitle));
        // The card tap should open the in-app browser with the card link. Class name and extra are
        // joined into one string so a failure shows both.
        row(chat, 4).findViewById(R.id.xncard).performClick();
        Intent link = shadowOf(chat).getNextStartedActivity();
        assertEquals(XNExplorerActivity.class.getName() + " " + card.linkUrl, link.getComponent().getClassName() + " " + link.getStringExtra("urlintextmsg"));
        assertTrue(((ImageView) row(chat, 5).findViewById(R.id.left_vv)).getDrawable() instanceof BitmapDrawable);
        assertEquals("Lina为您服务", shown(row(chat, 6), R.id.tv_systemmsg_text));
        // The custom layout sits as the first child of rl_custommsg.
        ViewGroup customRow = (ViewGroup) row(chat, 7).findViewById(R.id.rl_custommsg);
        assertEquals("1:Main St 1", shown(customRow.getChildAt(0), android.R.id.text1));
    }

    @Test
    public void sendsTextWithFacesAndKeepsTheDraft() throws Exception {
        // Kept so session.messages can be read after sending; the sent message lands at index 0.
        ChatInitInfo session = session();
        // Built through a controller instead of open() so the test can pause, stop and destroy it
        // before reopening.
        ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class).setup();
        ChatActivity chat = screen.get();
        EditText input = (EditText) chat.findViewById(R.id.et_sendmessage);
        input.setText("hi ");
        chat.findViewById(R.id.btn_face).performClick();
        // The panel only appears after posted work runs, so 100 ms of main-looper time is allowed
        // to pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_facechoose).getVisibility());
        ViewPager pager = (ViewPager) chat.findViewById(R.id.vp_contains);
        // Selecting page 2 makes the pager attach it. facePage then finds the page by its first
        // face rather than by child index, because a ViewPager holds only the pages near the
        // current one.
        pager.setCurrentItem(2);
        GridView page = facePage(pager, "[ok]");
        // Tapping the first face appends its text plus a space as one ImageSpan. "hi " + "[ok] "
        // gives "hi [ok] ".
        page.performItemClick(null, 0, 0);
        assertEquals("hi [ok] ", input.getText().toString());
        assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);

        // Sending records the message with status 1 at once. The completion is posted, so status 2
        // only appears after idling.
        chat.findViewById(R.id.btn_send).performClick();
        TextMessage sent = (TextMessage) session.messages.get(0);
        assertEquals("hi [ok] ", sent.text);
        assertEquals(1, sent.sendStatus);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, sent.sendStatus);
        // The bubble keeps the face as an image span. The progress view is hidden and the input is
        // cleared.
        TextView bubble = (TextView) row(chat, 0).findViewById(R.id.sdk_tv_chatcontent);
        assertEquals(1, ((Spanned) bubble.getText()).getSpans(0, bubble.length(), ImageSpan.class).length);
        assertEquals(View.INVISIBLE, row(chat, 0).findViewById(R.id.pb_text).getVisibility());
        assertEquals("", input.getText().toString());

        // Clearing with null must leave an empty draft rather than fail; a TextView shows null
        // text as empty.
        input.setText("gone");
        input.setText(null);
        assertEquals("", input.getText().toString());
        // A draft typed before the activity is destroyed is expected back in a freshly opened
        // screen.
        input.setText("later");
        screen.pause().stop().destroy();
        EditText reopened = (EditText) open().findViewById(R.id.et_sendmessage);
        assertEquals("later", reopened.getText().toString());
    }

    @Test
    public void pullingDownPagesInOlderMessages() throws Exception {
        TextMessage[] history = new TextMessage[25];
        for (int i = 0; i < history.length; i++) {
            history[i] = text(AGENT, "m" + i);
        }
        session(history);
        ChatActivity chat = open();
        XNListView list = (XNListView) chat.findViewById(R.id.lv_chat);
        ChatMsgAdapter adapter = adapter(chat);
        // Only the newest 20 messages load at first, m5 to m24, so item 0 is m5 (25 − 20 = 5).
        assertEquals(20, adapter.getCount());
        assertEquals("m5", ((TextMessage) adapter.getItem(0)).text);
        // Position 0 of the list's own adapter is the load-more header. The header view itself
        // comes back, so the same object is read again after loading.
        View header = list.getAdapter().getView(0, null, list);
        assertEquals(chat.getString(R.string.xn_sdk_moreinfo), shown(header, R.id.tv_loadmore));

        // Scrolls up half a list height at a time, at most 20 times, until the header is the first
        // visible row. The pull below then starts from the top.
        for (int i = 0; i < 20 && list.getFirstVisiblePosition() > 0; i++) {
            list.scrollListBy(-list.getHeight() / 2);
        }
        // A press at y 100, then moves to 300, 600 and 900, make an 800 px downward drag.
        // Releasing at 900 should load the older messages.
        for (int y : new int[]{100, 300, 600, 900}) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, y == 100 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 900, 0));
        // The remaining five messages come in ahead, so item 0 becomes m0 and the header switches
        // to the no-more text.
        assertEquals(25, adapter.getCount());
        assertEquals("m0", ((TextMessage) adapter.getItem(0)).text);
        assertEquals(chat.getString(R.string.xn_sdk_nomoreinfo), shown(header, R.id.tv_loadmore));
    }

    @Test
    public void playsAndStopsAVoiceMessageOnSpeakerOrEarpiece() throws Exception {
        // The bytes are never played. The test only checks that the file is copied into the audio
        // dir under the message id.
        File recording = File.createTempFile("voice", ".amr");
        Files.write(recording.toPath(), new byte[]{1, 2, 3});
        VoiceMessage voice = from(AGENT, 0, new VoiceMessage());
        // A file URI lets the download finish without a network.
        voice.voiceUrl = recording.toURI().toString();
        voice.msgId = "v1";
        session(voice);
        // The sensor is registered before open() so the screen can listen to it. The reading of 0
        // sent later is under the maximum range of 5 and is treated as near.
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(proximity).setMaximumRange(5);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(proximity);
        ChatActivity chat = open();
        // The copy is expected at the audio dir plus msgId plus ".amr". ShadowMediaPlayer needs
        // media info for a source before it prepares it; here that is 3000 ms with no preparation
        // delay.
        String downloaded = ConfigUtils.getConfigMap().get("xn_audio_dir") + "v1.amr";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(downloaded), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ChatMsgAdapter adapter = adapter(chat);
        View row = row(chat, 0);
        ImageView icon = (ImageView) row.findViewById(R.id.iv_chatting_l);

        // The download runs off the main thread, so the test polls up to 250 × 20 ms = 5 s. It
        // idles the looper each round so posted callbacks can start playback.
        row.findViewById(R.id.i_tv_chatccl).performClick();
        for (int i = 0; i < 250 && !adapter.isVoicePlaying; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(adapter.isVoicePlaying);
        assertTrue(new File(downloaded).isFile());
        assertTrue(((AnimationDrawable) icon.getDrawable()).isRunning());
        assertEquals(AudioManager.STREAM_MUSIC, streamOf(adapter));
        // The speaker player is kept for the check below. A near reading moves playback to the
        // call stream on a new player, and the old one is expected at END.
        MediaPlayer onSpeaker = (MediaPlayer) ReflectionHelpers.getField(adapter, "mediaPlayer");
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[]{0}).build());
        assertEquals(AudioManager.STREAM_VOICE_CALL, streamOf(adapter));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(onSpeaker).getState());

        // A second tap on the playing row stops it and restores the still df3 icon in place of the
        // animation.
        row.findViewById(R.id.i_tv_chatccl).performClick();
        assertFalse(adapter.isVoicePlaying);
        assertEquals(R.drawable.df3, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tappingAPictureVideoOrLinkOpensItsScreen() throws Exception {
        File picture = picture();
        ImageMessage image = from(AGENT, 0, new ImageMessage());
        image.thumbLocal = picture.getPath();
        image.thumbSource = picture.toURI().toString();
        image.sourceUrl = "https://example.com/p.png";
        VideoMessage video = from(AGENT, 0, new VideoMessage());
        video.videoUrl = "https://example.com/v.mp4";
        ChatInitInfo session = session(image, video, text(AGENT, "see www.example.com/help now"));
        ChatActivity chat = open();

        row(chat, 0).findViewById(R.id.l_tv_chatimage).performClick();
        Intent shown = shadowOf(chat).getNextStartedActivity();
        assertEquals(ShowPictureActivity.class.getName(), shown.getComponent().getClassName());
        // The viewer gets the full-size source, not the local thumbnail.
        assertEquals("https://example.com/p.png", shown.getStringExtra("picturesource"));
        assertTrue(session.startedActivity);
        row(chat, 1).findViewById(R.id.left_vv).performClick();
        shown = shadowOf(chat).getNextStartedActivity();
        assertEquals(XNVideoPlayer.class.getName(), shown.getComponent().getClassName());
        assertEquals("https://example.com/v.mp4", shown.getStringExtra("videourl"));
        // The bare link inside the text gets a ClickableSpan. Clicking the first span passes
        // exactly the matched text, with no scheme added.
        TextView linked = (TextView) row(chat, 2).findViewById(R.id.tv_chatcontent);
        ((Spanned) linked.getText()).getSpans(0, linked.length(), ClickableSpan.class)[0].onClick(linked);
        shown = shadowOf(chat).getNextStartedActivity();
        assertEquals(XNExplorerActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("www.example.com/help", shown.getStringExtra("urlintextmsg"));
    }

    @Test
    public void copiesOnLongPressAndSendsAFailedMessageAgain() throws Exception {
        TextMessage failed = text(VISITOR, "retry me");
        // Status 3 is the failed state this test expects to show the resend icon iv_rt_false.
        failed.sendStatus = 3;
        session(text(AGENT, " copy me "), failed);
        ChatActivity chat = open();

        // A long press opens a popup with a copy button; the newest popup is taken from the
        // application shadow.
        shownRow(chat, 0).findViewById(R.id.tv_chatcontent).performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btn_copytext).performClick();
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        // The padding spaces around the text are not copied.
        assertEquals("copy me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Resending returns the message to status 1 at once and to 2 once posted work runs, after
        // which the resend icon is hidden.
        shownRow(chat, 1).findViewById(R.id.iv_rt_false).performClick();
        assertEquals(1, failed.sendStatus);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, failed.sendStatus);
        assertEquals(View.INVISIBLE, shownRow(chat, 1).findViewById(R.id.iv_rt_false).getVisibility());
    }

    @Test
    public void robotRowSwitchesToAnAgent() throws Exception {
        ChatInitInfo session = session(text(ROBOT, "I am the robot"));
        // Both robot flags are set before open(), so the switch row shows and the face button is
        // hidden.
        session.robotMode = 1;
        ChatController.getInstance().getSessionData(session.sessionId).robotSwitch = 1;
        ChatActivity chat = open();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.rl_robot).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.btn_face).getVisibility());

        // Tapping the switch row clears robotMode. It appends an xn_swifttorobot text at index 1
        // and a subType 663 message at index 2, and the input buttons come back.
        chat.findViewById(R.id.rl_robot).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, session.robotMode);
        assertEquals(chat.getString(R.string.xn_swifttorobot), ((TextMessage) session.messages.get(1)).text);
        assertEquals(663, session.messages.get(2).subType);
        assertEquals(View.GONE, chat.findViewById(R.id.rl_robot).getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.btn_face).getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.btn_voice).getVisibility());
    }

    @Test
    public void plusPanelItemsOpenTheirScreensOncePermitted() throws Exception {
        session().valuationRequestState = 1;
        ChatActivity chat = open();
        chat.findViewById(R.id.btn_plus).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_facechoose).getVisibility());
        // The plus panel's items are in the pager's first child.
        GridView page = (GridView) ((ViewPager) chat.findViewById(R.id.vp_contains)).getChildAt(0);

        // Without permissions, the first item only starts the system permission request and shows
        // the restore-authority toast.
        page.performItemClick(page.getChildAt(0), 0, 0);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(chat).getNextStartedActivity().getAction());
        assertEquals(chat.getString(R.string.xn_toast_restoreauthority), ShadowToast.getTextOfLatestToast());
        // After the storage, camera and audio permissions are granted, items 0 to 3 open album,
        // camera, video recording and valuation, in that order.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Class<?>[] screens = {ShowAlbumActivity.class, ShowCameraActivity.class, RecordVideoActivity.class, ValuationActivity.class};
        for (int i = 0; i < screens.length; i++) {
            page.performItemClick(page.getChildAt(i), i, i);
            assertEquals(screens[i].getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void circleHeadDrawsAColourImage() {
        CustomImageView head = new CustomImageView(RuntimeEnvironment.getApplication());
        // Set by reflection because a view built in code gets no XML attributes.
        ReflectionHelpers.setField(head, "useCustomAttrs", true);
        head.setImageDrawable(new ColorDrawable(Color.RED));
        head.layout(0, 0, 40, 40);
        Bitmap shot = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        head.draw(new Canvas(shot));
        // (1, 1) lies about 26.9 px from the centre (20, 20), outside the 20 px radius. So the
        // corner stays transparent while the centre is red.
        assertEquals(Color.RED, shot.getPixel(20, 20));
        assertEquals(0, shot.getPixel(1, 1));
    }

    /**
     * Fails with an AssertionError when no attached page starts with that face.
     */
    static GridView facePage(ViewPager pager, String firstFace) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child instanceof GridView && firstFace.equals(((FaceItem) ((FaceAdapter) ((GridView) child).getAdapter()).getItem(0)).getText())) {
                return (GridView) child;
            }
        }
        throw new AssertionError("no page starting with " + firstFace);
    }

    /**
     * Reads the adapter's private mediaPlayer field, so it reports whichever player the adapter
     * holds at that moment.
     */
    static int streamOf(ChatMsgAdapter adapter) {
        return shadowOf((MediaPlayer) ReflectionHelpers.getField(adapter, "mediaPlayer")).getTheAudioStreamType();
    }

    static String shown(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * A 40 × 30 PNG gives the image and video rows a real file to decode.
     */
    static File picture() throws Exception {
        File file = File.createTempFile("picture", ".png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
