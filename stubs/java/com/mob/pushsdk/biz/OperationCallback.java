/* Stand-in for the push SDK's server-call callback: onSuccess gets the server's result, onFailure its status. */
package com.mob.pushsdk.biz;

import com.mob.pushsdk.base.PLog;

public abstract class OperationCallback {

	protected abstract void onSuccess(Object res);

	/** status: the server's status code, or -1 when the server could not be reached. */
	protected void onFailure(int status, Throwable t) {
		PLog.getInstance().w("push operation failed, status " + status + (t == null ? "" : ": " + t));
	}
}
