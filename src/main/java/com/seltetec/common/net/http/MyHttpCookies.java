/*
 * Holds the cookie store, the default headers and the proxy host used for HTTP requests. The
 * cookie store is static, so setuCookie on any instance replaces it for every instance in the
 * process.
 */
package com.seltetec.common.net.http;

import android.content.Context;
import android.net.Proxy;

import com.seltetec.common.share.net.NetWorkUtil;

import org.apache.http.Header;
import org.apache.http.client.CookieStore;
import org.apache.http.message.BasicHeader;

/**
 * HttpClients的Cookie、请求头和代理。Cookie在进程内共享，每个实例看到的是同一份。
 */
public class MyHttpCookies {

	private static CookieStore uCookie;

	/**
	 * Every caller receives this same array instance, so changing one of its elements changes it
	 * for all callers.
	 */
	private static final Header[] HTTP_HEADER = new Header[] { new BasicHeader("Accept-Charset", "UTF-8") };

	private Context mContext;

	public MyHttpCookies(Context context) {
		this.mContext = context;
	}

	public CookieStore getuCookie() {
		return uCookie;
	}

	public void setuCookie(CookieStore cookieStore) {
		uCookie = cookieStore;
	}

	/**
	 * 经代理的移动网络(wap)时返回系统代理的主机，否则返回null
	 */
	@SuppressWarnings("deprecation")
	public String getHttpProxyStr() {
		// Type 1 means a connected mobile network with a system proxy host set.
		if (NetWorkUtil.getConnectType(mContext) == 1) {
			return Proxy.getDefaultHost();
		}
		return null;
	}

	public Header[] getHttpHeader() {
		return HTTP_HEADER;
	}
}
