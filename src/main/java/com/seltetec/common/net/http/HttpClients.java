/*
 * Shares one Apache DefaultHttpClient, built once with a pooled thread-safe connection manager,
 * for text GET and POST requests and streamed downloads. Every request takes its headers from a
 * MyHttpCookies made on the stored context, installs that helper's saved cookie store on the
 * client when one exists, and hands the client's store back after a 200 response. Text methods
 * return the body or an error string instead of throwing, and doDownFile returns an open stream
 * whose length it records in a field shared by all callers.
 */
package com.seltetec.common.net.http;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.Header;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpClients {

	/**
	 * Checked by the retry handler: the third failed execution stops retrying, so a request runs
	 * at most three times.
	 */
	private static final int DEFAULT_RETRY_TIMES = 3;

	public static final int MAX_TOTAL_CONNECTIONS = 100;
	public static final int MAX_ROUTE_CONNECTIONS = 100;

	/**
	 * These three defaults apply only when no positive timeout was given; a positive timeout
	 * replaces all of them at once.
	 */
	public static final int DEFAULT_WAIT_TIMEOUT = 30000;
	public static final int DEFAULT_CONNECT_TIMEOUT = 10000;
	public static final int DEFAULT_READ_TIMEOUT = 10000;
	private static final int DEFAULT_BUFFER_SIZE = 8192;

	private static HttpClients instance;
	private static HttpRequestRetryHandler requestRetryHandler;

	private Context mContext;
	private int mBufferSize;
	private int mTimeOut;
	private String strResult;
	private DefaultHttpClient httpClient;

	private long contentLength;

	private HttpClients(Context cxt, int bufferSize, int timeout, int retryTimes) {

		this.strResult = "服务器无法连接，请检查网络";
		mContext = cxt;

		// A non-positive size falls back to 8192 bytes; 4096 stays 4096.
		if (bufferSize <= 0) {
			mBufferSize = DEFAULT_BUFFER_SIZE;
		} else {
			mBufferSize = bufferSize;
		}

		// Otherwise mTimeOut stays 0, which initHttpClient reads as a signal to use the
		// per-setting defaults.
		if (timeout > 0) {
			mTimeOut = timeout;
		}

		// Must come after mContext, mBufferSize and mTimeOut are assigned, because initHttpClient
		// reads those fields.
		initHttpClient(timeout);
	}

	/**
	 * Only the first call's arguments take effect; later calls return the existing client whatever
	 * they pass.
	 */
	public static synchronized HttpClients getInstance(Context cxt, int bufferSize,
			int timeout, int retryTimes) {

		if (instance == null) {
			instance = new HttpClients(cxt, bufferSize, timeout, retryTimes);
		}
		return instance;
	}

	/**
	 * 发送get请求
	 * 
	 * @param url
	 * @param params
	 */
	public String doGet(String url, Map<String, Object> params) {
		String paramStr = "";
		if (null == params) {
			params = new HashMap<String, Object>();
		}
		Iterator<Map.Entry<String, Object>> iter = params.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Object> entry = iter.next();
			Object key = entry.getKey();
			String val = nullToString(entry.getValue());
			// Each pair is added as &key=value in the map's iteration order, with the value
			// URL-encoded and the key left as is; null values become empty strings.
			paramStr = paramStr
					+ "&"
					+ key
					+ "="
					+ URLEncoder.encode(val);
		}
		if (!paramStr.equals("")) {
			// replaceFirst takes a regex, but & matches only itself, so only the leading separator
			// changes: &a=1&b=x+y becomes ?a=1&b=x+y.
			paramStr = paramStr.replaceFirst("&", "?");
			url += paramStr;
		}
		return doGet(url);
	}

	public String doGet(String url, List<NameValuePair> params) {
		String paramStr = "";
		params = params == null ? new ArrayList<NameValuePair>() : params;
		for (NameValuePair nvp : params) {
			paramStr = paramStr + "&" + nvp.getName() + "="
					+ URLEncoder.encode(nvp.getValue());
		}
		if (!paramStr.equals("")) {
			paramStr = paramStr.replaceFirst("&", "?");
			url += paramStr;
		}
		return doGet(url);
	}

	public String doGet(String url) {

		HttpGet httpRequest = new HttpGet(url);

		httpRequest.setHeaders(getHeader());
		String strResult;

		try {

			MyHttpCookies myHttpCookie = new MyHttpCookies(mContext);
			CookieStore uCookie = myHttpCookie.getuCookie();
			// The helper is built anew per request; its stored cookies, when any, replace the
			// client's store before executing.
			if (uCookie != null) {
				httpClient.setCookieStore(myHttpCookie.getuCookie());
			}
			// 请求HttpClient，取得HttpResponse
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// 请求成功
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
				// Cookies go back to the helper only after a 200; on the next request its saved
				// store, when it has one, replaces whatever the client gathered meanwhile.
				myHttpCookie.setuCookie(httpClient.getCookieStore());
			} else {
				// Any other status, even another 2xx, returns text such as Error Response:
				// HTTP/1.1 404 Not Found, the same type as a body.
				strResult = "Error Response: "
						+ httpResponse.getStatusLine().toString();
			}
		} catch (ClientProtocolException e) {
			// Failures return the exception message, or an empty string when it has none, so the
			// caller sees error text in place of a body.
			strResult = nullToString(e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			strResult = nullToString(e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			strResult = nullToString(e.getMessage());
			e.printStackTrace();
		} finally {
			// The request is aborted, which frees its connection; the shared connection manager
			// stays open for later requests.
			httpRequest.abort();
		}

		return strResult;
	}

	public String doPost(String url, List<NameValuePair> params) {
		HttpPost httpRequest = new HttpPost(url);
		String strResult;
		httpRequest.setHeaders(getHeader());
		try {
			boolean upFileFlag = false;
			MultipartEntity mpEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);

			// A null list throws here and, like every failure in this method, ends in an
			// empty-string result.
			for (NameValuePair valuePair : params) {
				ContentBody contentBody = null;
				// Each value is tried as a path: /sdcard/a.jpg naming an existing regular file
				// becomes a file part, while hello stays a UTF-8 text part.
				File upFile = new File(valuePair.getValue());
				if (upFile.isFile()) {
					contentBody = new FileBody(upFile);
					upFileFlag = true;
				} else {
					contentBody = new StringBody(valuePair.getValue(), Charset
							.forName("UTF-8"));
				}
				mpEntity.addPart(valuePair.getName(), contentBody);
			}

			// A single file part is enough to send every pair, text values included, as multipart.
			if (upFileFlag) {
				httpRequest.setEntity(mpEntity);
			} else {
				// 参数中没有文件时用 UrlEncodedFormEntity
				httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			}

			MyHttpCookies myHttpCookie = new MyHttpCookies(mContext);
			CookieStore uCookie = myHttpCookie.getuCookie();
			if (uCookie != null) {
				httpClient.setCookieStore(myHttpCookie.getuCookie());
			}
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
				myHttpCookie.setuCookie(httpClient.getCookieStore());
			} else {
				strResult = "Error Response: "
						+ httpResponse.getStatusLine().toString();
			}
		} catch (ClientProtocolException e) {
			// Unlike doGet, failures here give an empty string rather than the exception message.
			strResult = "";
			e.printStackTrace();
		} catch (IOException e) {
			strResult = "";
			e.printStackTrace();
		} catch (Exception e) {
			strResult = "";
			e.printStackTrace();
		} finally {
			httpRequest.abort();
		}

		return strResult;
	}

	private DefaultHttpClient initHttpClient(int timeOut) {

		HttpParams httpParams = new BasicHttpParams();
		// 设置链接数
		ConnManagerParams.setMaxTotalConnections(httpParams,
				MAX_TOTAL_CONNECTIONS);
		// The per-route limit equals the total, so one host may take all 100 pooled connections.
		ConnPerRouteBean connPerRoute = new ConnPerRouteBean(
				MAX_ROUTE_CONNECTIONS);
		// 设置每个主机地址的并发数
		ConnManagerParams.setMaxConnectionsPerRoute(httpParams, connPerRoute);

		// 从连接池获取连接超时
		ConnManagerParams.setTimeout(httpParams, mTimeOut > 0 ? mTimeOut
				: DEFAULT_WAIT_TIMEOUT);
		// 连接超时
		HttpConnectionParams.setConnectionTimeout(httpParams, mTimeOut > 0 ? mTimeOut
				: DEFAULT_CONNECT_TIMEOUT);
		// 读取超时
		HttpConnectionParams.setSoTimeout(httpParams, mTimeOut > 0 ? mTimeOut
				: DEFAULT_READ_TIMEOUT);
		// 设置Socket buffer 大小
		HttpConnectionParams.setSocketBufferSize(httpParams, mBufferSize);

		// Redirects are followed inside execute, so callers test the status of the final response.
		HttpClientParams.setRedirecting(httpParams, true);

		// 设置HTTP版本
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParams, "UTF-8");

		// 设置http协议机器端口
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));
		ClientConnectionManager manager = new ThreadSafeClientConnManager(
				httpParams, schemeRegistry);

		MyHttpCookies myHttpCookie = new MyHttpCookies(mContext);
		String httpProxyStr = myHttpCookie.getHttpProxyStr();
		// The proxy is read once, when the singleton is built, and always used on port 80; a blank
		// string means a direct connection.
		if (httpProxyStr != null && httpProxyStr.trim().length() > 0) {
			HttpHost httpHost = new HttpHost(httpProxyStr, 80);
			httpParams.setParameter("http.route.default-proxy",
					httpHost);
		}

		httpClient = new DefaultHttpClient(manager, httpParams);

		// 设置设置重试处理机制
		httpClient.setHttpRequestRetryHandler(requestRetryHandler);

		return httpClient;
	}

	private Header[] getHeader() {

		MyHttpCookies myHttpCookie = new MyHttpCookies(mContext);
		return myHttpCookie.getHttpHeader();
	}

	static {
		requestRetryHandler = new HttpRequestRetryHandler() {

			// 自定义的恢复策略
			public boolean retryRequest(IOException exception, int executionCount,
					HttpContext context) {
				// 如果超过最大重试请求次数,就放弃请求
				if (executionCount >= DEFAULT_RETRY_TIMES) {
					return false;
				}
				if (exception instanceof NoHttpResponseException) {
					// 如果服务器丢掉了链接,则重试请求
					return true;
				}
				if (exception instanceof SSLHandshakeException) {
					// 不重试ssl错误
					return false;
				}
				HttpRequest request = (HttpRequest) context
						.getAttribute("http.request");
				// idempotent is true for requests carrying a body, such as HttpPost, which are not
				// retried; a failed HttpGet is retried until the count limit.
				boolean idempotent = (request instanceof HttpEntityEnclosingRequest);
				if (!idempotent) {
					// 不带请求体的请求才重试
					return true;
				}
				return false;
			}
		};
	}

	/**
	 * Called When Client finish his work .
	 */
	public void shutDownClient() {
		// The singleton still holds this client afterwards, so later requests through it end in
		// the catch branches.
		httpClient.getConnectionManager().shutdown();
	}

	/**
	 * Down File
	 * 
	 * @param url
	 */
	public InputStream doDownFile(String url) {

		HttpGet httpRequest = new HttpGet(url);

		httpRequest.setHeaders(getHeader());

		try {
			MyHttpCookies myHttpCookie = new MyHttpCookies(mContext);
			CookieStore uCookie = myHttpCookie.getuCookie();
			if (uCookie != null) {
				httpClient.setCookieStore(myHttpCookie.getuCookie());
			}
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				myHttpCookie.setuCookie(httpClient.getCookieStore());// 存储Cookie
				// getContentLength gives -1 when the server sends no length.
				contentLength = httpResponse.getEntity().getContentLength();
				// The stream keeps its pooled connection until the caller reads it to the end or
				// closes it.
				return httpResponse.getEntity().getContent();
			} else {
				strResult = "Error Response: "
						+ httpResponse.getStatusLine().toString();
			}
		} catch (ClientProtocolException e) {
			strResult = nullToString(e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			strResult = nullToString(e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			strResult = nullToString(e.getMessage());
			e.printStackTrace();
		}

		// Reached on a non-200 status or a failure: the request is aborted, the length reset to 0
		// and null returned, with the error text kept only in strResult.
		httpRequest.abort();
		contentLength = 0;
		return null;
	}

	/**
	 * Reflects the latest doDownFile on any thread, since one instance serves every caller.
	 */
	public long getContentLength() {
		return contentLength;
	}

    /**
     * toString
     */
    public static String nullToString(Object obj) {
       // Keeps null from turning into the text null when concatenated or returned.
       return obj==null?"":obj.toString();
    }

}
