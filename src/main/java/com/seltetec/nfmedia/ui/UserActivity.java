/*
 * Builds the "mine" screen: the name is first filled from the local database, then a user-info
 * request is sent whose reply updates the cached fields, the views, AppApplication.mUserInfo and
 * the database. Row clicks open other screens. The avatar and the mine row open UserCenterActivity
 * for a result, passing the cached fields. That result updates the avatar, name and red dot, or
 * closes this screen when its code is 4097. An exit broadcast also closes it, and every close goes
 * through finish, which reports RESULT_OK and recycles the avatar bitmap.
 */
package com.seltetec.nfmedia.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltetec.common.net.ErrorCode;
import com.seltetec.common.utils.BitmapUtils;
import com.seltetec.nfmedia.AppApplication;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.db.DBManager;
import com.seltetec.nfmedia.downloads.ui.DownloadListActivity;
import com.seltetec.nfmedia.models.UserInfoResultModel;
import com.seltetec.nfmedia.utils.Utils;
import com.seltetec.nfmedia.widgets.CircleImageView;

public class UserActivity extends BaseActivity implements View.OnClickListener {
	/** 用户中心 **/
	private static final int LAUNCH_USER_CENTER = 100;

	/** 用户信息 **/
	private static final int Request_user_info = 1;
	/**
	 * Keys for the extras sent to UserCenterActivity; EXTRA_SHOW_MESSAGE is also the key read back
	 * from its result.
	 */
	public static final String EXTRA_NICKNAME = "nickname";
	public static final String EXTRA_IMAGE_URL = "image_url";
	public static final String EXTRA_PHONE_NUMBER = "phone_number";
	public static final String EXTRA_SHOW_MESSAGE = "show_message";
	private TextView tv_name;
	private TextView tv_duty;
	private ImageView img_red_dot;
	private CircleImageView btn_avatar;
	/**
	 * Set by a successful user-info reply, so they are still null or false if the user center is
	 * opened before that reply arrives.
	 */
	private String mPhoneNumber;
	private String mNickName;
	private String mImageUrl;
	private boolean mShowMessage;
	private View layout_mine, layout_join, layout_download, layout_favo,
			layout_score, layout_award;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it listens for the exit action for
	 * the whole life of the screen.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.seltetec.nfmedia.action.EXIT_APP".equals(action)) {
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);
		tv_title.setText(R.string.txt_mine);
		initView();
		// Request_user_info is the code that routes the reply to the matching case in
		// onHttpResult.
		requestHttpService(false, "/userManage/user_edit_json", null,
				Request_user_info);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.seltetec.nfmedia.action.EXIT_APP");
		registerReceiver(mReceiver, filter);
	}

	private void initView() {
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_duty = (TextView) findViewById(R.id.tv_duty);
		// The stored nickname fills the name right away, until the server reply replaces it.
		tv_name.setText(DBManager.getInstance(mContext).getUserNickName());
		btn_avatar = (CircleImageView) findViewById(R.id.btn_avatar);
		btn_avatar.setOnClickListener(this);
		layout_mine = findViewById(R.id.layout_mine);
		layout_join = findViewById(R.id.layout_join);
		layout_download = findViewById(R.id.layout_download);
		layout_favo = findViewById(R.id.layout_favo);
		layout_score = findViewById(R.id.layout_score);
		layout_award = findViewById(R.id.layout_award);
		img_red_dot = (ImageView) findViewById(R.id.img_red_dot);
		layout_mine.setOnClickListener(this);
		layout_join.setOnClickListener(this);
		layout_download.setOnClickListener(this);
		layout_favo.setOnClickListener(this);
		layout_score.setOnClickListener(this);
		layout_award.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The mine row and the avatar both lead to startUserCenter.
		switch (v.getId()) {
		case R.id.layout_mine:
			startUserCenter();
			break;
		case R.id.layout_join:
			startNFMediaWithHost("/userManage/my_participation");
			break;
		case R.id.layout_download:
			Intent download = new Intent(mContext, DownloadListActivity.class);
			startActivity(download);
			break;
		case R.id.layout_favo:
			Intent favo = new Intent(mContext, FavoListActivity.class);
			startActivity(favo);
			break;
		case R.id.layout_score:
			Intent score = new Intent(mContext, UserScoreActivity.class);
			startActivity(score);
			break;
		case R.id.layout_award:
			Intent award = new Intent(mContext, UserAwardActivity.class);
			startActivity(award);
			break;
		case R.id.btn_avatar:
			startUserCenter();
			break;
		}
	}

	private void startUserCenter() {
		Intent intent = new Intent();
		intent.setClass(mContext, UserCenterActivity.class);
		intent.putExtra(EXTRA_NICKNAME, mNickName);
		intent.putExtra(EXTRA_IMAGE_URL, mImageUrl);
		intent.putExtra(EXTRA_PHONE_NUMBER, mPhoneNumber);
		intent.putExtra(EXTRA_SHOW_MESSAGE, mShowMessage);
		// LAUNCH_USER_CENTER is the code onActivityResult matches to handle the reply.
		startActivityForResult(intent, LAUNCH_USER_CENTER);
		// The avatar bitmap is released once the user center is launched; onActivityResult reloads
		// it only when the result carries data.
		BitmapUtils.recycleImageViewBitmap(btn_avatar);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case LAUNCH_USER_CENTER:
			// A result code of 4097 closes this screen too, without reading any data.
			if (resultCode == 4097) {
				finish();
				return;
			}
			if (data != null) {
				// The result is read under "photo_url" and "user_name", which are not the keys
				// used for the extras sent.
				mImageUrl = data.getStringExtra("photo_url");
				loadAvatar(mImageUrl, btn_avatar);
				String nickname = data.getStringExtra("user_name");
				tv_name.setText(nickname);
				mShowMessage = data.getBooleanExtra(
						EXTRA_SHOW_MESSAGE, false);
				// Here the dot is both shown and hidden, following the returned flag.
				img_red_dot.setVisibility(mShowMessage ? View.VISIBLE
						: View.GONE);
				break;
			}
			// without result data, falls through to the default handling
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	protected void onHttpResult(int requestCode, String result) {
		switch (requestCode) {
		case Request_user_info:
			UserInfoResultModel userResult = Utils.Json2Entity(result,
					UserInfoResultModel.class);
			// An unparseable reply shows a parse error and leaves every field as it was.
			if (userResult == null) {
				showParseError(requestCode);
				return;
			}
			// The status check ignores case, so both "success" and "SUCCESS" pass.
			if ("success".equalsIgnoreCase(userResult.getStatus())) {
				mPhoneNumber = userResult.getTel_head();
				AppApplication.mUserInfo.password = userResult.getPassword();
				mNickName = userResult.getNickname();
				tv_name.setText(mNickName);
				loadAvatar(userResult.getAvatar_url(), btn_avatar);
				mImageUrl = userResult.getAvatar_url();
				// Only an audit status of exactly "2" sets the flag; any other value, null
				// included, clears it.
				mShowMessage = "2".equals(userResult.getAudit_status()) ? true
						: false;
				if (mShowMessage) {
					// A Handler built here posts to the current thread's looper, so the dot
					// appears on a later pass of that loop; this path only ever shows it.
					new Handler().post(new Runnable() {
						public void run() {
							img_red_dot.setVisibility(View.VISIBLE);
						}
					});
				}
				// User type, avatar URL and nickname are written to both the shared user info and
				// the database, which initView reads on the next launch.
				AppApplication.mUserInfo.userType = userResult.getUser_type();
				DBManager.getInstance(mContext).setUserType(
						AppApplication.mUserInfo.userType);
				DBManager.getInstance(mContext).setUserAvatarUrl(mImageUrl);
				DBManager.getInstance(mContext).setUserNickName(mNickName);
				AppApplication.mUserInfo.nickName = mNickName;
			} else {
				showToast(userResult.getMsg());
			}
			break;
		}
	}

	@Override
	protected void onHttpResultError(int requestCode, ErrorCode errCode) {
	}

	@Override
	protected void onDestroy() {
		// Unregistering must match the registration in onCreate.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public void finish() {
		// Every close reports RESULT_OK with an empty Intent: back, the exit broadcast, and the
		// 4097 case alike.
		Intent data = new Intent();
		setResult(RESULT_OK, data);
		BitmapUtils.recycleImageViewBitmap(btn_avatar);
		super.finish();
	}
}
