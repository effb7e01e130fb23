/*
 * Runs a share, third-party login or logout for the calling screen and hands back the outcome
 * through setResult before finishing. shareOrLogin reads the launching intent's extras and starts
 * the platform flow through ShareUtil or LoginLogoutUtil, passing mShareHandler as the callback.
 * Outcomes reach that handler as messages whose what is the action kind and whose bundle carries a
 * result code and a "from" platform. WeChat outcomes arrive as an in-app broadcast that is rebuilt
 * into the same message shape, and Weibo outcomes come back through onNewIntent and onResponse.
 * Platform codes used throughout are 2 for WeChat, 3 for QQ and 4 for Weibo.
 */
package com.seltetec.nfmedia.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.seltetec.common.share.SinaWeiboShare;
import com.seltetec.common.share.TencentQQShare;
import com.seltetec.common.share.WechatShare;
import com.seltetec.common.share.manager.LoginLogoutUtil;
import com.seltetec.common.share.manager.ShareUtil;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.base.BaseActivity;
import com.seltetec.nfmedia.model.ShareInfo;
import com.seltetec.nfmedia.tools.LogUtil;

public class ShareActivity extends BaseActivity implements IWeiboHandler.Response {

	/**
	 * Static, so these instances outlive any one activity; the send and login helpers take the
	 * current instance and the returned one is stored back for the next call.
	 */
	public static TencentQQShare mQQShare;
	public static SinaWeiboShare mSinaShare;
	public static WechatShare mWechatShare;

	// msg.what: 1 = share, 2 = login, 3 = logout
	private Handler mShareHandler = new Handler() {
		// A bundle without "result" gives 0 from getInt, which matches no case, so the message is
		// ignored; the same holds for a what outside 1 to 3 within each case.
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			String from = b.getString("from");
			int result = b.getInt("result");
			switch (result) {
			// Only share and login get a toast and a result here; a logout message with this code
			// falls through with nothing sent.
			case -200:
				//未安装客户端
				if (msg.what == 1) {
					if ("SINA".equals(from)) {
						showToast("没有安装微博客户端，不能使用此功能。");
						// The second argument is the platform code the caller reads back as
						// share_type: 4 for Weibo, 3 for QQ, 2 for WeChat.
						sendShareResult(-200, 4);
					} else if ("QQ".equals(from)) {
						showToast("没有安装QQ客户端，不能使用此功能。");
						sendShareResult(-200, 3);
					} else if ("WECHAT".equals(from)) {
						showToast("没有安装微信客户端，不能使用此功能。");
						sendShareResult(-200, 2);
					}
				} else if (msg.what == 2) {
					if ("SINA".equals(from)) {
						showToast("没有安装微博客户端，不能使用此功能。请使用手机号注册，或者使用QQ/微信第三方帐号登录。");
						// Empty strings stand in for the profile fields, so the caller gets
						// non-null extras even on this path.
						sendLoginResult(-200, 4, "", "", "");
					} else if ("QQ".equals(from)) {
						showToast("没有安装QQ客户端，不能使用此功能。请使用手机号注册，或者使用微博/微信第三方帐号登录。");
						sendLoginResult(-200, 3, "", "", "");
					} else if ("WECHAT".equals(from)) {
						showToast("没有安装微信客户端，不能使用此功能。请使用手机号注册，或者使用微博/QQ第三方帐号登录。");
						sendLoginResult(-200, 2, "", "", "");
					}
				}
				break;
			case -201:
				//成功
				if (msg.what == 2) {
					// The "openid" value is returned to the caller under the key "open_id" by
					// sendLoginResult.
					String token = b.getString("openid");
					String nickname = b.getString("nickname");
					String figureurl = b.getString("figureurl");
					sendLoginResult(-201, 3, token, nickname, figureurl);
				} else if (msg.what == 1) {
					sendShareResult(-201, 3);
				} else if (msg.what == 3) {
					sendLogoutResult(-201, 3);
				}
				break;
			case -202:
				//失败
				if (msg.what == 2) {
					if ("SINA".equals(from)) {
						showToast("新浪微博登录失败");
						sendLoginResult(-202, 4, "", "", "");
					} else if ("QQ".equals(from)) {
						showToast("QQ登陆失败");
						sendLoginResult(-202, 3, "", "", "");
					} else if ("WECHAT".equals(from)) {
						showToast("微信登陆失败");
						sendLoginResult(-202, 2, "", "", "");
					}
				} else if (msg.what == 1) {
					sendShareResult(-202, 2);
				} else if (msg.what == 3) {
					sendLogoutResult(-202, 3);
				}
				break;
			case -203:
				//取消
				finish();
				break;
			}
		}
	};

	private IntentFilter mFilter;
	/**
	 * Turns the WeChat response broadcast into a handler message: the "action" extra becomes what,
	 * defaulting to -1, which no branch handles.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.seltetec.nfmedia.local.WECHAT_RESP".equals(action)) {
				Message msg = mShareHandler.obtainMessage();
				Bundle bundle = new Bundle();
				int result = intent.getIntExtra("result", 0);
				// Profile fields are copied only on success; other results carry just the code and
				// the platform.
				if (result == -201) {
					bundle.putString("openid", intent.getStringExtra("openid"));
					bundle.putString("nickname", intent.getStringExtra("nickname"));
					bundle.putString("figureurl", intent.getStringExtra("figureurl"));
				}

				bundle.putInt("result", result);
				bundle.putString("from", "WECHAT");
				msg.setData(bundle);
				msg.what = intent.getIntExtra("action", -1);
				mShareHandler.sendMessage(msg);
			}
		}
	};

	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.layout_loading_dialog);
		// Replaces any earlier static Weibo instance. When the activity is recreated, the
		// launching intent is handed to the Weibo API so a pending response is not lost; a failure
		// is printed and setup goes on.
		mSinaShare = new SinaWeiboShare(this, mShareHandler);
		try {
			mSinaShare.register("YOUR_SINA_APP_KEY");
			if (icicle != null) {
				mSinaShare.getWeiboShareAPI().handleWeiboResponse(getIntent(), this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		mFilter = new IntentFilter();
		mFilter.addAction("com.seltetec.nfmedia.local.WECHAT_RESP");
		// From API 33 a receiver needs an export flag; RECEIVER_NOT_EXPORTED limits it to
		// broadcasts from this app. Below it, the app's signature permission does the same.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, mFilter, "com.seltetec.nfmedia.permission.WECHAT_RESP", null);
		}

		// Runs last, so the WeChat receiver is already registered before any share or login can
		// answer.
		shareOrLogin(getIntent());
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Weibo returns to this activity with a new intent, which is handled first; shareOrLogin
		// then runs as well, so a new intent carrying share_info starts another share.
		if (intent != null) {
			if (mSinaShare != null && mSinaShare.getWeiboShareAPI() != null) {
				mSinaShare.getWeiboShareAPI().handleWeiboResponse(intent, this);
			}
		}

		shareOrLogin(intent);
	}

	private void shareOrLogin(Intent intent) {
		// Extras are checked in order share_info, then login_type, then logout_type; an intent
		// with none of them does nothing.
		if (intent.hasExtra("share_info")) {
			ShareInfo shareInfo = (ShareInfo) intent.getSerializableExtra("share_info");
			LogUtil.d("shareInfo::" + shareInfo);
			if (shareInfo != null) {
				switch (shareInfo.getShareType()) {
				// Share types: 1 and 2 go to WeChat, 3 to QQ, 4 to Weibo, 5 to SMS and 6 to email;
				// any other value is ignored.
				case 1:
					this.sendWeChatPyq(shareInfo.getTitle(), shareInfo.getDescrition(), shareInfo.getThumbUrl(),
							shareInfo.getLinkUrl());
					break;
				case 2:
					LogUtil.d("sendto wechat, info = " + shareInfo);
					this.sendWeChat(shareInfo.getTitle(), shareInfo.getDescrition(), shareInfo.getThumbUrl(),
							shareInfo.getLinkUrl());
					break;
				case 3:
					this.sendQQ(shareInfo.getTitle(), shareInfo.getDescrition(), shareInfo.getThumbUrl(),
							shareInfo.getLinkUrl());
					break;
				case 4:
					// Weibo receives one text with no separators, e.g. title "Title", description
					// "Desc" and link "Link" give "TitleDescLink".
					this.sendWeibo(shareInfo.getThumbUrl(), shareInfo.getTitle() + shareInfo.getDescrition()
							+ shareInfo.getLinkUrl());
					break;
				case 5:
					this.sendSms(shareInfo.getTitle(), shareInfo.getDescrition() + shareInfo.getLinkUrl());
					break;
				case 6:
					this.sendEmail(shareInfo.getTitle(), shareInfo.getDescrition() + shareInfo.getLinkUrl());
					break;
				default:
					break;
				}
			}
		} else if (intent.hasExtra("login_type")) {
			int type = intent.getIntExtra("login_type", -1);

			// -1 is the default when the extra has a non-int value; it and any unknown type start
			// nothing.
			if (type != -1) {
				switch (type) {
				case 3:
					loginByQQ();
					break;
				case 2:
					loginByWechat();
					break;
				case 4:
					loginByWeibo();
					break;
				default:
					break;
				}
			}
		} else if (intent.hasExtra("logout_type")) {
			int type = intent.getIntExtra("logout_type", -1);
			if (type != -1) {
				switch (type) {
				case 3:
					logoutByQQ();
					break;
				case 2:
					logoutByWechat();
					break;
				case 4:
					logoutByWeibo();
					break;
				default:
					break;
				}
			}
			// The activity finishes straight after starting the logout call rather than waiting
			// for a handler message.
			ShareActivity.this.finish();
		}
	}

	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Weibo single-sign-on authorisation returns as an activity result and is forwarded to the
		// SSO handler when one exists.
		if (mSinaShare != null && mSinaShare.getSsoHandler() != null) {
			mSinaShare.getSsoHandler().authorizeCallBack(requestCode, resultCode, data);
		}

	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Weibo error codes: 0 = ok, 1 = cancel, 2 = fail
		switch (baseResp.errCode) {
		case 0:
			mSinaShare.sendShareResult(-201);
			break;
		case 1:
			mSinaShare.sendShareResult(-203);
			break;
		case 2:
			mSinaShare.sendShareResult(-202);
			break;
		}
	}

	/**
	 * Always uses RESULT_OK, even for failures, so the caller must read share_result to learn the
	 * outcome.
	 */
	private void sendShareResult(int result, int type) {
		LogUtil.d("sendShareResult::result=" + result);

		Intent data = new Intent();
		data.putExtra("share_result", result);
		data.putExtra("share_type", type);
		setResult(RESULT_OK, data);
		finish();
	}

	private void sendLogoutResult(int result, int type) {
		Intent data = new Intent();
		data.putExtra("share_result", result);
		data.putExtra("logout_type", type);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * The caller reads the identity under "open_id", "nickname" and "avatar_url", with
	 * "login_type" giving the platform.
	 */
	private void sendLoginResult(int result, int type, String openid, String nickname, String fatureurl) {
		Intent data = new Intent();
		data.putExtra("login_type", type);
		data.putExtra("share_result", result);
		data.putExtra("nickname", nickname);
		data.putExtra("open_id", openid);
		data.putExtra("avatar_url", fatureurl);

		LogUtil.d(result + "," + type + "," + openid + ", " + nickname + "," + fatureurl);

		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Every send and login method below passes mShareHandler, so their results all come back
	 * through the same switch.
	 */
	protected void sendQQ(String title, String desc, String thumburl, String target) {
		mQQShare = ShareUtil.sendQQ(mQQShare, this, mShareHandler, "YOUR_QQ_APP_ID", title, desc, thumburl,
				target);
	}

	protected void sendWeibo(String thumburl, String shareContent) {
		mSinaShare = ShareUtil.sendWeibo(mSinaShare, this, mShareHandler, "YOUR_SINA_APP_KEY", thumburl,
				shareContent);
	}

	protected void sendWeChat(String title, String desc, String thumburl, String target) {
		mWechatShare = ShareUtil.sendWeChat(mWechatShare, this, mShareHandler, "YOUR_WECHAT_APP_ID",
				title, desc, thumburl, target);
	}

	protected void sendWeChatPyq(String title, String desc, String thumburl, String target) {
		mWechatShare = ShareUtil.sendWeChatPyq(mWechatShare, this, mShareHandler, "YOUR_WECHAT_APP_ID",
				title, desc, thumburl, target);
	}

	protected void sendSms(String title, String url) {
		ShareUtil.sendSms(this, title, url);
	}

	protected void sendEmail(String title, String message) {
		ShareUtil.sendEmail(this, title, message);
	}

	protected void loginByQQ() {
		LoginLogoutUtil.loginByQQ(mQQShare, this, mShareHandler, "YOUR_QQ_APP_ID");
	}

	protected void loginByWeibo() {
		LoginLogoutUtil.loginByWeibo(mSinaShare, this, mShareHandler, "YOUR_SINA_APP_KEY");
	}

	protected void loginByWechat() {
		LoginLogoutUtil.loginByWechat(mWechatShare, this, mShareHandler, "YOUR_WECHAT_APP_ID");
	}

	protected void logoutByQQ() {
		LoginLogoutUtil.logoutByQQ(mQQShare, this, mShareHandler, "YOUR_QQ_APP_ID");
	}

	protected void logoutByWeibo() {
		LoginLogoutUtil.logoutByWeibo(mSinaShare, this, mShareHandler, "YOUR_SINA_APP_KEY");
	}

	protected void logoutByWechat() {
		LoginLogoutUtil.logoutByWechat(mWechatShare, this, mShareHandler, "YOUR_WECHAT_APP_ID");
	}
}
