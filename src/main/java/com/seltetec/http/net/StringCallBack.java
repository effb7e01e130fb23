/*
 * Callback whose result is the response text, passed through unchanged.
 */
package com.seltetec.http.net;

/**
 * 结果是响应的文本
 */
public abstract class StringCallBack extends AbstractCallBack<String> {

	@Override
	public String bindData(String result) {
		return result;
	}
}
