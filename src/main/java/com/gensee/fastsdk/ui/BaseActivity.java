/*
 * Base screen that builds every dialog through one method, showErrMsg, so only one custom dialog
 * is open at a time. It also owns a lazily built loading dialog and a connectivity receiver.
 * Subclasses call registerAppReceiver when they want network callbacks and may set chatImpl.
 * onDestroy dismisses both dialogs and unregisters the receiver so none outlives the screen, and
 * getErrStr turns engine error codes into texts found by resource name.
 */
package com.gensee.fastsdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gensee.fastsdk.receiver.ConnectionReceiver;
import com.gensee.fastsdk.ui.holder.chat.AbsChatImpl;
import com.gensee.fastsdk.util.PreferUtil;
import com.gensee.fastsdk.util.ResManager;

/**
 * Base of every screen: its dialogs (one shown at a time, kept in customDialog), the loading
 * indicator, the network receiver, the chat of the session and the engine's error texts.
 */
public abstract class BaseActivity extends Activity {
    /**
     * Set per subclass, so a subclass named PublishActivity gets "PublishActivity".
     */
    protected String TAG = getClass().getSimpleName();
    /**
     * Starts at 4, ConnectionReceiver's code for Wi-Fi or wired.
     */
    protected int netStatus = 4;
    protected AbsChatImpl chatImpl;
    protected Dialog customDialog;
    protected View relExit, linLoadView, linloadPb, linLoadNetDisconnected, lyLoadText;
    protected TextView loadText;
    private Dialog loadingDialog;
    private ConnectionReceiver connectionReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs when a subclass calls super.onCreate, so the subclass's later code can use
        // PreferUtil.
        PreferUtil.initPref(this);
    }

    public AbsChatImpl getChatImpl() {
        return chatImpl;
    }

    public void showDialog(String title, String msg, String leftText, DialogInterface.OnClickListener leftL,
                           String rightText, DialogInterface.OnClickListener rightL,
                           DialogInterface.OnCancelListener cancelL) {
        // Passes colour 0 for both buttons, keeping the theme's colours.
        showErrMsg(title, msg, leftText, 0, leftL, rightText, 0, rightL, cancelL);
    }

    /**
     * A dialog with a title, a message and up to two buttons (a null text leaves the button out).
     */
    public void showDialogWithTwoMsg(String title, String msg, String btn1Text, DialogInterface.OnClickListener btn1L,
                                     String btn2Text, DialogInterface.OnClickListener btn2L,
                                     DialogInterface.OnCancelListener cancelL, int gravity, boolean cancelable) {
        // showErrMsg has just stored the new dialog in customDialog, so that dialog is the one
        // made cancelable or not and moved; gravity 0 keeps the default position.
        showErrMsg(title, msg, btn1Text, 0, btn1L, btn2Text, 0, btn2L, cancelL);
        customDialog.setCancelable(cancelable);
        if (gravity != 0) {
            customDialog.getWindow().setGravity(gravity);
        }
    }

    public void showErrMsg(String title, String msg, String okText, DialogInterface.OnClickListener okL) {
        // The single button goes in the right (positive) slot; a null left text leaves the left
        // one out.
        showErrMsg(title, msg, null, 0, null, okText, 0, okL, null);
    }

    public void showErrMsg(String title, String msg, String leftText, DialogInterface.OnClickListener leftL,
                           String rightText, DialogInterface.OnClickListener rightL,
                           DialogInterface.OnCancelListener cancelL) {
        // Same as showDialog: both buttons keep the theme's colours.
        showErrMsg(title, msg, leftText, 0, leftL, rightText, 0, rightL, cancelL);
    }

    /**
     * The dialog every other one is built on: left and right buttons, each with its own text colour
     * (0 keeps the theme's).
     */
    public void showErrMsg(String title, String msg, String leftText, int leftColor, DialogInterface.OnClickListener leftL,
                           String rightText, int rightColor, DialogInterface.OnClickListener rightL,
                           DialogInterface.OnCancelListener cancelL) {
        // Dismisses the dialog already showing, so a new one replaces it instead of stacking on
        // top.
        cancelCustomDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(msg).setOnCancelListener(cancelL);
        // An empty title counts as none, so the "" from showErrDialog gives a dialog without a
        // title.
        if (title != null && title.length() > 0) {
            builder.setTitle(title);
        }
        if (leftText != null) {
            builder.setNegativeButton(leftText, leftL);
        }
        if (rightText != null) {
            builder.setPositiveButton(rightText, rightL);
        }
        AlertDialog dialog = builder.create();
        // Stored even when not shown, so cancelCustomDialog and the settings in
        // showDialogWithTwoMsg always have a dialog to work on.
        customDialog = dialog;
        // Shown only while the screen is not finishing; buttons exist only after show, which is
        // why colouring comes after it.
        if (!isFinishing()) {
            dialog.show();
            color(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), leftColor);
            color(dialog.getButton(DialogInterface.BUTTON_POSITIVE), rightColor);
        }
    }

    private static void color(Button button, int color) {
        // A null button, from a slot left out, or colour 0 leaves the text as it is.
        if (button != null && color != 0) {
            button.setTextColor(color);
        }
    }

    /**
     * An error that ends the screen: OK closes it.
     */
    public void showErrDialog(String errTip, String ok) {
        showErrMsg("", errTip, ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses and then finishes, so the screen closes once the user acknowledges the
                // error.
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * An error the user only acknowledges.
     */
    public void showCancelErrMsg(String msg, String ok) {
        showErrMsg("", msg, ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Only dismisses; customDialog keeps its reference.
     */
    public void cancelCustomDialog() {
        if (customDialog != null && customDialog.isShowing()) {
            customDialog.dismiss();
        }
    }

    protected void startLoading() {
        // Built once and reused by later calls; it holds only a ProgressBar.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            loadingDialog.setContentView(new ProgressBar(this));
            loadingDialog.getWindow().setGravity(Gravity.CENTER);
        }
        // Like showErrMsg, shows nothing while the screen is finishing.
        if (!isFinishing()) {
            loadingDialog.show();
        }
    }

    protected void stopLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    protected void registerAppReceiver() {
        // The null check makes repeated calls register only once.
        if (connectionReceiver == null) {
            connectionReceiver = new ConnectionReceiver();
            // While registered, each CONNECTIVITY_ACTION broadcast reaches ConnectionReceiver,
            // which calls this screen's onSwitchMobile if it implements OnNetSwitchListener.
            registerReceiver(connectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    protected void unRegisterReceiver() {
        if (connectionReceiver != null) {
            unregisterReceiver(connectionReceiver);
            // Cleared so a later registerAppReceiver registers again and a second
            // unRegisterReceiver does nothing.
            connectionReceiver = null;
        }
    }

    /**
     * Log uploads run to their end while the call is made, so there is nothing left to stop.
     */
    protected void stopLogService() {
    }

    /**
     * The text of an engine error code.
     */
    protected String getErrStr(int err) {
        String name;
        // For example -104 maps to fs_vod_err_un_net, while -102 and any code not listed fall back
        // to fs_vod_play_failure.
        switch (err) {
            case -100:
                name = "fs_vod_err_domain";
                break;
            case -101:
                name = "fs_vod_err_time_out";
                break;
            case -103:
                name = "fs_vod_err_site_unused";
                break;
            case -104:
                name = "fs_vod_err_un_net";
                break;
            case -105:
                name = "fs_vod_err_data_timeout";
                break;
            case -106:
                name = "fs_vod_err_service";
                break;
            case -107:
                name = "fs_vod_err_param";
                break;
            default:
                name = "fs_vod_play_failure";
                break;
        }
        // ResManager turns the name into a string resource id at run time, so every name above
        // must exist as a string resource.
        return getString(ResManager.getStringId(name));
    }

    @Override
    protected void onDestroy() {
        // Dialogs are dismissed and the receiver unregistered before super.onDestroy, so nothing
        // stays attached to the destroyed screen.
        cancelCustomDialog();
        stopLoading();
        unRegisterReceiver();
        super.onDestroy();
    }
}
