/*
 * Shows a non-cancelable update prompt with text and two button listeners supplied by the caller.
 * When force is true the decline button is relabelled as an exit-the-app action. It still calls
 * notListener, so the caller must carry out the exit.
 */
package com.seltetec.nfmedia.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.seltetec.nfmedia.AppApplication;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.utils.Utils;

public class UpdateDialog extends Dialog {
	private Context context;
	private View.OnClickListener okListener;
	private View.OnClickListener notListener;
	private String text;
	private boolean force;

	public UpdateDialog(Context context, View.OnClickListener okListener,
			View.OnClickListener notListener, String text, boolean force) {
		super(context, R.style.Dialog);
		this.context = context;
		this.okListener = okListener;
		this.notListener = notListener;
		this.text = text;
		this.force = force;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_update,
				null);
		setContentView(view);
		Utils.applyFont(context, view, AppApplication.TYPE_FACE);

		Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(okListener);

		Button btn_no = (Button) view.findViewById(R.id.btn_no);
		btn_no.setOnClickListener(notListener);
		// Only the label changes here; when force is false the layout's own label stays.
		if (force) {
			btn_no.setText("退出应用");
		}

		TextView tv_content = (TextView) findViewById(R.id.tv_content);
		// Set as plain text, so any HTML tags in text appear literally.
		tv_content.setText(text);
		// The back key cannot close it, so the user must pick one of the two buttons.
		setCancelable(false);
	}
}
