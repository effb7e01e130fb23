/*
 * Builds the settings screen, which shows the app version, a push-notification switch and two
 * actions. The switch state is read from DBManager when the screen opens. Every change is written
 * back there before JPushInterface resumes or stops push. Tapping the exit row sends the app-exit
 * broadcast and closes the screen, and the cache row opens DownloadListActivity.
 */
package com.seltetec.nfmedia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.seltetec.common.net.ErrorCode;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.db.DBManager;
import com.seltetec.nfmedia.downloads.ui.DownloadListActivity;
import com.seltetec.nfmedia.utils.Utils;
import com.seltetec.nfmedia.widgets.ToggleButton;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

	private TextView exit;
	private RelativeLayout cacheManager;
	private ToggleButton toggleBtn;
	private TextView version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		tv_title.setText(R.string.settings);

		exit = (TextView) findViewById(R.id.exit);
		cacheManager = (RelativeLayout) findViewById(R.id.cacheManager);
		toggleBtn = (ToggleButton) findViewById(R.id.switchBtn);
		version = (TextView) findViewById(R.id.version);

		cacheManager.setOnClickListener(this);
		exit.setOnClickListener(this);
		String versionName = Utils.getVersionName();
		// Builds of the dev package show a prefix before the version name, so they can be told
		// apart from release builds.
		if(getPackageName().equals("com.seltetec.nfmedia.local.dev")){
			versionName = "测试: "+versionName;
		}
		version.setText(versionName);
		
		// The switch starts from the stored flag, and the listener is attached only afterwards, so
		// setting this initial state cannot reach onToggle and call into JPush.
		boolean status = DBManager.getInstance(mContext).isJPushOn();
		if(status){
			toggleBtn.setToggleOn();
		}else{
			toggleBtn.setToggleOff();
		}
		toggleBtn.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

			@Override
			public void onToggle(boolean on) {
				// The flag is stored first, so the next time the screen opens the switch matches
				// the push state chosen here.
				DBManager.getInstance(mContext).setJPushOn(on);
				if (on) {
					JPushInterface.resumePush(getApplicationContext());
				} else {
					JPushInterface.stopPush(getApplicationContext());
				}
			}
		});
	}

	@Override
	protected void onHttpResult(int requestCode, String result) {

	}

	@Override
	protected void onHttpResultError(int requestCode, ErrorCode errCode) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exit:
			sendExitAppBroadCast();
			finish();
			break;
		case R.id.cacheManager:
			Intent intent = new Intent(SettingsActivity.this,
					DownloadListActivity.class);
			startActivity(intent);
			break;
		}

	}

}
