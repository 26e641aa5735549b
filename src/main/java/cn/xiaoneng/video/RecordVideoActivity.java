/*
 * A hold-to-record screen. Pressing the shoot button starts a MovieRecorderView recording.
 * Releasing after sliding up past the threshold discards the clip. Releasing after more than 2
 * counted seconds, or reaching the limit, opens VideoPreviewActivity with the file path. Recorder
 * callbacks arrive on timer threads and only post messages: uiHandler updates the countdown and
 * finishes or discards a clip, while progressHandler advances or resets a bar ticked every 100 ms.
 * Flags carry one press's state between the touch listener and both handlers.
 */
package cn.xiaoneng.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaoneng.xnchatui.R;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class RecordVideoActivity extends Activity implements MovieRecorderView.RecordListener {
    private MovieRecorderView recordView;
    private Button shootButton;
    private RelativeLayout bottomLayout;
    /**
     * Upward travel in touch pixels past which a release cancels the clip.
     */
    private int slideThreshold = 100;
    private float touchStartY;
    /**
     * False from a press until the clip is discarded, reset or handed to preview.
     */
    private boolean readyToRecord = true;
    private TextView releaseToCancelText, upToCancelText;
    private boolean cancelOnRelease = false;
    private Timer progressTimer;
    private int progressTicks;
    private ProgressBar progressBar;
    private boolean touchActive;
    private TextView countDownText;
    private int currentSecond = 0;
    /**
     * Set once a release or the preview result has handled the clip, so a later completion at the
     * limit posts nothing.
     */
    private boolean recordFinished;
    /**
     * At 0, queued tick messages advance the bar. At 1, set on reset, ticks still queued after the
     * timer is cancelled do nothing.
     */
    int progressRunning = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_video);
        initViews();
        checkMemory();
    }

    private void checkMemory() {
        // Only warns with a toast; the screen stays usable.
        boolean enoughMemory = new MemoryChecker().isMemoryEnough();
        if (!enoughMemory) {
            Toast.makeText(this, "您的内存不足!", Toast.LENGTH_SHORT).show();
        }
    }

    public void initViews() {
        recordView = (MovieRecorderView) findViewById(R.id.movieRecorderView);
        recordView.setRecordListener(this);
        shootButton = (Button) findViewById(R.id.button_shoot);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom_root);
        progressBar = (ProgressBar) findViewById(R.id.progressBar_loading);
        countDownText = (TextView) findViewById(R.id.textView_count_down);
        upToCancelText = (TextView) findViewById(R.id.textView_up_to_cancel);
        releaseToCancelText = (TextView) findViewById(R.id.textView_release_to_cancel);
        int width = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        // The preview height is 4/3 of the screen width, a 3:4 portrait frame matching the 0.75
        // ratio the recorder view picks, turned 90 degrees. A width of 1080 gives 1440.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) recordView
                .getLayoutParams();
        // 设置视频高
        params.height = width * 4 / 3;
        recordView.setLayoutParams(params);
        // 设置按钮区域的高
        FrameLayout.LayoutParams bottomParams = (FrameLayout.LayoutParams) bottomLayout
                .getLayoutParams();
        // Integer division comes first: a width of 1080 gives 360*2 = 720, and 1000 gives 333*2 =
        // 666.
        bottomParams.height = width / 3 * 2;
        bottomLayout.setLayoutParams(bottomParams);
        // One toast is shared by every release, so repeated short presses show it at most once
        // every 2 s.
        final ThrottledToast throttledToast = new ThrottledToast(this, getResources().getString(R.string.xn_record_tooshort));
        shootButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    /**
                     * 按下时显示上滑取消录制
                     */
                    upToCancelText.setVisibility(View.VISIBLE);
                    touchActive = true;
                    // A new press clears the last one's state, so ticks may move the bar again and
                    // a completion may finish this clip.
                    progressRunning = 0;
                    recordFinished = false;
                    readyToRecord = false;

                    touchStartY = motionEvent.getY();

                    recordView.startRecording(new MovieRecorderView.RecordCallback() {
                        @Override
                        public void onRecordTooFrequent() {
                            // A rejected start clears touchActive, so a quick release skips
                            // discardRecord, which would delete whatever file recordFile still
                            // points at.
                            touchActive = false;
                        }

                        @Override
                        public void onRecordCompleted() {
                            // Called on the recorder's timer thread, so the work is posted to the
                            // main-thread handlers.
                            if (!recordFinished) {
                                uiHandler.sendEmptyMessage(101);
                                progressHandler.sendEmptyMessage(1);
                            }
                        }
                    });
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP
                        || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    upToCancelText.setVisibility(View.GONE);
                    releaseToCancelText.setVisibility(View.GONE);
                    float currentY = motionEvent.getY();
                    // Measured from the press point: a release 150 px above it cancels, and one 80
                    // px above it keeps the clip.
                    if (touchStartY - currentY > slideThreshold) {
                        if (!readyToRecord) {
                            discardRecord();
                        }
                    } else {
                        // A count above 2 means at least three ticks, and the first tick comes at
                        // once. A release at 2.5 s (count 3) keeps the clip; one at 1.5 s (count
                        // 2) is too short.
                        if (recordView.getTimeCount() > 2) {
                            uiHandler.sendEmptyMessage(101);
                            recordFinished = true;
                            progressHandler.sendEmptyMessage(1);
                        } else {
                            throttledToast.show();
                            if (touchActive) {
                                discardRecord();
                            }
                            return true;
                        }
                    }

                } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    float currentY = motionEvent.getY();
                    if (touchStartY - currentY > slideThreshold) {
                        // Read by uiHandler message 101, which discards instead of previewing when
                        // the finger is past the threshold as the limit is reached.
                        cancelOnRelease = true;
                        if (upToCancelText.getVisibility() == View.VISIBLE) {
                            upToCancelText.setVisibility(View.GONE);
                            releaseToCancelText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        cancelOnRelease = false;
                        if (upToCancelText.getVisibility() == View.GONE) {
                            upToCancelText.setVisibility(View.VISIBLE);
                            releaseToCancelText.setVisibility(View.GONE);
                        }
                    }
                }
                return true;
            }
        });
        progressBar.setProgress(0);
        // 70 steps of 100 ms fill the bar in 7 s.
        progressBar.setMax(70);
        recordView.setOnRecordProgressListener(new MovieRecorderView.RecordProgressListener() {
            @Override
            public void onProgress(int maxTime, int remainTime) {
                // The seconds left, one less with each tick.
                currentSecond = remainTime;
                // Posted so the text changes on the main thread.
                uiHandler.sendEmptyMessage(100);
            }
        });
    }

    /**
     * Deletes the file, stops the recorder and releases the camera, and resets the bar and buttons
     * like resetUi. It then reopens the preview, because stopRecording released the camera.
     */
    private void discardRecord() {
        if (recordView.getRecordFile() != null) {
            recordView.getRecordFile().delete();
        }
        recordView.stopRecording();
        if (!readyToRecord) {
            progressHandler.sendEmptyMessage(1);
        }
        progressBar.setProgress(0);
        readyToRecord = true;
        currentSecond = 0;
        shootButton.setEnabled(true);
        upToCancelText.setVisibility(View.GONE);
        releaseToCancelText.setVisibility(View.GONE);
        try {
            recordView.startCameraPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on the main thread, so both handlers run there. Message 100 shows the seconds left;
     * 101 finishes a clip.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    countDownText.setText(currentSecond + "s");
                    break;
                case 101:
                    if (cancelOnRelease) {
                        discardRecord();
                    } else {
                        readyToRecord = true;
                        // The button stays disabled until resetUi or discardRecord enables it
                        // again.
                        shootButton.setEnabled(false);
                        openPreview();
                    }
                    break;
            }
        }

    };

    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (progressRunning == 0) {
                        progressBar.setProgress(progressTicks++);
                    }
                    break;
                case 1:
                    // Stops the bar: cancels the 100 ms timer and starts the step count over.
                    progressTicks = 0;
                    progressRunning = 1;
                    if (progressTimer != null) {
                        progressTimer.cancel();
                        progressTimer = null;
                    }
                    progressBar.setProgress(0);
                    break;
            }
        }
    };

    /**
     * Stops any recording and releases the camera, without deleting the file or reopening the
     * preview.
     */
    private void resetUi() {
        recordView.stopRecording();
        if (!readyToRecord) {
            progressHandler.sendEmptyMessage(1);
        }
        progressBar.setProgress(0);
        readyToRecord = true;
        currentSecond = 0;
        shootButton.setEnabled(true);
        upToCancelText.setVisibility(View.GONE);
        releaseToCancelText.setVisibility(View.GONE);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        resetUi();
    }

    /**
     * Leaving the screen stops any recording in progress, and its progress bar.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        resetUi();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        resetUi();
    }

    /**
     * Stops the recording before its path is passed under the key "path", so the file is complete
     * when the preview opens it.
     */
    private void openPreview() {
        recordView.stopRecording();
        Intent it = new Intent(this, VideoPreviewActivity.class);
        it.putExtra("path", recordView.getRecordFile().getAbsolutePath());
        startActivityForResult(it, 110);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 111 from the preview closes this screen. Result 222 marks the clip as handled and
        // keeps this screen open.
        if (requestCode == 110 && resultCode == 111) {
            finish();
        } else if (requestCode == 110 && resultCode == 222) {
            recordFinished = true;
        }
    }

    @Override
    public void onRecordStart() {
        // The timer ticks every 100 ms in the background. Progress is posted to the main thread.
        // A timer left from a recording started again is stopped first.
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                progressHandler.sendEmptyMessage(0);
            }
        }, 0, 100);
    }

    /**
     * Shows its toast at most once per 2000 ms. lastShowTime starts at 0, so the first show always
     * appears. A show at 5000 ms blocks further calls until 7000 ms.
     */
    public class ThrottledToast {
        private Toast toast;

        private long lastShowTime;
        private long now;

        public ThrottledToast(Context context, String content) {
            toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
        }

        public void show() {
            now = System.currentTimeMillis();
            if (now - lastShowTime >= 2000) {
                toast.show();
                lastShowTime = now;
            }
        }
    }
}
