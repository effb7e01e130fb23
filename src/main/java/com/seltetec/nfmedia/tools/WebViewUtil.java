/*
 * A lazily created singleton configures one VobileWebView at a time. initWebView stores the view
 * and turns on JavaScript, DOM storage and wide-viewport layout, and initWebViewClient then
 * attaches clients to that stored view, so it must follow initWebView. BaseWebViewClient keeps
 * links to the current page's host inside the view and hands links to other hosts to an outside
 * app through openOutside.
 */
package com.seltetec.nfmedia.tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.seltetec.nfmedia.widget.VobileWebView;

/** Sets up the app's web views: settings and overridable clients. */
public class WebViewUtil {

	private static WebViewUtil mSingleton;
	/**
	 * Only the most recent view is remembered; a second initWebView redirects later
	 * initWebViewClient calls to the new view.
	 */
	private VobileWebView mWebView;

	public static synchronized WebViewUtil getSingleton() {
		if (mSingleton == null) {
			mSingleton = new WebViewUtil();
		}
		return mSingleton;
	}

	public WebViewUtil initWebView(VobileWebView webView, Activity activity) {
		mWebView = webView;
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		return this;
	}

	/**
	 * A link to another host than the shown page's opens in the browser, so that no outside page
	 * gets the web view's script bridges. Returns false for a link the web view may load itself.
	 */
	public static boolean openOutside(WebView view, String url) {
		if (TextUtils.equals(Uri.parse(String.valueOf(view.getUrl())).getHost(), Uri.parse(url).getHost())) {
			return false;
		}
		try {
			view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			LogUtil.e("no app opens " + url);
		}
		// Returns true even when no app could open the link, so the link is then simply dropped.
		return true;
	}

	public WebViewUtil initWebViewClient(BaseWebChromeClient chromeClient, BaseWebViewClient webViewClient) {
		mWebView.setWebChromeClient(chromeClient);
		mWebView.setWebViewClient(webViewClient);
		return this;
	}

	/**
	 * Inner, non-static classes, so they are created through a WebViewUtil instance, such as
	 * getSingleton().new BaseWebChromeClient().
	 */
	public class BaseWebChromeClient extends WebChromeClient {
	}

	public class BaseWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (openOutside(view, url)) {
				return true;
			}
			// Loads the link in this view itself and reports it as handled, rather than returning
			// false to let the view load it.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Logs after the default handling; this is the older onReceivedError signature that
			// receives an error code and URL.
			LogUtil.e("web error " + errorCode + " " + description + ": " + failingUrl);
		}
	}
}
