/* Stand-in for the old WeChat SDK (libammsdk.jar, com.tencent.mm.sdk), not served by any registry: called members only. */
package com.tencent.mm.sdk.modelmsg;

public final class WXMediaMessage {
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;
}
