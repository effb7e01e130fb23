package com.seltetec.vobilesyncapi.web;

import com.seltetec.vobilesyncapi.VobileSyncWebInterfaceActivity;

/**
 * Base of the Javascript plugins: holds the web Activity and runs script URLs in its WebView.
 */
public abstract class WebPluginBase
{
	protected VobileSyncWebInterfaceActivity activity;

	protected void runOnUiThread(Runnable action)
	{
		if (activity != null) activity.runOnUiThread(action);
	}

	protected void runJS(final String javascriptUrl)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (activity != null && activity.getWebView() != null) activity.getWebView().loadUrl(javascriptUrl);
			}
		});
	}
}
