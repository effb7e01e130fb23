/*
 * Gives a subclass one initialize call that stacks views in the given container: a WebView at the
 * bottom, a hidden camera SurfaceView, a hidden CropView and a centred spinner on top. It then
 * registers a SyncJsPlugin carrying the API key as a Javascript interface. The other methods let
 * native code load pages and switch the preview, controls and spinner. onDestroy detaches and
 * destroys the WebView.
 */
package com.seltetec.vobilesyncapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.seltetec.vobilesyncapi.utilities.CropView;
import com.seltetec.vobilesyncapi.web.SyncJsPlugin;

import org.json.JSONObject;

/**
 * Activity hosting a web page with the "msc" sync plugin: a WebView, a camera preview and a crop
 * view stacked in the given container, plus the Javascript plugins added to the WebView.
 */
public class VobileSyncWebInterfaceActivity extends Activity
{
	private WebView webView;
	private SurfaceView preview;
	private CropView cropView;
	private ProgressBar spin;
	private View controlsView;
	private JSONObject controls;
	private boolean oneAppMode;

	public class VSWebViewClient extends WebViewClient
	{
	}

	/**
	 * The view methods below use the views this creates, so they fail if called before it.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	protected void initialize(String apiKey, RelativeLayout container, WebChromeClient chromeClient, VSWebViewClient client, View controlsView)
	{
		int match = ViewGroup.LayoutParams.MATCH_PARENT;
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// When no client is given, an empty VSWebViewClient is used, so pages load inside this
		// WebView.
		webView.setWebViewClient(client != null ? client : new VSWebViewClient());
		if (chromeClient != null) webView.setWebChromeClient(chromeClient);
		// Index 0 puts the WebView beneath anything the container already holds and beneath the
		// views added next.
		container.addView(webView, 0, new RelativeLayout.LayoutParams(match, match));

		preview = new SurfaceView(this);
		preview.setVisibility(View.INVISIBLE);
		container.addView(preview, new RelativeLayout.LayoutParams(match, match));
		cropView = new CropView(this);
		cropView.setVisibility(View.INVISIBLE);
		container.addView(cropView, new RelativeLayout.LayoutParams(match, match));
		spin = new ProgressBar(this);
		spin.setVisibility(View.GONE);
		RelativeLayout.LayoutParams spinParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		spinParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		container.addView(spin, spinParams);
		this.controlsView = controlsView;

		SyncJsPlugin syncPlugin = (SyncJsPlugin) JSPlugin.plugin(this, SyncJsPlugin.class);
		syncPlugin.setApiKey(apiKey);
		addJSPlugin(syncPlugin);
	}

	@SuppressLint("JavascriptInterface")
	public void addJSPlugin(JSPlugin plugin)
	{
		// Page script reaches the plugin under plugin.name(); a null plugin is skipped.
		if (plugin != null) webView.addJavascriptInterface(plugin, plugin.name());
	}

	public void loadHtml(String url)
	{
		webView.loadUrl(url);
	}

	public WebView getWebView()
	{
		return webView;
	}

	public CropView getCropView()
	{
		return cropView;
	}

	public SurfaceView getPreview()
	{
		// Asking for the preview also makes it visible.
		preview.setVisibility(View.VISIBLE);
		return preview;
	}

	public void showControls()
	{
		preview.setVisibility(View.VISIBLE);
		if (controlsView != null) controlsView.setVisibility(View.VISIBLE);
	}

	public void hideControls()
	{
		preview.setVisibility(View.INVISIBLE);
		// The preview becomes INVISIBLE and keeps its layout, while the controls become GONE and
		// give up theirs.
		if (controlsView != null) controlsView.setVisibility(View.GONE);
	}

	public void flashSpinForResult()
	{
		spin.setVisibility(View.VISIBLE);
		// Each call posts its own hide, so an earlier call's runnable can hide the spinner before
		// a later call's second is up.
		spin.postDelayed(new Runnable() {
			@Override
			public void run() {
				spin.setVisibility(View.GONE);
			}
		}, 1000);
	}

	public void setOneAppMode(boolean oneAppMode)
	{
		this.oneAppMode = oneAppMode;
	}

	public void setControls(JSONObject controls)
	{
		this.controls = controls;
	}

	@Override
	protected void onDestroy()
	{
		JSPlugin.clear();
		if (webView != null)
		{
			// The WebView is detached from the container before destroy and the field is cleared;
			// if initialize never ran, only JSPlugin.clear() runs.
			ViewGroup parent = (ViewGroup) webView.getParent();
			if (parent != null) parent.removeView(webView);
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}
}
