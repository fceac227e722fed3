package com.norteren.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrodex.client.R;

/**
 * Loading dialog for one network request. ConnectHttp closes it when any request finishes, so a
 * wait that spans several requests uses PrivateMyDialog instead.
 */
public class MyDialog {

	private static Dialog loadingDialog;

	/**
	 * Builds the dialog and keeps it for closeDialog; a dialog still open from before is closed
	 * first. The caller shows it.
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		closeDialog();
		loadingDialog = buildLoadingDialog(context, msg);
		return loadingDialog;
	}

	/**
	 * Closes the last created dialog. Safe to call when none is open, and from any thread.
	 */
	public static void closeDialog() {
		Dialog dialog = loadingDialog;
		loadingDialog = null;
		dismiss(dialog);
	}

	/**
	 * The dialog_loading layout with the rotating image and msg, shared with PrivateMyDialog.
	 */
	static Dialog buildLoadingDialog(Context context, String msg) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.dialog_loading, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		ImageView img = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		img.startAnimation(animation);
		tipTextView.setText(msg);

		Dialog dialog = new Dialog(context, R.style.loading_dialog);
		// Back still closes it, so a reply that never comes does not lock the screen.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return dialog;
	}

	static void dismiss(Dialog dialog) {
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				// 窗口已经不在了
				e.printStackTrace();
			}
		}
	}
}
