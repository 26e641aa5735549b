/*
 * Landscape publisher screen. It supplies the landscape layout and hosts a LandscapePubFragment in
 * gs_main_content_ly. Later configuration changes are forwarded to the fragment's local video
 * view, so the camera preview follows the device orientation.
 */
package com.gensee.fastsdk.ui.landscape;

import android.app.FragmentTransaction;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.gensee.fastsdk.ui.BasePubLiveActivity;
import com.gensee.fastsdk.util.ResManager;

public class LandscapePubActivity extends BasePubLiveActivity{
    @Override
    protected int getLayoutResID() {
        return ResManager.getLayoutId("fs_gs_activity_land_pub");
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        // Lets rotation follow the sensor and the user's rotation setting.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }


    @Override
    protected void replaceFragment() {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // Reuses an existing fragment, so repeated calls keep its state.
        if (basePubFragment == null) {
            basePubFragment = new LandscapePubFragment();
        }
        fragmentTransaction.replace(ResManager.getId("gs_main_content_ly"), basePubFragment);
        try {
            // A failed commit, such as one after state is saved, is only printed, and the fragment
            // is then not shown.
            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //相机方向控制
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (basePubFragment != null) {
            // Passes the Configuration orientation constant; assumes the fragment's view, and so
            // its video view, already exists.
            basePubFragment.getLocalVideoView().setOrientation(newConfig.orientation);

        }
    }
}
