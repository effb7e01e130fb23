/* Stand-in for the old Weibo SDK (weibosdkcore.jar, com.sina.weibo.sdk), not served by any registry: called members only. */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest extends BaseRequest {
	public WeiboMessage message;
}
