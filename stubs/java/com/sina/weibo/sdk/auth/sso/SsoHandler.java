/*
 * Stand-in for the old Weibo SDK (weibosdkcore.jar), not served by any registry: called members only.
 * Weibo's answer comes back on the main thread through the WeiboAuthListener, as with the SDK: onComplete with
 * uid, access_token and expires_in, or onCancel / onWeiboException when the system property standin.weibo is
 * "cancel" / "error". No network.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
	}

	public void authorize(final WeiboAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				String result = System.getProperty("standin.weibo", "ok");
				if ("cancel".equals(result)) {
					listener.onCancel();
				} else if ("error".equals(result)) {
					listener.onWeiboException(new WeiboException("auth failed"));
				} else {
					Bundle values = new Bundle();
					values.putString("uid", "1000000001");
					values.putString("access_token", "token" + System.currentTimeMillis());
					values.putString("expires_in", "157679999");
					listener.onComplete(values);
				}
			}
		});
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
