/* Stand-in for the old QQ open SDK (open_sdk.jar), not served by any registry: called members only. Answers like Tencent.shareToQQ. */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

	public UserInfo(Context context, QQToken token) {
	}

	public void getUserInfo(IUiListener listener) {
		JSONObject json = new JSONObject();
		try {
			json.put("ret", 0);
			json.put("nickname", "QQ用户");
			json.put("figureurl_qq_1", "");
			json.put("figureurl_qq_2", "");
		} catch (JSONException e) {
		}
		Tencent.answer(listener, json);
	}
}
