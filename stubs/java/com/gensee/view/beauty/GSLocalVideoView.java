// Stand-in for the Gensee engine's publishing camera preview (with beauty filter): a plain view;
// there is no camera, so getCamera() answers null.
package com.gensee.view.beauty;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;

import com.gensee.view.ILocalVideoView;
import com.gensee.view.LocalTextureVideoView;

public class GSLocalVideoView extends LocalTextureVideoView {
    private ILocalVideoView.OnCameraInfoListener cameraInfoListener;
    private boolean hardEncode;
    private boolean beauty;

    public GSLocalVideoView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setHardEncode(boolean hardEncode) { this.hardEncode = hardEncode; }

    public void setOnCameraInfoListener(ILocalVideoView.OnCameraInfoListener l) { cameraInfoListener = l; }

    public Camera getCamera() { return null; }

    public void switchBeauty(boolean on) { beauty = on; }

    public void release() {
        cameraInfoListener = null;
        permissionListener = null;
    }
}
