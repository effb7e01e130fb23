/* Stand-in for the old Weibo SDK (weibosdkcore.jar, com.sina.weibo.sdk), not served by any registry: called members only. */
package com.sina.weibo.sdk.api;

public class ImageObject extends BaseMediaObject {
	public byte[] imageData;
}
