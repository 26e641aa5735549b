/*
 * Serializable options object handed to the live and VOD entry points. It chooses publish or watch
 * mode and hardware encoding, and switches UI parts (doc, chat, QA, intro, picture-in-picture,
 * hand raising, rate and net switches, danmu, video close) on or off. It also holds screen modes,
 * quality, skin, a money array, callback listeners and extra "more" menu items. `setPublish`
 * returns `this` so it can be chained, and `finishVod` relies on the public `context` field having
 * been set to a `VodActivity`.
 */
package com.gensee.fastsdk.core;

import android.content.Context;

import com.gensee.fastsdk.entity.GSMoreItem;
import com.gensee.fastsdk.ui.VodActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GSFastConfig implements Serializable {
    /**
     * Skin values for `skinType`; since that int is never set at construction it defaults to 0,
     * i.e. `SKIN_TYPE_NIGHT`, and `setSkinType` accepts any int.
     */
    public static final int SKIN_TYPE_NIGHT = 0;
    public static final int SKIN_TYPE_DAY = 1;

    //播放端的画面显示模式
    public static final int WATCH_SCREEN_MODE_VIDEO_DOC = 0;
    public static final int WATCH_SCREEN_MODE_PORTRAIT = 1;

    //发布端的画面显示模式
    public static final int PUB_SCREEN_MODE_PORTRAIT = 0;
    public static final int PUB_SCREEN_MODE_LANDSCAPE = 1;

    /**
     * `pubQuality` starts at 0, so publishing defaults to `PUB_QUALITY_HD`.
     */
    public static final int PUB_QUALITY_HD = 0;
    public static final int PUB_QUALITY_SD = 1;

    /**
     * Fixed serial id; changing it makes instances serialized with the old value fail to
     * deserialize.
     */
    private static final long serialVersionUID = 3872593310854834269L;
    private boolean isPublish = false;//默认是播放模式

    private boolean isHardEncode = true;//默认硬编码

    /**
     * Every show flag defaults to true, so each UI part is visible unless a caller switches it
     * off.
     */
    private boolean isShowDoc = true;
    private boolean isShowChat = true;
    private boolean isShowQa = true;
    private boolean isShowIntro = true;
    private boolean isShowPIP = true;//画中画
    private boolean isShowHand = true;//举手
    private boolean isShowRateSwitch = true;
    private boolean isShownetSwitch = true;

    private int watchScreenMode;//播放端画面显示模式
    private int pubQuality;//发布端视频质量
    private int publishScreenMode;//发布端画面显示模式
    private int skinType;
    /**
     * Null until `setFixedMoneyArray` is called; the getter and setter pass the same array
     * reference, so edits to it by a caller are seen here.
     */
    private int[] fixedMoneyArray;

    private boolean isShowDanmuBtn = true;//是否显示弹幕开关
    private boolean isShowCloseVideo = true;//是否显示视频开关

    private FastSdkVodStatusListener fastSdkVodStatusListener;
    /**
     * Starts as an empty list; `setExtraGSMoreItems` may replace it with null, which
     * `addExtraMoreItem` then repairs.
     */
    private List<GSMoreItem> extraGSMoreItems = new ArrayList<>();//扩展的更多按钮

    private onPlayerVoteCommitListener onPlayerVoteCommitListener;

    /**
     * Public and set from outside; `finishVod` is the only code here that reads it, and it clears
     * it afterwards.
     */
    public Context context;

    public onPlayerVoteCommitListener getOnPlayerVoteCommitListener() {
        return onPlayerVoteCommitListener;
    }

    public void setOnPlayerVoteCommitListener(GSFastConfig.onPlayerVoteCommitListener onPlayerVoteCommitListener) {
        this.onPlayerVoteCommitListener = onPlayerVoteCommitListener;
    }

    public List<GSMoreItem> getExtraGSMoreItems() {
        return extraGSMoreItems;
    }

    /**
     * Stores the caller's list itself, so later changes to that list also change this config.
     */
    public void setExtraGSMoreItems(List<GSMoreItem> extraGSMoreItems) {
        this.extraGSMoreItems = extraGSMoreItems;
    }

    /**
     * Recreates the list if a null was set, so adding after `setExtraGSMoreItems(null)` yields a
     * one-item list instead of failing.
     */
    public void addExtraMoreItem(GSMoreItem extraMoreItem) {
        if (null == extraGSMoreItems) {
            extraGSMoreItems = new ArrayList<>();
        }
        extraGSMoreItems.add(extraMoreItem);
    }

    public int getSkinType() {
        return skinType;
    }

    public void setSkinType(int skinType) {
        this.skinType = skinType;
    }

    public boolean isShowDanmuBtn() {
        return isShowDanmuBtn;
    }

    public void setShowDanmuBtn(boolean showDanmuBtn) {
        isShowDanmuBtn = showDanmuBtn;
    }

    public boolean isShowCloseVideo() {
        return isShowCloseVideo;
    }

    public void setShowCloseVideo(boolean showCloseVideo) {
        isShowCloseVideo = showCloseVideo;
    }

    public boolean isShowDoc() {
        return isShowDoc;
    }

    public void setShowDoc(boolean showDoc) {
        isShowDoc = showDoc;
    }

    public boolean isShowChat() {
        return isShowChat;
    }

    public void setShowChat(boolean showChat) {
        isShowChat = showChat;
    }

    public boolean isShowQa() {
        return isShowQa;
    }

    public void setShowQa(boolean showQa) {
        isShowQa = showQa;
    }

    public boolean isShowIntro() {
        return isShowIntro;
    }

    public void setShowIntro(boolean showIntro) {
        isShowIntro = showIntro;
    }

    public boolean isShowPIP() {
        return isShowPIP;
    }

    public void setShowPIP(boolean showPIP) {
        isShowPIP = showPIP;
    }

    public boolean isShowHand() {
        return isShowHand;
    }

    public void setShowHand(boolean showHand) {
        isShowHand = showHand;
    }

    public boolean isShowRateSwitch() {
        return isShowRateSwitch;
    }

    public void setShowRateSwitch(boolean showRateSwitch) {
        isShowRateSwitch = showRateSwitch;
    }

    public boolean isShownetSwitch() {
        return isShownetSwitch;
    }

    public void setShownetSwitch(boolean shownetSwitch) {
        isShownetSwitch = shownetSwitch;
    }

    public int getWatchScreenMode() {
        return watchScreenMode;
    }

    public void setWatchScreenMode(int watchScreenMode) {
        this.watchScreenMode = watchScreenMode;
    }

    public int[] getFixedMoneyArray() {
        return fixedMoneyArray;
    }

    public void setFixedMoneyArray(int[] fixedMoneyArray) {
        this.fixedMoneyArray = fixedMoneyArray;
    }

    public int getPubQuality() {
        return pubQuality;
    }

    public void setPubQuality(int pubQuality) {
        this.pubQuality = pubQuality;
    }


    public boolean isHardEncode() {
        return isHardEncode;
    }

    public void setHardEncode(boolean hardEncode) {
        isHardEncode = hardEncode;
    }

    public int getPublishScreenMode() {
        return publishScreenMode;
    }

    public void setPublishScreenMode(int publishScreenMode) {
        this.publishScreenMode = publishScreenMode;
    }

    public boolean isPublish() {
        return isPublish;
    }

    /**
     * Returns `this`, allowing `new GSFastConfig().setPublish(true)` inside a call expression.
     */
    public GSFastConfig setPublish(boolean publish) {
        isPublish = publish;
        return this;
    }


    public FastSdkVodStatusListener getFastSdkVodStatusListener() {
        return fastSdkVodStatusListener;
    }

    public void setFastSdkVodStatusListener(FastSdkVodStatusListener fastSdkVodStatusListener) {
        this.fastSdkVodStatusListener = fastSdkVodStatusListener;
    }

    /**
     * Does nothing when `context` is null; otherwise the cast throws `ClassCastException` if
     * `context` is not a `VodActivity`. Nulling the field afterwards makes a second call a no-op.
     */
    public void finishVod() {
        if (null != context) {
            ((VodActivity) context).exitVod();
            context = null;
        }
    }

    /**
     * Callback whose varargs carry the chosen vote answers; the argument types are not fixed by
     * this interface.
     */
    public interface onPlayerVoteCommitListener {
        //通知选择的投票答案
        void onPlayerVoteCommit(Object... objects);
    }

    /**
     * Callbacks for VOD start, stop and user exit, stored via `setFastSdkVodStatusListener`.
     */
    public interface FastSdkVodStatusListener {
        void onVodStart();

        void onVodStop();

        void onUserExit();
    }
}
