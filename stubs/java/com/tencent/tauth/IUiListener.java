/* Stand-in for the old QQ open SDK (open_sdk.jar: com.tencent.tauth, com.tencent.connect, com.tencent.utils), not served by any registry: called members only. */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
