/*
 * Exercises the screens behind the plus panel and the picture viewer from start to finish. jpeg
 * writes real JPEG temp files, and longerSide decodes saved files to check how they were scaled.
 * lastSent runs the main looper and returns the session's last message. The album and camera tests
 * start each activity with the Intent plusItem returned, answer the request it forwards with
 * receiveResult, and then read what was sent. Viewer tests give ShowPictureActivity its three
 * extras directly and serve a remote picture from a local HttpServer.
 */
package cn.xiaoneng.activity;

import static cn.xiaoneng.activity.ChatFixture.open;
import static cn.xiaoneng.activity.ChatFixture.plusItem;
import static cn.xiaoneng.activity.ChatFixture.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import cn.xiaoneng.message.ChatMessage;
import cn.xiaoneng.message.ImageMessage;
import cn.xiaoneng.session.ChatInitInfo;
import cn.xiaoneng.uiutils.ConfigUtils;

import com.xiaoneng.xnchatui.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureScreensTest {

    static File jpeg(int width, int height) throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank bitmap is enough, since only the dimensions are checked.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    static ImageMessage lastSent(ChatInitInfo session) {
        // Running the main looper first lets any send posted to it land before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<ChatMessage> messages = session.messages;
        // The cast assumes the last message is an image; an empty list gives null.
        return messages.isEmpty() ? null : (ImageMessage) messages.get(messages.size() - 1);
    }

    static Bitmap decode(String path) throws Exception {
        byte[] bytes = Files.readAllBytes(new File(path).toPath());
        // BitmapFactory returns null for bytes that are not an image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    static int longerSide(String path) throws Exception {
        Bitmap bitmap = decode(path);
        return Math.max(bitmap.getWidth(), bitmap.getHeight());
    }

    static Intent cameraApp() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Without a resolvable capture handler, ShowCameraActivity ends at once with its
        // no-application toast, as the test below shows. The returned Intent is not used by
        // callers.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    }

    @Test
    public void albumSendsThePickedPictureWithAThumbnail() throws Exception {
        ChatInitInfo session = session();
        ShowAlbumActivity album = Robolectric.buildActivity(ShowAlbumActivity.class, plusItem(open(), 0)).setup().get();
        Intent pick = shadowOf(album).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The album screen forwards to the system picker for external images and waits for its
        // result.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        shadowOf(album).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg(640, 480))));

        ImageMessage sent = lastSent(session);
        // A 640 by 480 picture keeps its size, while the thumbnail is scaled to 160 on its longer
        // side.
        assertEquals(640, longerSide(sent.localPath));
        assertEquals(160, longerSide(sent.thumbLocal));
        assertEquals(2, sent.sendStatus);
        assertTrue(album.isFinishing());
    }

    @Test
    public void albumCancelIsSilentAndAnUnreadablePictureFails() throws Exception {
        ChatInitInfo session = session();
        ChatActivity chat = open();
        ShowAlbumActivity album = Robolectric.buildActivity(ShowAlbumActivity.class, plusItem(chat, 0)).setup().get();
        // A cancelled pick finishes the screen without any toast.
        shadowOf(album).receiveResult(shadowOf(album).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(album.isFinishing());
        assertNull(ShadowToast.getLatestToast());

        album = Robolectric.buildActivity(ShowAlbumActivity.class, plusItem(chat, 0)).setup().get();
        File notAPicture = File.createTempFile("notes", ".txt");
        Files.write(notAPicture.toPath(), "text".getBytes());
        shadowOf(album).receiveResult(shadowOf(album).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(notAPicture)));
        // A file that does not decode as a picture ends with the send-fail toast.
        assertEquals(album.getString(R.string.xn_toast_sendfail), ShadowToast.getTextOfLatestToast());
        assertTrue(album.isFinishing());
        // Neither path added a message, so the session's list is still empty.
        assertNull(lastSent(session));
    }

    @Test
    public void cameraWritesThroughTheFileProviderAndThePhotoIsSent() throws Exception {
        ChatInitInfo session = session();
        // Storage must read as mounted for the camera screen to go on; the last case of the next
        // test unmounts it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        cameraApp();
        ShowCameraActivity camera = Robolectric.buildActivity(ShowCameraActivity.class, plusItem(open(), 1)).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output goes through the FileProvider authority, with xn_user_pictures as the first
        // path segment.
        assertEquals("com.xiaoneng.xnchatui.fileProvider", output.getAuthority());
        assertEquals("xn_user_pictures", output.getPathSegments().get(0));
        byte[] photo = Files.readAllBytes(jpeg(1600, 1200).toPath());
        // The camera app writes through the URI; the descriptor stays open (closing one needs java.io opened to Robolectric).
        new FileOutputStream(camera.getContentResolver().openFileDescriptor(output, "w").getFileDescriptor()).write(photo);
        File written = new File(ConfigUtils.getConfigMap().get("xn_pic_user_manage_dir"), output.getLastPathSegment());
        // The file name is the URI's last segment inside the configured user picture directory,
        // and its length matches the bytes written, so the provider maps that path to this
        // directory.
        assertEquals(photo.length, written.length());
        // The result carries no data, so the screen must take the photo from its own output file.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);

        ImageMessage sent = lastSent(session);
        // The 1600 by 1200 photo is sent with a longer side of 1280, while the 640 picture in the
        // album test kept its 640.
        assertEquals(1280, longerSide(sent.localPath));
        assertEquals(160, longerSide(sent.thumbLocal));
        assertTrue(camera.isFinishing());
    }

    @Test
    public void cameraEndsWithItsToastWhenThereIsNoPhoto() throws Exception {
        ChatInitInfo session = session();
        ChatActivity chat = open();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShowCameraActivity camera = Robolectric.buildActivity(ShowCameraActivity.class, plusItem(chat, 1)).setup().get();
        assertEquals(camera.getString(R.string.xn_tt_cameratip_nofindapplication), ShadowToast.getTextOfLatestToast());
        assertTrue(camera.isFinishing());

        cameraApp();
        camera = Robolectric.buildActivity(ShowCameraActivity.class, plusItem(chat, 1)).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        // Nothing was written to the output URI, so even an OK result ends with the file-failed
        // toast.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(camera.getString(R.string.xn_tt_cameratip_creatfilefailed), ShadowToast.getTextOfLatestToast());

        camera = Robolectric.buildActivity(ShowCameraActivity.class, plusItem(chat, 1)).setup().get();
        capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        shadowOf(camera).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertEquals(camera.getString(R.string.xn_tt_cameratip_cancel), ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        camera = Robolectric.buildActivity(ShowCameraActivity.class, plusItem(chat, 1)).setup().get();
        // showedToast looks through every toast shown, not only the latest.
        assertTrue(ShadowToast.showedToast(camera.getString(R.string.xn_tt_sdcardtip_nowriteright)));
        assertTrue(camera.isFinishing());
        assertNull(lastSent(session));
    }

    /**
     * The viewer reads only these three extras: the picture type, a source URL and a local path.
     */
    static ShowPictureActivity showPicture(String type, String source, String local) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowPictureActivity.class);
        intent.putExtra("picturetype", type);
        intent.putExtra("picturesource", source);
        intent.putExtra("picturelocal", local);
        return Robolectric.buildActivity(ShowPictureActivity.class, intent).setup().get();
    }

    @Test
    public void pictureShowsLocalOrRemoteWithZoomSavesItAndShowsAGif() throws Exception {
        session();
        open();
        File local = jpeg(300, 200);
        // The local file is decoded and shown at its own width of 300, and the MATRIX scale type
        // lets the picture be zoomed.
        ShowPictureActivity viewer = showPicture("jpg", "unknown", local.getPath());
        shadowOf(Looper.getMainLooper()).idle();
        ImageView image = viewer.findViewById(R.id.show_image_item);
        assertEquals(300, image.getDrawable().getIntrinsicWidth());
        assertEquals(ImageView.ScaleType.MATRIX, image.getScaleType());
        // The menu key brings up the bottom bar holding the save action.
        viewer.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.ll_pic_bottom).getVisibility());
        viewer.findViewById(R.id.tv_stolocal).performClick();
        assertEquals(viewer.getString(R.string.xn_tt_savepicture_success), ShadowToast.getTextOfLatestToast());
        File[] saved = new File(ConfigUtils.getConfigMap().get("xn_pic_user_manage_dir")).listFiles();
        // Saving writes exactly one file into the user picture directory, and that file decodes as
        // a bitmap.
        assertEquals(1, saved.length);
        assertTrue(decode(saved[0].getPath()) != null);

        final byte[] body = Files.readAllBytes(jpeg(200, 100).toPath());
        // Port 0 lets the system pick a free port on loopback, and the URL below reads it back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            viewer = showPicture("jpg", "http://127.0.0.1:" + server.getAddress().getPort() + "/p.jpg", "unknown");
            image = viewer.findViewById(R.id.show_image_item);
            // The loop waits at most 100 rounds of 50 ms, about 5 s, for the remote picture. Each
            // round runs the main looper so results posted to it are applied, and the loop ends
            // once the MATRIX scale type is set.
            for (int i = 0; i < 100 && image.getScaleType() != ImageView.ScaleType.MATRIX; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(200, image.getDrawable().getIntrinsicWidth());
            assertEquals(ImageView.ScaleType.MATRIX, image.getScaleType());
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            server.stop(0);
        }

        viewer = showPicture("unknown", "https://example.com/smile.gif", local.getPath());
        WebView gif = viewer.findViewById(R.id.wv_biggif);
        assertEquals(View.VISIBLE, gif.getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.show_image_item).getVisibility());
        assertTrue(shadowOf(gif).getLastLoadDataWithBaseURL().data.contains("src='file://" + local.getPath() + "'"));
    }

    @Test
    public void savingAGifWritesItsPictureAndAFailedSaveIsNotReportedSaved() throws Exception {
        session();
        open();
        File gif = File.createTempFile("smile", ".gif");
        // ImageIO writes a real 120 by 80 GIF, so the saved copy can be checked by its width.
        ImageIO.write(new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB), "gif", gif);
        ShowPictureActivity viewer = showPicture("gif", "unknown", gif.getPath());
        viewer.findViewById(R.id.tv_stolocal).performClick();
        assertEquals(viewer.getString(R.string.xn_tt_savepicture_success), ShadowToast.getTextOfLatestToast());
        File[] saved = new File(ConfigUtils.getConfigMap().get("xn_pic_user_manage_dir")).listFiles();
        assertEquals(120, decode(saved[0].getPath()).getWidth());

        // Reset so that the null check below sees only what the next click shows.
        ShadowToast.reset();
        showPicture("gif", "https://example.com/smile.gif", "unknown").findViewById(R.id.tv_stolocal).performClick();
        // With no readable local file the save reports nothing, so no success toast appears.
        assertNull(ShadowToast.getLatestToast());
    }
}
