// Stand-in for the Gensee engine's answer to an asynchronous request.
package com.gensee.taskret;

public interface OnTaskRet {
    void onTaskRet(boolean ret, int value, String desc);
}
