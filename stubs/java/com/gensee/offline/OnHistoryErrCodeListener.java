// Stand-in for the Gensee engine's history-request error callback.
package com.gensee.offline;

public interface OnHistoryErrCodeListener {
    void onErrCode(int errCode);
}
