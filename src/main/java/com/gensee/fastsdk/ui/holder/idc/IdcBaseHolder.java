/*
 * Defines an IDC-selection holder whose BaseHolder hooks and click handler do nothing, and adds a
 * selectIdc hook that subclasses override to show a list of IDC entries.
 */
package com.gensee.fastsdk.ui.holder.idc;

import android.view.View;

import com.gensee.fastsdk.ui.holder.BaseHolder;

import java.util.List;

public class IdcBaseHolder extends BaseHolder {

    public IdcBaseHolder(View rootView, Object attachHost, Object... params) {
        super(rootView, attachHost, params);
    }

    @Override
    protected void initComp(Object attachHost) {

    }

    /**
     * Does nothing here; IdcBlackHolder overrides it to rebuild and show the list.
     */
    public void selectIdc(List<IdcWhiteHolder.FastIdc> idcs) {

    }

    @Override
    protected void initData(Object attachHost) {

    }

    @Override
    public void onClick(View v) {

    }
}
