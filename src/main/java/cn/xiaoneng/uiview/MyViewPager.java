/*
 * Only passes the XML constructor through so the pager can be inflated from a layout; it adds no
 * behaviour of its own.
 */
package cn.xiaoneng.uiview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the input bar's face and plus panel.
 */
public class MyViewPager extends ViewPager {
    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
