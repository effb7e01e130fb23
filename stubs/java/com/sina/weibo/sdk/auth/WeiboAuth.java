/* Stand-in for the old Weibo SDK (weibosdkcore.jar, com.sina.weibo.sdk), not served by any registry: called members only. */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {
	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}
}
