/*
 * Builds its screen in code: a VideoView that plays the clip in the "path" extra, above two
 * buttons of equal width. Re-record deletes the file and finishes with result 222. Send wraps the
 * path and a first-frame thumbnail in a VideoMessage, hands it to ChatController and finishes with
 * result 111. Leaving with Back sets no code of its own, so the caller gets RESULT_CANCELED and
 * the file stays.
 */
package cn.xiaoneng.video;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.VideoView;

import cn.xiaoneng.chat.ChatController;
import cn.xiaoneng.image.ImageSaver;
import cn.xiaoneng.message.VideoMessage;

import com.xiaoneng.xnchatui.R;

import java.io.File;

/**
 * The preview of a recorded clip (extra "path"), started by RecordVideoActivity for a result: send
 * it as a video message (result 111, the recorder closes) or drop it and record again (result 222).
 */
public class VideoPreviewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String path = getIntent().getStringExtra("path");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        VideoView videoView = new VideoView(this);
        // A height of 0 with weight 1 gives the video all the height the button row does not use.
        layout.addView(videoView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(this);
        Button again = new Button(this);
        again.setText(R.string.xn_video_rerecord);
        buttons.addView(again, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(this);
        send.setText(R.string.xn_video_send);
        buttons.addView(send, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(buttons);
        setContentView(layout);
        videoView.setVideoPath(path);
        videoView.start();
        again.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The clip is deleted before the result is set, so the recorder starts again
                // without the old file.
                new File(path).delete();
                setResult(222);
                finish();
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                VideoMessage message = new VideoMessage();
                message.localPath = path;
                // The thumbnail is made on the main thread in the click handler, and it can be
                // null when no frame could be read.
                message.thumbLocal = thumbnail(path);
                message.sendStatus = 0;
                ChatController.getInstance().sendMessage(message);
                setResult(111);
                finish();
            }
        });
    }

    /** The clip's first frame saved as a picture, or null when it has none. */
    private static String thumbnail(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // getFrameAtTime(0) returns the frame at or near the start of the clip, or null when
            // it has none.
            Bitmap frame = retriever.getFrameAtTime(0);
            return frame == null ? null : ImageSaver.saveBitmap(frame, System.currentTimeMillis() + "video.jpg");
        } catch (Exception e) {
            return null;
        } finally {
            // release is wrapped in its own try because it can throw, and that must not replace
            // the value already being returned.
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing held
            }
        }
    }
}
