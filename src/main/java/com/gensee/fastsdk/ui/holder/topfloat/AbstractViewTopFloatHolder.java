/*
 * Base holder for a top title bar with a back button and a battery readout, whose view fields
 * subclasses assign before use. One cached broadcast receiver listens for battery-changed
 * broadcasts and writes the percentage text and a level or charging icon. registerPowerReceiver
 * and unregisterPowerReceiver attach and detach that receiver on an activity. Clicks on the
 * imgBack view forward to the activity's back handling.
 */
package com.gensee.fastsdk.ui.holder.topfloat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gensee.fastsdk.util.ResManager;

public abstract class AbstractViewTopFloatHolder extends TopFloatHolder {
    protected View titleBar;

    protected ImageView imgBack;
    protected ImageView imgMore;
    protected TextView txtTitle;
    protected View linPower;
    protected TextView txtPower;
    protected ImageView imgPower;

    public AbstractViewTopFloatHolder(View root, Object tag) {
        super(root, tag);
    }

    private BroadcastReceiver powerReceiver;

    public IntentFilter getPowerFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        return filter;
    }

    public ImageView getImgMore() {
        return imgMore;
    }

    /**
     * Creates the receiver lazily and returns the same instance until unregisterPowerReceiver
     * clears it.
     */
    public BroadcastReceiver getPowerReceiver() {
        if (powerReceiver == null) {
            powerReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                    // Percentage is level divided by scale, truncated: level 45 with scale 100
                    // gives 0.45 times 100, shown as "45%".
                    txtPower.setText((int) (((float) level / scale) * 100f) + "%");
                    // A charging status overrides the level icon entirely.
                    if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                        imgPower.setImageResource(ResManager.getDrawableId("fs_icon_battery_charging"));
                    } else {
                        // Buckets use the raw level, not the computed percentage, so they match
                        // percent only when scale is 100: level 50 falls in 37 to 61 and shows
                        // battery3.
                        if (level < 12) {//1
                            imgPower.setImageResource(ResManager.getDrawableId("fs_icon_battery1"));
                        } else if (level >= 12 && level < 37) {//2
                            imgPower.setImageResource(ResManager.getDrawableId("fs_icon_battery2"));
                        } else if (level >= 37 && level < 62) {//3
                            imgPower.setImageResource(ResManager.getDrawableId("fs_icon_battery3"));
                        } else if (level >= 62 && level <= 87) {//4
                            imgPower.setImageResource(ResManager.getDrawableId("fs_icon_battery4"));
                        } else {//5
                            imgPower.setImageResource(ResManager.getDrawableId("fs_icon_battery5"));
                        }
                    }
                }
            };
        }
        return powerReceiver;
    }

    @Override
    public void showFullScreen(boolean full) {
        // True shows the back arrow, false shows the exit icon.
        if (full) {
            imgBack.setImageResource(ResManager.getDrawableId("fs_icon_back"));
        } else {
            imgBack.setImageResource(ResManager.getDrawableId("fs_ic_exit_app"));
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        // Ids are resolved by name at runtime; the cast requires the holder's context to be an
        // Activity.
        if (id == ResManager.getId("imgBack")) {
            ((Activity) getContext()).onBackPressed();
        }
    }

    public void registerPowerReceiver(Activity activity) {
        activity.registerReceiver(getPowerReceiver(), getPowerFilter());
    }

    public void showHongbaoRecordRed() {

    }

    public void unregisterPowerReceiver(Activity activity) {
        // The null check makes a second call, or a call before registering, do nothing.
        if (powerReceiver != null) {
            activity.unregisterReceiver(powerReceiver);
            // Clearing the field makes the next registration build a fresh receiver.
            powerReceiver = null;
        }
    }
}
