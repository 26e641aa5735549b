/*
 * Landscape variant of the publisher fragment. It names the landscape layout, then, after the base
 * class builds the view, fixes the video orientation. It also wires the landscape-only line-switch
 * and close-chat buttons and creates the document holder.
 */
package com.gensee.fastsdk.ui.landscape;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gensee.fastsdk.ui.BasePubFragment;
import com.gensee.fastsdk.ui.holder.chat.LandIdcHolder;
import com.gensee.fastsdk.util.ResManager;

public class LandscapePubFragment extends BasePubFragment {

    @Override
    protected String getRootViewLayoutName() {
        return "fs_gs_fragment_land_pub";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Fixed orientation code for the local video view; the portrait fragment passes 11
        // instead.
        localVideoView.setOrientation(12);
        iv_change_line_land = rootView.findViewById(ResManager.getId("gs_iv_change_line_land"));
        // Clicks go to this fragment's inherited click handler.
        iv_change_line_land.setOnClickListener(this);
        iv_close_chat = (ImageView) rootView.findViewById(ResManager.getId("gs_iv_close_chat"));
        iv_close_chat.setOnClickListener(this);
        // The holder is built over gs_idc_ly with a null second argument.
        landIdcHolder = new LandIdcHolder(rootView.findViewById(ResManager.getId("gs_idc_ly")), null);
        return rootView;
    }
}
