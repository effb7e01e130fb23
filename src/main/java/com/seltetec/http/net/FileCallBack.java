/*
 * Callback whose bound result is the response string, returned unchanged.
 */
package com.seltetec.http.net;

public abstract class FileCallBack extends AbstractCallBack<String> {

	@Override
	public String bindData(String result) {
		return result;
	}

}
