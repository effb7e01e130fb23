/* Stand-in for the old Weibo SDK (weibosdkcore.jar, com.sina.weibo.sdk), not served by any registry: called members only. */
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public interface IWeiboShareAPI {
	boolean registerApp();

	boolean checkEnvironment(boolean showDownloadDialog);

	int getWeiboAppSupportAPI();

	boolean sendRequest(BaseRequest request);

	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
