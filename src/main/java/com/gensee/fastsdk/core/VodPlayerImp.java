/*
 * Wraps a VODPlayer to play a recorded session, either online (an InitParam is resolved to a vod
 * id through VodSite) or offline (the local path serves as the id). Player and site callbacks
 * arrive on this object. They update a small PLAY/PAUSE/STOP state and the last known positions,
 * and are forwarded to whichever optional listeners are set, each one null-checked. The public
 * controls pause, seekTo and selectVodChapter branch on that state, and restart a stopped playback
 * through replyPlayer. Expected call order: construct, set listeners, optionally restore saved
 * state, initVod, set views, then playVod once the id is known. A pending seek or restored state
 * is applied when onInit arrives.
 */
package com.gensee.fastsdk.core;

import android.content.Context;
import android.os.Bundle;

import com.gensee.common.GenseeConfig;
import com.gensee.entity.BroadCastMsg;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.DocInfo;
import com.gensee.entity.InitParam;
import com.gensee.entity.QAMsg;
import com.gensee.entity.VodObject;
import com.gensee.fastsdk.entity.OfflinePlayParam;
import com.gensee.media.GSOLPlayer;
import com.gensee.media.PlaySpeed;
import com.gensee.media.VODPlayer;
import com.gensee.offline.OnHistoryErrCodeListener;
import com.gensee.utils.GenseeLog;
import com.gensee.view.GSDocViewGx;
import com.gensee.view.GSVideoView;
import com.gensee.vod.VodMr;
import com.gensee.vod.VodSite;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The same instance is passed to VODPlayer.play and to VodSite.setVodListener, so both the player
 * and the site report back here.
 */
public class VodPlayerImp implements GSOLPlayer.OnOLPlayListener, VodSite.OnVodListener {
	private static final String TAG = "VodPlayerImp";

	/** 当前播放状态 播放状态 */
	private static final int VOD_PLAY = 0;
	/** 暂停状态 */
	private static final int VOD_PAUSE = 1;
	/** 手动停止状态 */
	private static final int VOD_STOP = 2;

	/**
	 * Position to seek to on the next onInit. seekTo and selectVodChapter set it, onPlayStop
	 * resets it to 0, and onInit uses it only when it is greater than 0.
	 */
	private int nSeekToTime = 0;// 每次重新播发的时候
	/**
	 * Last position reported by onSeek. onError seeks back to it and onSaveInstanceState stores
	 * it. Cleared to 0 when playback stops.
	 */
	private int prePosition = 0;// 当前播放在视频中的位置
	/**
	 * Only the player callbacks (onPlayPause, onPlayResume, onPlayStop) and onInit change it. The
	 * public controls only read it.
	 */
	private int vodPlayerStatus = VOD_PLAY;// 记录播放器的状态：播放、暂停、停止
	/**
	 * Set only when onStop pauses a playing video, so onResume does not resume a pause the user
	 * chose. onPlayResume clears it.
	 */
	private boolean isAutoPlaying = false;// 切换出页面后，会自动暂停，这时，需要重新播发的使用标记
	/** 当前播发速度 */
	private PlaySpeed mCurPlaySpeed = PlaySpeed.SPEED_NORMAL;// 播放速度，切换出去的时候需要保存
	/**
	 * True from playVod or replyPlayer until a non-looping onPlayStop. A stopped player restarts
	 * only while it is false.
	 */
	private boolean bOnPlaying = false;// 播放状态
	/**
	 * 记录当前播放的课件的id，视频播放和问答列表都需要用到
	 */
	private String sCurrentVodId = "";
	/**
	 * Set by onRestoreInstanceState and used once by the next onInit, which then clears it.
	 */
	private boolean bSaveVodStatus = false;// 需要恢复InsatnceState
	private int nSaveVodPlayerStatus = VOD_PLAY;
	private int nSavePrePosition = 0;
	/**
	 * Reset to false on every play. onVideoStart sets it, and onInit then skips the video
	 * listener's init callback.
	 */
	private boolean isVideoStart = false;
	private OnVodPlayerBarListener mOnVodPlayerBarListener;
	private OnVodInfoListener mOnVodInfoListener;
	private OnVodVideoListener mOnVodVideoListener;
	private OnVodQaHistoryListener mOnVodQaHistoryListener;
	private OnVodChatListener mOnVodChatListener;
	private OnVodDocListener mOnVodDocListener;
	private InitParam mInitParam;
	private VODPlayer mVodPlayer;
	private GSDocViewGx mGsDocView;
	private GSVideoView mGsVideoView;
	private OnVodChapterListener onVodChapterListener;
	private Context context;
	/**
	 * 离线参数
	 */
	private OfflinePlayParam offlinePlayParam;
	private VodSite vodSite;

	/**
	 * Taken from GenseeVod.gsFastConfig in the constructor; stays null if no config exists then.
	 */
	private GSFastConfig.FastSdkVodStatusListener fastSdkVodStatusListener;

	public GSFastConfig.FastSdkVodStatusListener getFastSdkVodStatusListener() {
		return fastSdkVodStatusListener;
	}

	private OnVodRecordInfoListener onVodRecordInfoListener;

	public void setOnVodRecordInfoListener(
			OnVodRecordInfoListener onVodRecordInfoListener) {
		this.onVodRecordInfoListener = onVodRecordInfoListener;
	}

	public void setOnVodChapterListener(OnVodChapterListener onVodChapterListener) {
		this.onVodChapterListener = onVodChapterListener;
	}

	public void setOnVodVideoListener(OnVodVideoListener mOnVodVideoListener) {
		this.mOnVodVideoListener = mOnVodVideoListener;
	}

	public void setOnVodDocListener(OnVodDocListener mOnVodDocListener) {
		this.mOnVodDocListener = mOnVodDocListener;
	}

	public void setOnVodQaHistoryListener(OnVodQaHistoryListener mOnVodQaHistoryListener) {
		this.mOnVodQaHistoryListener = mOnVodQaHistoryListener;
	}

	public void setOnVodChatListener(OnVodChatListener mOnVodChatListener) {
		this.mOnVodChatListener = mOnVodChatListener;
	}

	public void setOnVodPlayerBarListener(OnVodPlayerBarListener mOnVodPlayerBarListener) {
		this.mOnVodPlayerBarListener = mOnVodPlayerBarListener;
	}

	public void setOnVodInfoListener(OnVodInfoListener mOnVodInfoListener) {
		this.mOnVodInfoListener = mOnVodInfoListener;
	}

	/**
	 * One of the two parameters is expected to be usable. isParamValid checks this and
	 * isOnlinePlay picks the mode.
	 */
	public VodPlayerImp(InitParam param, OfflinePlayParam offlinePlayParam) {
		mInitParam = param;
		this.offlinePlayParam = offlinePlayParam;
		if (GenseeVod.gsFastConfig != null) {
			fastSdkVodStatusListener = GenseeVod.gsFastConfig.getFastSdkVodStatusListener();
		}

		GenseeConfig.isNeedChatMsg = true;

		// Anonymous subclass that forwards only the start time of onRecordInfo to the record-info
		// listener. Storage and duration are only logged.
		mVodPlayer = new VODPlayer() {
			@Override
			protected void onRecordInfo(String startTime, String storage, String duration) {
				super.onRecordInfo(startTime, storage, duration);
				GenseeLog.i(TAG, "onRecordInfo startTime:" + startTime + ",storage:" + storage + ",duration:" + duration);
				if (onVodRecordInfoListener != null) {
					onVodRecordInfoListener.onRecordInfo(startTime);
				}
			}
		};
	}

	// 将UTC时间转换为本地时间
	public static long utcTimeToLocal(String sourceTime) {
		long gmTime;// 当前时区时间
		// The string is parsed in the default time zone, then the zone and DST offsets are added.
		// With a +8h zone and no DST, the result is the parsed millis plus 28,800,000. A null or
		// unparsable input returns 0.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Calendar cal = Calendar.getInstance();
			int zoneOffset = cal.get(Calendar.ZONE_OFFSET);// 获得时区和UTC的偏移
			int dstOffset = cal.get(Calendar.DST_OFFSET);
			if (sourceTime != null) {
				gmTime = sdf.parse(sourceTime).getTime() + zoneOffset
						+ dstOffset;
				return gmTime;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		return 0;
	}

	/**
	 * In online mode the id arrives later through onVodObject. In offline mode the local path
	 * becomes the id and success is reported at once, so the info listener must be set before this
	 * call. The offline branch needs offlinePlayParam to be non-null.
	 */
	public void initVod(Context context) {
		this.context = context;
		VodSite.init(context, null);
		if (mInitParam != null) {
			vodSite = new VodSite(context);
			vodSite.setVodListener(this);
			vodSite.getVodObject(mInitParam);
		} else {
			sCurrentVodId = offlinePlayParam.getLocalPath();
			if (null != mOnVodInfoListener) {
				mOnVodInfoListener.onInitVodSuccess();
				mOnVodInfoListener.onVodSubject(offlinePlayParam.getSubject());
			}
		}
	}

	public void setGSVideoView(GSVideoView mGsVideoView) {
		this.mGsVideoView = mGsVideoView;
		mVodPlayer.setGSVideoView(mGsVideoView);
	}

	public void setGSDocView(GSDocViewGx mGsDocView) {
		this.mGsDocView = mGsDocView;
		mVodPlayer.setGSDocViewGx(mGsDocView);
	}

	/**
	 * Plays whatever id is held now, so in online mode it should follow onVodObject. The views are
	 * reattached before each play.
	 */
	public void playVod() {
		bOnPlaying = true;
		isVideoStart = false;
		mVodPlayer.setGSVideoView(mGsVideoView);// 设置回放视频窗口
		mVodPlayer.setGSDocViewGx(mGsDocView);// 设置回放课件窗口
		mVodPlayer.play(sCurrentVodId, this, "", false);
	}

	/**
	 * Does nothing while the id is empty. The player's speed goes back to normal here, but
	 * mCurPlaySpeed is kept, and onInit reapplies it through setSpeedRate.
	 */
	private void replyPlayer() {// 重新播放
		isVideoStart = false;
		if (!"".equals(sCurrentVodId)) {
			mVodPlayer.setGSVideoView(mGsVideoView);// 设置回放视频窗口
			mVodPlayer.setGSDocViewGx(mGsDocView);// 设置回放课件窗口
			mVodPlayer.setSpeed(PlaySpeed.SPEED_NORMAL, null);// 重新开始速度置为正常的
			mVodPlayer.play(sCurrentVodId, this, "", false);
			bOnPlaying = true;
		}
	}

	/**
	 * stopPlay runs first, and it skips stop() once the status is already STOP.
	 */
	public void release() {
		stopPlay();
		if (null != mVodPlayer) {
			mVodPlayer.release();
		}
	}

	public boolean isOnPlaying() {
		return bOnPlaying;
	}
	public boolean isVideoStart(){
		return isVideoStart;
	}

	private void stopPlay() {
		if (null != mVodPlayer && vodPlayerStatus != VOD_STOP) {
			mVodPlayer.stop();
		}
	}

	/**
	 * 设置播放倍速
	 *
	 * @param newRate
	 */
	public void setSpeedRate(PlaySpeed newRate) {
		this.mCurPlaySpeed = newRate;
		mVodPlayer.setSpeed(newRate, null);
		if (null != mOnVodPlayerBarListener) {
			mOnVodPlayerBarListener.onVodPlayerSpeedRate(mCurPlaySpeed);
		}
	}

	public void setPrePosition(int prePosition) {
		this.prePosition = prePosition;
	}

	/**
	 * Acts as a toggle: PLAY pauses, PAUSE resumes, STOP restarts if nothing is playing.
	 * vodPlayerStatus changes only when the matching player callback arrives.
	 */
	public void pause() {
		if (vodPlayerStatus == VOD_PLAY) {
			mVodPlayer.pause();
		} else if (vodPlayerStatus == VOD_PAUSE) {
			mVodPlayer.resume();
		} else if (vodPlayerStatus == VOD_STOP) {
			GenseeLog.d(TAG, "pause bOnPlaying = " + bOnPlaying);
			if (!bOnPlaying) {
				replyPlayer();// 重新播放
			}
		}
	}

	/**
	 * The target is always recorded. If stopped and idle, seekTo(120) restarts playback, and
	 * onInit then seeks to 120. If paused, it seeks and resumes.
	 */
	public void seekTo(int timeStamp) {
		if (null != mVodPlayer) {
			nSeekToTime = timeStamp;// 记录当前播放的位置
			if (vodPlayerStatus != VOD_STOP) {
				GenseeLog.d(TAG, "seekTo timeStamp = " + timeStamp);
				mVodPlayer.seekTo(timeStamp);
				if (vodPlayerStatus == VOD_PAUSE) {
					mVodPlayer.resume();
				}
			} else {
				if (!bOnPlaying) {
					replyPlayer();// 重新播放
				}
			}
		}
	}

	/**
	 * 查看对应页的问答历史
	 */
	public void getQaHistory(int page, OnHistoryErrCodeListener listener) {
		// Online mode needs a non-empty id. Offline mode answers synchronously with an empty list,
		// page 1, and no further pages.
		if (isOnlinePlay()) {
			if (sCurrentVodId != null && !"".equals(sCurrentVodId)) {
				vodSite.getQaHistory(sCurrentVodId, page, listener);
			}
		} else {// 离线播发没有问答
			if (mOnVodQaHistoryListener != null) {
				mOnVodQaHistoryListener.onVodQaHistory(new ArrayList<QAMsg>(), 1, false);
			}
		}
	}

	@Override
	public void onQaHistory(String docId, List<QAMsg> msgs, int page, boolean has) {
		if (mOnVodQaHistoryListener != null) {
			mOnVodQaHistoryListener.onVodQaHistory(msgs, page, has);
		}
	}

	@Override
	public void onChatHistory(String vodId, List<ChatMsg> list, int page, boolean hasMore) {
	}

	@Override
	public void onChatCensor(String type, String id) {
	}

	/************************
	 * VODPlayer回调
	 *********************************/

	@Override
	public void onVodErr(int errCode) {
		GenseeLog.e(TAG, "onVodErr:" + errCode);
		if (null != mOnVodInfoListener) {
			mOnVodInfoListener.onVodErr(errCode);
		}
	}

	@Override
	public void onVodDetail(VodObject vod) {
	}

	@Override
	public void onVodObject(String id) {
		// Stores the resolved id for playVod and getQaHistory. The subject comes from VodMr and is
		// skipped if no object is found. Nothing is reported when the info listener is unset.
		sCurrentVodId = id;
		if (null != mOnVodInfoListener) {
			mOnVodInfoListener.onInitVodSuccess();
			VodObject vod = VodMr.getIns().getVodObjById(id);
			if (null != vod) {
				mOnVodInfoListener.onVodSubject(vod.getVodSubject());
			}
		}
	}

	@Override
	public void onInit(int result, boolean haveVideo, int duration,
					   List<DocInfo> chapterInfos) {
		GenseeLog.d(TAG,
				"onInit() called with: result = [" + result + "]"
						+ ", haveVideo = [" + haveVideo + "], duration = ["
						+ duration + "], docInfos = [" + chapterInfos + "]");
		// Order: duration to the bar, init to the listeners, reapply speed, then either the
		// pending seek or the restored state, then chapters. A restored PAUSE at 300 seeks to 300
		// and pauses; the status becomes PAUSE only when onPlayPause arrives.
		if (null != mOnVodPlayerBarListener) {
			mOnVodPlayerBarListener.onVodPlayInit(duration);
		}

		if (null != mOnVodInfoListener) {
			mOnVodInfoListener.onVodInitPlayer();
		}

		if (!isVideoStart() && null != mOnVodVideoListener) {
			mOnVodVideoListener.onVodInitPlayer();
		}

		// 设置倍速
		setSpeedRate(mCurPlaySpeed);

		// Without restored state, the status is forced to PLAY, and the fresh-play seek from
		// nSeekToTime applies.
		if (!bSaveVodStatus) {// 没有当前保存的状态
			if (nSeekToTime > 0) {// 重新开始播发的时候用到
				mVodPlayer.seekTo(nSeekToTime);
			}
			vodPlayerStatus = VOD_PLAY;
		} else {
			if (nSaveVodPlayerStatus == VOD_PLAY) {// 恢复播放状态
				if (nSavePrePosition > 0) {
					mVodPlayer.seekTo(nSavePrePosition);
				}
				vodPlayerStatus = VOD_PLAY;
			} else if (nSaveVodPlayerStatus == VOD_PAUSE) {// 恢复暂停状态
				if (nSavePrePosition > 0) {
					mVodPlayer.seekTo(nSavePrePosition);
				}
				mVodPlayer.pause();
			} else {// stop
				// A restored STOP stops the player and runs the normal stop handling directly,
				// including release.
				mVodPlayer.stop();
				onPlayStop();
			}
			bSaveVodStatus = false;
		}

		if (onVodChapterListener != null){
			if (chapterInfos != null) {
				onVodChapterListener.onVodChapterData(chapterInfos);
			}
		}
	}

	/**
	 * The loop flag comes from the VodMr object for the current id and is false if none is found.
	 * Positions are reset either way, and the fast-config listener is notified whether or not
	 * playback loops.
	 */
	@Override
	public void onPlayStop() {
		GenseeLog.d(TAG, "onPlayStop: ");
		boolean bLoop = false;
		VodObject vod = VodMr.getIns().getVodObjById(sCurrentVodId);
		if (vod != null) {
			bLoop = vod.isLoop();
		}
		GenseeLog.d(TAG, "onPlayStop: loop = " + bLoop);
		nSeekToTime = 0;
		prePosition = 0;// 当前的播放位置
		if (bLoop) {
			replyPlayer();// 重新播放
		} else {
			if (null != mOnVodPlayerBarListener) {
				mOnVodPlayerBarListener.onVodPlayStop();
			}
			bOnPlaying = false;
			GenseeLog.d(TAG, "onPlayStop bOnPlaying = " + bOnPlaying);
			// The status must be STOP before release, so that stopPlay inside release does not
			// call stop() again.
			vodPlayerStatus = VOD_STOP;
			release(); // 手动停止的时候需要释放
		}

		//onVodStop
		if (fastSdkVodStatusListener != null) {
			fastSdkVodStatusListener.onVodStop();
		}
	}

	@Override
	public void onPlayPause() {
		GenseeLog.d(TAG, "onPlayPause: ");
		if (null != mOnVodPlayerBarListener) {
			mOnVodPlayerBarListener.onVodPlayPause();
		}
		vodPlayerStatus = VOD_PAUSE;
	}

	@Override
	public void onPlayResume() {
		GenseeLog.d(TAG, "onPlayPause: ");
		if (null != mOnVodPlayerBarListener) {
			mOnVodPlayerBarListener.onVodPlayResume();
		}
		vodPlayerStatus = VOD_PLAY;// 继续播发状态的确定
		isAutoPlaying = false;
	}

	@Override
	public void onPosition(int position) {
		if (null != mOnVodPlayerBarListener) {
			mOnVodPlayerBarListener.onVodPlayPosition(position);
		}
	}

	@Override
	public void onPageSize(int docId, int pages, int startPage) {
		if (null != mOnVodDocListener) {
			mOnVodDocListener.onVodDocPageSize(docId, pages, startPage);
		}

		if (null != onVodChapterListener) {
			onVodChapterListener.onVodChapterPosition(docId);
		}
	}

	/**
	 * Keeps the seek position so onError and onSaveInstanceState can use it.
	 */
	@Override
	public void onSeek(int prePosition) {
		GenseeLog.d(TAG, "onSeek: position = " + prePosition);
		if (null != mOnVodPlayerBarListener) {
			mOnVodPlayerBarListener.onVodPlayerSeek(prePosition);
		}
		this.prePosition = prePosition;
	}

	@Override
	public void onCaching(boolean caching) {
		if (null != mOnVodInfoListener) {
			mOnVodInfoListener.onCaching(caching);
		}
	}

	@Override
	public void onVideoStart() {
		isVideoStart = true;
		if (null != mOnVodVideoListener) {
			mOnVodVideoListener.onVideoStart();
		}
		// 自定义配置，是否开始播放
		if (fastSdkVodStatusListener != null) {
			fastSdkVodStatusListener.onVodStart();
		}
	}

	@Override
	public void onVideoSize(int width, int height, int rotation) {
	}

	@Override
	public void onLayoutSet(int videoWidth, int videoHeight) {
	}

	@Override
	public void onChat(List<ChatMsg> msgList) {
		if (null != mOnVodChatListener) {
			mOnVodChatListener.onVodChatMsg(msgList);
		}
	}

	/**
	 * Seeks directly unless stopped. When stopped and idle, the position is queued in nSeekToTime
	 * and playback restarts, so onInit lands on the chapter. While paused it only seeks.
	 */
	public void selectVodChapter(int position) {// 选择某一章节
		if (null != mVodPlayer) {
			if (vodPlayerStatus != VOD_STOP) {
				mVodPlayer.seekTo(position);
			} else {// 手动停止的时候需要重新播放
				if (!bOnPlaying) {
					nSeekToTime = position;
					replyPlayer();
				}
			}
		}
	}

	/**
	 * Same delivery as at the end of onInit; a null list is not forwarded.
	 */
	@Override
	public void onDocInfo(List<DocInfo> chapterInfos) {//章节信息
		if (onVodChapterListener != null) {
			if (chapterInfos != null) {
				onVodChapterListener.onVodChapterData(chapterInfos);
			}
		}
	}

	@Override
	public void onBroadCastMsg(List<BroadCastMsg> list) {
	}

	/**
	 * Pairs with onResume. Only a pause made here is undone there.
	 */
	public void onStop() {
		if (vodPlayerStatus == VOD_PLAY) {
			isAutoPlaying = true;
			mVodPlayer.pause();
		}
	}

	public void onResume() {
		if (isAutoPlaying) {
			mVodPlayer.resume();
		}
	}

	@Override
	public void onAudioLevel(int level) {
	}

	@Override
	public void onError(int errCode) {
		GenseeLog.d(TAG, "onError() called with: errCode = [" + errCode + "]");
		if (null != mOnVodPlayerBarListener) {
			mOnVodPlayerBarListener.onVodPlayerError(errCode);
		}
		// Only error code 5 seeks back, and only when a seek position greater than 0 has been
		// recorded.
		if (errCode == 5) {// 跳回出错前的播放位置
			if (null != mVodPlayer && prePosition > 0) {
				GenseeLog.d(TAG, "onError prePosition = " + prePosition);
				mVodPlayer.seekTo(prePosition);
			}
		}
	}

	/**
	 * 接口：回放信息回调
	 *
	 */
	public interface OnVodInfoListener {
		/**
		 * 初始化回调
		 */
		void onInitVodSuccess();

		/**
		 * 返回当前播放的课件主题
		 *
		 * @param subject
		 */
		void onVodSubject(String subject);

		/**
		 * @param status
		 *            false stop buffering true start buffering
		 */
		void onCaching(boolean status);

		/**
		 * 课件加载出错，返回错误信息
		 *
		 * @param err
		 */
		void onVodErr(int err);

		/**
		 * 播放初始化成功
		 */
		void onVodInitPlayer();
	}

	/**
	 * 接口：视频监听器
	 *
	 */
	public interface OnVodVideoListener {
		/**
		 * 视频加载之前，视频在后台加载
		 */
		void onVodInitPlayer();

		/**
		 * 视频可以显示在窗口上
		 */
		void onVideoStart();
	}

	/**
	 * 接口：聊天监听器
	 *
	 */
	public interface OnVodChatListener {
		/**
		 * 返回获取到的聊天列表
		 *
		 * @param msgList
		 */
		void onVodChatMsg(List<ChatMsg> msgList);

	}

	/**
	 * 接口：回放播放工具监听器
	 *
	 */
	public interface OnVodPlayerBarListener {
		/**
		 * 视频播放
		 *
		 * @param position
		 *            播放的位置(s)
		 */
		void onVodPlayPosition(int position);

		/**
		 * 视频播放初始化成功，返回当前视频的总长度
		 *
		 * @param duration
		 *            总时长
		 */
		void onVodPlayInit(int duration);

		/**
		 * 播放出错
		 *
		 * @param error
		 */
		void onVodPlayerError(int error);

		/**
		 * 视频播放恢复
		 */
		void onVodPlayResume();

		/**
		 * 视频播放暂停
		 */
		void onVodPlayPause();

		/**
		 * 视频播放停止
		 */
		void onVodPlayStop();

		/**
		 * 视频播放拖动位置
		 *
		 * @param position
		 */
		void onVodPlayerSeek(int position);

		/**
		 * 当前倍率
		 *
		 * @param speed
		 */
		void onVodPlayerSpeedRate(PlaySpeed speed);
	}

	/**
	 * 接口：文档显示监听器
	 *
	 */
	public interface OnVodDocListener {
		/**
		 * 当doc加载成功，并显示出来之后回调
		 *
		 * @param docId
		 * @param pageSize
		 * @param currentPageIndex
		 */
		void onVodDocPageSize(int docId, int pageSize, int currentPageIndex);
	}

	/**
	 * 接口：问答监听器
	 *
	 */
	public interface OnVodQaHistoryListener {
		/**
		 * 返回问答列表
		 *
		 * @param msgList
		 * @param page
		 * @param hasNext
		 */
		void onVodQaHistory(List<QAMsg> msgList, int page, boolean hasNext);
	}

	/**
	 * 接口:章节回调监听器
	 *
	 */
	public interface OnVodChapterListener {

		/**
		 * current position
		 *
		 * @param position
		 *            当前
		 */
		void onVodChapterPosition(int position);

		/**
		 * Fed by both onInit and onDocInfo, never with null.
		 */
		void onVodChapterData(List<DocInfo> chapterInfoList);

	}

	/**
	 * 接口:视频回放录制信息
	 *
	 */
	public interface OnVodRecordInfoListener{
		void onRecordInfo(String startTime);
	}

	/**
	 * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState.
	 */
	public static final String VOD_SAVE_PLAY_STATUS = "VOD_SAVE_PLAYER_STATUS";
	public static final String VOD_SAVE_PLAY_POSITION = "VOD_SAVE_PLAY_POSITION";
	public static final String VOD_SAVE_PLAY_SPEED_RATE = "VOD_SAVE_PLAY_SPEED_RATE";

	public void onSaveInstanceState(Bundle outState) {// 保存播放状态
		outState.putInt(VOD_SAVE_PLAY_STATUS, vodPlayerStatus);
		outState.putInt(VOD_SAVE_PLAY_POSITION, prePosition);
		// The speed is stored as its getValue(). The restore step uses that value as an index into
		// PlaySpeed.values(), so the two must match.
		outState.putInt(VOD_SAVE_PLAY_SPEED_RATE, mCurPlaySpeed.getValue());
	}

	/**
	 * Must run before the next onInit, because the restored status and position are applied there.
	 * A null bundle clears any pending restore.
	 */
	public void onRestoreInstanceState(Bundle savedState) {// 恢复保存的播放状态
		if (null != savedState) {
			bSaveVodStatus = true;
			nSaveVodPlayerStatus = savedState.getInt(VOD_SAVE_PLAY_STATUS);
			nSavePrePosition = savedState.getInt(VOD_SAVE_PLAY_POSITION);
			mCurPlaySpeed = PlaySpeed.values()[savedState
					.getInt(VOD_SAVE_PLAY_SPEED_RATE)];
		} else {
			bSaveVodStatus = false;
		}
	}

	public boolean isParamValid() {
		return (mInitParam != null || (offlinePlayParam != null && offlinePlayParam
				.isValid()));
	}

	/**
	 * Online mode depends only on an InitParam being present. Offline play reports an empty
	 * question-and-answer history.
	 */
	public boolean isOnlinePlay() {
		return mInitParam != null;
	}
}
