/*
 * Splits the raw answer at semicolons and keeps only the text inside the braces of the
 * resultStatus part, e.g. "resultStatus={9000}" gives "9000". resultStatus stays null for empty
 * input or when that part is absent.
 */
package com.gensee.fastsdk.util;

import android.text.TextUtils;

/**
 * The payment client's answer, "resultStatus={9000};memo={...};result={...}", taken apart.
 */
public class PayResult {
    private String resultStatus;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus={") && part.endsWith("}")) {
                resultStatus = part.substring("resultStatus={".length(), part.length() - 1);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
