/* Stand-in for the old WeChat SDK (libammsdk.jar, com.tencent.mm.sdk), not served by any registry: called members only. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;
}
