/*
 * Popup "more" menu offering close or open video, network line switching and sending diagnostics.
 * The three-argument constructor inflates the layout. It shows or hides the close-video and
 * net-switch entries by PlayerLive flags, and sets the close-video label and selected state from
 * the KEY_VIDEO_CLOSED preference. onClick maps the clicked view's id to one OnMoreItemClick
 * callback and then dismisses. showWindow drops the popup below its anchor.
 */
package com.gensee.fastsdk.ui.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gensee.fastsdk.core.PlayerLive;
import com.gensee.fastsdk.entity.GSMoreItem;
import com.gensee.fastsdk.util.GenseeUtils;
import com.gensee.fastsdk.util.PreferUtil;
import com.gensee.fastsdk.util.ResManager;

import java.util.List;

public class PopMore extends PopupWindow implements View.OnClickListener{

    private TextView tvNetSwitch;
    private LinearLayout lyNetSwitch;

    private List<GSMoreItem> gsMoreItems;
    private OnMoreItemClick itemClick;
    private float density = 0;

    /**
     * Used alone, this sets no content view.
     */
    public PopMore(Context context) {
        super(context);
    }

    public PopMore(Context context, OnMoreItemClick l, List<GSMoreItem> gsMoreItems){
        this(context);
        itemClick = l;
        this.gsMoreItems = gsMoreItems;

        // Inflated with a null root, so the layout's own root layout params are not applied.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(ResManager.getLayoutId("fs_pop_more_layout"), null);

        LinearLayout closeVideo = (LinearLayout) layout.findViewById(ResManager.getId("txtCloseVideo"));
        closeVideo.setVisibility(PlayerLive.getIns().isShowCloseVideo() ? View.VISIBLE : View.GONE);
        // The label is taken as the first child, which must be a TextView.
        TextView closeTxt = (TextView) closeVideo.getChildAt(0);
        boolean bClosed = PreferUtil.getIns().getBoolean("KEY_VIDEO_CLOSED");
        closeVideo.setSelected(bClosed);
        // The label names the action a click will take: open when video is closed, close
        // otherwise.
        if (bClosed) {
            closeTxt.setText(ResManager.getStringId("fs_gs_open_video"));
        }else {
            closeTxt.setText(ResManager.getStringId("fs_gs_close_video"));
        }
        closeVideo.setOnClickListener(this);

        lyNetSwitch = (LinearLayout) layout.findViewById(ResManager.getId("lyNetSwitch"));
        lyNetSwitch.setOnClickListener(this);
        lyNetSwitch.setVisibility(PlayerLive.getIns().isShownetSwitch()?View.VISIBLE : View.GONE);
        tvNetSwitch = (TextView) layout.findViewById(ResManager.getId("tvNetSwitch"));

        View txtDiagnose = layout.findViewById(ResManager.getId("txtDiagnose"));
        txtDiagnose.setOnClickListener(this);

        // Sized to wrap its content over a transparent background. It is focusable, and outside
        // touches are not passed on.
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(context.getResources().getDrawable(
                android.R.color.transparent));
        setOutsideTouchable(false);
        setFocusable(true);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void addExtraItem(Context context, LinearLayout parent, List<GSMoreItem> gsMoreItems){
        for (int i=0; i<gsMoreItems.size(); i++){
            GSMoreItem item = gsMoreItems.get(i);
            LinearLayout layout = new LinearLayout(context);
            layout.setGravity(Gravity.CENTER);
            int viewId = GenseeUtils.generateViewId();
            layout.setId(viewId);
            gsMoreItems.get(i).setId(viewId);

            TextView txt = new TextView(context);
            txt.setText(item.getText());
            txt.setCompoundDrawablePadding(context.getResources().getDimensionPixelSize(ResManager.getDimenId("fs_pop_more_tv_drawable_padding")));
            txt.setGravity(Gravity.CENTER_VERTICAL);
            txt.setTextColor(context.getResources().getColor(ResManager.getColorId("fs_pop_more_text")));
            txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(ResManager.getDimenId("fs_pop_more_tv_size")));
            txt.setBackgroundResource(ResManager.getDrawableId("fs_selector_pop_more_tv"));
            int pad = context.getResources().getDimensionPixelSize(ResManager.getDimenId("fs_pop_more_tv_padding"));
            txt.setPadding(pad, 0, pad, 0);
            txt.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
            layout.addView(txt, tvNetSwitch.getLayoutParams());


            layout.setOnClickListener(this);
            parent.addView(layout, lyNetSwitch.getLayoutParams());
        }

    }


    @Override
    public void onClick(View v) {
        // With no listener, clicks neither call back nor dismiss.
        if (null == itemClick){
            return;
        }
        // Ids are compared with resource ids. A click on any other registered view only dismisses.
        if (v.getId() == ResManager.getId("lyNetSwitch")){
            itemClick.onSelectIdc();
        }else if (v.getId() == ResManager.getId("txtDiagnose")){
            itemClick.onItemSendErrorMsg();
        }else if (v.getId() == ResManager.getId("txtCloseVideo")) {
            // The entry view is passed so the caller can read or change its selected state.
            itemClick.onSelectCloseVideo(v);
        }
        dismiss();
    }

    /**
     * The density is looked up once and cached. 0 means not yet read.
     */
    private float getDensity(Context context) {
        if (density == 0){
            density = context.getResources().getDisplayMetrics().density;
        }
        return density;
    }

    public void showWindow(View location, boolean voiceOnly){
        // getWidth returns the WRAP_CONTENT value -2 set in the constructor, so the x offset is
        // the anchor width plus 2. y is -11.5 dp: density 2 gives -23 px.
        showAsDropDown(location, location.getWidth()-getWidth(), (int) (getDensity(location.getContext()) * ( - 11.5)));
    }

    public interface OnMoreItemClick {
        /***选择切线**/
        void onSelectIdc();

        /***发送诊断信息**/
        void onItemSendErrorMsg();

        void onSelectCloseVideo(View view);
    }

}
