/*
 * Shows a prize dialog whose layout depends on the channel number given at construction. It has a
 * close icon that dismisses it and a button handled by the caller's listener. The layout is chosen
 * and inflated in onCreate, so getView returns null until the dialog has been created.
 */
package com.seltetec.nfmedia.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.seltetec.nfmedia.AppApplication;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.utils.Utils;

public class LotteryDialog extends Dialog {
	private Context context;
	private View mView;
	private int mChannel;

	private View.OnClickListener mListener;

	public LotteryDialog(Context context, View.OnClickListener listener,
			int channel) {
		super(context, R.style.Dialog);
		this.context = context;
		this.mListener = listener;
		this.mChannel = channel;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// channel 2 is the sport channel
		int layoutId = mChannel == 2 ? R.layout.dialog_prize_sport
				: R.layout.dialog_prize_zuinews;
		mView = LayoutInflater.from(context).inflate(layoutId, null);
		setContentView(mView);
		Utils.applyFont(context, mView, AppApplication.TYPE_FACE);

		ImageView btn_close = (ImageView) findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		Button btn_lottery = (Button) findViewById(R.id.btn_lottery);
		btn_lottery.setOnClickListener(mListener);
	}

	public View getView() {
		return mView;
	}
}
