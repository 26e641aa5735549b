/*
 * Records voice from the microphone while the record button of the given layout is held.
 * ACTION_DOWN creates a time-named AMR file in the audio directory and starts a MediaRecorder, and
 * ACTION_UP stops it through release. A recording of at least one whole second is sent as a
 * VoiceMessage through ChatController; anything shorter is deleted. The recorder field is the
 * shared state between the two events: it is non-null only while a recording is running.
 */
package cn.xiaoneng.presenter;

import android.content.Context;
import android.media.MediaRecorder;
import android.view.MotionEvent;
import android.view.View;

import cn.xiaoneng.chat.ChatController;
import cn.xiaoneng.message.VoiceMessage;
import cn.xiaoneng.uiutils.ConfigUtils;
import cn.xiaoneng.uiview.FaceRelativeLayout;

import java.io.File;

/**
 * Voice input of the input bar: holding the record button records, letting go sends the
 * recording as a voice message (one second at least, else it is dropped).
 */
public class InputPresenter implements View.OnTouchListener {
    private MediaRecorder recorder;
    private File file;
    private long startTime;

    public InputPresenter(Context context, FaceRelativeLayout layout) {
        layout.recordButton.setOnTouchListener(this);
    }

    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            try {
                // The name is the start time in milliseconds plus ".amr", inside the audio
                // directory that ConfigUtils.init created.
                file = new File(ConfigUtils.getConfigMap().get("xn_audio_dir"), System.currentTimeMillis() + ".amr");
                recorder = new MediaRecorder();
                // MediaRecorder requires this order: source, then output format, then encoder,
                // then output file, then prepare, then start. Calling these out of order throws.
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.setOutputFile(file.getAbsolutePath());
                recorder.prepare();
                recorder.start();
                startTime = System.currentTimeMillis();
            } catch (Exception e) {
                e.printStackTrace();
                // If any setup step fails, the recorder is released and set to null, so the
                // following ACTION_UP is ignored and nothing is sent.
                release();
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP && recorder != null) {
            // The seconds are truncated, not rounded: a 1999 ms hold gives 1 and is sent, while a
            // 999 ms hold gives 0 and its file is deleted.
            int seconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
            release();
            if (seconds >= 1) {
                VoiceMessage message = new VoiceMessage();
                message.localPath = file.getAbsolutePath();
                message.duration = seconds;
                ChatController.getInstance().sendMessage(message);
            } else {
                file.delete();
            }
        }
        // Returning false leaves the event unconsumed, so the button's own touch handling still
        // runs.
        return false;
    }

    /** Stops and frees the recorder. */
    public void release() {
        if (recorder != null) {
            try {
                // stop can throw when almost nothing was recorded. The exception is caught so that
                // release and the reset to null always happen.
                recorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;
        }
    }
}
