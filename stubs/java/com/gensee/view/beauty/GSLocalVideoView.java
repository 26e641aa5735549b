// Stand-in for the Gensee engine's publishing camera preview (with beauty filter). It opens the
// device camera (android.hardware.Camera) when the engine asks and keeps it open while the view is
// on screen: taken off screen it releases the camera, put back it opens it again. Before opening
// it asks its permission listener; a camera that cannot be opened (no permission, no such camera)
// is reported to onCameraPermission(). There is no encoder: the view draws the camera's state.
package com.gensee.view.beauty;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.util.AttributeSet;

import com.gensee.utils.GenseeLog;
import com.gensee.view.ILocalVideoView;
import com.gensee.view.LocalTextureVideoView;

public class GSLocalVideoView extends LocalTextureVideoView {
    private static final String TAG = "GSLocalVideoView";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ILocalVideoView.OnCameraInfoListener cameraInfoListener;
    private CameraListener engine;
    private Camera camera;
    private boolean hardEncode;
    private boolean beauty = true;

    /** How the engine hears that the camera opened or closed. */
    public interface CameraListener {
        void onCamera(boolean open);
    }

    public GSLocalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
    }

    public void setHardEncode(boolean hardEncode) { this.hardEncode = hardEncode; }

    public void setOnCameraInfoListener(ILocalVideoView.OnCameraInfoListener l) { cameraInfoListener = l; }

    public Camera getCamera() { return camera; }

    public void switchBeauty(boolean on) {
        beauty = on;
        GenseeLog.i(TAG, "beauty " + (on ? "on" : "off"));
        invalidate();
    }

    /** The engine wants the camera: opened now if the view is on screen, else when it gets there. */
    public void openCamera(CameraListener engine) {
        this.engine = engine;
        if (isAttachedToWindow()) open();
    }

    @Override
    public void doCameraSwitch() {
        int count = Camera.getNumberOfCameras();
        if (count < 2) return;
        boolean wasOpen = camera != null;
        close();
        cameraId = (cameraId + 1) % count;
        if (wasOpen) open();
    }

    public void release() {
        engine = null;
        close();
        cameraInfoListener = null;
        permissionListener = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (engine != null) open();
    }

    @Override
    protected void onDetachedFromWindow() {
        close();
        super.onDetachedFromWindow();
    }

    private void open() {
        if (camera != null) return;
        Context context = getContext();
        if (permissionListener != null
                && permissionListener.onCameraPermissionCheck(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            if (context.checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || cameraId >= Camera.getNumberOfCameras()) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            camera = Camera.open(cameraId);
            camera.startPreview();
        } catch (RuntimeException e) {
            GenseeLog.e(TAG, "camera " + cameraId + ": " + e.getMessage());
            if (permissionListener != null) permissionListener.onCameraPermission();
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        GenseeLog.i(TAG, "camera " + cameraId + " open, " + (hardEncode ? "hard" : "soft") + " encoding");
        if (cameraInfoListener != null) {
            cameraInfoListener.onCameraInfo(camera, info, cameraId);
            cameraInfoListener.onCameraOpen(true);
        }
        if (engine != null) engine.onCamera(true);
        invalidate();
    }

    private void close() {
        if (camera == null) return;
        camera.stopPreview();
        camera.release();
        camera = null;
        GenseeLog.i(TAG, "camera " + cameraId + " closed");
        if (cameraInfoListener != null) cameraInfoListener.onCameraOpen(false);
        if (engine != null) engine.onCamera(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(camera == null ? Color.BLACK : Color.rgb(0x2e, 0x4a, 0x62));
        if (camera != null) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            String text = "camera " + cameraId + (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? " front" : " back")
                    + (beauty ? ", beauty" : "");
            canvas.drawText(text, paint.getTextSize(), getHeight() / 2f, paint);
        }
    }
}
