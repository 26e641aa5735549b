/*
 * Lists chapters built from document pages and highlights the one matching a play timestamp.
 * Player callbacks arrive through onVodChapterData and onVodChapterPosition, and both are posted
 * to the UI thread. updateChapter turns every page of every document into one ChapterInfo in
 * chapterList. notifyChapterList then sorts that list and copies it into the adapter. Tapping a
 * row highlights it and passes that page's timestamp to the player. initComp must run before any
 * callback, because it creates the list, adapter and views the callbacks use.
 */
package com.gensee.fastsdk.ui.holder.vod;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.entity.DocInfo;
import com.gensee.entity.PageInfo;
import com.gensee.fastsdk.core.VodPlayerImp;
import com.gensee.fastsdk.entity.ChapterInfo;
import com.gensee.fastsdk.ui.holder.BaseHolder;
import com.gensee.fastsdk.ui.view.xlistview.XListView;
import com.gensee.fastsdk.util.GenseeUtils;
import com.gensee.fastsdk.util.ResManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VodChapterHolder extends BaseHolder implements
        VodPlayerImp.OnVodChapterListener {

    private XListView lvChapterList;
    private ChapterListAdapter chapterListAdapter;
    /**
     * Shared by the click handler and the position callback; notifyChapterList sorts this same
     * list in place before copying it, so its indices match the adapter's rows.
     */
    private List<ChapterInfo> chapterList;
    /**
     * Stays null if initComp received null data; clicks are then ignored.
     */
    private VodPlayerImp mVodPlayerImp;

    /**
     * Placeholder shown from the start; onVodChapterData swaps it for lyChapterList on the first
     * non-empty data and never swaps it back.
     */
    private LinearLayout lyChapterNo;
    private LinearLayout lyChapterList;

    /**
     * Made visible by notifyChapterList once any non-empty list arrives; nothing here hides it
     * again.
     */
    private LinearLayout lyChapterTitle;

    public VodChapterHolder(View contentView, Object player) {
        super(contentView, player);
    }

    @Override
    protected void initData(Object data) {

    }


    @Override
    protected void initComp(Object data) {
        chapterList = new ArrayList<>();
        chapterListAdapter = new ChapterListAdapter();
        if (null != data) {
            mVodPlayerImp = (VodPlayerImp) data;
        }
        lvChapterList = ((XListView) findViewById(ResManager.getId("vod_chapter_xlv")));
        lvChapterList.setPullLoadEnable(false);
        lvChapterList.setPullRefreshEnable(false);
        lvChapterList.setHeaderDividersEnabled(false);
        lvChapterList.setFooterDividersEnabled(false);
        lvChapterList.setAdapter(chapterListAdapter);
        lyChapterTitle = (LinearLayout) findViewById(ResManager.getId("chapter_title_ly"));
        lvChapterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (null != mVodPlayerImp) {
                    // List positions run one ahead of chapter indices, so position 3 maps to index
                    // 2; the clamp also sends position 0 to the first chapter.
                    int index = position - 1;
                    index = index < 0 ? 0 : index;
                    setSelectedPosition(index);
                    mVodPlayerImp.selectVodChapter(chapterList.get(index).getPageTimeStamp());
                }
            }
        });

        lyChapterNo = (LinearLayout) findViewById(ResManager.getId("chapter_no_ly"));
        lyChapterNo.setVisibility(View.VISIBLE);
        lyChapterList = (LinearLayout) findViewById(ResManager.getId("chapt_list_ly"));
        lyChapterList.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
    }

    public interface IVodChapter {
        public void selectVodChapter(int pageTimeStamp);
    }

    /**
     * Records the highlight, redraws the rows and scrolls the list to that index.
     */
    public void setSelectedPosition(int position) {
        if (null != chapterListAdapter) {
            chapterListAdapter.setSelectedPosition(position);
            chapterListAdapter.notifyDataSetChanged();
            lvChapterList.setSelection(position);
        }
    }

    /**
     * Sorts the given list in place by ChapterInfo's natural order and replaces the adapter
     * contents. It then resets the highlight to -1, which matches no row.
     */
    public void notifyChapterList(List<ChapterInfo> list) {
        if (list.size() > 0) {
            if (lyChapterTitle.getVisibility() != View.VISIBLE) {
                lyChapterTitle.setVisibility(View.VISIBLE);
            }
        }
        if (null != chapterListAdapter) {
            Collections.sort(list);
            chapterListAdapter.notifyData(list);
            chapterListAdapter.setSelectedPosition(-1);
            chapterListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onVodChapterData(final List<DocInfo> docs) {
        // The callback's caller thread is not assumed; view changes run via post.
        post(new Runnable() {
            @Override
            public void run() {
                // Null or empty data leaves the current placeholder or list layout as it is, but
                // updateChapter still clears the rows.
                if (null != docs && docs.size() > 0) {
                    lyChapterNo.setVisibility(View.GONE);
                    lyChapterList.setVisibility(View.VISIBLE);
                }
                updateChapter(docs);
            }
        });
    }

    @Override
    public void onVodChapterPosition(final int timeStamp) {
        post(new Runnable() {
            @Override
            public void run() {
                // The first exact match wins; with timestamps 0, 5000 and 12000, a timeStamp of
                // 5000 highlights row 1, while 6000 changes nothing.
                int size = chapterList.size();
                for (int i = 0; i < size; i++) {
                    if (chapterList.get(i).getPageTimeStamp() == timeStamp) {
                        setSelectedPosition(i);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Rebuilds chapterList from scratch; null input shows an empty list. With two documents of 3
     * and 2 pages, this gives 5 rows, and each row copies its document's id, name, page count and
     * type.
     */
    private void updateChapter(List<DocInfo> docInfos) {
        chapterList.clear();
        if (null == docInfos) {
            notifyChapterList(chapterList);
            return;
        }
        for (DocInfo info : docInfos) {
            List<PageInfo> pages = info.getPages();
            // Documents with null or empty page lists add no rows.
            if (null == pages || pages.size() <= 0) {
                continue;
            }

            for (PageInfo pageInfo : pages) {
                ChapterInfo chapterInfo = new ChapterInfo();
                chapterInfo.setDocId(info.getDocId());
                chapterInfo.setDocName(info.getDocName());
                chapterInfo.setDocPageNum(info.getPageNum());
                chapterInfo.setDocType(info.getType());
                chapterInfo.setPageTimeStamp(pageInfo.getTimeStamp());
                chapterInfo.setPageTitle(pageInfo.getTitle());
                chapterList.add(chapterInfo);
            }
        }
        notifyChapterList(chapterList);
    }

    /**
     * Holds its own copy of the rows, so changes to chapterList reach the screen only through
     * notifyData.
     */
    private class ChapterListAdapter extends BaseAdapter {
        /**
         * Starts at 0, so the first row is highlighted until notifyChapterList sets -1.
         */
        private int selectedPosition = 0;
        private List<ChapterInfo> pageList;

        public ChapterListAdapter() {
            pageList = new ArrayList<>();
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public void notifyData(List<ChapterInfo> pageList) {
            this.pageList.clear();
            this.pageList.addAll(pageList);
        }

        @Override
        public int getCount() {
            return pageList.size();
        }

        @Override
        public Object getItem(int position) {
            return pageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates a row only when there is no recycled view, and caches its child views in
            // the tag for reuse.
            if (convertView == null) {
                Activity activity = GenseeUtils.getActivityFromView(parent);
                convertView = LayoutInflater.from(activity).inflate(ResManager.getLayoutId("fs_chapter_item_ly"), null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ChapterInfo chapterInfo = (ChapterInfo) getItem(position);
            holder.init(chapterInfo, position);
            return convertView;
        }

        private class ViewHolder {
            private LinearLayout lyChapter;
            private TextView tvChapterIndex;
            private TextView tvChapterTitle;
            private TextView tvChapterTime;

            /**
             * 获得时间：时:分:秒
             *
             * @param ms 毫秒
             */
            private String getChapterTime(long ms) {
                // Splits milliseconds into zero-padded hours, minutes and seconds: 3725000 gives
                // 1, 2 and 5, so "01:02:05". The hours are not wrapped, so 100 hours or more
                // prints three digits.
                return String.format("%02d", ms / 3600 / 1000) + ":"
                        + String.format("%02d", (ms % (3600 * 1000)) / (60 * 1000) )+ ":"
                        + String.format("%02d", (ms % (60 * 1000)) / 1000);
            }

            public ViewHolder(View convertView) {
                tvChapterIndex = (TextView) convertView.findViewById(ResManager.getId("chapter_index"));
                tvChapterTitle = (TextView) convertView.findViewById(ResManager.getId("chapter_title"));
                tvChapterTime = (TextView) convertView.findViewById(ResManager.getId("chapter_time"));
                lyChapter = (LinearLayout) convertView.findViewById(ResManager.getId("chapter_ly"));
            }

            public void init(ChapterInfo chapterInfo, int position) {
                // Displays a 1-based number, so row 0 shows "1".
                tvChapterIndex.setText(position + 1 + "");
                tvChapterTime.setText(getChapterTime(chapterInfo.getPageTimeStamp()));
                tvChapterTitle.setText(chapterInfo.getPageTitle());

                // All colors are reset first, because a recycled view may still carry the
                // highlight colors of another row.
                tvChapterIndex.setTextColor(getContext().getResources().getColor(ResManager.getColorId("fs_chapter_color")));
                tvChapterTitle.setTextColor(getContext().getResources().getColor(ResManager.getColorId("fs_chapter_color")));
                tvChapterTime.setTextColor(getContext().getResources().getColor(ResManager.getColorId("fs_chapter_time_default")));

                if (selectedPosition == position) {
                    tvChapterIndex.setTextColor(getContext().getResources().getColor(ResManager.getColorId("fs_chapter_cur_color")));
                    tvChapterTitle.setTextColor(getContext().getResources().getColor(ResManager.getColorId("fs_chapter_cur_color")));
                    tvChapterTime.setTextColor(getContext().getResources().getColor(ResManager.getColorId("fs_chapter_cur_color")));
                }
            }
        }
    }
}
