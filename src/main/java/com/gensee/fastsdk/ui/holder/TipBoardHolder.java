/*
 * Drives a tip ranking board. Showing it while joined asks the SDK for the total tip amount and
 * the top 50 tippers, and the answers come back through onTipQueryTotalAmount and
 * onTipQueryTopList. Top-list replies are merged per user, sorted by total in descending order,
 * and handed to the list adapter on the UI thread through post. Pull-to-refresh sends the same
 * top-list query, guarded by bRefreshing, and each reply ends the refresh and stamps the refresh
 * time. Tip notifications update the total and add a chat line through the RTChatImpl passed in as
 * the holder's data.
 */
package com.gensee.fastsdk.ui.holder;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gensee.adapter.AbstractAdapter;
import com.gensee.adapter.AbstractViewHolder;
import com.gensee.entity.RewardResult;
import com.gensee.fastsdk.core.RTLive;
import com.gensee.fastsdk.ui.holder.chat.impl.RTChatImpl;
import com.gensee.fastsdk.ui.view.xlistview.XListView;
import com.gensee.fastsdk.util.GenseeUtils;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.hongbao.TipInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TipBoardHolder extends BaseHolder implements XListView.IXListViewListener{
	private XListView lvTipBoard;
	private TextView tvTotalMoney;
	private View ivBack;
	private TipBoardAdapter adapter;
	/**
	 * Set when onRefresh sends a query and cleared when a top-list reply's UI runnable runs; while
	 * it is set, a further pull only stops the spinner and sends no second query.
	 */
	private boolean bRefreshing;
	private View tvEmptyView;
	private View rlTipLoading;
	/**
	 * Only the first show while joined hides the list and shows the loading view; later shows keep
	 * the old rows visible until the reply arrives.
	 */
	private boolean isFirst;
	private View llTipListContent;
	private final RTChatImpl chatImpl;
	
	public TipBoardHolder(View view, Object data) {
		super(view, data);
        // data must be an RTChatImpl, or this cast throws.
        chatImpl = (RTChatImpl) data;
	}
	@Override
    protected void initComp(Object data) {
        ivBack = findViewById(ResManager.getId("gs_tip_borad_back"));
        ivBack.setOnClickListener(this);
        
        tvTotalMoney = (TextView) findViewById(ResManager.getId("gs_tip_total_money"));
        
        lvTipBoard = (XListView) findViewById(ResManager.getId("gs_lv_tip_board"));
        lvTipBoard.setXListViewListener(this);
        tvEmptyView = findViewById(ResManager.getId("tip_empty_view"));
        llTipListContent = findViewById(ResManager.getId("gs_ll_tip_content"));
        lvTipBoard.setEmptyView(tvEmptyView);
        adapter = new TipBoardAdapter();
        lvTipBoard.setAdapter(adapter);
        isFirst = true;
        rlTipLoading = findViewById(ResManager.getId("rl_tip_loading"));
        
        // Swallow touches so they don't reach views underneath the board
        rootView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return true;
			}
		});
	}
	@Override
	public void show(boolean isShow) {
		super.show(isShow);
		// When not joined, nothing is queried and the board only becomes visible with whatever it
		// held before.
		if(isShow && RTLive.getIns().isJoin()){
			RTLive.getIns().getRtSdk().tipQueryTotalAmount(null);
			if(isFirst){
				llTipListContent.setVisibility(View.GONE);
				showLoadingView(true);
				isFirst = false;
			}
			RTLive.getIns().getRtSdk().tipQueryTopList(50, null);
		}
	}
	private void showLoadingView(boolean isShow){
		rlTipLoading.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}
	@Override
    protected void initData(Object data) {
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == (ResManager.getId("gs_tip_borad_back"))){
			show(false);
		}
	}
	public void onTipQueryTotalAmount(int totalAmount){
		setTotalMoneyText(totalAmount);
	}
	public void onTipQueryTopList(TipInfo[] tipInfos){
		// Posted before the null and empty checks, so even a null or empty reply clears the
		// loading view and ends a pending refresh.
		post(new Runnable() {
			
			@Override
			public void run() {
				llTipListContent.setVisibility(View.VISIBLE);
				showLoadingView(false);
				onLvReLoad();
				bRefreshing = false;
			}
		});
		
		if(tipInfos == null){
			return;
		}
		// Merge entries of the same user by summing their totals
		Map<Long, TipInfo> mapInfo = new HashMap<Long, TipInfo>();
		for(int i = 0;i < tipInfos.length;i++){
			if(tipInfos[i] != null){
				long userId = tipInfos[i].getUserId();
				if(mapInfo.containsKey(userId)){
					// A new TipInfo is built rather than changing the stored one. For example,
					// user 7 with totals 300 and 200 becomes one entry of 500 that carries the
					// later entry's name.
					TipInfo mergedInfo = new TipInfo();
					mergedInfo.setUserId(userId);
					mergedInfo.setUserName(tipInfos[i].getUserName());
					mergedInfo.setTotal(mapInfo.get(userId).getTotal() + tipInfos[i].getTotal());
					mapInfo.put(userId, mergedInfo);
				}else{
					mapInfo.put(userId, tipInfos[i]);
				}
			}
		}
		
		// If nothing is left after merging, the adapter keeps its previous list.
		if(mapInfo.size() <= 0){
			return;
		}
		final List<TipInfo> list = new ArrayList<TipInfo>(mapInfo.values());
		Collections.sort(list, new Comparator<TipInfo>() {

			@Override
			public int compare(TipInfo first, TipInfo second) {
				// Sorts in descending order, so totals 500, 1200 and 80 become 1200, 500, 80.
				// Equal totals keep the order of the HashMap values, which is not defined.
				return new Integer(second.getTotal()).compareTo(new Integer(first.getTotal()));  
			}
		});
		
		post(new Runnable() {
			
			@Override
			public void run() {
				adapter.notifyData(list);
			}
		});
	}
	/**
	 * Formats the amount and sets it on the UI thread, because SDK callbacks such as
	 * onTipQueryTotalAmount reach here.
	 */
	public void setTotalMoneyText(final int totalAmount){
		post(new Runnable() {
			public void run() {
				String totalMoney = GenseeUtils.getRMBText(totalAmount);
		        if(tvTotalMoney != null){
		        	tvTotalMoney.setText(totalMoney);
		        }
			}
		});
	}
	/**
	 * rewardResult must be non-null. The chat line is the tipper's name followed directly by the
	 * localized tip string.
	 */
	public void onTipComingNotify(RewardResult rewardResult,int totalAmount){
		String tipText = rewardResult.getName() + getString(ResManager.getStringId("fs_gs_tip_tiped"));
		setTotalMoneyText(totalAmount);
		chatImpl.addTipMessage(tipText);
	}
	private class TipBoardAdapter extends AbstractAdapter{

		@Override
		protected View createView(Context context) {
			return LayoutInflater.from(context).inflate(ResManager.getLayoutId("fs_gs_tip_board_item"), null);
		}

		@Override
		protected AbstractViewHolder createViewHolder(View view) {
			return new TipBoardViewHolder(view);
		}
	
	private class TipBoardViewHolder extends AbstractViewHolder{
		private TextView gs_tv_rank, gs_tv_tip_name, gs_tv_tip_mount;
		private ImageView gs_iv_medal;
		public TipBoardViewHolder(View convertView) {
			super(convertView);
		}

		@Override
		public void initView(View view) {
			gs_iv_medal = (ImageView) view.findViewById(ResManager.getId("gs_iv_medal"));
			gs_tv_tip_name = (TextView) view.findViewById(ResManager.getId("gs_tv_tip_name"));
			gs_tv_tip_mount = (TextView) view.findViewById(ResManager.getId("gs_tv_tip_mount"));
			gs_tv_rank = (TextView) view.findViewById(ResManager.getId("gs_tv_rank"));
		}
		
		@Override
		public void initValue(int position) {
			TipInfo tipInfo = (TipInfo) TipBoardAdapter.this.getItem(position);
			// Tiers: a total of 10000 or more gets gold, 1000 to 9999 gets silver, and 1 to 999
			// gets bronze. A total of zero or less matches no tier and leaves the medal and rank
			// colour as they were.
			if(tipInfo.getTotal() >= 10000){
				gs_iv_medal.setImageResource(ResManager.getDrawableId("fs_gs_ic_rank_gold"));
				gs_tv_rank.setTextColor(Color.parseColor("#cfac35"));
			}else if(tipInfo.getTotal() >= 1000 && tipInfo.getTotal() < 10000){
				gs_iv_medal.setImageResource(ResManager.getDrawableId("fs_gs_ic_rank_silver"));
				gs_tv_rank.setTextColor(Color.parseColor("#a6a6a6"));
			}else if(tipInfo.getTotal() > 0 && tipInfo.getTotal() < 1000){
				gs_iv_medal.setImageResource(ResManager.getDrawableId("fs_gs_ic_rank_bronze"));
				gs_tv_rank.setTextColor(Color.parseColor("#a58e64"));
			}
			
			gs_tv_tip_name.setText(GenseeUtils.formatText(tipInfo.getUserName(), 12));
			String totalMoney = GenseeUtils.getRMBText(tipInfo.getTotal());
			gs_tv_tip_mount.setText(totalMoney);
			// The rank shown is the position plus one, because the list is already sorted by
			// total; row 0 shows 1.
			gs_tv_rank.setText((position + 1) + "");
		}
	}
	}

	@Override
	public void onRefresh() {
		// A pull during a pending query stops the spinner at once, and the reply of the pending
		// query updates the rows later.
		if(bRefreshing){
			onLvReLoad();
		}else{
			bRefreshing = true;
			RTLive.getIns().getRtSdk().tipQueryTopList(50, null);
		}
		
	}

	@Override
	public void onLoadMore() {
		
	}
	public void onLvReLoad() {
		lvTipBoard.stopRefresh();
		onRefreshTime();
	}
	protected void onRefreshTime() {
		lvTipBoard.setRefreshTime(getStringDate());
	}
	/**
	 * Formats the current time as year-month-day hour:minute:second on a 24-hour clock. The
	 * English locale keeps the digits ASCII, and the result is used as the list's refresh time.
	 */
	public static String getStringDate() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.ENGLISH);
		return sdf.format(date);
	}
}
