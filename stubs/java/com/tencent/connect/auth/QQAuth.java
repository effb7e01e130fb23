/* Stand-in for the old QQ open SDK (open_sdk.jar), not served by any registry: called members only. login answers like Tencent.shareToQQ. */
package com.tencent.connect.auth;

import android.app.Activity;
import android.content.Context;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class QQAuth {
	private final QQToken mToken = new QQToken();

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth();
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		// The QQ SDK signs in through QQ's app or web page; here the openid derives from the
		// package name.
		String openId = UUID.nameUUIDFromBytes(activity.getPackageName().getBytes()).toString().replace("-", "").toUpperCase();
		mToken.setOpenId(openId);
		JSONObject json = new JSONObject();
		try {
			json.put("openid", openId);
			json.put("access_token", "token" + System.currentTimeMillis());
			json.put("expires_in", 7776000);
		} catch (JSONException e) {
		}
		Tencent.answer(listener, json);
		return 0;
	}

	public void logout(Context context) {
		mToken.setOpenId(null);
	}

	public boolean isSessionValid() {
		return mToken.getOpenId() != null;
	}

	public QQToken getQQToken() {
		return mToken;
	}
}
