/*
 * The toast being shown is kept per helper instance, so only a later call on the same instance
 * cancels it.
 */
package cn.xiaoneng.uiutils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short tips; a new tip replaces the one still showing.
 */
public class ToastHelper {
    private Toast toast;

    public void showToast(Context context, String text) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();
    }
}
