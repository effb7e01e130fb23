/*
 * Supplies the Apache HttpClient SSL socket factory with its default settings, for registering an
 * https scheme.
 */
package com.seltetec.common.share.net;

import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * HTTPS的SocketFactory：使用系统默认的证书校验
 */
public class DefaultSSLSocketFactory {

	public static SocketFactory getSocketFactory() {
		return SSLSocketFactory.getSocketFactory();
	}
}
