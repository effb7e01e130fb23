/*
 * Holds one request's url, method, headers, body and callback in public fields that RequestManager
 * reads. The one-argument constructor uses GET.
 */
package com.seltetec.http.net;

import org.apache.http.HttpEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * 一个请求：地址、方法、请求头、POST的请求体(entity)和接收结果的回调
 */
public class Request {

	public enum RequestMethod {
		GET, POST, PUT, DELETE
	}

	public String url;
	public RequestMethod method;
	/**
	 * The map is keyed by header name, so adding the same header twice keeps only the last value.
	 */
	public Map<String, String> headers = new HashMap<String, String>();
	public HttpEntity entity;
	public AbstractCallBack<?> callback;

	public Request(String url) {
		this(url, RequestMethod.GET);
	}

	public Request(String url, RequestMethod method) {
		this.url = url;
		this.method = method;
	}

	public void addHeader(String key, String value) {
		headers.put(key, value);
	}

	public void setCallback(AbstractCallBack<?> callback) {
		this.callback = callback;
	}
}
