/*
 * Shows the user's total points next to their avatar. onCreate builds the layout, then posts the
 * user id to the point-total endpoint. onHttpResult fills the avatar and score from the parsed
 * reply, or calls showBusy when the status is not success. The exchange button only calls
 * showOnWorking.
 */
package com.seltetec.nfmedia.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.seltetec.common.net.ErrorCode;
import com.seltetec.nfmedia.AppApplication;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.models.UserScoreModel;
import com.seltetec.nfmedia.utils.Utils;
import com.seltetec.nfmedia.widgets.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class UserScoreActivity extends BaseActivity {

	private static final int Request_user_score = 1;
	private CircleImageView img_avatar;
	private Button btn_exchange;
	private TextView tv_score;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_score);
		initView();
		final List<BasicNameValuePair> requestBody = new ArrayList<BasicNameValuePair>();
		requestBody.add(new BasicNameValuePair("user_id", AppApplication.mUserInfo.userId));
		// The reply comes back to onHttpResult under Request_user_score.
		requestHttpService(false, "/userManage/my_total_point", requestBody, Request_user_score);
	}

	private void initView() {
		tv_title.setText(R.string.txt_user_score);
		showTopLine(true);
		img_avatar = (CircleImageView) findViewById(R.id.img_avatar);
		btn_exchange = (Button) findViewById(R.id.btn_exchange);
		tv_score = (TextView) findViewById(R.id.tv_score);

		// The exchange button has no action beyond showOnWorking.
		btn_exchange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showOnWorking();
			}
		});
	}

	@Override
	protected void onHttpResult(int requestCode, String result) {
		switch (requestCode) {
		case Request_user_score:
			UserScoreModel model = Utils.Json2Entity(result, UserScoreModel.class);
			// A null model means the reply could not be parsed into UserScoreModel.
			if (model == null) {
				showParseError(requestCode);
			} else {
				if ("success".equalsIgnoreCase(model.getStatus())) {
					loadAvatar(model.getHead_photo_url(), img_avatar);
					tv_score.setText(model.getPoint());
				} else
					showBusy();
			}
			break;
		}
	}

	/**
	 * Network errors are ignored, so the avatar and score keep their layout defaults.
	 */
	@Override
	protected void onHttpResultError(int requestCode, ErrorCode errCode) {
	}
}
