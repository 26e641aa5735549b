/*
 * Extends the tab strip so that laying it out also replays the selected tab to the outside click
 * handler, as if that tab had been clicked. Its activeTab(View) override adds one more styling
 * pass over lyTab4 after the parent's pass over all four containers.
 */
package com.gensee.fastsdk.ui.holder.midtab;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.gensee.fastsdk.util.ResManager;

public class VodMidTabsHolder extends MidTabsHolder{
    protected Button tab4;
    private RelativeLayout lyTab4;
    public VodMidTabsHolder(View rootView, Object objParams) {
        super(rootView, objParams);
    }

    @Override
    protected void initComp(Object objParams) {
        super.initComp(objParams);
        // Looks up the same fourth-tab views the parent already found, for this class's own code.
        tab4 = (Button) findViewById(ResManager.getId("btnTab4"));
        lyTab4 = (RelativeLayout) findViewById(ResManager.getId("lyTab4"));
        lyTab4.setOnClickListener(this);
    }

    @Override
    public void layout(Bundle state) {
        super.layout(state);
        // A restored fourth tab is selected once more through activeTab, which here includes the
        // extra lyTab4 pass.
        if((state != null && activeTabId == ResManager.getId("lyTab4"))){
            activeTab(ACTIVE_TAB4, null);
        }

        // The handler receives the container matching activeTabId; if no tab was chosen, or
        // mListener is null, nothing is sent.
        if (activeTabId == ResManager.getId("lyTab1")) {
            if(mListener != null){
                mListener.onClick(lyTab1);
            }
        } else if (activeTabId == ResManager.getId("lyTab2")) {
            if(mListener != null){
                mListener.onClick(lyTab2);
            }
        } else if (activeTabId == ResManager.getId("lyTab3")) {
            if(mListener != null){
                mListener.onClick(lyTab3);
            }
        } else if (activeTabId == ResManager.getId("lyTab4")) {
            if(mListener != null){
                mListener.onClick(lyTab4);
            }
        }

    }


    @Override
    protected void activeTab(View view) {
        super.activeTab(view);
        activeTab(view, lyTab4);
    }


}
