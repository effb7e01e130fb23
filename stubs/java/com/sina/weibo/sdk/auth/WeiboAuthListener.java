/* Stand-in for the old Weibo SDK (weibosdkcore.jar, com.sina.weibo.sdk), not served by any registry: called members only. */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {
	void onComplete(Bundle values);

	void onWeiboException(WeiboException e);

	void onCancel();
}
