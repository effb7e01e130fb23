/* Stand-in for the old QQ open SDK (open_sdk.jar: com.tencent.tauth, com.tencent.connect, com.tencent.utils), not served by any registry: called members only. */
package com.tencent.connect.auth;

public class QQToken {
	private String mOpenId;

	public String getOpenId() {
		return mOpenId;
	}

	void setOpenId(String openId) {
		mOpenId = openId;
	}
}
