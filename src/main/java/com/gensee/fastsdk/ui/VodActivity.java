/*
 * Runs the playback screen for a recorded session, driving a VodPlayerImp built from the intent's
 * online or offline parameters. onCreate builds the player, creates one view holder per screen
 * region (top bar, video, document, tabs, chapters, chat, Q&A) and registers most of them as the
 * player's listeners. The player reports back through the OnVodInfoListener callbacks, each posted
 * to the UI thread. A UI mode bitmask held by the top float holder decides which area is full
 * screen and whether document or video is the main view; tab clicks, rotation and layout read it.
 */
package com.gensee.fastsdk.ui;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.gensee.common.ServiceType;
import com.gensee.entity.InitParam;
import com.gensee.fastsdk.core.GenseeVod;
import com.gensee.fastsdk.core.VodPlayerImp;
import com.gensee.fastsdk.entity.OfflinePlayParam;
import com.gensee.fastsdk.ui.holder.chat.VodChatHolder;
import com.gensee.fastsdk.ui.holder.doc.VodDocHolder;
import com.gensee.fastsdk.ui.holder.midtab.VodMidTabsHolder;
import com.gensee.fastsdk.ui.holder.qa.VodQaHolder;
import com.gensee.fastsdk.ui.holder.topfloat.VodTopFloatHolder;
import com.gensee.fastsdk.ui.holder.video.VodVideoHolder;
import com.gensee.fastsdk.ui.holder.vod.VodChapterHolder;
import com.gensee.fastsdk.util.GenseeUtils;
import com.gensee.fastsdk.util.PreferUtil;
import com.gensee.fastsdk.util.ResManager;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.holder.qa.impl.QaMsgQueue;
import com.gensee.utils.GenseeLog;

public class VodActivity extends NetStatusActivity implements View.OnClickListener,
		VodPlayerImp.OnVodInfoListener {
	private VodTopFloatHolder mVodTopFloatHolder;
	private VodMidTabsHolder mVodMidTabsHolder;
	private VodDocHolder mVodDocHolder;
	private VodVideoHolder mVodVideoHolder;
	/**
	 * Shared player: the top bar, chapter and Q&A holders receive this same instance, and it is
	 * created in initData before any holder.
	 */
	private VodPlayerImp mVodPlayerImp;
	/**
	 * Loading overlay; linLoadPro, linloadPb and linLoadNetDisconnected are looked up inside it.
	 */
	private View linLoadView;
	private View linLoadPro;
	private View linloadPb, linLoadNetDisconnected;
	private VodChapterHolder mVodChapterHolder;
	private VodChatHolder mVodChatHolder;// 聊天工具类
	private VodQaHolder mVodQaHolder;
	private RelativeLayout relExit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The keep-screen-on flag is set before super.onCreate, so the window has it before any
		// content is attached.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		ResManager.getIns().init(this);
		ResManager.setIsSkinTypeNight(true);
		// ResManager must be initialised first because the layout id is resolved by name through
		// it.
		setContentView(ResManager.getLayoutId("fs_activity_vod_layout"));
		// The order matters: initView hands mVodPlayerImp to holders, and layout and update call
		// into holders that initView creates.
		initData(savedInstanceState);
		initView(savedInstanceState);
		layout(savedInstanceState);
		update();
		// With invalid parameters nothing is stored and no network check runs, so playback never
		// starts and the screen stays as laid out.
		if (mVodPlayerImp.isParamValid()) {
			shareAddr();
			joinCheckNetwork();
		} else {
			GenseeLog.e(TAG, "mInitParam is NULL");
		}
		MsgQueue.getIns().initMsgDb(getApplicationContext());
		QaMsgQueue.getIns().initMsgDb(getApplicationContext());
		if (GenseeVod.gsFastConfig != null) {
			// Lets the host config reach this activity; onDestroy clears it only if it still
			// points here.
			GenseeVod.gsFastConfig.context = this;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (null != mVodTopFloatHolder) {
			// Paired with the unregister in onPause, so the power receiver is only held while the
			// screen is in the foreground.
			mVodTopFloatHolder.registerPowerReceiver(this);
			mVodTopFloatHolder.layoutRestore();
			mVodTopFloatHolder.onResume();
		}
		if (null != mVodPlayerImp)
			mVodPlayerImp.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (null != mVodTopFloatHolder)
			mVodTopFloatHolder.unregisterPowerReceiver(this);
	}

	@Override
	protected void onStop() {
		if (null != mVodPlayerImp)
			mVodPlayerImp.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// However the screen ends, the player is let go and the host's config no longer points here.
		if (null != mVodPlayerImp)
			mVodPlayerImp.release();
		if (GenseeVod.gsFastConfig != null && GenseeVod.gsFastConfig.context == this) {
			GenseeVod.gsFastConfig.context = null;
		}
		super.onDestroy();
	}

	protected void showLoadingView(boolean show) {
		linLoadView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * getExtras is used unguarded, so the activity expects to be started with extras.
	 */
	private void initData(Bundle savedInstanceState) {
		Bundle bundle = getIntent().getExtras();
		InitParam onlineInitParam = (InitParam) bundle
				.getSerializable("VOD_JOIN_ONLINE_PARAM");
		// The service type is stored only for online playback: 1 for TRAINING, 0 for any other
		// type; offline playback leaves the stored value as it was.
		if (onlineInitParam != null) {
			PreferUtil.getIns().putInt("KEY_SERVICE_TYPE",
					onlineInitParam.getServiceType() == ServiceType.TRAINING ? 1
							: 0);
		}
		// Either parameter may be null; the player receives both and decides which mode applies,
		// and isParamValid later checks the result.
		mVodPlayerImp = new VodPlayerImp(
				(InitParam) bundle
						.getSerializable("VOD_JOIN_ONLINE_PARAM"),
				(OfflinePlayParam) bundle
						.getSerializable("VOD_JOIN_OFFLINE_PARAM"));
		mVodPlayerImp.setOnVodInfoListener(this);
		// Restoring here, before the views exist, lets the player resume its saved state after the
		// activity is recreated.
		mVodPlayerImp.onRestoreInstanceState(savedInstanceState);
	}

	private void initView(Bundle savedInstanceState) {
		relExit = (RelativeLayout) findViewById(ResManager.getId("exit_rel"));
		mVodTopFloatHolder = new VodTopFloatHolder(
				findViewById(ResManager.getId("topFloatView")), mVodPlayerImp);

		mVodVideoHolder = new VodVideoHolder(
				findViewById(ResManager.getId("videoLayout")), null);
		mVodPlayerImp.setOnVodVideoListener(mVodVideoHolder);
		mVodDocHolder = new VodDocHolder(
				findViewById(ResManager.getId("docLayout")), null);
		mVodPlayerImp.setOnVodDocListener(mVodDocHolder);
		mVodMidTabsHolder = new VodMidTabsHolder(
				findViewById(ResManager.getId("midTabs")), this);
		mVodChapterHolder = new VodChapterHolder(
				findViewById(ResManager.getId("vod_chapter_ly")),
				mVodPlayerImp);
		mVodPlayerImp.setOnVodChapterListener(mVodChapterHolder);

		mVodChatHolder = new VodChatHolder(
				findViewById(ResManager.getId("vod_chat_ly")), null);
		mVodPlayerImp.setOnVodChatListener(mVodChatHolder);
		mVodPlayerImp.setOnVodRecordInfoListener(mVodChatHolder);
		mVodQaHolder = new VodQaHolder(
				findViewById(ResManager.getId("vod_qa_ly")), mVodPlayerImp);
		mVodPlayerImp.setOnVodQaHistoryListener(mVodQaHolder);
		// A saved state means the activity is being recreated, so existing Q&A content is kept in
		// that case.
		if (savedInstanceState == null) {// 第一次进入，清掉问答内容
			mVodQaHolder.release();
		}

		linLoadView = findViewById(ResManager.getId("linLoadView"));
		linLoadPro = linLoadView.findViewById(ResManager.getId("linLoadPro"));
		linloadPb = linLoadView.findViewById(ResManager.getId("progress_bar"));
		linLoadNetDisconnected = linLoadView
				.findViewById(ResManager.getId("linLoadNetDisconnected"));
		// The top holder gets the doc and video holders before its own layout call, because that
		// layout can move both.
		mVodTopFloatHolder.setVodDocHolder(mVodDocHolder);
		mVodTopFloatHolder.setVodVideoHolder(mVodVideoHolder);
		mVodTopFloatHolder.layout(savedInstanceState);
	}

	/**
	 * When the host registered a status listener, exit only notifies it and does not release or
	 * finish; the host decides what happens next.
	 */
	public void exit() {
		if (GenseeVod.gsFastConfig != null
				&& GenseeVod.gsFastConfig.getFastSdkVodStatusListener() != null) {
			GenseeVod.gsFastConfig.getFastSdkVodStatusListener().onUserExit();
		} else {
			exitVod();
		}
	}

	/**
	 * Releases the player, then clears the chat and Q&A caches, then finishes.
	 */
	public void exitVod() {
		if (mVodPlayerImp != null)
			mVodPlayerImp.release();
		removeCache();
		finish();
	}

	/**
	 * Shows the progress state of the overlay and hides the disconnected state before starting
	 * init; the outcome arrives through onInitVodSuccess or onVodErr.
	 */
	protected void join() {
		linLoadView.setVisibility(View.VISIBLE);
		linloadPb.setVisibility(View.VISIBLE);
		linLoadNetDisconnected.setVisibility(View.GONE);
		mVodPlayerImp.initVod(this);
	}

	@Override
	public void onSwitchMobile(int status) {
		// Repeated reports of the same status are ignored. Status 4 closes any open network
		// dialog, status 5 does nothing further, and any other status shows the network tip, but
		// only while playing.
		if (status == netStatus) {
			return;
		}

		netStatus = status;
		if (netStatus == 4) {
			cancelCustomDialog();
		} else if (netStatus == 5) {
			return;
		} else {
			if (mVodPlayerImp.isOnPlaying())
				showDialogByNet(getNetTip(status),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
		}
	}

	private void layout(Bundle savedInstanceState) {
		// Example: mode 5 has bit 1 set, so the progress area takes the full-screen params; mode 4
		// does not, so it takes the top-area params.
		mVodMidTabsHolder.layout(savedInstanceState);
		// UI mode bit 1: full screen
		if (1 == (mVodTopFloatHolder.getUIMode() & 1)) {
			linLoadPro.setLayoutParams(mVodTopFloatHolder.getFullParam());
		} else {
			linLoadPro.setLayoutParams(mVodTopFloatHolder.getTopLayoutParam());
		}
	}

	private void update() {
		int mode = mVodTopFloatHolder.getUIMode();
		// UI mode bit 4: document in the main area
		boolean isDoc = 4 == (mode & 4);
		// Tab 1 is labelled by whichever view is in the main area, e.g. mode 4 gives the document
		// label and mode 0 the video label.
		mVodMidTabsHolder.updateTabText(1,
				getString(ResManager.getStringId(isDoc ? "fs_doc"
						: "fs_video")));
	}

	@Override
	public void onClick(View v) {
		int mode = mVodTopFloatHolder.getUIMode();
		if (v.getId() == ResManager.getId("lyTab1")) {
			if (4 == (mode & 4)) {
				mVodDocHolder.show(true);
			} else {
				mVodVideoHolder.show(true);
			}
			mVodChatHolder.show(false);
			mVodQaHolder.show(false);
			mVodChapterHolder.show(false);
		} else if (v.getId() == ResManager.getId("lyTab2")) {
			if (4 == (mode & 4)) {
				mVodDocHolder.show(false);
			} else {
				mVodVideoHolder.show(false);
			}
			mVodChatHolder.show(true);
			mVodQaHolder.show(false);
			mVodChapterHolder.show(false);
		} else if (v.getId() == ResManager.getId("lyTab3")) {
			if (4 == (mode & 4)) {
				mVodDocHolder.show(false);
			} else {
				mVodVideoHolder.show(false);
			}
			mVodQaHolder.show(true);
			mVodChatHolder.show(false);
			mVodChapterHolder.show(false);
		} else if (v.getId() == ResManager.getId("lyTab4")) {
			if (4 == (mode & 4)) {
				mVodDocHolder.show(false);
			} else {
				mVodVideoHolder.show(false);
			}
			mVodQaHolder.show(false);
			mVodChatHolder.show(false);
			mVodChapterHolder.show(true);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		GenseeLog.i(TAG, "onConfigurationChanged");
		// Mode is read before either branch changes it, so both methods see the state from before
		// rotation; orientations other than landscape and portrait are ignored.
		int mode = mVodTopFloatHolder.getUIMode();
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			showFullScreen(mode);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			showNorScreen(mode);
		}
	}

	public void showFullScreen(int mode) {
		// Bit 1 is set here, but the mode argument is the value from before, and only its bit 2 is
		// read below.
		mVodTopFloatHolder.updateUIMode(1, true);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mVodTopFloatHolder.showFullScreen(true);
		mVodDocHolder.showDocFloatBtn(3);
		mVodVideoHolder.showVideoFloatBtn(3);
		linLoadPro.setLayoutParams(mVodTopFloatHolder.getFullParam());
		// UI mode bit 2: video shown full screen
		if (2 == (mode & 2)) {
			mVodVideoHolder.showFullScreen();
			mVodDocHolder.show(false);
			mVodVideoHolder.continueShowBtn();
			mVodVideoHolder.delayDismissFloatBtns();
			mVodDocHolder.dismissOwnBtn();
		} else {
			mVodDocHolder.showFullScreen();
			mVodVideoHolder.show(false);
			mVodDocHolder.continueShowBtn();
			mVodDocHolder.delayDismissFloatBtns();
			mVodVideoHolder.dismissOwnBtn();
		}
		mVodMidTabsHolder.show(false);
	}

	public void showNorScreen(int mode) {
		// If the previous mode had bit 1 set, the screen stays full screen: bit 1 is not cleared
		// and the fullscreen window flag stays on.
		if (1 == (mode & 1)) {
			// 全屏或大屏
			if (2 == (mode & 2)) {
				// 全屏
				mVodTopFloatHolder.showFullScreen(true);
				mVodVideoHolder.continueShowBtn();
				mVodVideoHolder.delayDismissFloatBtns();
			} else {
				// 大屏
				mVodTopFloatHolder.showFullScreen(true);
				mVodDocHolder.showPortraitDocFullScreen();
				mVodDocHolder.continueShowBtn();
				mVodDocHolder.delayDismissFloatBtns();
			}
		} else {
			// 小屏
			mVodDocHolder.showPortraitDocNorScreen();
			mVodMidTabsHolder.show(true);
			mVodTopFloatHolder.updateUIMode(1, false);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			mVodTopFloatHolder.showFullScreen(false);
			linLoadPro.setLayoutParams(mVodTopFloatHolder.getTopLayoutParam());
			// With bit 4 the document keeps its own layout params and video moves to the top area;
			// the document is shown only if tab 1 is active, while video is always shown.
			if (4 == (mode & 4)) {
				// 大文档
				mVodDocHolder.layout(mVodDocHolder.getLayoutParam());
				mVodVideoHolder
						.layout(mVodTopFloatHolder.getTopLayoutParam());
				mVodVideoHolder.show(true);
				mVodVideoHolder.showVideoFloatBtn(1);
				mVodDocHolder.showDocFloatBtn(2);
				if (mVodMidTabsHolder.getActiveId() == ResManager
						.getId("lyTab1"))
					mVodDocHolder.show(true);
			} else {
				// Without bit 4 the places swap: the document takes the top area and video takes
				// the document's params; the document is always shown and video only when tab 1 is
				// active.
				mVodDocHolder.layout(mVodTopFloatHolder.getTopLayoutParam());
				mVodVideoHolder.layout(mVodDocHolder.getLayoutParam());
				mVodVideoHolder.showVideoFloatBtn(2);
				mVodDocHolder.showDocFloatBtn(1);
				mVodDocHolder.show(true);
				if (mVodMidTabsHolder.getActiveId() == ResManager
						.getId("lyTab1"))
					mVodVideoHolder.show(true);
			}
			// 切换到小屏之后要确定显示位置
			mVodVideoHolder.continueShowBtn();
			mVodVideoHolder.delayDismissFloatBtns();
			mVodDocHolder.continueShowBtn();
			mVodDocHolder.delayDismissFloatBtns();

		}
	}

	public int getUIMode() {
		return mVodTopFloatHolder.getUIMode();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Each holder and the player save into the same bundle, which onCreate later passes back
		// to their layout and restore methods.
		mVodMidTabsHolder.onSaveInstanceState(outState);
		mVodDocHolder.onSaveInstanceState(outState);
		mVodTopFloatHolder.onSaveInstanceState(outState);
		mVodPlayerImp.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {
		// When the top holder consumes the back press itself, no exit dialog appears.
		if (mVodTopFloatHolder.onBackNorScreen()) {
			return;
		}

		// Cancel only closes the dialog; the end button closes it and goes through exit, so a host
		// listener still gets the exit event.
		showErrMsg(
				"",
				getString(ResManager.getStringId("fs_vod_play_exit")),
				getString(ResManager.getStringId("fs_gs_cancel")),
				getResources().getColor(
						ResManager.getColorId("fs_dialog_btn_text2")),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, getString(ResManager.getStringId("fs_gs_end")),
				getResources().getColor(
						ResManager.getColorId("fs_dialog_btn_text1")),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						exit();
					}
				}, null);
	}

	@Override
	public void onInitVodSuccess() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The player needs the video and document views before playVod is called.
				if (mVodPlayerImp != null) {
					// 需要自己创建视频，文档控件并且传到回放里面
					mVodPlayerImp.setGSVideoView(mVodVideoHolder.getVideoView());
					mVodPlayerImp.setGSDocView(mVodDocHolder.getDocView());

					mVodPlayerImp.playVod();
					// Q&A history is refreshed only for online playback.
					if (mVodPlayerImp.isOnlinePlay())
						mVodQaHolder.refreshQaHistory();
				}

				mVodVideoHolder.delayDismissFloatBtns();
				mVodDocHolder.delayDismissFloatBtns();
				registerAppReceiver();
				GenseeUtils.autoSendCrashLog(VodActivity.this);
			}
		});
	}

	@Override
	public void onCaching(final boolean isCaching) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The overlay follows the player's caching state: shown while caching, hidden when
				// caching ends.
				showLoadingView(isCaching);
			}
		});
	}

	@Override
	public void onVodInitPlayer() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showLoadingView(false);
			}
		});
	}

	@Override
	public void onVodSubject(final String subject) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mVodTopFloatHolder != null) {
					mVodTopFloatHolder.setTitle(subject);
				}

			}
		});
	}

	@Override
	public void onVodErr(final int err) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// An empty message means no dialog is shown; otherwise acknowledging it dismisses
				// the dialog and leaves through exit.
				String errStr = getErrMsg(err);
				if (!"".equals(errStr))
					showErrMsg("", errStr,
							getString(ResManager.getStringId("fs_gs_i_known")),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									exit();
								}
							});
			}
		});
	}

	/**
	 * Each listed code maps to its own string resource; any other code falls through to the
	 * general playback-failure string.
	 */
	private String getErrMsg(int err) {
		String msg = "";
		switch (err) {
		case -100:
			msg = getString(ResManager.getStringId("fs_vod_err_domain"));
			break;
		case -107:
			msg = getString(ResManager.getStringId("fs_vod_err_param"));
			break;
		case 15:
			msg = getString(ResManager.getStringId("fs_vod_err_vod_num_unexist"));
			break;
		case 16:
			msg = getString(ResManager.getStringId("fs_vod_err_vod_pwd_err"));
			break;
		case 17:
			msg = getString(ResManager
					.getStringId("fs_vod_err_vod_acc_pwd_err"));
			break;
		case -201:
			msg = getString(ResManager
					.getStringId("fs_vod_err_un_invoke_getobject"));
			break;
		case -101:
			msg = getString(ResManager.getStringId("fs_vod_err_time_out"));
			break;
		case -105:
			msg = getString(ResManager.getStringId("fs_vod_err_data_timeout"));
			break;
		case -103:
			msg = getString(ResManager.getStringId("fs_vod_err_site_unused"));
			break;
		case -104:
			msg = getString(ResManager.getStringId("fs_vod_err_un_net"));
			break;
		case 14:
			msg = getString(ResManager.getStringId("fs_vod_err_vod_init_fail"));
			break;
		case 18:
			msg = getString(ResManager
					.getStringId("fs_vod_err_unsupport_mobile"));
			break;
		case -106:
			msg = getString(ResManager.getStringId("fs_vod_err_service"));
			break;
		case -108:
			msg = getString(ResManager
					.getStringId("fs_live_err_third_certification_authourity"));
			break;
		default:
			msg = getString(ResManager.getStringId("fs_vod_play_failure"));
			break;
		}
		return msg;
	}

	public void dismissVideoFloatButtons() {
		// Null-guarded so callers can use it before initView has created the holder.
		if (mVodVideoHolder != null)
			mVodVideoHolder.dismissFloatBtns();
	}

	public void dismissDocFloatButtons() {
		if (mVodDocHolder != null)
			mVodDocHolder.dismissFloatBtns();
	}

	/**
	 * Stores the subject and URL from the intent in preferences; absent extras are passed on as
	 * null.
	 */
	private void shareAddr() {
		PreferUtil.getIns().putSubject(
				getIntent().getStringExtra("VOD_PLAYER_SUBJECT"));
		PreferUtil.getIns().putShareAddr(
				getIntent().getStringExtra("VOD_PLAYER_URL"));
	}

	/**
	 * Called by exitVod, so leaving the screen that way also clears chat and Q&A content.
	 */
	private void removeCache() {
		if (null != mVodChatHolder) {
			mVodChatHolder.release();
		}
		if (null != mVodQaHolder) {
			mVodQaHolder.release();
		}

	}
}
