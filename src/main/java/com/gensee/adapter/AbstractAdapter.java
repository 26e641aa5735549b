/*
 * Base list adapter that keeps its own copy of the items and recycles row views. Each new row view
 * gets a holder from the subclass, stored as the view's tag, and every bind hands that holder only
 * the position.
 */
package com.gensee.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a copy of the items last handed to notifyData. Rows are made by the subclass
 * and bound through their view holder.
 */
public abstract class AbstractAdapter extends BaseAdapter {
    private List<Object> items = new ArrayList<>();

    protected abstract View createView(Context context);

    protected abstract AbstractViewHolder createViewHolder(View view);

    public void notifyData(List<?> list) {
        // The caller's list is copied, so its later changes show only after the next notifyData; a
        // null list gives an empty one.
        items = list == null ? new ArrayList<>() : new ArrayList<Object>(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AbstractViewHolder holder;
        if (convertView == null) {
            convertView = createView(parent.getContext());
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled view always came through the branch above, so its tag is the holder; the
            // holder reaches its row's data through the position, for example with getItem.
            holder = (AbstractViewHolder) convertView.getTag();
        }
        holder.initValue(position);
        return convertView;
    }
}
