/*
 * Shows an advertisement image for a number of seconds read from DBManager, then opens
 * MainActivity. A countdown timer and an enter button both lead to openMainPage. finish is
 * overridden so that either path closes the screen without a transition animation.
 */
package com.seltetec.nfmedia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.app.AppApplication;
import com.seltetec.nfmedia.base.BaseActivity;
import com.seltetec.nfmedia.db.DBManager;
import com.seltetec.nfmedia.service.AdService;

public class SplashAdActivity extends BaseActivity {

	private ImageView avdImg = null;
	private Button enterBtn = null;

	private DBManager dbManager = null;

	private CountDownTimer timer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_ad);

		initView();
		dbManager = DBManager.getInstance(this);

		// The click listener reads timer before it is assigned below, which works because clicks
		// are only dispatched after onCreate returns.
		enterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling first stops onFinish from opening a second MainActivity later.
				timer.cancel();
				openMainPage();
			}
		});

		// The stored seconds become milliseconds, e.g. 3 gives 3000 ms with ticks each second that
		// do nothing; 0 ends the countdown almost at once.
		timer = new CountDownTimer(dbManager.getAvdShowSeconds() * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				openMainPage();
			}
		};
		timer.start();
		
		ImageLoader.getInstance().displayImage(AdService.getAvdPicUrl(this), avdImg, AppApplication.getDefaultImageOptions());
	}

	private void initView() {
		avdImg = (ImageView) this.findViewById(R.id.avdImg);
		enterBtn = (Button) this.findViewById(R.id.enterBtn);
	}

	private void openMainPage() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		this.finish();
	}

	@Override
	public void finish() {
		super.finishWithoutAnim();
	}

	@Override
	protected void onDestroy() {
		// Stops a pending onFinish from opening the main page after the screen has already been
		// closed some other way.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

}
