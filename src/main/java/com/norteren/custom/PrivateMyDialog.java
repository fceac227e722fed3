package com.norteren.custom;

import android.app.Dialog;
import android.content.Context;

/**
 * The loading dialog of a flow that sends several requests (checkout, voice order). It has its
 * own reference, so ConnectHttp's MyDialog.closeDialog after each request leaves it open; the
 * screen closes it.
 */
public class PrivateMyDialog {

	private static Dialog loadingDialog;

	public static Dialog createLoadingDialog(Context context, String msg) {
		closeDialog();
		loadingDialog = MyDialog.buildLoadingDialog(context, msg);
		return loadingDialog;
	}

	/**
	 * Closes the last created dialog. Safe to call when none is open, and from any thread.
	 */
	public static void closeDialog() {
		Dialog dialog = loadingDialog;
		loadingDialog = null;
		MyDialog.dismiss(dialog);
	}
}
