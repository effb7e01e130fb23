/*
 * Base class for Weibo Open API calls. Subclasses pass an endpoint, extra parameters and a GET or
 * POST choice to requestAsync, which runs request() on a new thread. The response body or the
 * error goes to the RequestListener on that worker thread, not on the UI thread.
 */
package com.seltetec.common.share.sinawb;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 微博开放接口的基类：在子线程中带access_token请求接口，结果交给RequestListener
 */
abstract class AbsOpenAPI {
	protected static final String API_SERVER = "https://api.weibo.com";

	protected Oauth2AccessToken mAccessToken;

	AbsOpenAPI(Oauth2AccessToken accessToken) {
		this.mAccessToken = accessToken;
	}

	protected void requestAsync(final String url, final String params, final boolean post, final RequestListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Any exception, including the WeiboException raised for a non-200 status, is
					// wrapped into a new WeiboException built from its toString text.
					listener.onComplete(request(url, params, post));
				} catch (Exception e) {
					listener.onWeiboException(new WeiboException(e.toString()));
				}
			}
		}).start();
	}

	private String request(String url, String params, boolean post) throws Exception {
		// params must be empty or begin with '&' and is appended as given, without encoding. For
		// example, "&uid=5" gives access_token=<encoded token>&uid=5.
		String query = "access_token=" + URLEncoder.encode(mAccessToken.getToken(), "UTF-8") + params;
		// GET sends the query in the URL; POST sends it as the form body.
		HttpURLConnection conn = (HttpURLConnection) new URL(post ? url : url + "?" + query).openConnection();
		// Connecting and reading each time out after 15 seconds.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		if (post) {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(query.getBytes("UTF-8"));
			out.close();
		}
		try {
			// Any status other than 200 is thrown, and it reaches onWeiboException through the
			// catch in requestAsync.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new WeiboException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[1024];
				int len;
				while ((len = in.read(buffer)) != -1) {
					data.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			return data.toString("UTF-8");
		} finally {
			// disconnect runs after success or failure alike.
			conn.disconnect();
		}
	}
}
