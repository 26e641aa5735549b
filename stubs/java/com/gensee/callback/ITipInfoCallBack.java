// Stand-in for the Gensee publishing engine's tip callbacks.
package com.gensee.callback;

import com.gensee.entity.PayInfo;
import com.gensee.entity.RewardResult;
import com.gensee.hongbao.TipInfo;

public interface ITipInfoCallBack {
    void onTipQueryTotalAmount(int result, int totalAmount);
    void onTipQueryTopList(int result, TipInfo[] list);
    void onTipNotify(RewardResult rewardResult, int totalAmount);
    void onGotoPay(PayInfo payInfo);
}
