/*
 * Shows a styled dialog with three buttons whose clicks go straight to listeners supplied by the
 * caller. The constructor only stores the listeners; onCreate, which runs when the dialog is first
 * created or shown, inflates the layout, applies the app typeface and wires each button.
 */
package com.seltetec.nfmedia.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.seltetec.nfmedia.AppApplication;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.utils.Utils;

public class BindPhoneDialog extends Dialog {
	private Context context;
	private View mView;

	private View.OnClickListener requestListener;
	private View.OnClickListener bindListener;
	private View.OnClickListener unbindListener;

	public BindPhoneDialog(Context context,
			View.OnClickListener requestListener,
			View.OnClickListener bindListener,
			View.OnClickListener unbindListener) {
		super(context, R.style.Dialog);
		this.context = context;
		this.requestListener = requestListener;
		this.bindListener = bindListener;
		this.unbindListener = unbindListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mView = LayoutInflater.from(context).inflate(R.layout.dialog_bind_phone,
				null);
		setContentView(mView);
		Utils.applyFont(context, mView, AppApplication.TYPE_FACE);

		Button btn_request = (Button) findViewById(R.id.btn_request);
		// Nothing here dismisses the dialog, so a listener must close it when that is wanted.
		btn_request.setOnClickListener(requestListener);

		Button btn_bind = (Button) findViewById(R.id.btn_bind);
		btn_bind.setOnClickListener(bindListener);

		Button btn_unbind = (Button) findViewById(R.id.btn_unbind);
		btn_unbind.setOnClickListener(unbindListener);
	}

	/**
	 * Returns null before the dialog has been created; after that it gives callers the inflated
	 * layout so they can reach its other views.
	 */
	public View getView() {
		return mView;
	}
}
