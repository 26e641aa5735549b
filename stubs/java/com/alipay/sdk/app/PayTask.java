// Stand-in for the Alipay payment client (billing, not served). No payment is made: every order
// answers unpaid (status 6001, cancelled by the user). Only a test's own call may set another answer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static String answer;

    public PayTask(Activity activity) {
    }

    /** For a test only: the status the next pays answer with; null restores "unpaid". */
    public static void setAnswerForTest(String resultStatus) { answer = resultStatus; }

    /**
     * Unlike Alipay's pay, this ignores orderInfo and showLoading and returns at once without
     * blocking.
     */
    public String pay(String orderInfo, boolean showLoading) {
        String status = answer != null ? answer : "6001";
        return "resultStatus={" + status + "};memo={};result={}";
    }
}
