/*
 * A camera preview and video recorder view. Its constructor reads the output size, whether the
 * camera opens with the surface, and the limit in seconds from XML attributes, then hooks the
 * SurfaceView the camera previews into. startCameraPreview opens a camera, picks preview and video
 * sizes, starts the preview and unlocks the camera so startRecording can hand it to a
 * MediaRecorder writing an MP4 file. A one-second Timer counts the recording up, reports the
 * seconds left and stops at the limit. The camera, recorder, timer and counter are shared between
 * the main thread and the timer thread.
 */
package cn.xiaoneng.video;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;

import com.xiaoneng.xnchatui.R;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MovieRecorderView extends LinearLayout implements MediaRecorder.OnErrorListener {
    private Context context;
    private int videoWidth;
    private int videoHeight;
    private boolean isOpenCamera;// 是否一开始就开启摄像头
    private int recordTime;// 录像时长

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private boolean isRecording;
    private File recordFile = null;

    private Timer timer;// 计时器
    /**
     * Ticks counted since the current recording began. It is 1 right after start because the first
     * tick runs at once, and it goes back to 0 when a start fails or the recorder reports an
     * error.
     */
    private int time;// 时间计数
    /**
     * Largest width times height among the supported picture sizes; it is never reset, so it only
     * grows.
     */
    private long maxPictureSize;
    private Camera captureCamera = null;
    private MediaRecorder mediaRecorder;

    private RecordListener recordListener = null;

    /**
     * Time in ms of the last start that startRecording accepted; it starts at 0, so the first
     * start is not rejected.
     */
    private long lastRecordTime;
    private long nowTime;
    private RecordCallback callback;
    private RecordProgressListener listener;

    public static interface RecordListener {
        void onRecordStart();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public MovieRecorderView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        // Defaults when an attribute is absent: 640 by 360 output, camera opened with the surface,
        // and an 8-second limit. The size is overwritten once the camera is configured.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.XNMovieRecorderView, defStyleAttr, 0);
        videoWidth = a.getInteger(R.styleable.XNMovieRecorderView_record_width,
                640);
        videoHeight = a.getInteger(
                R.styleable.XNMovieRecorderView_record_height, 360);
        isOpenCamera = a.getBoolean(
                R.styleable.XNMovieRecorderView_is_open_camera, true);
        recordTime = a.getInteger(
                R.styleable.XNMovieRecorderView_record_max_time, 8);

        LayoutInflater.from(context).inflate(R.layout.movie_recorder_view, this);

        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        surfaceHolder = surfaceView.getHolder();
        // The camera follows the surface life cycle only when isOpenCamera is set; otherwise
        // startRecording opens it.
        surfaceHolder.addCallback(new SurfaceCallback());
        a.recycle();
    }

    public MovieRecorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 打开相机 开启预览
     * 
     * @throws IOException
     */
    public void startCameraPreview() throws IOException {
        // A camera still held is released first, so this view never opens the device twice.
        if (null != captureCamera) {
            releaseCamera();
        }
        try {
            // The back camera is preferred. If no camera of either facing exists, the field stays
            // null and the method returns without a preview.
            boolean hasBack = hasCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
            if (hasBack) {
                captureCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
            } else if (hasCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT)) {
                captureCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
            }
        } catch (Exception e) {
            // On an open failure the Context is cast to Activity and that screen is finished, so
            // this view must be hosted directly in an Activity.
            e.printStackTrace();
            releaseCamera();
            ((Activity) context).finish();
        }
        if (null == captureCamera) {
            return;
        }

        // Runs before startPreview, and also sets videoWidth and videoHeight for prepareRecorder.
        configureCamera();
        // Matches the 90 degree orientation hint that prepareRecorder gives the recorder.
        captureCamera.setDisplayOrientation(90); // 摄像头进行旋转90°
        captureCamera.setPreviewDisplay(surfaceHolder); // 通过surfaceview显示取景画面
        captureCamera.startPreview(); // 开始预览
        // Unlocking lets MediaRecorder.setCamera take this camera in prepareRecorder;
        // releaseCamera locks it back before release.
        captureCamera.unlock();
    }

    /**
     * Scans every camera index with one reused CameraInfo and returns at the first match; with no
     * cameras it returns false.
     */
    private boolean hasCameraFacing(int facing) {
        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (facing == cameraInfo.facing) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exceptions are swallowed, leaving the camera on its previous parameters. A failure inside
     * setPreviewSize also skips the focus mode and setParameters.
     */
    private void configureCamera() {
        if (null != captureCamera) {
            try {
                Camera.Parameters parameters = captureCamera.getParameters();
                parameters.set("orientation", "portrait");
                // 照片最大的面积
                List<Camera.Size> sizeList = parameters.getSupportedPictureSizes();
                for (Camera.Size s : sizeList) {
                    maxPictureSize = (s.height * s.width > maxPictureSize) ? s.height
                            * s.width
                            : maxPictureSize;
                }
                setPreviewSize(parameters);
                // Set only when listed, so an unsupported mode never reaches setParameters.
                if (parameters.getSupportedFocusModes().contains(
                        android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);// 设置连续聚焦模式
                }
                captureCamera.setParameters(parameters);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Picks the preview size whose height/width is nearest 0.75. Example: from 1920x1080 (0.5625,
     * off by 0.1875), 1440x1080 (off by 0) and 640x480 (off by 0), the strict < keeps the first
     * exact match after sorting, which is 1440x1080.
     */
    private void setPreviewSize(Camera.Parameters parameters) {
        if (captureCamera == null)
            return;
        List<Camera.Size> allSupportedSize = parameters.getSupportedPreviewSizes();
        // 对拿到的previewsize进行排序处理,由大到小排列
        Collections.sort(allSupportedSize, new Comparator<Camera.Size>() {

            // Orders by width only, widest first. Equal widths compare as 0, and because
            // Collections.sort is stable they keep the camera's order.
            public int compare(Camera.Size lhs, Camera.Size rhs) {
                if (lhs.width > rhs.width) {
                    return -1;
                } else if (lhs.width == rhs.width) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
        Camera.Size size = null;
        // The start value of 100 exceeds any real difference, so the first size is always taken
        // and size is set whenever the list has entries.
        float minValue = 100f;
        float imgRatio = 0.75f;
        for (Camera.Size s : allSupportedSize) {
            float w = s.width;
            float h = s.height;
            float value = Math.abs(h / w - imgRatio);
            if (value < minValue) {
                minValue = value;
                size = s;
            }
        }
        parameters.setPreviewSize(size.width, size.height);
        // Without a separate video size list, the output falls back to 640x480, replacing the XML
        // size.
        if (parameters.getSupportedVideoSizes() == null
                || parameters.getSupportedVideoSizes().size() == 0) {
            videoWidth = 640;
            videoHeight = 480;
        } else {
            // 在这里设置视频的尺寸
            setVideoSize(parameters);
        }
    }

    /**
     * Applies the same selection as setPreviewSize to the video sizes. The widest size nearest a
     * 0.75 height/width ratio becomes the recorder's output size.
     */
    private void setVideoSize(Camera.Parameters parameters) {
        if (captureCamera == null)
            return;
        List<Camera.Size> allSupportedSize = parameters.getSupportedVideoSizes();
        // 对拿到的videosize进行排序处理,由大到小排列
        Collections.sort(allSupportedSize, new Comparator<Camera.Size>() {

            public int compare(Camera.Size lhs, Camera.Size rhs) {
                if (lhs.width > rhs.width) {
                    return -1;
                } else if (lhs.width == rhs.width) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
        Camera.Size size = null;
        float minValue = 100f;
        float imgRatio = 0.75f;
        for (Camera.Size s : allSupportedSize) {
            float w = s.width;
            float h = s.height;
            float value = Math.abs(h / w - imgRatio);
            if (value < minValue) {
                minValue = value;
                size = s;
            }
        }
        videoWidth = size.width;
        videoHeight = size.height;
    }

    /**
     * 释放相机
     */
    private void releaseCamera() {
        // Stops the preview, relocks the camera the recorder used after unlock, then releases it.
        // The finally clears the field even when a step throws, so the next startCameraPreview
        // opens afresh.
        try {
            if (null != captureCamera) {
                captureCamera.setPreviewCallback(null);
                captureCamera.stopPreview();
                captureCamera.lock();
                captureCamera.release();
                captureCamera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            captureCamera = null;
        }
    }

    /**
     * 创建输出的录像文件
     */
    private void createOutputFile() throws IOException {
        // The directory is created on first use.
        File file = new File(Environment.getExternalStorageDirectory()
                + "/ExampleChat/video/");
        if (!file.exists()) {
            file.mkdirs();
        }
        try {
            // Named by System.currentTimeMillis() plus .mp4, so each accepted start writes a new
            // file.
            recordFile = new File(file, System.currentTimeMillis() + ".mp4");
            recordFile.createNewFile();
        } catch (Exception e) {
            // Passed on, so startRecording starts nothing with an unusable path.
            throw e;
        }
    }

    /**
     * 准备开始录像
     * 
     * @throws Exception
     */
    private void prepareRecorder() throws Exception {
        // Builds a new recorder each time. The setters follow the MediaRecorder state order:
        // camera and sources, then output format, then encoders, size and bit rate, then the
        // output file, prepare and start.
        mediaRecorder = new MediaRecorder();
        mediaRecorder.reset();
        if (captureCamera != null) {
            mediaRecorder.setCamera(captureCamera);
        }
        mediaRecorder.setOnErrorListener(this);
        mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
        // 视频源
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        // 音频源
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // 视频输出格式
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        // 音频格式
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // 视频尺寸
        mediaRecorder.setVideoSize(videoWidth, videoHeight);
        // 1 * 1024 * 1024 gives 1,048,576 bits per second.
        mediaRecorder.setVideoEncodingBitRate(1 * 1024 * 1024);
        // Marks the file as turned 90 degrees, so it plays in portrait like the rotated preview.
        mediaRecorder.setOrientationHint(90);
        // 视频编码格式
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        // recordFile must already have been set by createOutputFile.
        mediaRecorder.setOutputFile(recordFile.getAbsolutePath());
        // A prepare or start failure is passed on, so startRecording releases the recorder and
        // camera and marks nothing as started.
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            throw e;
        }
    }

    public interface RecordCallback {
        public void onRecordTooFrequent();

        public void onRecordCompleted();
    }

    public void startRecording(final RecordCallback callback) {
        // Starts are limited to one per 2000 ms. With the last accepted start at 10000 ms, a call
        // at 11500 gets only onRecordTooFrequent, while a call at 12001 proceeds. Only accepted
        // starts move lastRecordTime.
        nowTime = System.currentTimeMillis();
        if (nowTime - lastRecordTime <= 2000) {
            callback.onRecordTooFrequent();
            return;
        }
        lastRecordTime = nowTime;
        this.callback = callback;
        // A recording still running is stopped, and its timer and recorder let go, first.
        stopCapture();
        releaseRecorder();
        try {
            createOutputFile();
            // When the camera does not open with the surface, it is opened here, before the
            // recorder needs it.
            if (!isOpenCamera) {
                startCameraPreview();
            }
            prepareRecorder();
            time = 0;
            isRecording = true;
            timer = new Timer();
            recordListener.onRecordStart();
            // Runs on the Timer's own thread, first at once and then every 1000 ms. With
            // recordTime 8, time goes from 1 to 8 over 0 to 7 s, the listener gets 7 down to 0
            // seconds left, and the tick at 7 s stops and reports completion.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    time++;
                    if (listener != null) {
                        listener.onProgress(recordTime, recordTime - time);
                    }
                    // Compared with equality, so the stop and completion happen on the one tick
                    // that reaches the limit.
                    if (time == recordTime) {
                        stopRecording();
                        if (MovieRecorderView.this.callback != null) {
                            MovieRecorderView.this.callback
                                    .onRecordCompleted();
                        }
                    }
                }
            }, 0, 1000);
        } catch (Exception e) {
            // The recorder and camera are released, and no time is counted, so the caller drops
            // the clip as too short.
            e.printStackTrace();
            // mediaRecorder is still null when the failure came before prepareRecorder created it.
            if (mediaRecorder != null) {
                mediaRecorder.release();
            }
            releaseCamera();
            time = 0;
        }
    }

    /**
     * The order is: stop the timer and the recorder, then release the recorder, then the camera.
     * Exceptions are swallowed. The timer thread and the main thread may both stop, one at a time.
     */
    public synchronized void stopRecording() {
        try {
            stopCapture();
            releaseRecorder();
            releaseCamera();
        } catch (Exception ex) {

        }
    }

    /**
     * 停止拍摄
     */
    public void stopCapture() {
        // Cancelling the timer ends further ticks before the recorder is stopped.
        if (timer != null) {
            timer.cancel();
        }
        if (mediaRecorder != null) {
            // The error listener is cleared, so a failure during stop does not reach onError,
            // which would stop again.
            mediaRecorder.setOnErrorListener(null);
            mediaRecorder.setPreviewDisplay(null);
            try {
                // stop is called only on a recorder marked as started. Exceptions from stop, as
                // when too little data was recorded, are printed and ignored.
                if (isRecording) {
                    mediaRecorder.stop();
                    isRecording = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 释放MediaRecorder
     */
    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.setOnErrorListener(null);
            try {
                mediaRecorder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Nulled even when release throws, so later calls never touch the old recorder.
        mediaRecorder = null;
    }

    /**
     * Read on the main thread while the timer thread writes it.
     */
    public int getTimeCount() {
        return this.time;
    }

    /**
     * Takes effect from the next tick of a running recording, because each tick compares against
     * the current value.
     */
    public void setRecordMaxTime(int recordMaxTime) {
        this.recordTime = recordMaxTime;
    }

    public File getRecordFile() {
        return recordFile;
    }

    public static interface RecordProgressListener {
        public void onProgress(int maxTime, int remainTime);
    }

    public void setOnRecordProgressListener(RecordProgressListener listener) {
        this.listener = listener;
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (!isOpenCamera) {
                return;
            }
            try {
                startCameraPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (!isOpenCamera) {
                return;
            }
            releaseCamera();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                int height) {

        }
    }

    /**
     * The recorder is reset and the recording stopped with no time counted, so the caller drops the
     * clip as too short and hears of no completion.
     */
    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        if (mr != null) {
            try {
                mr.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        stopRecording();
        time = 0;
    }

    public void setRecordListener(RecordListener listener) {
        this.recordListener = listener;
    }
}
