/*
 * Adds a pull-to-refresh header and a load-more footer to a ListView, both plain TextViews that
 * cannot be selected. onTouchEvent grows the header with the drag and fires onRefresh once the
 * release is far enough down. onScroll fires onLoadMore when the last row comes into view. The
 * refreshing and loading flags stop repeat calls until the caller calls stopRefresh or
 * stopLoadMore. The list keeps its own scroll listener and forwards to any listener the caller
 * sets.
 */
package com.gensee.fastsdk.ui.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list with pull to refresh (drag down at the top) and load more (reach the end). It always has
 * one header row, so adapter positions are list positions minus one. The header shows the last
 * refresh time while it is pulled.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
    private static final int PULL_DISTANCE = 120;
    private final TextView header;
    private final TextView footer;
    private IXListViewListener listener;
    private OnScrollListener userScrollListener;
    private boolean pullRefresh = true;
    private boolean pullLoad;
    private boolean refreshing;
    private boolean loading;
    private float downY = -1;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setHeight(0);
        // Passing false for selectable means the header row takes no clicks.
        addHeaderView(header, null, false);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setText("\u2026");
        footer.setVisibility(View.GONE);
        addFooterView(footer, null, false);
        // super is called directly because setOnScrollListener is overridden to store the caller's
        // listener, and the list still needs this one to detect the end.
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener l) {
        listener = l;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoad = enable;
        // Load more starts off, so the footer stays hidden until it is enabled.
        footer.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void stopRefresh() {
        refreshing = false;
        // The header stays open after a refresh starts and closes only here.
        header.setHeight(0);
    }

    public void stopLoadMore() {
        // Clearing the flag lets the next time the end is reached load again.
        loading = false;
    }

    public void setRefreshTime(String time) {
        header.setText(time);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        userScrollListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The header height follows the drag, clamped to 0 to 240 px: a 300 px drag gives
                // 240, an 80 px drag gives 80.
                if (pullRefresh && !refreshing && getFirstVisiblePosition() == 0 && downY >= 0) {
                    header.setHeight((int) Math.max(0, Math.min(2 * PULL_DISTANCE, ev.getRawY() - downY)));
                }
                break;
            default:
                // Up, cancel and any other action end the drag. A release at least 120 px below
                // the down point, with the top still in view, starts a refresh.
                if (pullRefresh && !refreshing && downY >= 0 && ev.getRawY() - downY >= PULL_DISTANCE
                        && getFirstVisiblePosition() == 0) {
                    refreshing = true;
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else if (!refreshing) {
                    // A short pull snaps the header closed, but a header that is refreshing stays
                    // open.
                    header.setHeight(0);
                }
                // Resetting to −1 means moves that come without a new down event cannot resize the
                // header.
                downY = -1;
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (userScrollListener != null) {
            userScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int first, int visible, int total) {
        // The total includes the header and the footer, so with first 5, visible 10 and total 15
        // the end is reached and onLoadMore fires only once until stopLoadMore.
        if (pullLoad && !loading && total > 0 && first + visible >= total && listener != null) {
            loading = true;
            listener.onLoadMore();
        }
        if (userScrollListener != null) {
            userScrollListener.onScroll(view, first, visible, total);
        }
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
