/*
 * Shows a landscape panel that lists the room's IDCs and applies the chosen one. selectIdc() makes
 * the panel visible, rebuilds one text row per IDC from RTLive's list, and marks the current IDC
 * taken from GSLive; tapping a row moves the selection. The sure button applies the selection
 * through GSLive and then hides the panel, as the close icon does. initComp must have run before
 * selectIdc(), since it binds the container views that method fills.
 */
package com.gensee.fastsdk.ui.holder.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.fastsdk.core.GSLive;
import com.gensee.fastsdk.core.RTLive;
import com.gensee.fastsdk.ui.holder.BaseHolder;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.routine.IDCInfo;

/**
 * 横屏选择IDC
 */

public class LandIdcHolder extends BaseHolder {

    private ImageView ivClose;
    private LinearLayout lyIdcContent;
    private LinearLayout lyIdcNoData;
    private Button btnSure;

    public LandIdcHolder(View rootView, Object object) {
        super(rootView, object);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResManager.getId("gs_idc_close_iv")) {
            close();
        } else if (v.getId() == ResManager.getId("gs_idc_sure_btn")) {
            sure();
        }
    }

    private void sure() {
        // Skips the call when nothing is picked or the pick equals the current IDC, so confirming
        // without a change does not reset the room's IDC.
        if (!"".equals(selectIdc) && !selectIdc.equals(GSLive.getIns().roomIDCGetCurrent())) {
            GSLive.getIns().roomIDCSetCurrent(selectIdc);
        }
        close();
    }

    private void close() {
        if (getRootView().getVisibility() != View.GONE) {
            getRootView().setVisibility(View.GONE);
        }
    }

    /**
     * Id of the highlighted IDC, where empty means none; it is reseeded from the current IDC each
     * time a non-empty list is shown.
     */
    private String selectIdc = "";

    public void selectIdc() {
        if (getRootView().getVisibility() != View.VISIBLE) {
            getRootView().setVisibility(View.VISIBLE);
            getRootView().bringToFront();
        }
        final IDCInfo[] idcs = RTLive.getIns().roomIDCGetList();
        // Clears the rows from the previous opening, so rows are not duplicated and child index j
        // in the click handler keeps matching the index into idcs.
        lyIdcContent.removeAllViews();
        if (idcs == null || idcs.length <= 0) {
            lyIdcNoData.setVisibility(View.VISIBLE);
            btnSure.setVisibility(View.GONE);
        } else {
            lyIdcNoData.setVisibility(View.GONE);
            btnSure.setVisibility(View.VISIBLE);
            String id = GSLive.getIns().roomIDCGetCurrent();
            selectIdc = id == null ? "" : id;
            int length = idcs.length;
            for (int i = 0; i < length; i++) {
                final TextView tv = (TextView) LayoutInflater.from(getContext()).inflate(ResManager.getLayoutId("fs_gs_idc_item_layout"), null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Spacing goes only between rows, so the first row has no top margin.
                if (i > 0) {
                    params.topMargin = getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("fs_gs_idc_content_item"));
                }
                tv.setText(idcs[i].getName());
                tv.setTag(i);
                // Starts the row whose id matches the current IDC as selected; with an empty
                // current id, no row starts selected.
                tv.setSelected(!"".equals(selectIdc) && selectIdc.equals(idcs[i].getId()));
                final int nItemIndex = i;
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Walks every row so that only the tapped one stays selected: with three
                        // rows, tapping the second selects child 1, clears children 0 and 2, and
                        // sets selectIdc to the id of idcs[1].
                        int nCount = lyIdcContent.getChildCount();
                        for (int j = 0; j < nCount; j++) {
                            TextView textView = (TextView) lyIdcContent.getChildAt(j);
                            if (nItemIndex == j) {
                                textView.setSelected(true);
                                selectIdc = idcs[j].getId();
                            } else {
                                textView.setSelected(false);
                            }
                        }
                    }
                });
                lyIdcContent.addView(tv, params);

            }
        }
    }

    @Override
    protected void initComp(Object object) {
        ivClose = (ImageView) findViewById(ResManager.getId("gs_idc_close_iv"));
        ivClose.setOnClickListener(this);
        lyIdcContent = (LinearLayout) findViewById(ResManager.getId("gs_idc_content_ly"));
        lyIdcNoData = (LinearLayout) findViewById(ResManager.getId("gs_idc_no_data_ly"));
        btnSure = (Button) findViewById(ResManager.getId("gs_idc_sure_btn"));
        btnSure.setOnClickListener(this);

    }

    @Override
    protected void initData(Object object) {

    }
}
