/* Stand-in for the old WeChat SDK (libammsdk.jar, com.tencent.mm.sdk), not served by any registry: called members only. */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
