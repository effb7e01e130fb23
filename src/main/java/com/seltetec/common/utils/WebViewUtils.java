package com.seltetec.common.utils;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewUtils {

	/**
	 * 打开JavaScript、DOM存储和数据库，页面缓存放在应用目录下。
	 * cacheSize was the WebView app cache limit; that cache is gone from WebSettings since API 33, so the
	 * WebView's own HTTP cache (LOAD_DEFAULT) is used instead.
	 */
	@SuppressWarnings("deprecation")
	public static void initWebView(Context context, WebView webView, long cacheSize) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
	}
}
