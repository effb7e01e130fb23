/*
 * Base activity that gathers share, login and logout outcomes from the Weibo, QQ and WeChat
 * helpers into one Handler, which turns result codes into toasts or into the onLoginSuccess and
 * onLoginError hooks. Subclasses call the protected send, login and logout methods, which delegate
 * to ShareUtil and LoginLogoutUtil with this activity and that handler. Weibo replies arrive
 * through intents and onResponse, and Weibo sign-in through onActivityResult. WeChat replies
 * arrive as a broadcast, which the receiver repackages as a handler message; the receiver is
 * registered in onCreate and must be unregistered in onDestroy.
 */
package com.seltetec.common.share.manager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.seltetec.common.share.SinaWeiboShare;
import com.seltetec.common.share.TencentQQShare;
import com.seltetec.common.share.WechatShare;

public class ShareActivity extends Activity implements IWeiboHandler.Response{

	private TencentQQShare mQQShare;
	private SinaWeiboShare mSinaShare;
	private WechatShare mWechatShare;
	private IntentFilter mFilter;
	
	protected Toast mToast;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		// mShareHandler is a field initializer, so it already exists when this runs.
		mSinaShare = new SinaWeiboShare(this, mShareHandler);
		// The launch intent is passed to the Weibo API only when restoring from saved state; a
		// fresh launch skips it, and later replies come through onNewIntent.
		if(icicle != null && mSinaShare.getWeiboShareAPI() != null) {
			mSinaShare.getWeiboShareAPI().handleWeiboResponse(getIntent(), this);
		}
		
		mFilter = new IntentFilter();
		mFilter.addAction("com.seltetec.nfmedia.WECHAT_RESP");
		// From API 33 the receiver is registered as not exported, so only this app can send to it;
		// older versions instead require senders to hold the named permission.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, mFilter, "com.seltetec.nfmedia.permission.WECHAT_RESP", null);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(intent != null && mSinaShare != null && mSinaShare.getWeiboShareAPI() != null) {
			mSinaShare.getWeiboShareAPI().handleWeiboResponse(intent, this);
		}
	}
	
	
	@Override
	protected void onDestroy() {
		// Must pair with the registration in onCreate, because unregistering a receiver that is
		// not registered throws IllegalArgumentException.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (mSinaShare != null && mSinaShare.getSsoHandler() != null){
			// Hands the activity result to the Weibo SSO handler whenever one exists.
			mSinaShare.getSsoHandler().authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	// msg.what: 1 = send, 2 = login, 3 = logout
	private Handler mShareHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			// getInt returns 0 when "result" is missing, and 0 matches no case.
			int result = data.getInt("result");
			
			// -200 shows the not-installed toast for any action. Codes without a case, such as
			// -203 for cancel, do nothing.
			switch(result) {
				case -201:
					if(msg.what == 2) {
						// These keys match the ones the WeChat receiver below copies on success.
						String openid = data.getString("openid");
						String nickname = data.getString("nickname");
			        	String face = data.getString("figureurl");
			        	
					    onLoginSuccess(openid, nickname, face);
					} else if(msg.what == 1){
						showToast("分享成功");
					} else if(msg.what == 3){
						showToast("注销成功");
					}
			    	break;
			    case -202:
			    	if(msg.what == 2) {
			    		onLoginError(-202);
			    	} else if(msg.what == 1){
			    		showToast("分享失败");
					} else if(msg.what == 3){
						showToast("注销失败");
					}
			    	break;
			    case -200:
			    	showToast("软件未安装");
			    	break;
			}
		}
	};
	
	/**
	 * Empty hooks for subclasses to override. The handler only ever passes -202 to onLoginError.
	 */
	protected void onLoginSuccess(String openid, String nickname, String face) {
		
	}
	
	protected void onLoginError(int result) {
		
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Maps Weibo error codes 0, 1 and 2 to -201, -203 and -202 on the Weibo object; other
		// codes are ignored.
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
        default:
        	break;
        }
	}
	
	protected void sendQQ(String appKey, String title, String desc,
			String thumburl, String target) {
		// The returned object is stored so that later calls pass it back in.
		mQQShare = ShareUtil.sendQQ(mQQShare, this, mShareHandler, appKey, title, desc, thumburl, target);
	}

	protected void sendWeibo(String appKey, String thumburl, String shareContent) {
		mSinaShare = ShareUtil.sendWeibo(mSinaShare, this, mShareHandler, appKey, thumburl, shareContent);
	}

	protected void sendWeChat(String appKey, String title, String desc,
			String thumburl, String target) {
		mWechatShare = ShareUtil.sendWeChat(mWechatShare, this, mShareHandler, appKey, title, desc, thumburl, target);
	}

	protected void sendWeChatPyq(String appKey, String title, String desc, String thumburl,
			String target) {
		mWechatShare = ShareUtil.sendWeChatPyq(mWechatShare, this, mShareHandler, appKey, title, desc, thumburl, target);
	}

	protected void sendSms(String title, String url) {
		ShareUtil.sendSms(this, title, url);
	}

	protected void sendEmail(String title, String message) {
		ShareUtil.sendEmail(this, title, message);
	}
	
	
	protected void loginByQQ(String appKey) {
		LoginLogoutUtil.loginByQQ(mQQShare, this, mShareHandler, appKey);
	}
	
	protected void loginByWeibo(String appKey) {
		LoginLogoutUtil.loginByWeibo(mSinaShare, this, mShareHandler, appKey);
	}
	
	protected void loginByWechat(String appKey) {
		LoginLogoutUtil.loginByWechat(mWechatShare, this, mShareHandler, appKey);
	}

	protected void logoutByQQ(String appKey) {
		LoginLogoutUtil.logoutByQQ(mQQShare, this, mShareHandler, appKey);
	}

	protected void logoutByWeibo(String appKey) {
		LoginLogoutUtil.logoutByWeibo(mSinaShare, this, mShareHandler, appKey);
	}
	
	protected void logoutByWechat(String appKey) {
		LoginLogoutUtil.logoutByWechat(mWechatShare, this, mShareHandler, appKey);
	}
	
	protected void showToast(final String msg) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Cancelling the previous toast before making a new one makes a fast series of
				// results replace each other instead of queueing.
				if(mToast == null) {
					mToast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
				} else {
					mToast.cancel();
					mToast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
				}
				mToast.show();
			}
		});
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			if("com.seltetec.nfmedia.WECHAT_RESP".equals(action)) {
				Message msg = mShareHandler.obtainMessage();
				Bundle bundle = new Bundle();
				
				// A missing result extra reads as 0, which the handler ignores. The profile extras
				// are copied only on success (-201).
				int result = intent.getIntExtra("result", 0);
				if(result == -201) {
					bundle.putString("openid", intent.getStringExtra("openid"));
					bundle.putString("nickname", intent.getStringExtra("nickname"));
					bundle.putString("figureurl", intent.getStringExtra("figureurl"));
				}
				
				bundle.putInt("result", result);
				bundle.putString("from", WechatShare.NAME);
				msg.setData(bundle);
				// The action extra becomes msg.what. If it is absent the value is -1, so only the
				// -200 toast can still fire.
				msg.what = intent.getIntExtra("action", -1);
				mShareHandler.sendMessage(msg);
			}
		}
	};
}
