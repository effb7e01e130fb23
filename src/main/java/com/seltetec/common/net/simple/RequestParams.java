/*
 * Holds one request for HttpRequestTask: method, URL, header pairs and body pairs. For GET, the
 * task encodes the body pairs into url and overwrites this field.
 */
package com.seltetec.common.net.simple;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class RequestParams {
	public enum RequestType {
		GET, POST
	}

	public String url;
	public List<BasicNameValuePair> requestHead;
	public List<BasicNameValuePair> requestBody;
	public RequestType type;

	public RequestParams(RequestType type, String url, List<BasicNameValuePair> requestHead, List<BasicNameValuePair> requestBody) {
		this.type = type;
		this.url = url;
		this.requestHead = requestHead;
		this.requestBody = requestBody;
	}
}
