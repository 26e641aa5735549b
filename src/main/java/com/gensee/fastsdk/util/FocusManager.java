/*
 * Turns a finger lift on the preview into a 200 by 200 focus area in camera coordinates, runs one
 * autofocus, and posts resetFocus on the main looper to bring back continuous focus. setCamera and
 * initialize must have been called before onTouch acts. Each tap cancels the pending reset and
 * posts a new one, so the three seconds count from the last tap.
 */
package com.gensee.fastsdk.util;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.util.Collections;

/**
 * Tap to focus on the camera preview: a tap focuses on the area under the finger, and after three
 * seconds the camera goes back to continuous focus. Without a camera a tap is not handled.
 */
public class FocusManager {
    private static final int RESET_DELAY = 3000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Camera camera;
    private Camera.CameraInfo cameraInfo;
    private View preview;
    /**
     * Clears the tap's area and returns to continuous picture focus when the camera offers it;
     * otherwise the auto mode set by the tap stays.
     */
    private final Runnable resetFocus = new Runnable() {
        @Override
        public void run() {
            if (camera == null) {
                return;
            }
            Camera.Parameters p = camera.getParameters();
            p.setFocusAreas(null);
            if (p.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            camera.setParameters(p);
        }
    };

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    public void setCameraInfo(Camera.CameraInfo info) {
        cameraInfo = info;
    }

    /**
     * Only the view is kept, because its size maps touch positions; the context is not used.
     */
    public void initialize(View preview, Context context) {
        this.preview = preview;
    }

    public boolean onTouch(MotionEvent event) {
        if (camera == null || preview == null || preview.getWidth() == 0 || event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }
        // Camera areas run from -1000 to 1000 on both axes; the front camera is mirrored.
        int x = (int) (event.getX() * 2000 / preview.getWidth()) - 1000;
        int y = (int) (event.getY() * 2000 / preview.getHeight()) - 1000;
        if (cameraInfo != null && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            x = -x;
        }
        // Low edges stop at -1000: a tap at the centre gives x = 0 and l = -100, so the area spans
        // -100 to 100, and a tap at the top edge gives y = -1000 and t = -1000.
        int l = Math.max(-1000, Math.min(900, x - 100));
        int t = Math.max(-1000, Math.min(900, y - 100));
        Camera.Parameters p = camera.getParameters();
        if (p.getMaxNumFocusAreas() > 0) {
            p.setFocusAreas(Collections.singletonList(new Camera.Area(new Rect(l, t, l + 200, t + 200), 1000)));
        }
        p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        camera.setParameters(p);
        camera.autoFocus(null);
        removeResetFocusMessage();
        handler.postDelayed(resetFocus, RESET_DELAY);
        return true;
    }

    public void removeResetFocusMessage() {
        handler.removeCallbacks(resetFocus);
    }
}
