/*
 * Builds a tappable list of IDC entries from FastIdc items and highlights the one the live room
 * reports as current. A tap switches the room to that entry through GSLive and then hides the
 * holder. initComp binds the content, no-data and blank-area views, so it must have run before
 * selectIdc. The chosen id is kept in the selectIdc field, which sure() reads.
 */
package com.gensee.fastsdk.ui.holder.idc;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.fastsdk.core.GSLive;
import com.gensee.fastsdk.util.ResManager;

import java.util.List;

public class IdcBlackHolder extends IdcBaseHolder{
    private static final long DURATION = 300L;
    protected LinearLayout lyIdcContent;
    protected LinearLayout lyIdcNoData;
    protected View idcBlankArea;
    protected LinearLayout idcAllContent;

    /**
     * Id of the highlighted or tapped entry. When it is empty, sure() leaves the room's current
     * IDC unchanged.
     */
    protected String selectIdc = "";

    public IdcBlackHolder(View rootView, Object attachHost) {
        super(rootView, attachHost);
    }

    @Override
    public void selectIdc(final List<IdcWhiteHolder.FastIdc> idcs) {
        // Old rows and dividers are removed first, so repeated calls rebuild the list instead of
        // appending to it.
        lyIdcContent.removeAllViews();
        if (idcs != null && idcs.size() > 0) {
            lyIdcNoData.setVisibility(View.GONE);
            String idc = GSLive.getIns().roomIDCGetCurrent();
            // A null current id becomes empty, so the equals checks below never receive null.
            selectIdc = idc == null ? "" : idc;
            int size = idcs.size();
            for (int i = 0; i < size; i++) {
                TextView idcItem = new TextView(getContext());
                idcItem.setGravity(Gravity.CENTER);
                idcItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize
                        (ResManager.getDimenId("fs_gs_idc_item_text_size")));
                idcItem.setSingleLine();
                idcItem.setEllipsize(TextUtils.TruncateAt.END);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        getContext().getResources().getDimensionPixelSize
                                (ResManager.getDimenId("fs_gs_idc_item_height")));
                idcItem.setText(idcs.get(i).name);
                // The empty check keeps an entry with an empty id from being highlighted when no
                // current IDC is known.
                if (!"".equals(selectIdc) && selectIdc.equals(idcs.get(i).id)) {
                    idcItem.setTextColor(Color.parseColor("#e43e36"));
                } else {
                    idcItem.setTextColor(Color.WHITE);
                }
                // The index is copied into a final local so the anonymous listener can capture it.
                // The entry's id is read from the list only when the row is tapped.
                final int nItemIndex = i;
                idcItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectIdc = idcs.get(nItemIndex).id;
                        sure();
                    }
                });
                // Dividers go only between rows, so three entries give item, divider, item,
                // divider, item.
                if (i != 0) {
                    View divider = new View(getContext());
                    divider.setBackgroundResource(ResManager.getColorId("fs_pure_idc_line_color"));
                    LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            2);
                    lyIdcContent.addView(divider, dividerParams);
                }
                lyIdcContent.addView(idcItem, params);
            }
        } else {
            lyIdcNoData.setVisibility(View.VISIBLE);
        }
        // The holder is shown in both branches, so a null or empty list still appears, showing the
        // no-data view.
        show(true);
    }


    @Override
    public void onClick(View v) {
        // Only the blank area is registered with this listener in initComp. Tapping it dismisses
        // the list without changing anything.
        if (v.getId() == ResManager.getId("gs_idc_blank_area")) {
            show(false);
        }
    }

    /**
     * Sets the room's IDC only when selectIdc is non-empty and differs from the current one.
     * Tapping the already highlighted entry therefore just hides the list.
     */
    protected void sure() {
        if (!"".equals(selectIdc)) {
            if (!selectIdc.equals(GSLive.getIns().roomIDCGetCurrent())) {
                GSLive.getIns().roomIDCSetCurrent(selectIdc);
            }
        }
        show(false);
    }

    @Override
    protected void initComp(Object attachHost) {
        lyIdcContent = (LinearLayout) findViewById(ResManager.getId("gs_idc_content_ly"));
        lyIdcNoData = (LinearLayout) findViewById(ResManager.getId("idc_no_data_ly"));
        idcBlankArea = findViewById(ResManager.getId("gs_idc_blank_area"));
        idcBlankArea.setOnClickListener(this);
        idcAllContent = (LinearLayout) findViewById(ResManager.getId("gs_idc_all_content"));
    }

    @Override
    protected void initData(Object attachHost) {

    }
}
