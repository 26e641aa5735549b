/*
 * A RelativeLayout that keeps its constructor Context so inflateLayout can inflate a layout
 * resource with no parent; the returned view is attached to nothing, and its root layout params
 * are not applied.
 */
package cn.xiaoneng.uiview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

public class ExpandView extends RelativeLayout {
	private Context context;

	public ExpandView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public ExpandView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ExpandView(Context context) {
		super(context);
		this.context = context;
	}

	public View inflateLayout(int layoutId) {
		return LayoutInflater.from(context).inflate(layoutId, null);
	}
}
