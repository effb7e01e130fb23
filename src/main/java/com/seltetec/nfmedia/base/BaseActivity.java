/*
 * Base activity that screens extend for shared setup: each instance keeps itself as a context,
 * gets the DBManager instance, and forwards lifecycle callbacks to JPush, Testin and Umeng. It
 * offers a single-toast helper, builds OkHttp requests with common headers and a per-activity tag,
 * and refuses to send them when no network is available. Navigation is overridden so opening
 * slides in from the right and finishing slides back, with variants that skip the animation.
 * requestLocation looks up the IP location and reports through the onLocationRequested hook.
 */
package com.seltetec.nfmedia.base;

import android.support.v4.app.FragmentActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.squareup.okhttp.Request;
import com.testin.agent.TestinAgent;
import com.umeng.analytics.MobclickAgent;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.db.DBManager;
import com.seltetec.nfmedia.model.LocationModel;
import com.seltetec.nfmedia.net.callback.ResultCallback;
import com.seltetec.nfmedia.net.request.OkHttpRequest;
import com.seltetec.nfmedia.tools.LogUtil;
import com.seltetec.nfmedia.tools.Utils;

import java.util.HashMap;
import java.util.Map;

public  class BaseActivity extends FragmentActivity{
	
	protected Context mContext;
	protected DBManager mDBManager;
	
	/**
	 * Holds the toast last shown so the next call can cancel it.
	 */
	private Toast mToast;
	protected LocationModel mLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mDBManager = DBManager.getInstance(mContext);  
		MobclickAgent.updateOnlineConfig(mContext);
	}

	/**
	 * Cancels any visible toast first, so rapid messages replace each other instead of queueing.
	 */
	public void showToast(String txt) {
		if (mToast != null) {
			mToast.cancel();
		}
		mToast = Utils.showCustomToast(mToast, this, -1, txt);
	}

	public void showToast(int resId, String txt) {
		if (mToast != null) {
			mToast.cancel();
		}
		mToast = Utils.showCustomToast(mToast, this, resId, txt);
	}
	
	
	/** OkHttpRequest begins */
	protected OkHttpRequest.Builder getBuilder(String url, Map<String, String> params) {
		LogUtil.d("请求服务器：" + "url=" + url + ", params=" + params);
		// A null params argument becomes an empty map, so the builder always receives a map.
		if (params == null) {
			params = new HashMap<String, String>();
		}
		// The tag is this activity's toString, so every request from one instance carries the same
		// tag.
		return new OkHttpRequest.Builder().url(url)
				.headers(Utils.getRequestHeaders(mContext)).params(params)
				.tag(this.toString());
	}

	/**
	 * When the network is unavailable buildGet returns null and neither callback runs, so
	 * onLocationRequested is not called in that case.
	 */
	protected void requestLocation() {
		String url = "http://int.dpool.sina.com.cn/iplookup/iplookup.php?format=json";
		OkHttpRequest.Builder builder = getBuilder(url, null);
		buildGet(builder, new ResultCallback<LocationModel>() {

			@Override
			public void onError(Request request, Exception e) {
				LogUtil.d("返回结果：Error = " + e);
				
				// An error still leaves mLocation non-null, so onLocationRequested can read it
				// without a null check.
				mLocation = new LocationModel();
				onLocationRequested();
			}

			@Override
			public void onResponse(LocationModel response) {
				LogUtil.d("返回结果：response = " + response);
				
				mLocation = response;
				if(response == null){
					mLocation = new LocationModel();
				}
				onLocationRequested();
			}
		});
	}

	/**
	 * Empty hook for subclasses; it runs after mLocation is set on success, on a null response or
	 * on error.
	 */
	protected void onLocationRequested(){
		
	};
	
	/**
	 * Shows the network-failure toast and returns null instead of sending, so callers must handle
	 * a null request.
	 */
	public OkHttpRequest buildGet(OkHttpRequest.Builder builder, ResultCallback callback) {
		if (!Utils.isNetAvailable(this)) {
			showToast(getString(R.string.network_connection_failed));
			return null;
		}
		return builder.get(callback);
	}
	
	public OkHttpRequest buildPost(OkHttpRequest.Builder builder, ResultCallback callback) {
		if (!Utils.isNetAvailable(this)) {
			showToast(getString(R.string.network_connection_failed));
			return null;
		}
		return builder.post(callback);
	}
	
	//from right to left
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	
	//from left to  right
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}
	
	/**
	 * Calls super directly to bypass the slide transition added by the startActivity override.
	 */
	protected void startActivityWithoutAnim(Intent intent) {
		super.startActivity(intent);
	}
	
	protected void finishWithoutAnim() {
		super.finish();
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // JPush and Umeng get paired onResume and onPause calls, while Testin gets onResume and
        // onStop.
        JPushInterface.onResume(this);
		TestinAgent.onResume(this);
		MobclickAgent.onResume(this);
    }

	@Override
	protected void onStop() {
		super.onStop();
		TestinAgent.onStop(this);
	}

	@Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
    }
	
	
}
