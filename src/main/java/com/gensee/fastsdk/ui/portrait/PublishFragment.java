/*
 * Portrait variant of the publisher fragment. It names the portrait layout, sets the video
 * orientation and wires the line-switch button. It also creates a whiteboard document holder over
 * gs_ly_idc.
 */
package com.gensee.fastsdk.ui.portrait;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gensee.fastsdk.ui.BasePubFragment;
import com.gensee.fastsdk.ui.holder.idc.IdcWhiteHolder;
import com.gensee.fastsdk.util.ResManager;

public class PublishFragment extends BasePubFragment {

    @Override
    protected String getRootViewLayoutName() {
        return "fs_gs_fragment_publish";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Fixed orientation code for the local video view; the landscape fragment passes 12
        // instead.
        localVideoView.setOrientation(11);
        iv_change_line = rootView.findViewById(ResManager.getId("gs_iv_change_line"));
        iv_change_line.setOnClickListener(this);
        // Built with a null second argument.
        idcWhiteHolder=new IdcWhiteHolder(rootView.findViewById(ResManager.getId("gs_ly_idc")),null);
        return rootView;
    }
}
