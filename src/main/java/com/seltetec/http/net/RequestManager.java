/*
 * Process-wide singleton that runs Requests on a pool of three threads. The caller's thread copies
 * the request body into the callback and sets Content-Type. A pool thread then opens the
 * connection and lets the callback build the result. Success and failure are both posted to the
 * main looper.
 */
package com.seltetec.http.net;

import android.os.Handler;
import android.os.Looper;

import com.seltetec.http.net.AppException.ExceptionStatus;

import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在线程池中执行请求，结果交回主线程的回调
 */
public class RequestManager {

	private static RequestManager mInstance;

	/**
	 * With three threads, a fourth request waits in the queue until one of the running requests
	 * finishes.
	 */
	private ExecutorService mExecutor = Executors.newFixedThreadPool(3);
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public static synchronized RequestManager getInstance() {
		if (mInstance == null) {
			mInstance = new RequestManager();
		}
		return mInstance;
	}

	/**
	 * @param tag 发起请求的对象，仅用于日志
	 */
	public void execute(final String tag, final Request request) {
		final AbstractCallBack<?> callback = request.callback;
		if (callback != null) {
			callback.entity = request.entity;
		}
		// This runs on the caller's thread before the task is queued, so the header is already in
		// the map when the connection is built.
		if (request.entity != null && request.entity.getContentType() != null) {
			request.addHeader("Content-Type", request.entity.getContentType().getValue());
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = HttpUrlConnectionUtil.execute(request);
					if (conn == null) {
						throw new AppException(ExceptionStatus.ParameterException, tag + ": " + request.method + " is not supported");
					}
					if (callback != null) {
						deliver(callback, callback.handle(conn));
					} else {
						// With no callback, reading the response code still makes the request
						// complete before the connection is disconnected.
						conn.getResponseCode();
						conn.disconnect();
					}
				} catch (Exception e) {
					// Any other exception becomes a ServerException whose message is the
					// exception's toString. Without a callback, the failure is dropped.
					final AppException ae = e instanceof AppException ? (AppException) e
							: new AppException(ExceptionStatus.ServerException, e.toString());
					if (callback != null) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								callback.onFailure(ae);
							}
						});
					}
				}
			}
		});
	}

	/**
	 * The result comes from the same callback's handle, so the unchecked cast to T matches what
	 * bindData returned.
	 */
	private <T> void deliver(final AbstractCallBack<T> callback, final Object result) {
		mHandler.post(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				callback.onSuccess((T) result);
			}
		});
	}
}
