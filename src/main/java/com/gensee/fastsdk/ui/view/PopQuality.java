/*
 * Popup for choosing SD or HD quality. The constructor colours the currently chosen entry with the
 * select colour. A click on either entry reports the choice through onQuality (false for SD, true
 * for HD) and dismisses the popup. showWindow places it below the anchor, shifted left by the
 * anchor's width.
 */
package com.gensee.fastsdk.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gensee.fastsdk.util.ResManager;

public class PopQuality extends PopupWindow implements View.OnClickListener{

    private TextView tvSd;
    private TextView tvHd;

    /**
     * Read only at construction to pick the highlighted entry. A click does not update it.
     */
    private boolean isHD = true;
    private OnQualityClick onQualityClick;
    private float density = 0;

    public PopQuality(Context context) {
        super(context);
    }

    public PopQuality(Context context, OnQualityClick l, boolean isHD){
        this(context);
        onQualityClick = l;
        this.isHD = isHD;

        View layout = LayoutInflater.from(context).inflate(ResManager.getLayoutId("fs_pop_quality_layout"), null);

        layout.findViewById(ResManager.getId("ll_sd")).setOnClickListener(this);
        layout.findViewById(ResManager.getId("ll_hd")).setOnClickListener(this);
        tvSd = (TextView) layout.findViewById(ResManager.getId("tv_sd"));
        tvHd = (TextView) layout.findViewById(ResManager.getId("tv_hd"));

        if (isHD){
            tvHd.setTextColor(context.getResources().getColor(ResManager.getColorId("fs_pop_quality_text_select")));
        }else{
            tvSd.setTextColor(context.getResources().getColor(ResManager.getColorId("fs_pop_quality_text_select")));
        }

        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
        setOutsideTouchable(false);
        setFocusable(true);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }



    @Override
    public void onClick(View v) {
        // With no listener, clicks neither report nor dismiss.
        if (null == onQualityClick){
            return;
        }
        if (v.getId() == ResManager.getId("ll_sd")){
            onQualityClick.onQuality(false);
        }else if (v.getId() == ResManager.getId("ll_hd")){
            onQualityClick.onQuality(true);
        }
        dismiss();
    }

    /**
     * Cached on first call. 0 means not yet read.
     */
    private float getDensity(Context context) {
        if (density == 0){
            density = context.getResources().getDisplayMetrics().density;
        }
        return density;
    }

    public void showWindow(View location){
        // The y offset is -11.5 dp. At density 3 that is -34.5, and the int cast truncates it to
        // -34.
        showAsDropDown(location, -location.getWidth(), (int) (getDensity(location.getContext()) * ( - 11.5)));

    }

    public interface OnQualityClick {
        void onQuality( boolean isHd);
    }

}
