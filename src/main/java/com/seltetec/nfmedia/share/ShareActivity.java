/*
 * Base activity for screens that share content or log in through QQ, Sina Weibo and WeChat. The
 * platform helpers report back through mShareHandler as Messages: what tells share from login, and
 * the Bundle carries a result code and a "from" platform tag. The handler turns these into toasts
 * and into the onLoginSuccess/onLoginError hooks that subclasses override. WeChat results arrive
 * instead as a local broadcast, which the inner receiver repackages into the same message form.
 * Weibo results come back through onNewIntent, onActivityResult and onResponse. The three helper
 * instances are static, so they are shared by every subclass instance.
 */
package com.seltetec.nfmedia.share;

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
import com.seltetec.nfmedia.ui.BaseActivity;

public abstract class ShareActivity extends BaseActivity implements IWeiboHandler.Response {

	/**
	 * Each send/login call replaces these with whatever the util returns, and onCreate always
	 * creates a new mSinaShare. The latest activity to act therefore owns them.
	 */
	public static TencentQQShare mQQShare;
	public static SinaWeiboShare mSinaShare;
	public static WechatShare mWechatShare;
	// msg.what: 1 = share, 2 = login; result: -201 success, -202 failure, -200 client not installed
	private Handler mShareHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			String from = data.getString("from");
			String openid;
			String nickname;
			String figureurl;
			// Result codes other than these three, and what values other than 1 or 2, fall through
			// with no toast and no hook call.
			switch (data.getInt("result")) {
				case -201:
					if (msg.what == 2) {
						openid = data.getString("openid");
						nickname = data.getString("nickname");
						figureurl = data.getString("figureurl");
						onLoginSuccess(openid, nickname, figureurl);
					} else if (msg.what == 1) {
						showToast("分享成功");
					}
					break;
				case -202:
					if (msg.what == 2) {
						if ("SINA".equals(from))
							showToast("新浪微博登录失败");
						else if ("QQ".equals(from)) 
							showToast("QQ登陆失败");
						else if ("WECHAT".equals(from))
							showToast("微信登陆失败");						
						// The raw code is passed on so subclasses can tell a plain failure (-202)
						// from a missing client (-200).
						onLoginError(-202);
					} else if (msg.what == 1) {
						showToast("分享失败");
					}
					break;
				case -200:
					if (msg.what == 2) {
						if ("SINA".equals(from))
							showToast("没有安装微博客户端，不能使用此功能。请使用手机号注册，或者使用QQ/微信第三方帐号登录。");
						else if ("QQ".equals(from)) 
							showToast("没有安装QQ客户端，不能使用此功能。请使用手机号注册，或者使用微博/微信第三方帐号登录。");
						else if ("WECHAT".equals(from))
							showToast("没有安装微信客户端，不能使用此功能。请使用手机号注册，或者使用微博/QQ第三方帐号登录。");						
						onLoginError(-200);
					} else if (msg.what == 1) {
						// For a share with no client installed, only a toast is shown.
						// onLoginError is not called because no login was attempted.
						if ("SINA".equals(from))
							showToast("没有安装微博客户端，不能使用此功能。");
						else if ("QQ".equals(from))
							showToast("没有安装QQ客户端，不能使用此功能。");
						else if ("WECHAT".equals(from)) 
							showToast("没有安装微信客户端，不能使用此功能。");
					}
					break;
			}
		}
	};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        // 创建微博 SDK 接口实例
    	mSinaShare = new SinaWeiboShare(this, mShareHandler);

        // 从当前应用唤起微博并进行分享后，返回到当前应用时，在此处接收微博客户端返回的数据
    	try {
	        // SDK errors here are caught so they cannot abort onCreate, and the WeChat receiver
	        // below is still registered. A pending Weibo response is read from the launch intent
	        // only when the activity is being recreated; otherwise responses arrive through
	        // onNewIntent.
	        mSinaShare.register("YOUR_WEIBO_APP_KEY"); 
	        if (savedInstanceState != null) {
	        	mSinaShare.getWeiboShareAPI().handleWeiboResponse(getIntent(), this);
	        }
    	} catch(Exception e) {
    		e.printStackTrace();
    	}

    	//receive wechat broadcast
    	mFilter = new IntentFilter();
    	mFilter.addAction("com.seltetec.nfmedia.local.WECHAT_RESP");
    	// From API 33 on, a receiver must declare whether it is exported. RECEIVER_NOT_EXPORTED
    	// accepts only the app's own broadcasts. Older versions instead require senders to hold
    	// the named permission.
    	if (Build.VERSION.SDK_INT >= 33)
    		registerReceiver(receiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
    	else
    		registerReceiver(receiver, mFilter, "com.seltetec.nfmedia.permission.WECHAT_RESP", null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && mSinaShare != null && mSinaShare.getWeiboShareAPI() != null)
        	mSinaShare.getWeiboShareAPI().handleWeiboResponse(intent, this);
    }

    @Override
    protected void onDestroy() {
    	// Pairs with the registration in onCreate, which happens on every create, so each destroy
    	// has a matching registration to remove.
    	unregisterReceiver(receiver);
    	super.onDestroy();
    }

	/**
	 * Converts the WeChat response broadcast into the same Message shape the Weibo and QQ helpers
	 * send, with "from" fixed to WECHAT.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.seltetec.nfmedia.local.WECHAT_RESP".equals(action)) {
				Message msg = mShareHandler.obtainMessage();
				Bundle data = new Bundle();
				// A missing result defaults to 0, which matches no case in mShareHandler, so
				// nothing is shown.
				int result = intent.getIntExtra("result", 0);
				// Profile fields are copied only on success (-201), the only case where the
				// handler reads them.
				if (result == -201) {
					data.putString("openid", intent.getStringExtra("openid"));
					data.putString("nickname", intent.getStringExtra("nickname"));
					data.putString("figureurl", intent.getStringExtra("figureurl"));					
				}
				data.putInt("result", result);
				data.putString("from", "WECHAT");
				msg.setData(data);
				// The broadcast's "action" extra becomes msg.what (1 share, 2 login). A missing
				// extra gives -1, which the handler ignores.
				msg.what = intent.getIntExtra("action", -1);
				mShareHandler.sendMessage(msg);
			}
		}
	};
	private IntentFilter mFilter;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Passes activity results to the Weibo SSO handler, when one exists, so its authorization
		// flow can complete.
		if (mSinaShare != null && mSinaShare.getSsoHandler() != null) {
			mSinaShare.getSsoHandler().authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * No-op by default. Subclasses override these two hooks to react to third-party login results.
	 */
	protected void onLoginError(int errCode) {}
	protected void onLoginSuccess(String openid, String nickname, String figureurl) {}

    @Override
    public void onResponse(BaseResponse baseResp) {
        // Maps Weibo SDK codes onto this activity's result codes: 0 becomes success -201, 2
        // becomes failure -202, and 1 becomes -203. Any other code is dropped.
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
	 * The current instance is passed in and the returned one stored, so the static field always
	 * holds the helper used most recently.
	 */
	protected void sendQQ(String title, String desc, String thumburl, String target) {
		mQQShare = ShareUtil.sendQQ(mQQShare, this, mShareHandler, "YOUR_QQ_APP_ID", title, desc, thumburl, target);
	}

	protected void sendWeibo(String thumburl, String shareContent) {
		mSinaShare = ShareUtil.sendWeibo(mSinaShare, this, mShareHandler, "YOUR_WEIBO_APP_KEY", thumburl, shareContent);
	}

	protected void sendWeChat(String title, String desc, String thumburl, String target) {
		mWechatShare = ShareUtil.sendWeChat(mWechatShare, this, mShareHandler, "YOUR_WECHAT_APP_ID", title, desc, thumburl, target);
	}

	protected void sendWeChatPyq(String title, String desc, String thumburl, String target) {
		mWechatShare = ShareUtil.sendWeChatPyq(mWechatShare, this, mShareHandler, "YOUR_WECHAT_APP_ID", title, desc, thumburl, target);
	}

	/**
	 * SMS and email take no handler, so no success or failure toast follows them.
	 */
	protected void sendSms(String title, String url) {    	
		ShareUtil.sendSms(this, title, url);
	}

	protected void sendEmail(String title, String message) {    	    	
		ShareUtil.sendEmail(this, title, message);
	}

	protected void loginByQQ() {
		mQQShare = LoginLogoutUtil.loginByQQ(mQQShare, this, mShareHandler, "YOUR_QQ_APP_ID");
	}

	protected void loginByWeibo() {
		mSinaShare = LoginLogoutUtil.loginByWeibo(mSinaShare, this, mShareHandler, "YOUR_WEIBO_APP_KEY");    	
	}

	protected void loginByWechat() {
		mWechatShare = LoginLogoutUtil.loginByWechat(mWechatShare, this, mShareHandler, "YOUR_WECHAT_APP_ID");
	}

	/**
	 * Logout passes the stored instance without replacing it. If no QQ send or login happened
	 * since startup, that instance is null.
	 */
	protected void logoutByQQ() {
    	LoginLogoutUtil.logoutByQQ(mQQShare, this, mShareHandler, "YOUR_QQ_APP_ID");
	}

	protected void logoutByWeibo() {
    	LoginLogoutUtil.logoutByWeibo(mSinaShare, this, mShareHandler, "YOUR_WEIBO_APP_KEY");    	
	}

	protected void logoutByWechat() {
    	LoginLogoutUtil.logoutByWechat(mWechatShare, this, mShareHandler, "YOUR_WECHAT_APP_ID");    	    	
	}
}
