// Stand-in for the Gensee engine's local camera preview: a plain view with no camera behind it.
// It asks its permission listener before it would open the camera.
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class LocalTextureVideoView extends View {
    protected ILocalVideoView.OnCameraPermissionListener permissionListener;
    protected int orientation;
    protected int cameraId;

    public LocalTextureVideoView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setOnCameraPermissionListener(ILocalVideoView.OnCameraPermissionListener l) { permissionListener = l; }

    public void setOrientation(int orientation) { this.orientation = orientation; }

    /** Swaps front and back camera. */
    public void doCameraSwitch() { cameraId = 1 - cameraId; }
}
