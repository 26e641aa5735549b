// Stand-in for the Gensee engine's vote callbacks.
package com.gensee.vote;

public interface OnVoteListener {
    void onVotePublish(VotePlayerGroup group);
    void onVotePublishResult(VotePlayerGroup group);
    void onVoteSubmitRet(int result);
    void onVotePostUrl(String url, long time);
}
