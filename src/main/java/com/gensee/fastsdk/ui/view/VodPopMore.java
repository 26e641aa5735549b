/*
 * Popup menu with a share item and a diagnose item. The constructor inflates the layout, routes
 * both items' clicks to onClick, sizes the window to wrap its content and makes it focusable with
 * a transparent background. onClick forwards the chosen item to the OnMoreItemClick listener and
 * then dismisses the popup. showWindow anchors the popup below the parent view, shifted right and
 * lifted by 11.5dp.
 */
package com.gensee.fastsdk.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.gensee.fastsdk.util.GenseeUtils;
import com.gensee.fastsdk.util.ResManager;

public class VodPopMore extends PopupWindow implements View.OnClickListener {
    private float density = 0;
    private OnMoreItemClick itemClick;
    private View share;

    public VodPopMore(Context context) {
        super(context);
    }

    public VodPopMore(Context context, OnMoreItemClick itemClick) {
        this(context);
        this.itemClick = itemClick;
        View v = LayoutInflater.from(context).inflate(
                ResManager.getLayoutId("fs_vod_pop_more_layout"), null);
        share = v.findViewById(ResManager.getId("txtShare"));
        share.setOnClickListener(this);

        View diagnose = v.findViewById(ResManager.getId("txtDiagnose"));
        diagnose.setOnClickListener(this);


        setContentView(v);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        Drawable drawable = context.getResources().getDrawable(
                ResManager.getColorId("fs_gs_transparent"));
        setBackgroundDrawable(drawable);
        setOutsideTouchable(false);
        setFocusable(true);

    }

    public void showWindow(View parent, final boolean bottom) {
        int xOff = parent.getWidth() - getWidth();
        // With a density of 2 this is (int) -23.0 = -23 px, lifting the popup 11.5dp above the
        // parent's bottom edge.
        int yOff = (int) (-getDensity(GenseeUtils.getActivityFromView(parent))
                * 11.5);
        showAsDropDown(parent, xOff, yOff);
    }

    /**
     * Density is read once, from the activity of the view passed in, and cached. The value 0 means
     * it has not been read yet.
     */
    private float getDensity(Context context) {
        if (density == 0) {
            density = context.getResources().getDisplayMetrics().density;
        }
        return density;
    }

    @Override
    public void onClick(View v) {

        // With no listener, a click returns here before dismiss, so the popup stays open.
        if (null == itemClick) {
            return;
        }

        if (v.getId() == ResManager.getId("txtShare")) {  //分享
            itemClick.onItemShare();
        } else if (v.getId() == ResManager.getId("txtDiagnose")) {  //诊断
            itemClick.onItemSendErrorMsg();
        }
        // Reached for any click while a listener is set, so the popup closes after either item.
        dismiss();
    }

    public interface OnMoreItemClick {  //item单击事件
        void onItemShare();

        void onItemSendErrorMsg();

    }
}
