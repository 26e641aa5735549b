// Stand-in for the Gensee recording player's callback contract.
package com.gensee.media;

import com.gensee.entity.BroadCastMsg;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.DocInfo;

import java.util.List;

public class GSOLPlayer {
    public interface OnOLPlayListener {
        void onInit(int result, boolean haveVideo, int duration, List<DocInfo> docs);
        void onPlayStop();
        void onPlayPause();
        void onPlayResume();
        void onPosition(int position);
        void onPageSize(int pos, int width, int height);
        void onSeek(int position);
        void onCaching(boolean caching);
        void onVideoStart();
        void onVideoSize(int width, int height, int rotation);
        void onLayoutSet(int width, int height);
        void onChat(List<ChatMsg> msgs);
        void onDocInfo(List<DocInfo> docs);
        void onBroadCastMsg(List<BroadCastMsg> msgs);
        void onAudioLevel(int level);
        void onError(int errCode);
    }
}
