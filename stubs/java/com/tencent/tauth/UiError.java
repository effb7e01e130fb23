/* Stand-in for the old QQ open SDK (open_sdk.jar: com.tencent.tauth, com.tencent.connect, com.tencent.utils), not served by any registry: called members only. */
package com.tencent.tauth;

public class UiError {
	public int errorCode;
	public String errorMessage;
	public String errorDetail;

	public UiError(int errorCode, String errorMessage, String errorDetail) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorDetail = errorDetail;
	}
}
