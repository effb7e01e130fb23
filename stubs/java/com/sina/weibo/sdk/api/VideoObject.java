/* Stand-in for the old Weibo SDK (weibosdkcore.jar, com.sina.weibo.sdk), not served by any registry: called members only. */
package com.sina.weibo.sdk.api;

public class VideoObject extends BaseMediaObject {
	public String dataUrl;
	public String dataHdUrl;
	public int duration;
	public String defaultText;
}
