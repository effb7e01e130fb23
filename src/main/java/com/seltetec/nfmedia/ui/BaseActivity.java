/*
 * Base class for the app's activities. It hooks analytics and push calls into the lifecycle,
 * applies a custom font and sets up the title and back bar once a layout is inflated, and offers
 * input checks that show a toast and focus the field when they fail. Every requestHttpService
 * overload ends in one method that shows the waiting dialog, builds a HttpRequestTask and stores
 * it in mHttpRequestTask. The reply comes back to onResult, which closes the dialog and routes to
 * the subclass's onHttpResult or onHttpResultError. RequestClick sends the SMS code request
 * through the same path with itself as listener, and starts a CountdownTimerTask when the request
 * succeeds.
 */
package com.seltetec.nfmedia.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.mozillaonline.providers.DownloadManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.testin.agent.TestinAgent;
import com.umeng.analytics.MobclickAgent;
import com.seltetec.common.net.ErrorCode;
import com.seltetec.common.net.INetResultListener;
import com.seltetec.common.net.simple.HttpRequestTask;
import com.seltetec.common.net.simple.RequestParams;
import com.seltetec.common.share.manager.LoginLogoutUtil;
import com.seltetec.common.utils.StringUtils;
import com.seltetec.nfmedia.AppApplication;
import com.seltetec.nfmedia.AppConstants;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.db.DBManager;
import com.seltetec.nfmedia.models.CodeResultModel;
import com.seltetec.nfmedia.share.ShareActivity;
import com.seltetec.nfmedia.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

public abstract class BaseActivity extends Activity implements INetResultListener {
	protected static final boolean DEBUG = false;
	protected static final int MAX_NAME_LENGTH = 16;
	protected static final int MIN_PASSWORD_LENGTH = 6;
	protected static final int MAX_PASSWORD_LENGTH = 16;
	protected static final int PHONE_NUMBER_LENGTH = 11;
	protected static final int CODE_LENGTH = 6;
	protected static final int RESULT_LOGIN = 0x1002;
	protected static final int RESULT_LOGOUT = 0x1001;
	/**
	 * Static and shared by every activity. It starts at 100, but onCreate overwrites it with the
	 * pixel width of AVATAR_WIDTH_DP for the current screen density, so read it only after some
	 * activity has been created.
	 */
	protected static int MAX_AVATAR_WIDTH = 100;
	// avatar width in dp, converted to px in onCreate
	private static final int AVATAR_WIDTH_DP = 100;
	protected static final int MAX_IMAGE_SIZE = 50 * 1024;
	public static final String ACTION_EXIT_APP = "com.seltetec.nfmedia.action.EXIT_APP";
	public static final String ACTION_CAPTURE = "com.seltetec.nfmedia.action.CAPTURE";
	public static final String ACTION_START_CAPTURE = "com.seltetec.nfmedia.action.START_CAPTURE";
	public static final String ACTION_START_CAPTURE_IMMEDIATE = "com.seltetec.nfmedia.action.START_CAPTURE_IMMEDIATE";
	public static final String ACTION_START_LOGIN = "com.seltetec.nfmedia.action.START_LOGIN";
	public static final String ACTION_USER_ACTION = "com.seltetec.nfmedia.action.USER_ACTION";
	protected static final String ACTION_START_NOTICE = "com.seltetec.nfmedia.action.START_NOTICE";
	protected static final String EXTRA_USER_ACTION = "user_action";
	protected TextView tv_title;
	protected TextView btn_back;
	protected Context mContext;
	/**
	 * Holds only the most recently started request; each requestHttpService call replaces it, and
	 * finish cancels whatever it holds.
	 */
	protected HttpRequestTask mHttpRequestTask;
	/**
	 * Reused across calls: showWaitingDialog hands the current dialog to Utils and keeps whatever
	 * comes back.
	 */
	protected Dialog mWaitingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Converts the 100 dp width to pixels for this device and overwrites the static shared
		// value.
		MAX_AVATAR_WIDTH = Utils.dip2px(mContext, AVATAR_WIDTH_DP);
		MobclickAgent.updateOnlineConfig(mContext);
		// Created here, so getCursorByVideoUrl and the two download queries must not run before
		// onCreate.
		mDownloadManager = new DownloadManager(getContentResolver(),
				getPackageName());
	}

	@Override
	public void setContentView(int layoutResID) {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		// The tree is inflated here rather than passing the id to super, so the root view is at
		// hand for Utils.applyFont.
		View contentView = layoutInflater.inflate(layoutResID, null);
		super.setContentView(contentView);
		if (AppApplication.useCustomTypeFace())
			Utils.applyFont(this, contentView, AppApplication.TYPE_FACE);
		// Must follow super.setContentView, because findViewById only searches the view already
		// set as content.
		initTitleView();
	}

	/**
	 * Both views are optional: a layout without tv_title or btn_back leaves that field null, so
	 * subclasses should check it before use. btn_back is cast to TextView, which also accepts a
	 * Button because Button extends TextView.
	 */
	private void initTitleView() {
		View titleView = findViewById(R.id.tv_title);
		if (titleView != null)
			tv_title = (TextView) titleView;
		View btnBackView = findViewById(R.id.btn_back);
		if (btnBackView != null) {
			btn_back = (TextView) btnBackView;
			btn_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The back control goes through finish, so the pending request and the waiting
					// dialog are dropped as well.
					finish();
				}
			});
		}
	}

	/**
	 * Toggles the layout_line view if the current layout has one; otherwise it does nothing.
	 */
	protected void showTopLine(boolean visible) {
		View lineView = findViewById(R.id.layout_line);
		if (lineView != null)
			lineView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each agent's resume call is paired with a matching call below: onPause for JPush and
		// MobclickAgent, onStop for TestinAgent.
		JPushInterface.onResume(this);
		TestinAgent.onResume(this);
		MobclickAgent.onResume(this);
	}

	/**
	 * Inflates without a parent and without setting the result as content, so unlike
	 * setContentView no font or title handling is applied.
	 */
	protected View getRootView(int layoutid) {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View contentView = layoutInflater.inflate(layoutid, null);
		return contentView;
	}

	@Override
	protected void onStop() {
		super.onStop();
		TestinAgent.onStop(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key first goes through finish to drop the request and the dialog, and the event
		// is still passed to the default handling afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		// Cancels the in-flight request so its result does not reach this activity after it
		// closes; only the latest task is tracked.
		if (mHttpRequestTask != null) {
			mHttpRequestTask.cancel(true);
			mHttpRequestTask = null;
		}
		cancelWaittingDialog();
		super.finish();
	}

	/**
	 * 引导页最后，进入主页
	 * */
	protected void loadComplete() {
		// Records that the guide pages have been seen and turns push on before leaving. CLEAR_TOP
		// removes any activities above an existing MainActivityNineGrid instance.
		DBManager.getInstance(mContext).setFirstLoaded();
		DBManager.getInstance(mContext).setJPushOn(true);
		Intent intent = new Intent(this, MainActivityNineGrid.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * Last toast shown, kept so that a new message cancels it instead of queuing behind it.
	 */
	protected Toast mToast;

	protected void showToast(final String msg) {
		// Posting to the UI thread lets network callbacks or background code call this directly.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mToast == null) {
					mToast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
				} else {
					mToast.cancel();
					mToast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
				}
				mToast.show();
			}
		});
	}

	/**
	 * Returns true when the field is empty, after showing the message and focusing the field, and
	 * false when it has text. Callers negate the result to mean "has input".
	 */
	protected boolean checkNull(EditText et, String message) {
		boolean result = true;
		if (TextUtils.isEmpty(et.getText().toString())) {
			et.requestFocus();
			showToast(message);
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Checks run in order: not empty, exactly PHONE_NUMBER_LENGTH characters, then
	 * Utils.isPhoneNumber. The first check that fails shows its own toast and stops, so a 10-digit
	 * entry fails the length check and never reaches the format check.
	 */
	protected boolean isValidPhoneNumber(EditText et) {
		boolean flag = false;
		if (checkNull(et, "请输入手机号码")) {
			et.requestFocus();
		} else {
			String phoneNumber = et.getText().toString();
			if (phoneNumber.length() != PHONE_NUMBER_LENGTH) {
				showToast("请输入正确的手机号码");
				et.requestFocus();
				return false;
			}
			if (!Utils.isPhoneNumber(phoneNumber)) {
				et.requestFocus();
				showToast("手机号码格式不正确！");
				return false;
			}
			flag = true;
		}
		return flag;
	}

	/**
	 * A password must be 6 to 16 characters and pass Utils.isValidPassword. Length is checked
	 * first, so a 20-character entry gets the too-long message rather than the format one. Each
	 * failure shows a toast, focuses the field and returns false.
	 */
	protected boolean isValidPwd(EditText et) {
		boolean flag = false;
		if (checkNull(et, "请输入密码")) {
			et.requestFocus();
		} else {
			String pwd = et.getText().toString();
			if (pwd.length() < MIN_PASSWORD_LENGTH) {
				showToast("密码太短。请输入6-16个字母或者数字");
				et.requestFocus();
				return false;
			}
			if (pwd.length() > MAX_PASSWORD_LENGTH) {
				showToast("密码太长。请输入6-16个字母或者数字");
				et.requestFocus();
				return false;
			}
			if (!Utils.isValidPassword(pwd)) {
				showToast("密码格式不正确。请输入6-16个字母或者数字");
				et.requestFocus();
				return false;
			}
			flag = true;
		}
		return flag;
	}

	protected boolean isValidNickName(EditText et) {
		boolean flag = false;
		if (!checkNull(et, "请输入昵称")) {
			String name = et.getText().toString();
			// Length is measured with StringUtils.getCharsLen rather than String.length and
			// compared against MAX_NAME_LENGTH; apart from being non-empty there is no lower
			// bound.
			int nameLen = StringUtils.getCharsLen(name);
			if (nameLen > MAX_NAME_LENGTH) {
				showToast("昵称不能超过16个字符");
				et.requestFocus();
				return false;
			}
			flag = true;
		}
		return flag;
	}

	/**
	 * Only emptiness and length CODE_LENGTH are checked; the characters themselves are not tested,
	 * so "abcdef" passes.
	 */
	protected boolean isValidCode(EditText et) {
		boolean flag = false;
		if (!checkNull(et, "请输入6位数字验证码")) {
			String code = et.getText().toString();
			if (code.length() != CODE_LENGTH) {
				showToast("请输入6位数字验证码");
				et.requestFocus();
				return false;
			}
			flag = true;
		}
		return flag;
	}

	protected void syncCookies() {
		String cookies = Utils.getCookies();
		// With no cookies nothing is synced. Otherwise the main host is synced first, then each
		// extra URL in AppApplication.mUrlList.
		if (!TextUtils.isEmpty(cookies)) {
			Utils.syncCookie(mContext, AppConstants.MAIN_HOST, cookies);
			// Creating the empty list when it is null keeps the loop below from failing and leaves
			// the list ready for other code to fill.
			if (AppApplication.mUrlList == null)
				AppApplication.mUrlList = new ArrayList<String>();
			for (String url : AppApplication.mUrlList) {
				Utils.syncCookie(mContext, url, cookies);
			}
		}
	}

	protected void sendStartNoticeBroadCast() {
		Intent intent = new Intent(ACTION_START_NOTICE);
		sendBroadcast(intent);
	}

	protected void sendExitAppBroadCast() {
		Intent intent = new Intent(ACTION_EXIT_APP);
		sendBroadcast(intent);
	}

	/**
	 * Receivers read the int under EXTRA_USER_ACTION; the two broadcasts above carry only their
	 * action.
	 */
	protected void sendUserAction(int event_action) {
		Intent intent = new Intent(ACTION_USER_ACTION);
		intent.putExtra(EXTRA_USER_ACTION, event_action);
		sendBroadcast(intent);
	}

	protected void showOnWorking() {
		showToast("功能正在完善，请稍等...");
	}

	/**
	 * Clears the stored login first. For user types 4, 3 and 5 it then asks LoginLogoutUtil to log
	 * out of Weibo, QQ and WeChat respectively, using the share objects held by ShareActivity; any
	 * other type gets only the local logout. The in-memory user info is released last, after the
	 * switch has read userType.
	 */
	protected void setLogout() {
		DBManager.getInstance(mContext).setLogout();
		switch (AppApplication.mUserInfo.userType) {
		case 4:
			LoginLogoutUtil.logoutByWeibo(ShareActivity.mSinaShare, this,
					mShareHandler, "YOUR_WEIBO_APP_KEY");
			break;
		case 3:
			LoginLogoutUtil.logoutByQQ(ShareActivity.mQQShare, this,
					mShareHandler, "YOUR_QQ_APP_ID");
			break;
		case 5:
			LoginLogoutUtil.logoutByWechat(ShareActivity.mWechatShare, this,
					mShareHandler, "YOUR_WECHAT_APP_ID");
			break;
		default:
			break;
		}
		AppApplication.mUserInfo.release();
	}

	/**
	 * Created when the activity is constructed, so it is bound to the thread that built the
	 * activity, normally the main thread.
	 */
	private Handler mShareHandler = new Handler();

	protected DownloadManager mDownloadManager;

	// 0: not found, 1: waiting, 2: finished, 3: downloading
	protected int queryDownloadStatus(String videoUrl) {
		// Only the first row is inspected: the loop breaks after one pass, so when one URL has
		// several downloads the first row decides. Any status other than successful, running,
		// paused or pending, such as failed, maps to 1.
		int result = 0;
		Cursor downloadCursor = getCursorByVideoUrl(videoUrl, mContext);
		// A null cursor and an empty cursor both give 0.
		if (downloadCursor != null) {
			if (downloadCursor.getCount() == 0) {
			} else {
				downloadCursor.moveToFirst();
				while (!downloadCursor.isAfterLast()) {
					final int column_status_index = downloadCursor
							.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
					int status = downloadCursor.getInt(column_status_index);
					if (status == DownloadManager.STATUS_SUCCESSFUL) {
						result = 2;
					} else if (status == DownloadManager.STATUS_RUNNING
							|| status == DownloadManager.STATUS_PAUSED
							|| status == DownloadManager.STATUS_PENDING) {
						result = 3;
					} else {
						result = 1;
					}
					break;
				}
			}
			downloadCursor.close();
		}
		return result;
	}

	/**
	 * Walks the rows and stops at the first successful download. Returns null when the cursor is
	 * null or empty, or when no row is successful.
	 */
	protected String queryLocalPath(String videoUrl) {
		String result = null;
		Cursor downloadCursor = getCursorByVideoUrl(videoUrl, mContext);
		if (downloadCursor != null) {
			if (downloadCursor.getCount() == 0) {
				result = null;
			} else {
				downloadCursor.moveToFirst();
				while (!downloadCursor.isAfterLast()) {
					final int column_status_index = downloadCursor
							.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
					int status = downloadCursor.getInt(column_status_index);
					if (status == DownloadManager.STATUS_SUCCESSFUL) {
						final int local_uri_index = downloadCursor
								.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI);
						result = downloadCursor.getString(local_uri_index);
						// The result is not the stored local URI itself: only the part from its
						// last slash onward is kept and appended to this app's external cache
						// directory.
						result = getExternalCacheDir().getAbsolutePath()
								+ File.separator
								+ result.substring(result.lastIndexOf("/"));
						break;
					}
					downloadCursor.moveToNext();
				}
			}
			downloadCursor.close();
		}
		return result;
	}

	protected Cursor getCursorByVideoUrl(String videoUrl, Context context) {
		// Turning on access to all downloads and including entries hidden from the downloads UI
		// lets the URL filter match a download whatever its visibility.
		mDownloadManager.setAccessAllDownloads(true);
		DownloadManager.Query baseQuery = new DownloadManager.Query()
				.setOnlyIncludeVisibleInDownloadsUi(false).setFilterByUrl(
						videoUrl);
		Cursor cursor = mDownloadManager.queryDownloadStatusByUrl(baseQuery);
		return cursor;
	}

	protected void startNFMedia(String url) {
		Intent intent = new Intent(mContext, NFMediaActivity.class);
		// NFMediaActivity reads the address from the load_url extra.
		intent.putExtra("load_url", url);
		startActivity(intent);
	}

	protected void startNFMediaWithHost(String url) {
		// The host is prepended as is, so url should be a path starting with a slash; "/a" gives
		// MAIN_HOST + "/a".
		startNFMedia(new StringBuilder(AppConstants.MAIN_HOST).append(url)
				.toString());
	}

	/**
	 * Each img tag's src in str must be a decimal drawable resource id, for example
	 * String.valueOf(R.drawable.x); a non-numeric src makes parseInt throw NumberFormatException.
	 * Each drawable is drawn at its intrinsic size.
	 */
	protected void setTextAndDrawable(Button btn, String str) {
		btn.setText(Html.fromHtml(str, new Html.ImageGetter() {
			public Drawable getDrawable(String source) {
				int rId = Integer.parseInt(source);
				Drawable drawable = getResources().getDrawable(rId);
				drawable.setBounds(0, 0,
						Math.round(drawable.getIntrinsicWidth()),
						Math.round(drawable.getIntrinsicHeight()));
				return drawable;
			}
		}, null));
	}

	/**
	 * Same conversion for any TextView; since a Button is a TextView, this overload would also
	 * accept one.
	 */
	protected void setTextAndDrawable(TextView tv, String str) {
		tv.setText(Html.fromHtml(str, new Html.ImageGetter() {
			public Drawable getDrawable(String source) {
				int rId = Integer.parseInt(source);
				Drawable drawable = getResources().getDrawable(rId);
				drawable.setBounds(0, 0,
						Math.round(drawable.getIntrinsicWidth()),
						Math.round(drawable.getIntrinsicHeight()));
				return drawable;
			}
		}, null));
	}

	/**
	 * Disables a button and counts down on it once per second, then restores it when done.
	 * RequestClick uses it for the 60-second wait between SMS requests.
	 */
	private class CountdownTimerTask extends AsyncTask<Integer, Integer, Integer> {
		private int totaltime;
		private Button btn;

		public CountdownTimerTask(int totaltime, Button btn) {
			this.totaltime = totaltime;
			this.btn = btn;
		}

		@Override
		protected void onPreExecute() {
			btn.setText(totaltime + "秒后可重新获取");
			btn.setEnabled(false);
			btn.setBackgroundResource(R.drawable.enable_bg);
		}

		@Override
		protected Integer doInBackground(Integer... values) {
			try {
				int value = values[0];
				// Because of the pre-decrement, a start of 60 shows 60 from onPreExecute and then
				// 59 down to 1 after each one-second sleep, about 59 seconds in all. A start of 1
				// ends at once.
				while (--value != 0) {
					Thread.sleep(1000);
					publishProgress(value);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return values[0];
		}

		@Override
		protected void onPostExecute(Integer result) {
			btn.setEnabled(true);
			btn.setBackgroundColor(getResources().getColor(R.color.new_btn_bg));
			btn.setText("点击获取");
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			btn.setText(values[0] + "秒后可重新获取");
		}
	};

	/**
	 * Lets the screen that owns the SMS button react. onRequestClick fires before the request is
	 * sent; onRequestResult gets an empty string once a reply parses and null on error.
	 */
	protected interface OnRequestListener {
		void onRequestClick();

		void onRequestResult(String receiptCode);
	}

	/**
	 * Hyphens become double underscores, so "ab-12" becomes "ab__12", and the result must pass
	 * Utils.isValidTagAndAlias. Returns true as soon as the call is made without throwing; the
	 * outcome arrives later in mAliasCallback, which ignores it.
	 */
	protected boolean registerAlisaId(String alisaId) {
		boolean flag = false;
		if (!TextUtils.isEmpty(alisaId)) {
			String newAlisaId = alisaId.replace("-", "__");
			if (Utils.isValidTagAndAlias(newAlisaId)) {
				try {
					JPushInterface.setAliasAndTags(mContext, newAlisaId, null,
							mAliasCallback);
					flag = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return flag;
	}

	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
		}
	};

	@JavascriptInterface
	protected void reloginAlisaId() {
		try {
			// Passes an empty alias with no tags and no callback; any exception is printed and
			// swallowed.
			JPushInterface.setAliasAndTags(mContext, "", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Request code that identifies the SMS code reply in RequestClick.onResult.
	 */
	protected static final int Request_code = 769;

	/**
	 * Click handler and network listener for a "get code" button. It validates the phone field,
	 * sends a GET to /userManage/user_get_sms with phone_num, and on reply either starts the
	 * countdown or re-enables the button. Because the request goes through requestHttpService, its
	 * task also becomes mHttpRequestTask and is cancelled by finish.
	 */
	protected class RequestClick implements View.OnClickListener,
			INetResultListener {

		private Button btn_request;
		private OnRequestListener mListener;
		private EditText et_phone;
		private CountdownTimerTask mTimerTask;

		public RequestClick(Button btn_request,
				OnRequestListener mRequestListener, EditText et_phone) {
			this.btn_request = btn_request;
			this.mListener = mRequestListener;
			this.et_phone = et_phone;
		}

		/**
		 * Call this when the screen goes away, so the countdown stops updating the button.
		 */
		public void cancelTimer() {
			if (mTimerTask != null) {
				mTimerTask.cancel(true);
			}
		}

		@Override
		public void onClick(View v) {
			if (isValidPhoneNumber(et_phone)) {

				if (mListener != null) {
					mListener.onRequestClick();
				}
				// Disabled during the request so repeated taps send nothing more; the reply paths
				// below either re-enable it or hand it to the countdown.
				btn_request.setEnabled(false);
				List<BasicNameValuePair> requestBody1 = new ArrayList<BasicNameValuePair>();
				BasicNameValuePair pBasicNameValuePair1 = new BasicNameValuePair(
						"phone_num", et_phone.getText().toString());
				requestBody1.add(pBasicNameValuePair1);
				// false selects GET. The waiting dialog is shown, and this object, not the
				// activity, receives the result.
				requestHttpService(AppConstants.MAIN_HOST, false,
						"/userManage/user_get_sms", requestBody1,
						Request_code, true, this);
			}
		}

		@Override
		public void onResult(int requestCode, ErrorCode errCode,
				String returnInfo) {
			cancelWaittingDialog();
			// Only network errors and ERROR_NONE are acted on; for any other code the dialog is
			// closed and nothing else happens.
			if (errCode == ErrorCode.ERROR_NETWORK) {
				showNetworkError();
				onError();
			} else if (errCode == ErrorCode.ERROR_NONE) {
				if (TextUtils.isEmpty(returnInfo)) {
					showBusy();
					onError();
				} else {
					if (requestCode == Request_code) {
						CodeResultModel result = Utils.Json2Entity(returnInfo,
								CodeResultModel.class);
						if (result == null) {
							// showParseError also calls the activity's onHttpResultError with
							// ERROR_PARSE, so the subclass sees this failure too.
							showParseError(requestCode);
							onError();
						} else {
							// Called with an empty string for any reply that parses, before the
							// status is checked.
							if (mListener != null)
								mListener.onRequestResult("");
							boolean flag = false;
							// The status is compared ignoring case. A running timer is cancelled
							// before the new 60-second one starts, so two timers never update the
							// button at once.
							if ("success".equalsIgnoreCase(result.getStatus())) {
								showToast("发送成功");
								flag = true;
								btn_request.setEnabled(false);
								if (mTimerTask != null) {
									mTimerTask.cancel(true);
								}
								mTimerTask = new CountdownTimerTask(60,
										btn_request);
								mTimerTask.execute(60);
							}
							// For any other status the server's own message is shown and the
							// button can be used again at once.
							if (!flag) {
								btn_request.setText("点击获取");
								btn_request.setEnabled(true);
								showToast(result.getMsg());
							}
						}
					}
				}
			}
		}

		/**
		 * Restores the button and passes null to the listener.
		 */
		private void onError() {
			btn_request.setText("点击获取");
			btn_request.setEnabled(true);
			if (mListener != null)
				mListener.onRequestResult(null);
		}

		@Override
		public void onUpdateStatus(int requestCode, INetResultListener.NetStatus success) {
		}

		@Override
		public void onUpdateProgress(int requestCode, long totalSize,
				long currenSize) {
		}
	};

	protected static final int Request_save_share_video_trace = 770;

	/**
	 * Sent as a POST to TYPE_B_HOST without the waiting dialog. The reply reaches the activity's
	 * onResult under code 770, so subclasses handle it in onHttpResult.
	 */
	protected void saveShareVideoTrace(String videoId, String share_type) {
		List<BasicNameValuePair> requestBody = new ArrayList<BasicNameValuePair>();
		BasicNameValuePair video_id = new BasicNameValuePair("video_id",
				videoId);
		requestBody.add(video_id);
		BasicNameValuePair pShareType = new BasicNameValuePair("share_type",
				share_type);
		requestBody.add(pShareType);
		requestHttpService(AppConstants.TYPE_B_HOST, true,
				"/voteFlow/save_share_video_trace", requestBody,
				Request_save_share_video_trace, false);
	}

	/**
	 * The shorter overloads fill in defaults (MAIN_HOST, waiting dialog on, this activity as
	 * listener) and all end in the seven-argument version.
	 */
	protected void requestHttpService(boolean post, String url,
			List<BasicNameValuePair> requestBody, int requestCode) {
		requestHttpService(AppConstants.MAIN_HOST, post, url,
				requestBody, requestCode, true);
	}

	protected void requestHttpService(boolean post, String url,
			List<BasicNameValuePair> requestBody, int requestCode,
			boolean isShowWaitingDialog) {
		requestHttpService(AppConstants.MAIN_HOST, post, url,
				requestBody, requestCode, isShowWaitingDialog);
	}

	protected void requestHttpService(String hostUrl, boolean post,
			String url, List<BasicNameValuePair> requestBody, int requestCode) {
		requestHttpService(hostUrl, post, url, requestBody, requestCode,
				true);
	}

	protected void requestHttpService(String hostUrl, boolean post,
			String url, List<BasicNameValuePair> requestBody, int requestCode,
			boolean isShowWaitingDialog) {
		requestHttpService(hostUrl, post, url, requestBody, requestCode,
				isShowWaitingDialog, BaseActivity.this);
	}

	protected void requestHttpService(String hostUrl, boolean post,
			String url, List<BasicNameValuePair> requestBody, int requestCode,
			boolean isShowWaitingDialog, INetResultListener listener) {
		// With an empty hostUrl, url is used as given; otherwise the request goes to hostUrl +
		// url. Each call creates a new task that replaces mHttpRequestTask, with headers from
		// Utils.getRequestHeaders and 15000 passed to the task.
		if (isShowWaitingDialog)
			showWaitingDialog();
		if (!TextUtils.isEmpty(hostUrl)) {
			url = new StringBuilder(hostUrl).append(url).toString();
		}
		mHttpRequestTask = new HttpRequestTask(mContext, listener,
				15000, requestCode);
		RequestParams requestParams = new RequestParams(
				post ? RequestParams.RequestType.POST : RequestParams.RequestType.GET, url,
				Utils.getRequestHeaders(), requestBody);
		mHttpRequestTask.execute(requestParams);
	}

	@Override
	public void onResult(int requestCode, ErrorCode errCode, String returnInfo) {
		// Closes the waiting dialog first, then routes the reply. A network error gives a toast
		// and onHttpResultError. An empty body gives the busy toast, skipped for Request_upload
		// and Request_location, and onHttpResultError. A non-empty body goes to onHttpResult
		// unparsed. Other error codes reach neither callback.
		cancelWaittingDialog();
		if (errCode == ErrorCode.ERROR_NETWORK) {
			showNetworkError();
			onHttpResultError(requestCode, errCode);
		} else if (errCode == ErrorCode.ERROR_NONE) {
			if (TextUtils.isEmpty(returnInfo)) {
				if (requestCode != Request_location
						&& requestCode != Request_upload)
					showBusy();
				onHttpResultError(requestCode, errCode);
			} else {
				onHttpResult(requestCode, returnInfo);
			}
		}
	}

	/**
	 * The upload and location codes are exempt from the busy toast when the reply is empty.
	 */
	protected static final int Request_upload = 0x303;
	protected static final int Request_location = 0x304;

	/**
	 * 请求失败
	 * */
	protected abstract void onHttpResultError(int requestCode,
			ErrorCode errCode);

	/**
	 * 请求成功
	 * */
	protected abstract void onHttpResult(int requestCode, String returnInfo);

	/**
	 * Status and progress callbacks are ignored here; subclasses may override them.
	 */
	@Override
	public void onUpdateStatus(int requestCode, INetResultListener.NetStatus success) {
	}

	@Override
	public void onUpdateProgress(int requestCode, long totalSize,
			long currenSize) {
	}

	/**
	 * 解析出错
	 * */
	protected void showParseError(int requestCode) {
		// The subclass callback runs before the busy toast.
		onHttpResultError(requestCode, ErrorCode.ERROR_PARSE);
		showBusy();
	}

	protected void showWaitingDialog() {
		showWaitingDialog("请稍候...");
	}

	protected void showWaitingDialog(String message) {
		// Utils receives the existing dialog so it can be reused; whatever it returns becomes the
		// dialog that cancelWaittingDialog closes.
		mWaitingDialog = Utils.showWaitingDialog(mContext, mWaitingDialog,
				message);
	}

	protected void cancelWaittingDialog() {
		// Only a dialog that is showing is cancelled. Any exception is printed and swallowed, so
		// finish and onResult carry on.
		try {
			if ((mWaitingDialog != null) && (mWaitingDialog.isShowing()))
				mWaitingDialog.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void showNetworkError() {
		showToast(mContext.getResources()
				.getString(R.string.network_con_faile));
	}

	protected void showBusy() {
		showToast("小伙伴们太踊跃啦，请稍后再试");
	}

	protected void loadAvatar(String avatarPath, ImageView img_avatar) {
		// A null or empty path sets the default avatar directly. Otherwise ImageLoader shows the
		// default while loading, caches in memory and on disk, and decodes as RGB_565, which takes
		// two bytes per pixel instead of ARGB_8888's four.
		if (!TextUtils.isEmpty(avatarPath)) {
			ImageLoader mImageLoader = ImageLoader.getInstance();
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory().cacheOnDisc()
					.bitmapConfig(Bitmap.Config.RGB_565)
					.showStubImage(R.drawable.dfavatar)
					.showImageOnLoading(R.drawable.dfavatar).build();
			mImageLoader.displayImage(avatarPath, img_avatar, options);
		} else {
			img_avatar.setImageResource(R.drawable.dfavatar);
		}
	}

}
