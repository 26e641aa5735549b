/*
 * Base of row holders that AbstractAdapter makes once per row view.
 */
package com.gensee.adapter;

import android.view.View;

/**
 * Holds the views of one list row; finds them once and fills them for each position.
 */
public abstract class AbstractViewHolder {

    /**
     * Subclass field initializers run after initView, so they would overwrite views found there.
     */
    public AbstractViewHolder(View convertView) {
        initView(convertView);
    }

    public abstract void initView(View convertView);

    public abstract void initValue(int position);
}
