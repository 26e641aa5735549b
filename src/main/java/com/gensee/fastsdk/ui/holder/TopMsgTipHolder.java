/*
 * Shows chat broadcast messages in a top banner. Each broadcast from the chat top-message listener
 * makes the system-message bar visible, loads the text into the auto-scrolling view and slides the
 * bar in. When the scrolling view calls scrollClose, the bar is hidden again. onBroadcastMsg
 * relies on the fields that initComp sets, while private messages and clicks are ignored and the
 * QA bar is only styled here.
 */
package com.gensee.fastsdk.ui.holder;

import android.app.Activity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.fastsdk.ui.holder.chat.impl.RTChatImpl;
import com.gensee.fastsdk.ui.view.AutoScrollTextView;
import com.gensee.fastsdk.ui.view.QaScrollTextView;
import com.gensee.fastsdk.util.ResManager;

public class TopMsgTipHolder extends BaseHolder implements
		RTChatImpl.OnChatTopMsgTipListener,
		AutoScrollTextView.OnAutoScrollTextViewListener {
	private LinearLayout lySysMsg;
	private LinearLayout lyQaMsg;
	private AutoScrollTextView tvSysMsg;
	private QaScrollTextView tvQaMsg;

	public TopMsgTipHolder(View view, Object data) {
		super(view, data);
	}

	@Override
	public void onBroadcastMsg(final String text) {
		// The view changes run on the UI thread through post. getContext must be an Activity,
		// because its WindowManager is taken by a cast.
		post(new Runnable() {
			@Override
			public void run() {
				if (lySysMsg.getVisibility() != View.VISIBLE) {
					lySysMsg.setVisibility(View.VISIBLE);
				}
				tvSysMsg.initScrollTextView(
						((Activity) getContext()).getWindowManager(), text,
						getContext().getResources().getColor(ResManager.getColorId("fs_msg_content")));
				enter(lySysMsg);
			}
		});
	}

	// Slide the view in from above its own top edge
	private void enter(View view) {
		// The animation starts at minus the view's current height, so the bar slides from just
		// above down into place over 1000 ms. If the bar has not been laid out yet, its height is
		// 0 and no movement shows.
		TranslateAnimation anim = new TranslateAnimation(0, 0, -view.getHeight(), 0);
		anim.setDuration(1000);
		view.setAnimation(anim);
		anim.startNow();
	}

	@Override
	public void onPrivateMsg(String text) {
	}
	@Override
	public void scrollClose() {
		lySysMsg.setVisibility(View.GONE);
	}

	@Override
	protected void initComp(Object data) {
		lySysMsg = (LinearLayout) findViewById(ResManager.getId("sys_msg_tip_ly"));
		// The background comes from a colour resource id loaded through getDrawable.
		lySysMsg.setBackground(getContext().getResources().getDrawable(ResManager.getColorId("fs_msg_tip_bg")));
		tvSysMsg = (AutoScrollTextView) findViewById(ResManager.getId("sys_msg_content_tv"));
		tvSysMsg.setTextColor(getContext().getResources().getColor(ResManager.getColorId("fs_msg_content")));
		tvSysMsg.setOnAutoScrollTextViewListener(this);
		// The view is set up with empty text, so the listener and colour are in place before the
		// first broadcast arrives.
		tvSysMsg.initScrollTextView(
				((Activity) getContext()).getWindowManager(), "", getContext().getResources().getColor(ResManager.getColorId("fs_msg_content")));
		lyQaMsg = (LinearLayout) findViewById(ResManager.getId("qa_msg_tip_ly"));
		lyQaMsg.setBackground(getContext().getResources().getDrawable(ResManager.getColorId("fs_msg_tip_bg")));
		tvQaMsg = (QaScrollTextView) findViewById(ResManager.getId("qa_msg_content_tv"));
		tvQaMsg.setTextColor(getContext().getResources().getColor(ResManager.getColorId("fs_msg_content")));
		((TextView)findViewById(ResManager.getId("msg_top_tip_tv"))).setTextColor(getContext().getResources().getColor(ResManager.getColorId("fs_msg_other")));
		findViewById(ResManager.getId("iv_msg_tip_line")).setBackgroundResource(ResManager.getDrawableId("fs_msg_tip_bg"));
		findViewById(ResManager.getId("iv_sys_msg_tip_line")).setBackgroundResource(ResManager.getDrawableId("fs_msg_tip_bg"));
	}

	@Override
	protected void initData(Object data) {
	}

	@Override
	public void onClick(View v) {
	}
}
