/*
 * Hosts a web page in the WebView set up by the inherited initialize call and lets its JavaScript
 * reach the System, QQ, Sina Weibo and Wechat plugins. The page URL comes from the launching
 * intent, and a later intent delivered to onNewIntent loads a new one. If AppConstants.MAIN_HOST
 * is still empty, loadPage first fetches the host configuration, and onResult stores it in shared
 * static fields before loading the page. A waiting dialog stays up from loadPage until a page
 * finishes, a LOADCOMPLETED broadcast arrives or the host fetch fails. Broadcasts can also block
 * the back key or close the activity.
 */
package com.seltetec.nfmedia.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.testin.agent.TestinAgent;
import com.seltetec.common.net.ErrorCode;
import com.seltetec.common.net.INetResultListener;
import com.seltetec.common.net.simple.HttpRequestTask;
import com.seltetec.common.net.simple.RequestParams;
import com.seltetec.common.utils.JSONUtil;
import com.seltetec.nfmedia.AppApplication;
import com.seltetec.nfmedia.AppConstants;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.models.HostResultModel;
import com.seltetec.nfmedia.plugins.QQPlugin;
import com.seltetec.nfmedia.plugins.SinaWeiboSharePlugin;
import com.seltetec.nfmedia.plugins.SystemPlugin;
import com.seltetec.nfmedia.plugins.WechatPlugin;
import com.seltetec.nfmedia.tools.WebViewUtil;
import com.seltetec.nfmedia.utils.Utils;
import com.seltetec.vobilesyncapi.JSPlugin;
import com.seltetec.vobilesyncapi.VobileSyncWebInterfaceActivity;

import org.json.JSONObject;

public class NFMediaActivity extends VobileSyncWebInterfaceActivity implements INetResultListener {

	/**
	 * Intent extra key for the page URL; loadPage finishes the activity when this extra is absent
	 * or empty.
	 */
	public static final String EXTRA_LOAD_URL = "load_url";

	/**
	 * Request code given to HttpRequestTask for the host lookup; onResult ignores results carrying
	 * any other code.
	 */
	private static final int Request_host = 1;

	/**
	 * Starts true, so back works by default; a CANCELBACK broadcast overwrites it from its
	 * "EnableBack" extra, and while it is false onKeyDown swallows the back key.
	 */
	private boolean mCancelBack = true;

	private Dialog mWaitingDialog;

	private HttpRequestTask mHttpRequestTask;

	private Context mContext;

	/**
	 * URL from the latest intent, kept so onResult can load it after the hosts are resolved.
	 */
	private String mUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		View rootView = LayoutInflater.from(this).inflate(R.layout.activity_nfmedia, null);
		this.setContentView(rootView);
		if (AppApplication.useCustomTypeFace()) {
			Utils.applyFont(this, rootView, AppApplication.TYPE_FACE);
		}

		// Cookies are pushed to the three hosts before any page loads; if the hosts are still
		// empty at this point, onResult repeats the sync after filling them.
		String cookies = Utils.getCookies();
		if (!TextUtils.isEmpty(cookies)) {
			Utils.syncCookie(mContext, AppConstants.MAIN_HOST, cookies);
			Utils.syncCookie(mContext, AppConstants.TYPE_A_HOST, cookies);
			Utils.syncCookie(mContext, AppConstants.TYPE_B_HOST, cookies);
		}

		RelativeLayout content = (RelativeLayout) findViewById(R.id.content);
		// Every navigation is handled here and the method returns true: WebViewUtil.openOutside
		// gets the first chance at the URL, otherwise it is loaded in the same WebView.
		initialize("sealsvobile", content, null, new VSWebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				super.shouldOverrideUrlLoading(view, url);
				if (WebViewUtil.openOutside(view, url)) {
					return true;
				}
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);

				// Goes back only when the device is offline and there is history to return to; an
				// error while connected leaves the failing page in place.
				if (!Utils.isNetworkAvailable() && view.canGoBack())
					view.goBack();
			}

			// Either this or the LOADCOMPLETED broadcast clears the dialog that loadPage opened.
			public void onPageFinished(WebView view, String url) {
				dismissWaitingDialog();
				super.onPageFinished(view, url);
			}

		}, null);

		this.addJSPlugin(JSPlugin.plugin(this, SystemPlugin.class));
		this.addJSPlugin(JSPlugin.plugin(this, QQPlugin.class));
		this.addJSPlugin(JSPlugin.plugin(this, SinaWeiboSharePlugin.class));
		this.addJSPlugin(JSPlugin.plugin(this, WechatPlugin.class));
		
		// The WebView is taken as the first child of the layout that initialize filled; " NATIVE/"
		// plus the app version is added to its user agent, and any failure here, a bad cast
		// included, is ignored so loading still goes ahead.
		try {
			WebView webview = (WebView) content.getChildAt(0);
			String ua = webview.getSettings().getUserAgentString();
			webview.getSettings().setUserAgentString(ua + " NATIVE/" + Utils.getVersionName());
		} catch (Exception e) {

		}
		
		loadPage(getIntent());

		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.seltetec.nfmedia.LOADCOMPLETED");
		filter.addAction("com.seltetec.nfmedia.CANCELBACK");
		filter.addAction("com.seltetec.nfmedia.action.EXIT_APP");
		this.registerReceiver(mReceiver, filter);
	}

	/**
	 * Finishes the activity when the intent has no usable URL. Otherwise it shows the waiting
	 * dialog and either loads the page at once or, when MAIN_HOST is empty, starts the host
	 * request and leaves the load to onResult.
	 */
	private void loadPage(Intent intent) {
		if (intent == null || !intent.hasExtra(EXTRA_LOAD_URL)) {
			finish();
			return;
		}
		mUrl = intent.getStringExtra(EXTRA_LOAD_URL);
		if (TextUtils.isEmpty(mUrl)) {
			finish();
			return;
		}
		showWaitingDialog("请稍候...");
		if (TextUtils.isEmpty(AppConstants.MAIN_HOST)) {
			mHttpRequestTask = new HttpRequestTask(mContext, this,
					15000, Request_host);
			RequestParams requestParams = new RequestParams(RequestParams.RequestType.GET,
					"http://content.example/app/entry.json", Utils.getRequestHeaders(), null);
			mHttpRequestTask.execute(requestParams);
		} else {
			load(mUrl);
		}
	}

	/**
	 * Hands the current dialog to Utils and keeps whichever dialog it returns, so a repeated call
	 * refers to the one instance.
	 */
	private void showWaitingDialog(String message) {
		mWaitingDialog = Utils.showWaitingDialog(mContext, mWaitingDialog,
				message);
	}

	private void dismissWaitingDialog() {

		Utils.cancelWaittingDialog(mWaitingDialog);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.seltetec.nfmedia.LOADCOMPLETED".equals(action)) {
				dismissWaitingDialog();

			} else if ("com.seltetec.nfmedia.CANCELBACK".equals(action)) {
				mCancelBack = intent.getExtras().getBoolean(
						"EnableBack");

			} else if ("com.seltetec.nfmedia.action.EXIT_APP".equals(action)) {
				finish();

			}
		}
	};

	/**
	 * Results for request code 4322 go to SystemPlugin.imageSelected, and all other request codes
	 * go to the base class.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 4322) {

			SystemPlugin plugin = (SystemPlugin) JSPlugin.plugin(this,
					SystemPlugin.class);
			plugin.imageSelected(resultCode, data);

		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * loadPage runs before setIntent, so getIntent returns the new intent afterwards; a new intent
	 * without a URL finishes the activity.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		loadPage(intent);
        setIntent(intent);
	}

	/**
	 * Posts loadHtml through runOnUiThread because it is reached both from loadPage and from the
	 * network callback in onResult.
	 */
	private void load(final String url) {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				loadHtml(url);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		TestinAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		TestinAgent.onStop(this);
	}

	/**
	 * Cancels a pending host lookup and drops the reference, then removes the receiver registered
	 * in onCreate.
	 */
	@Override
	protected void onDestroy() {

		dismissWaitingDialog();

		if (mHttpRequestTask != null) {
			mHttpRequestTask.cancel(true);
			mHttpRequestTask = null;
		}
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && !mCancelBack) {// 重写返回按钮
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Progress and status callbacks are not used; only onResult acts on the host request.
	 */
	@Override
	public void onUpdateProgress(int requestCode, long totalSize, long currenSize) {
	}

	@Override
	public void onUpdateStatus(int requestCode, NetStatus status) {
	}

	/**
	 * On a network error, an empty body or an unparseable body, it dismisses the dialog, shows a
	 * toast and does not load the page. On success it writes the static AppConstants domains and
	 * AppApplication.mContentInfos, which other code reads, before loading mUrl.
	 */
	@Override
	public void onResult(int requestCode, ErrorCode errCode, String resultData) {
		if (requestCode == Request_host) {
			if (errCode == ErrorCode.ERROR_NETWORK) {
				dismissWaitingDialog();
				Toast.makeText(mContext, R.string.network_con_faile, Toast.LENGTH_SHORT).show();
			} else if (errCode == ErrorCode.ERROR_NONE) {
				if (TextUtils.isEmpty(resultData)) {
					dismissWaitingDialog();
					Toast.makeText(mContext, "小伙伴们太踊跃啦，请稍后再试", Toast.LENGTH_SHORT).show();
					return;
				}
				HostResultModel hostModel = Utils.Json2Entity(resultData, HostResultModel.class);
				if (hostModel == null) {
					dismissWaitingDialog();
					Toast.makeText(mContext, "小伙伴们太踊跃啦，请稍后再试", Toast.LENGTH_SHORT).show();
					return;
				}
				AppConstants.MAIN_HOST = hostModel.getWebsiteDomain();
				AppConstants.Video_Capture_Domain = hostModel.getVideo_Capture_Domain();
				AppConstants.Favor_Domain = hostModel.getFavor_Domain();
				AppApplication.mContentInfos = hostModel.getContent_info();
				// Content info that is not valid JSON only prints the exception, and TYPE_A_HOST
				// and TYPE_B_HOST keep their earlier values.
				if (!TextUtils.isEmpty(AppApplication.mContentInfos)) {
					try {
						JSONObject object = new JSONObject(AppApplication.mContentInfos);
						AppConstants.TYPE_A_HOST = JSONUtil.getString(object, "TYPE_A_Domain");
						AppConstants.TYPE_B_HOST = JSONUtil.getString(object, "TYPE_B_Domain");
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				// Repeats the onCreate cookie sync now that MAIN_HOST and the type hosts hold the
				// fetched domains.
				String cookies = Utils.getCookies();
				if (!TextUtils.isEmpty(cookies)) {
					Utils.syncCookie(mContext, AppConstants.MAIN_HOST, cookies);
					Utils.syncCookie(mContext, AppConstants.TYPE_A_HOST, cookies);
					Utils.syncCookie(mContext, AppConstants.TYPE_B_HOST, cookies);
				}
				
				load(mUrl);
			} else {
				dismissWaitingDialog();
				Toast.makeText(mContext, "小伙伴们太踊跃啦，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
