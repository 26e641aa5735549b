/*
 * Fills a room-introduction tab with three optional sections taken from a LiveInfo: description,
 * schedule and speaker. Any section whose text is empty is hidden. initComp looks up the views and
 * applies text, title, separator and background colours from named resources, so it must run
 * before setInfo. Each separator line is shown only when a visible section sits above it.
 */
package com.gensee.fastsdk.ui.holder.introduction;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.entity.LiveInfo;
import com.gensee.fastsdk.ui.holder.BaseHolder;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.utils.StringUtil;

public class IntrodutionHolder extends BaseHolder {

    private LinearLayout llDescription;
    private TextView tvIntrodution;
    private TextView tvIntrodutionTitle;
    private View tvIntrodutionLine1;
    private View tvIntrodutionLine2;
    /**
     * Used by setInfo to toggle the separators' visibility.
     */
    private TextView lyIntrolLine1;
    private TextView lyIntrolLine2;

    private LinearLayout llPlan;
    private TextView tvPlan;
    private TextView tvPlanTitle;

    private LinearLayout llSpeaker;
    private TextView tvSpeaker;
    private TextView tvSpeakerTitle;

    public IntrodutionHolder(View rootView, Object attachHost) {
        super(rootView, attachHost);
    }

    /**
     * 设置UI控件样式
     */
    @Override
    protected void initComp(Object attachHost) {
        llDescription = (LinearLayout) findViewById(ResManager.getId("ll_description"));
        tvIntrodution = (TextView) findViewById(ResManager.getId("tv_introdution"));
        tvIntrodutionTitle = (TextView) findViewById(ResManager.getId("tv_introdution_title"));
        llPlan = (LinearLayout) findViewById(ResManager.getId("ll_plan"));
        tvPlan = (TextView) findViewById(ResManager.getId("tv_plan"));
        tvPlanTitle = (TextView) findViewById(ResManager.getId("tv_plan_title"));
        llSpeaker = (LinearLayout) findViewById(ResManager.getId("ll_speaker"));
        tvSpeaker = (TextView) findViewById(ResManager.getId("tv_speaker"));
        tvSpeakerTitle = (TextView) findViewById(ResManager.getId("tv_speaker_title"));
        tvIntrodutionLine1 = findViewById(ResManager.getId("tv_introdution_line1"));
        tvIntrodutionLine2 = findViewById(ResManager.getId("tv_introdution_line2"));
        // These reuse the ids looked up just above, so they refer to the same separator views,
        // here cast to TextView.
        lyIntrolLine1 = (TextView) findViewById(ResManager.getId("tv_introdution_line1"));
        lyIntrolLine2 = (TextView) findViewById(ResManager.getId("tv_introdution_line2"));
        tvIntrodution.setTextColor(getContext().getResources().getColor(ResManager.getColorId
                ("fs_tv_introdution_color")));
        tvIntrodutionTitle.setTextColor(getContext().getResources().getColor(ResManager.getColorId
                ("fs_tv_introdution_title_color")));
        tvPlan.setTextColor(getContext().getResources().getColor(ResManager.getColorId
                ("fs_tv_introdution_color")));
        tvPlanTitle.setTextColor(getContext().getResources().getColor(ResManager.getColorId
                ("fs_tv_introdution_title_color")));
        tvSpeaker.setTextColor(getContext().getResources().getColor(ResManager.getColorId
                ("fs_tv_introdution_color")));
        tvSpeakerTitle.setTextColor(getContext().getResources().getColor(ResManager.getColorId
                ("fs_tv_introdution_title_color")));
        tvIntrodutionLine1.setBackgroundResource
                (ResManager.getColorId("fs_tv_introdution_line_color"));
        tvIntrodutionLine2.setBackgroundResource(ResManager.getColorId("fs_tv_introdution_line_color"));
        // The root view takes the tab background colour resource.
        rootView.setBackgroundResource(ResManager.getColorId("fs_mid_tab_bg_nor"));
    }

    @Override
    protected void initData(Object attachHost) {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Each section is shown or hidden on its own, based on StringUtil.isEmpty of its string. A
     * separator's visibility is set only when the section below it is shown.
     */
    public void setInfo(LiveInfo liveinfo) {
        // liveinfo must not be null, because its getters are called on it directly.
        String scheduleInfo = liveinfo.getScheduleInfo();
        String description = liveinfo.getDescription();
        String speakerInfo = liveinfo.getSpeakerInfo();
        if (!StringUtil.isEmpty(description)) {
            llDescription.setVisibility(View.VISIBLE);
            tvIntrodution.setText(description);
        } else {
            llDescription.setVisibility(View.GONE);
        }
        if (!StringUtil.isEmpty(scheduleInfo)) {
            llPlan.setVisibility(View.VISIBLE);
            // The first separator shows only when a description sits above the schedule. Without a
            // description, the schedule is the top section and gets no line.
            lyIntrolLine1.setVisibility(!StringUtil.isEmpty(description) ? View.VISIBLE : View.GONE);
            tvPlan.setText(scheduleInfo);
        } else {
            llPlan.setVisibility(View.GONE);
        }
        if (!StringUtil.isEmpty(speakerInfo)) {
            llSpeaker.setVisibility(View.VISIBLE);
            // The second separator shows when a description or a schedule is present. For example,
            // an empty description with a set schedule gives VISIBLE, and both empty gives GONE.
            lyIntrolLine2.setVisibility(StringUtil.isEmpty(description) && StringUtil.isEmpty(scheduleInfo) ? View.GONE : View.VISIBLE);
            tvSpeaker.setText(speakerInfo);
        } else {
            llSpeaker.setVisibility(View.GONE);
        }
    }

}
