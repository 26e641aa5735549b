/*
 * Shows a confirm dialog that the back key and outside touches cannot close. Its texts, callback
 * and instance sit in static fields, so all dialogs share them and the last one built wins.
 * createDialog stores the labels and callback but does not show the dialog. onCreate inflates the
 * layout and copies the stored texts into its views. Either button reports to the callback with an
 * empty string and then dismisses. dismissDialog and clearDialog act on the last dialog created.
 */
package cn.xiaoneng.uiview;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.xiaoneng.xnchatui.R;

public class ConfirmDialog extends AlertDialog {

	public static ConfirmDialog createDialog(final Context context, int theme,String tipText,final String confirmLabel ,final String cancelLabel,final ConfirmCallback confirm){
		callback = confirm;
		dialog = new ConfirmDialog(context, theme);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		titleText = tipText;
		cancelText = cancelLabel;
		confirmText = confirmLabel;

		// The view fields are only filled in onCreate, so right after construction they are null
		// and these lines are skipped; the text reaches the views when onCreate reads the static
		// fields.
		if(dialog.contentView!=null)	dialog.contentView.setText(titleText);
		if(dialog.cancelView!=null) dialog.cancelView.setText(cancelText);
		if(dialog.confirmView!=null) dialog.confirmView.setText(confirmText);
		return dialog;
	}


	private static String confirmText;

	private static String cancelText;

	private static String titleText;

	TextView titleView;
	TextView contentView;
	TextView confirmView;
	TextView cancelView;
	View  divider;

	static Context context;

	/**确认和取消按钮的回调*/
	private static ConfirmCallback callback;

	private static ConfirmDialog dialog = null;

	public ConfirmDialog(Context context, int theme) {
		super(context, theme);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.xn_normal_dialog);
		titleView = (TextView) findViewById(R.id.tv_title);
		contentView = (TextView) findViewById(R.id.tv_contents);
		contentView.setText(titleText);
		confirmView = (TextView) findViewById(R.id.tv_toconfirm);
		cancelView = (TextView) findViewById(R.id.tv_tocancel);
		divider = findViewById(R.id.view1);
		confirmView.setText(confirmText);
		cancelView.setText(cancelText);
		/**cancel == null or callback == null  则不显示出"取消"按钮和线条*/
		if(callback == null || cancelText == null){
			divider.setVisibility(View.GONE);
			cancelView.setVisibility(View.GONE);
		}else{
			cancelView.setVisibility(View.VISIBLE);
		}


		confirmView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(callback!=null)	callback.onConfirm("");
				dismiss();
			}
		});
		cancelView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(callback!=null)	callback.onCancel("");
				dismiss();
			}
		});
	}

	public interface ConfirmCallback{
		public void onConfirm(String msg);
		public void onCancel(String msg);
	}

	public static void dismissDialog(){
		if(dialog!=null && dialog.isShowing()){
			dialog.dismiss();
		}
	}

	/**
	 * Only drops the static reference; a dialog still on screen is not dismissed by this.
	 */
	public static void clearDialog(){
		if(dialog==null){
			return ;
		}
		dialog = null;
	}
}
