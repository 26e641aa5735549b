/*
 * Wires the XListView gestures to two abstract hooks: refresh runs on a pull and loadMore runs
 * from the footer. bRefreshing records that one of them is under way, so a second request is not
 * started. Subclasses clear bRefreshing when the result arrives, and they call updateXListViewUi
 * or onLvReLoad to stop the spinners. A scroll listener records, each time scrolling stops,
 * whether the last row is in view, and subclasses read that through getLvBottom to decide whether
 * to follow new rows. clear resets both flags.
 */
package com.gensee.fastsdk.ui.holder;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gensee.fastsdk.ui.view.xlistview.XListView;
import com.gensee.fastsdk.util.GenseeUtils;
import com.gensee.fastsdk.util.ResManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Base of the message lists (chat, Q&A): the list "lvChat" with pull to refresh for older pages
 * and load more for newer ones, and whether the list sits at its bottom.
 */
public abstract class LvHolder extends BaseHolder implements XListView.IXListViewListener {
    protected XListView lvChat;
    /**
     * True from the start of a pull or load until a subclass handles the result, and while it is
     * true no second request starts.
     */
    protected boolean bRefreshing;
    /**
     * Starts true so a new list follows incoming rows; volatile, so a read on another thread sees
     * the last value set.
     */
    private volatile boolean lvBottom = true;

    public LvHolder(View rootView, Object data) {
        super(rootView, data);
    }

    @Override
    protected void initComp(Object data) {
        lvChat = (XListView) findViewById(ResManager.getId("lvChat"));
        // Pull to refresh is always on, while load more starts off and is turned on by
        // updateXListViewUi when the list does not end at the newest page.
        lvChat.setPullRefreshEnable(true);
        lvChat.setPullLoadEnable(false);
        lvChat.setXListViewListener(this);
        lvChat.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Checked only when scrolling stops, so the flag does not flip on every frame.
                if (scrollState == SCROLL_STATE_IDLE) {
                    // The list counts as at its bottom when the last visible position reaches the
                    // last index: with a count of 20, position 19 gives true and 18 gives false.
                    boolean bottom = view.getLastVisiblePosition() >= view.getCount() - 1;
                    setLvBottom(bottom);
                    onScrollToBottom(bottom);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    protected abstract void refresh();

    protected abstract void loadMore();

    @Override
    public void onRefresh() {
        // A pull while a request is under way only stops the header spinner, and the running
        // request is still the one that clears the flag.
        if (bRefreshing) {
            onLvReLoad();
        } else {
            bRefreshing = true;
            refresh();
        }
    }

    @Override
    public void onLoadMore() {
        // A load asked for while anything is under way is dropped.
        if (!bRefreshing) {
            bRefreshing = true;
            loadMore();
        }
    }

    /**
     * Ends the pull and stamps the refresh time.
     */
    public void onLvReLoad() {
        lvChat.stopRefresh();
        lvChat.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()));
    }

    /**
     * A list that does not show the newest page can load more.
     */
    public void updateXListViewUi(boolean isLatest) {
        // Stops both spinners, whichever gesture started the request.
        lvChat.stopRefresh();
        lvChat.stopLoadMore();
        lvChat.setPullLoadEnable(!isLatest);
    }

    public void setLvBottom(boolean bottom) {
        lvBottom = bottom;
    }

    public boolean getLvBottom() {
        return lvBottom;
    }

    /**
     * The list stopped scrolling, at its bottom or not.
     */
    protected void onScrollToBottom(boolean isBottom) {
    }

    public void clear() {
        bRefreshing = false;
        lvBottom = true;
    }

    /**
     * Offers to copy text, in a small popup at the touch point (above it when above is true).
     */
    public void showCopyPopupWindow(View anchor, boolean above, int rawX, int rawY, final String text) {
        final Context context = getContext();
        TextView copy = new TextView(context);
        copy.setText(android.R.string.copy);
        copy.setTextColor(Color.WHITE);
        copy.setBackgroundColor(Color.DKGRAY);
        int pad = GenseeUtils.dp2px(context, 8);
        copy.setPadding(pad, pad, pad, pad);
        // Focusable, so the popup takes the touch, and with outside touch on, a tap elsewhere
        // closes it.
        final PopupWindow popup = new PopupWindow(copy, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // Replaces whatever the clipboard held, then closes the popup.
                cm.setPrimaryClip(ClipData.newPlainText("text", text));
                popup.dismiss();
            }
        });
        // When above is true the popup is lifted by three paddings: with a 16 px padding it opens
        // 48 px over the touch point.
        int y = above ? rawY - 3 * pad : rawY;
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, rawX, y);
    }
}
