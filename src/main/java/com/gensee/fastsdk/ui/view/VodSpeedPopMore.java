/*
 * Popup for choosing one of three playback speeds. The constructor inflates the layout, looks up
 * each row and its check image, makes each row's click call onClick, and sets a fixed size from
 * dimension resources. showWindow places the popup above the parent, centred on speedView, and
 * marks the row for the current rate as selected. onClick reports the chosen rate constant to the
 * listener and dismisses the popup.
 */
package com.gensee.fastsdk.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.gensee.fastsdk.util.ResManager;

public class VodSpeedPopMore extends PopupWindow implements View.OnClickListener {
    private float density = 0;

    private LinearLayout speed10ly;
    private ImageView speed10iv;
    private LinearLayout speed15ly;
    private ImageView speed15iv;
    private LinearLayout speed20ly;
    private ImageView speed20iv;
    private OnMoreItemClick itemClick;


    /**
     * These are indices identifying the rows, not speed multipliers.
     */
    public static final int SPEED_RATE_10 = 0;
    public static final int SPEED_RATE_15 = 1;
    public static final int SPEED_RATE_20 = 2;

    public VodSpeedPopMore(Context context) {
        super(context);
    }

    public VodSpeedPopMore(Context context, OnMoreItemClick itemClick) {
        this(context);
        this.itemClick = itemClick;
        View v = LayoutInflater.from(context).inflate(
                ResManager.getLayoutId("fs_vod_speed_rate_pop_layout"), null);

        speed10ly = v.findViewById(ResManager.getId("speed_rate10_ly"));
        speed10iv = v.findViewById(ResManager.getId("speed_rate10_iv"));

        speed15ly = v.findViewById(ResManager.getId("speed_rate15_ly"));
        speed15iv = v.findViewById(ResManager.getId("speed_rate15_iv"));

        speed20ly = v.findViewById(ResManager.getId("speed_rate20_ly"));
        speed20iv = v.findViewById(ResManager.getId("speed_rate20_iv"));

        speed10ly.setOnClickListener(this);
        speed15ly.setOnClickListener(this);
        speed20ly.setOnClickListener(this);

        setContentView(v);
        // A fixed pixel size lets getWidth and getHeight in showWindow return real sizes for the
        // offset arithmetic.
        setWidth(context.getResources().getDimensionPixelSize(ResManager.getDimenId("fs_player_speed_pop_width")));
        setHeight(context.getResources().getDimensionPixelSize(ResManager.getDimenId("fs_player_speed_pop_height")));

        Drawable drawable = context.getResources().getDrawable(
                ResManager.getColorId("fs_gs_transparent"));
        setBackgroundDrawable(drawable);
        setOutsideTouchable(false);
        setFocusable(true);

    }

    public void showWindow(View parent, View speedView, int rate) {
        int[] location = new int[2];
        speedView.getLocationOnScreen(location);
        // Centres the popup on speedView's screen x. With speedView at 600, speedView width 80 and
        // popup width 200, xOff = 600 + 40 - 100 = 540.
        int xOff = location[0] + speedView.getWidth() / 2 - getWidth() / 2;
        // showAsDropDown starts at the parent's bottom edge. Subtracting the parent's height and
        // the popup's height puts the popup's bottom at the parent's top. With a parent 120 px
        // high and a popup 300 px high, yOff = -420.
        int yOff = -parent.getHeight() - getHeight();

        showAsDropDown(parent, xOff, yOff);
        // All three rows are cleared first, so exactly one is selected. Any rate other than
        // SPEED_RATE_10 or SPEED_RATE_15 selects the third row.
        speed10iv.setSelected(false);
        speed15iv.setSelected(false);
        speed20iv.setSelected(false);
        if (rate == SPEED_RATE_10) {
            speed10iv.setSelected(true);
        } else if (rate == SPEED_RATE_15) {
            speed15iv.setSelected(true);
        } else {
            speed20iv.setSelected(true);
        }
    }

    @Override
    public void onClick(View v) {

        // With no listener, the click returns here and the popup stays open.
        if (null == itemClick) {
            return;
        }

        if (v.getId() == ResManager.getId("speed_rate10_ly")) {
            itemClick.onVodSpeedSelect(SPEED_RATE_10);
        } else if (v.getId() == ResManager.getId("speed_rate15_ly")) {
            itemClick.onVodSpeedSelect(SPEED_RATE_15);
        } else if (v.getId() == ResManager.getId("speed_rate20_ly")) {
            itemClick.onVodSpeedSelect(SPEED_RATE_20);
        }

        dismiss();
    }

    public interface OnMoreItemClick {  //item单击事件
        void onVodSpeedSelect(int rate);
    }
}
