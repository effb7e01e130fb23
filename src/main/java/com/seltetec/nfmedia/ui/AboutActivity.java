/*
 * Shows the about screen with a back button and the about title. The version line is built from
 * the app's version name, so 1.2.0 shows as "Version 1.2.0", and the second line shows a fixed
 * credit text.
 */
package com.seltetec.nfmedia.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.base.BaseNetActivity;
import com.seltetec.nfmedia.tools.Utils;

/**
 * 关于我们
 * 
 */
public class AboutActivity extends BaseNetActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		showBackBtn();
		setTitle(R.string.about);
		initView();
	}

	private void initView() {
		TextView tv_version = (TextView) findViewById(R.id.tv_version);
		TextView tv_company = (TextView) findViewById(R.id.tv_company);
		tv_version.setText("Version " + Utils.getVersionName(mContext));
		tv_company.setText("甲方传媒&乙方科技联合推出");
	}
}
