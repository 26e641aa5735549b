/*
 * Portrait publisher screen. It supplies the portrait layout and hosts a PublishFragment in
 * gs_main_content_ly; the rest of the behaviour comes from the base activity.
 */
package com.gensee.fastsdk.ui.portrait;

import android.app.FragmentTransaction;
import android.os.Bundle;

import com.gensee.fastsdk.ui.BasePubLiveActivity;
import com.gensee.fastsdk.util.ResManager;

public class PublishActivity extends BasePubLiveActivity {
    @Override
    protected int getLayoutResID() {
        return ResManager.getLayoutId("fs_gs_activity_publish");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void replaceFragment() {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // Reuses an existing fragment, so repeated calls keep its state.
        if (basePubFragment == null) {
            basePubFragment = new PublishFragment();
        }
        fragmentTransaction.replace(ResManager.getId("gs_main_content_ly"), basePubFragment);
        try {
            // A failed commit is only printed, and the fragment is then not shown.
            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
