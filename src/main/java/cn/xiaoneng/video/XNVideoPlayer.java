/*
 * Shows a full-screen VideoView with a MediaController for play and seek. The local file is used
 * when the "localpath" extra names an existing file; otherwise the "videourl" extra is parsed as a
 * URI and streamed. When neither is usable, no source is set and nothing plays.
 */
package cn.xiaoneng.video;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.File;

/**
 * Plays a video message: the local file (extra "localpath") when it is there, else the URL
 * (extra "videourl").
 */
public class XNVideoPlayer extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        videoView.setMediaController(new MediaController(this));
        setContentView(videoView);
        String localPath = getIntent().getStringExtra("localpath");
        String videoUrl = getIntent().getStringExtra("videourl");
        if (localPath != null && new File(localPath).isFile()) {
            videoView.setVideoPath(localPath);
        } else if (videoUrl != null) {
            videoView.setVideoURI(Uri.parse(videoUrl));
        }
        videoView.start();
    }
}
