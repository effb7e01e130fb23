/*
 * Shows a notice screen whose title is set through the inherited tv_title and whose two tab
 * buttons switch their backgrounds. Pressing the left tab gives it the pressed drawable and puts
 * the right tab back on its selector, and the right tab does the reverse. The join button shares
 * the same listener but has no case of its own, so its clicks change nothing.
 */
package com.seltetec.nfmedia.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.seltetec.common.net.ErrorCode;
import com.seltetec.nfmedia.R;

public class NoticeActivity extends BaseActivity implements View.OnClickListener{

	private Button btn_tab_left , btn_tab_right, btn_join;
	private TextView tv_empty;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		initView();
	}

	private void initView() {
		tv_title.setText(R.string.txt_notice);
		btn_tab_left = (Button) findViewById(R.id.btn_tab_left);
		btn_tab_right = (Button) findViewById(R.id.btn_tab_right);
		btn_join = (Button) findViewById(R.id.btn_join);
		
		btn_tab_left.setOnClickListener(this);
		btn_tab_right.setOnClickListener(this);
		btn_join.setOnClickListener(this);
		
		tv_empty = (TextView) findViewById(R.id.tv_empty);
	}
	
	/**
	 * Only the two tab ids have cases; btn_join clicks reach default and do nothing, so at most
	 * one tab shows its pressed image at a time.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_tab_left:
			btn_tab_left.setBackgroundResource(R.drawable.ic_btn_left_pressed);
			btn_tab_right.setBackgroundResource(R.drawable.btn_tab_right_selector);
			break;
		case R.id.btn_tab_right:
			btn_tab_left.setBackgroundResource(R.drawable.btn_tab_left_selector);
			btn_tab_right.setBackgroundResource(R.drawable.ic_btn_right_pressed);
			break;
		default:
			break;
		}
		
	}

	/**
	 * No requests are issued here, so both HTTP result callbacks are empty.
	 */
	@Override
	protected void onHttpResult(int requestCode, String resultData) {
		
	}

	@Override
	protected void onHttpResultError(int requestCode, ErrorCode ecode) {
		
	}

}
