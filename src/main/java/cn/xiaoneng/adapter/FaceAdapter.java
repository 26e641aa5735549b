/*
 * Supplies one ImageView per FaceItem, filled from the item's image resource, to the view that
 * shows a page of faces.
 */
package cn.xiaoneng.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.xiaoneng.model.FaceItem;
import cn.xiaoneng.util.DisplayUtils;

import java.util.List;

/**
 * One page of the face panel: a cell with each face's image.
 */
public class FaceAdapter extends BaseAdapter {
    private Context context;
    private List<FaceItem> faces;

    public FaceAdapter(Context context, List<FaceItem> faces) {
        this.context = context;
        this.faces = faces;
    }

    public int getCount() {
        return faces.size();
    }

    public Object getItem(int position) {
        return faces.get(position);
    }

    public long getItemId(int position) {
        // Ids are just positions.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused by casting, which works because this adapter only ever creates
        // ImageViews.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            // 30 dp is converted to pixels so a face has the same physical size on any screen
            // density; only new views get it, since recycled ones keep their params.
            int size = DisplayUtils.dip2px(context, 30);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
        }
        imageView.setImageResource(faces.get(position).getResId());
        return imageView;
    }
}
