// Stand-in for the Gensee live engine's room callbacks (what a watching client hears from the room).
package com.gensee.player;

import com.gensee.entity.BroadCastMsg;
import com.gensee.entity.LiveInfo;
import com.gensee.entity.PayInfo;
import com.gensee.entity.PingEntity;
import com.gensee.entity.RewardResult;
import com.gensee.routine.UserInfo;

import java.util.List;

public interface OnPlayListener {
    void onJoin(int result);
    void onUserJoin(UserInfo user);
    void onUserLeave(UserInfo user);
    void onReconnecting();
    void onLeave(int reason);
    void onCaching(boolean caching);
    void onErr(int errCode);
    void onIdcList(List<PingEntity> list);
    void onVideoBegin();
    void onVideoEnd();
    void onVideoSize(int width, int height, boolean isLandscape);
    void onAudioLevel(int level);
    void onVideoDataNotify();
    void onPublish(boolean isPublish);
    void onSubject(String subject);
    void onPageSize(int width, int height, int pages);
    void onDocSwitch(int docType, String info);
    void onLiveInfo(LiveInfo info);
    void onFileShare(int type, String fileIdent, String cmd);
    void onFileShareDl(int type, String fileIdent, String url);
    void onUserUpdate(UserInfo user);
    void onGetUserInfo(UserInfo[] users);
    void onPublicMsg(BroadCastMsg msg);
    void onRollcall(int timeOut);
    void onLottery(int cmd, String info);
    void onInvite(int type, boolean isOpen);
    void onMicNotify(int notify);
    void onCameraNotify(int notify);
    void onRedBagTip(RewardResult result);
    void onGotoPay(PayInfo payInfo);
    void onRewordEnable(boolean isAliPay, boolean isWx);
    void onScreenStatus(boolean isStart);
    void onRosterTotal(int total);
    void onModuleFocus(int module);
    void onThirdVote(String data);
    void onLiveText(String title, String description);
}
