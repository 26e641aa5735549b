// Stand-in for the Gensee engine's local camera preview callbacks.
package com.gensee.view;

import android.content.Context;
import android.hardware.Camera;

public interface ILocalVideoView {
    interface OnCameraPermissionListener {
        void onCameraPermission();
        int onCameraPermissionCheck(Context context, String permission);
    }

    interface OnCameraInfoListener {
        void onCameraInfo(Camera camera, Camera.CameraInfo info, int cameraId);
        void onCameraOpen(boolean open);
        void onPreviewSize(int width, int height);
        void onManualFocus(boolean focus);
    }
}
