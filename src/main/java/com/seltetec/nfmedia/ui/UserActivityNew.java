/*
 * Builds the "mine" screen with login gating. Each resume reads the login state from the database
 * and switches the avatar, name and login/logout row to match. A user-info request is sent on
 * create and on each new intent; its reply fills the cached fields, the views,
 * AppApplication.mUserInfo and the database. Rows that need an account check the network first and
 * the login second, and send a logged-out user to LoginActivity. The logout row confirms in a
 * dialog, then resets the view. The user-center result, the exit broadcast and finish work as in
 * UserActivity.
 */
package com.seltetec.nfmedia.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import com.seltetec.nfmedia.AppConstants;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.db.DBManager;
import com.seltetec.nfmedia.downloads.ui.DownloadListActivity;
import com.seltetec.nfmedia.models.UserInfoResultModel;
import com.seltetec.nfmedia.utils.Utils;
import com.seltetec.nfmedia.widgets.CircleImageView;

public class UserActivityNew extends BaseActivity implements View.OnClickListener {
	/** 用户中心 **/
	private static final int LAUNCH_USER_CENTER = 100;

	/** 用户信息 **/
	private static final int Request_user_info = 1;
	/**
	 * Keys for the extras sent to UserCenterActivity; EXTRA_SHOW_MESSAGE is also read back from
	 * its result.
	 */
	public static final String EXTRA_NICKNAME = "nickname";
	public static final String EXTRA_IMAGE_URL = "image_url";
	public static final String EXTRA_PHONE_NUMBER = "phone_number";
	public static final String EXTRA_SHOW_MESSAGE = "show_message";
	private TextView tv_name;
	private TextView tv_duty, tv_loginout;
	private ImageView img_loginout, img_red_dot;
	private CircleImageView btn_avatar;
	/**
	 * Filled only by a successful user-info reply, so they stay null or false until one arrives.
	 */
	private String mPhoneNumber;
	private String mNickName;
	private String mImageUrl;
	private boolean mShowMessage;
	/**
	 * Besides the rows shared with UserActivity, this adds notice, help and the combined
	 * login/logout row.
	 */
	private View layout_mine, layout_join, layout_download, layout_favo,
			layout_score, layout_award, layout_notice, layout_help,
			layout_logout;

	/**
	 * Finishes this screen on the exit action; the registration in onCreate is undone in
	 * onDestroy.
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
		setContentView(R.layout.activity_user_new);
		tv_title.setText(R.string.txt_mine);
		initView();
		requestHttpService(false, "/userManage/user_edit_json", null,
				Request_user_info);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.seltetec.nfmedia.action.EXIT_APP");
		registerReceiver(mReceiver, filter);
	}

	private void initView() {
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_duty = (TextView) findViewById(R.id.tv_duty);
		// The stored nickname shows at once; onResume and the server reply overwrite it later.
		tv_name.setText(DBManager.getInstance(mContext).getUserNickName());
		btn_avatar = (CircleImageView) findViewById(R.id.btn_avatar);
		btn_avatar.setOnClickListener(this);
		layout_mine = findViewById(R.id.layout_mine);
		layout_join = findViewById(R.id.layout_join);
		layout_download = findViewById(R.id.layout_download);
		layout_favo = findViewById(R.id.layout_favo);
		layout_score = findViewById(R.id.layout_score);
		layout_award = findViewById(R.id.layout_award);
		layout_notice = findViewById(R.id.layout_notice);
		layout_help = findViewById(R.id.layout_help);
		layout_logout = findViewById(R.id.layout_logout);
		img_loginout = (ImageView) findViewById(R.id.img_loginout);
		tv_loginout = (TextView) findViewById(R.id.tv_loginout);
		img_red_dot = (ImageView) findViewById(R.id.img_red_dot);
		layout_mine.setOnClickListener(this);
		layout_join.setOnClickListener(this);
		layout_download.setOnClickListener(this);
		layout_favo.setOnClickListener(this);
		layout_score.setOnClickListener(this);
		layout_award.setOnClickListener(this);
		layout_notice.setOnClickListener(this);
		layout_help.setOnClickListener(this);
		layout_logout.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from LoginActivity or after a logout elsewhere
		// refreshes the screen from the database.
		boolean isLogin = DBManager.getInstance(mContext).isLogin();
		changeLoginLogout(isLogin);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Runs when an existing instance receives a new intent, refreshing user info without
		// recreating the screen.
		requestHttpService(false, "/userManage/user_edit_json", null,
				Request_user_info);
	}

	/**
	 * When logged in, an empty stored avatar URL triggers a user-info request, whose reply loads
	 * the avatar and stores the URL; otherwise the stored URL is loaded directly with no request.
	 */
	private void changeLoginLogout(boolean login) {
		if (login) {
			img_loginout.setImageResource(R.drawable.icon_exit);
			System.out.println("--->"
					+ DBManager.getInstance(mContext).getUserAvatarUrl());
			if (Utils.isEmpty(DBManager.getInstance(mContext)
					.getUserAvatarUrl())) {
				requestHttpService(false, "/userManage/user_edit_json", null,
						Request_user_info);
			} else {
				loadAvatar(DBManager.getInstance(mContext).getUserAvatarUrl(),
						btn_avatar);
			}
			tv_loginout.setText("退出登录");
			tv_name.setText(DBManager.getInstance(mContext).getUserNickName());
		} else {
			img_loginout.setImageResource(R.drawable.icon_login);
			tv_loginout.setText("登录");
			// When logged out, the avatar falls back to the default image and the name is blanked.
			btn_avatar.setImageResource(R.drawable.dfavatar);
			tv_name.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_mine:
			// Because of short-circuit evaluation, an offline user only sees the network error and
			// is never sent to the login screen.
			if (checkNetwork() && checkLogin()) {
				startUserCenter();
			}
			break;
		case R.id.layout_join:
			if (checkNetwork() && checkLogin())
				startNFMediaWithHost("/userManage/my_participation");
			break;
		case R.id.layout_download:
			// Downloads open with no network or login check.
			Intent download = new Intent(mContext, DownloadListActivity.class);
			startActivity(download);
			break;
		case R.id.layout_favo:
			if (checkNetwork() && checkLogin()) {
				Intent favo = new Intent(mContext, FavoListActivity.class);
				startActivity(favo);
			}
			break;
		case R.id.layout_score:
			if (checkNetwork() && checkLogin()) {
				Intent score = new Intent(mContext, UserScoreActivity.class);
				startActivity(score);
			}
			break;
		case R.id.layout_award:
			if (checkNetwork() && checkLogin()) {
				Intent award = new Intent(mContext, UserAwardActivity.class);
				startActivity(award);
			}
			break;
		case R.id.layout_notice:
			// Notice and help need the network but not a login.
			if (checkNetwork()) {
				startNoticeActivity();
			}
			break;
		case R.id.layout_help:
			if (checkNetwork()) {
				Intent help = new Intent(mContext, NFMediaActivity.class);
				help.putExtra("load_url", AppConstants.MAIN_HOST
						+ "/help");
				startActivity(help);
			}
			break;
		case R.id.layout_logout:
			if (checkNetwork()) {
				// The login state is read at click time: a logged-in user gets the confirm dialog,
				// anyone else goes to LoginActivity with "main".
				if (DBManager.getInstance(mContext).isLogin()) {
					createLogoutDialog();
				} else {
					startLogin("main");
				}
			}
			break;
		case R.id.btn_avatar:
			if (checkNetwork() && checkLogin()) {
				startUserCenter();
			}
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
		startActivityForResult(intent, LAUNCH_USER_CENTER);
		BitmapUtils.recycleImageViewBitmap(btn_avatar);
	}

	/**
	 * Shows the network error itself, so callers only need the boolean.
	 */
	private boolean checkNetwork() {
		boolean netOk = true;
		if (!Utils.isNetworkAvailable()) {
			showNetworkError();
			netOk = false;
		}
		return netOk;
	}

	/**
	 * Opens LoginActivity with "mine" itself when not logged in, so callers simply skip their
	 * action on false.
	 */
	private boolean checkLogin() {
		boolean isLogin = true;
		if (!DBManager.getInstance(mContext).isLogin()) {
			startLogin("mine");
			isLogin = false;
		}
		return isLogin;
	}

	private void startNoticeActivity() {
		Intent intent = new Intent(mContext, NFMediaActivitySimple.class);
		// The page URL is MAIN_HOST plus the notice path and the query fromView=mine.
		intent.putExtra("load_url", AppConstants.MAIN_HOST
				+ "/voteFlow/before_show" + "?fromView=mine");
		startActivity(intent);
	}

	private void createLogoutDialog() {
		new AlertDialog.Builder(mContext).setIcon(android.R.drawable.ic_dialog_info).setMessage(R.string.logout_confirm)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Logout is followed by a reset of the views; the cached fields such as mNickName
				// are left as they were.
				setLogout();
				changeLoginLogout(false);
			}
		}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	private void startLogin(String from) {
		Intent intent = new Intent(mContext, LoginActivity.class);
		// The value passed under "start_from" is "mine" from checkLogin and "main" from the logout
		// row.
		intent.putExtra("start_from", from);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case LAUNCH_USER_CENTER:
			// A result code of 4097 closes this screen as well, without reading data.
			if (resultCode == 4097) {
				finish();
				return;
			}
			if (data != null) {
				// The reply keys "photo_url" and "user_name" differ from the keys used for the
				// extras sent.
				mImageUrl = data.getStringExtra("photo_url");
				loadAvatar(mImageUrl, btn_avatar);
				String nickname = data.getStringExtra("user_name");
				tv_name.setText(nickname);
				mShowMessage = data.getBooleanExtra(
						EXTRA_SHOW_MESSAGE, false);
				// The dot follows the returned flag both ways here.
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
			// An unparseable reply shows a parse error and changes nothing.
			if (userResult == null) {
				showParseError(requestCode);
				return;
			}
			if ("success".equalsIgnoreCase(userResult.getStatus())) {
				mPhoneNumber = userResult.getTel_head();
				AppApplication.mUserInfo.password = userResult.getPassword();
				mNickName = userResult.getNickname();
				tv_name.setText(mNickName);
				loadAvatar(userResult.getAvatar_url(), btn_avatar);
				mImageUrl = userResult.getAvatar_url();
				// Only an audit status of exactly "2" sets the flag; null and any other value
				// clear it.
				mShowMessage = "2".equals(userResult.getAudit_status()) ? true
						: false;
				if (mShowMessage) {
					// Posting through a new Handler defers the change to a later pass of the
					// current thread's looper; this path never hides the dot.
					new Handler().post(new Runnable() {
						public void run() {
							img_red_dot.setVisibility(View.VISIBLE);
						}
					});
				}
				// The values are written to both the shared user info and the database; onResume
				// and initView read the database copy.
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
		// Matches the registration made in onCreate.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public void finish() {
		// Every close reports RESULT_OK with an empty Intent, however it was triggered.
		Intent data = new Intent();
		setResult(RESULT_OK, data);
		BitmapUtils.recycleImageViewBitmap(btn_avatar);
		super.finish();
	}
}
