/*
 * Lazily builds one shared OkHttpClient with a 15 s connect and a 30 s read timeout, plus a
 * Handler bound to the main looper. OkHttpRequest takes both from getInstance(): the client runs
 * each call on its own threads and the handler posts results back to the main thread. Requests
 * given the same tag through their builder can be cancelled together with cancelTag.
 */
package com.seltetec.nfmedia.net;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

/**
 * Holds the one OkHttpClient of the app and the main-thread handler that callbacks are posted to.
 */
public class OkHttpClientManager {

	private static OkHttpClientManager mInstance;
	private OkHttpClient mOkHttpClient;
	private Handler mDelivery;

	private OkHttpClientManager() {
		mOkHttpClient = new OkHttpClient();
		mOkHttpClient.setConnectTimeout(15, TimeUnit.SECONDS);
		mOkHttpClient.setReadTimeout(30, TimeUnit.SECONDS);
		mDelivery = new Handler(Looper.getMainLooper());
	}

	/**
	 * Synchronized so two threads racing the first call cannot each build their own client and
	 * handler.
	 */
	public static synchronized OkHttpClientManager getInstance() {
		if (mInstance == null) {
			mInstance = new OkHttpClientManager();
		}
		return mInstance;
	}

	public OkHttpClient getOkHttpClient() {
		return mOkHttpClient;
	}

	public Handler getDelivery() {
		return mDelivery;
	}

	public void cancelTag(Object tag) {
		mOkHttpClient.cancel(tag);
	}
}
