/*
 * Shows a screen whose capture image first calls the application's invokeCloseActivity, then opens
 * CaptureActivity and finishes itself; the HTTP callbacks required by BaseActivity are empty.
 */
package com.seltetec.nfmedia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.seltetec.common.net.ErrorCode;
import com.seltetec.nfmedia.AppApplication;
import com.seltetec.nfmedia.R;

public class NotMatchActivity extends BaseActivity{

	/**
	 * Capture image; clicking it triggers the close call, starts CaptureActivity and finishes this
	 * screen.
	 */
	private ImageView btn_capture;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notmatch);
		initView();
		showTopLine(true);
	}
	
	private void initView() {
		btn_capture = (ImageView) findViewById(R.id.iv_capture);
		
		btn_capture.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((AppApplication) getApplication()).invokeCloseActivity();
				Intent intent = new Intent(NotMatchActivity.this, CaptureActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}


	/**
	 * No requests are made here, so both HTTP callbacks are left empty.
	 */
	@Override
	protected void onHttpResult(int requestCode, String resultData) {
		
	}

	@Override
	protected void onHttpResultError(int requestCode, ErrorCode ecode) {
		
	}


}
