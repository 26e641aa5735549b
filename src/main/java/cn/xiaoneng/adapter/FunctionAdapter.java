/*
 * Gives a grid one cell per MessageFunction in the given list, in list order. Each cell is a
 * centred TextView with the item's icon drawn above its name and 8dp of padding on every side. A
 * recycled view keeps the gravity and padding it was created with, so only new cells set them,
 * while every call sets the icon and text again. The adapter holds the caller's list itself, so
 * later changes to it appear after notifyDataSetChanged.
 */
package cn.xiaoneng.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.xiaoneng.uiapi.MessageFunction;
import cn.xiaoneng.util.DisplayUtils;

import java.util.List;

/**
 * One page of the plus panel: a cell with each item's icon over its name.
 */
public class FunctionAdapter extends BaseAdapter {
    private Context context;
    private List<MessageFunction> functions;

    public FunctionAdapter(Context context, List<MessageFunction> functions) {
        this.context = context;
        this.functions = functions;
    }

    public int getCount() {
        return functions.size();
    }

    public Object getItem(int position) {
        return functions.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because this adapter only ever creates TextViews, so any recycled view it
        // gets back is one of its own.
        TextView cell = (TextView) convertView;
        if (cell == null) {
            cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            int padding = DisplayUtils.dip2px(context, 8);
            cell.setPadding(padding, padding, padding, padding);
        }
        MessageFunction function = functions.get(position);
        // The icon goes on top. An iconResId of 0 sets no drawable, so a placeholder with icon 0
        // and an empty name draws as a blank cell.
        cell.setCompoundDrawablesWithIntrinsicBounds(0, function.iconResId, 0, 0);
        cell.setText(function.name);
        return cell;
    }
}
