/*
 * Creates spinner-style progress dialogs that callers show themselves.
 */
package com.seltetec.nfmedia.widgets;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtil {
	/**
	 * @param cancelable
	 *            true:返回键可以取消对话框
	 */
	public static Dialog biuldProgressTip(Context context, CharSequence message,
			boolean cancelable) {
		ProgressDialog mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage(message);
		mProgressDialog.setCancelable(cancelable);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Returned as a plain Dialog and not yet shown; the caller must call show() and later
		// dismiss it.
		return mProgressDialog;
	}
}
