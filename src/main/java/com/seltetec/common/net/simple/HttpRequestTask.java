/*
 * Runs one HTTP GET or POST off the UI thread and reports status and outcome to a listener, tagged
 * with the caller's request code. onPreExecute checks connectivity first. doInBackground sends the
 * first RequestParams and keeps any exception. onPostExecute turns that exception, or the response
 * string, into one onResult call.
 */
package com.seltetec.common.net.simple;

import android.content.Context;
import android.os.AsyncTask;

import com.seltetec.common.net.ErrorCode;
import com.seltetec.common.net.HttpNetworkUtils;
import com.seltetec.common.net.INetResultListener;
import com.seltetec.common.net.NetWorkUtil;

import org.apache.http.message.BasicNameValuePair;

import java.net.URLEncoder;

public class HttpRequestTask extends AsyncTask<RequestParams, Long, String> {

	private Context mContext;
	private INetResultListener mListener;
	/**
	 * Any value up to 0, such as the default -1, means HttpNetworkUtils.init is not called by this
	 * task.
	 */
	private int mReadTimeout = -1;
	private int mRequestCode;
	/**
	 * Set on the worker thread and read in onPostExecute; any non-null value turns the outcome
	 * into ERROR_NETWORK.
	 */
	private Exception mException;

	public HttpRequestTask(Context context, INetResultListener listener, int readTimeout, int requestCode) {
		this.mContext = context;
		this.mListener = listener;
		this.mReadTimeout = readTimeout;
		this.mRequestCode = requestCode;
	}

	public HttpRequestTask(Context context, INetResultListener listener, int requestCode) {
		this(context, listener, -1, requestCode);
	}

	@Override
	protected void onPreExecute() {
		if (null != mListener) {
			if (!NetWorkUtil.isNetAvailable(mContext)) {
				mListener.onResult(mRequestCode, ErrorCode.ERROR_NETWORK, ErrorCode.ERROR_NETWORK.message());
				// Once cancelled, AsyncTask calls onCancelled instead of onPostExecute, so the
				// listener gets ERROR_NETWORK and then CANCELED.
				cancel(true);
			} else {
				mListener.onUpdateStatus(mRequestCode, INetResultListener.NetStatus.PENDING);
			}
		}
	}

	@Override
	protected String doInBackground(RequestParams... params) {
		String result = null;
		if (null != mListener) {
			// Unlike PENDING, this status is sent from the worker thread.
			mListener.onUpdateStatus(mRequestCode, INetResultListener.NetStatus.START);
		}
		// Only the first RequestParams is used; calling execute() with none fails here, outside
		// the try.
		RequestParams reqParams = params[0];
		try {
			if (mReadTimeout > 0) {
				HttpNetworkUtils.init(0, mReadTimeout);
			}
			if (reqParams.type == RequestParams.RequestType.GET) {
				// The query is written back into reqParams.url, so the caller's object changes,
				// and running it again would append the pairs a second time.
				if (reqParams.requestBody != null && reqParams.requestBody.size() > 0) {
					// Names and values are joined URL-encoded (UTF-8). Example: url "a" with pairs
					// x=1, y="b c" becomes "a?x=1&y=b+c&", and the substring then drops the
					// trailing "&".
					reqParams.url = reqParams.url + "?";
					for (BasicNameValuePair param : reqParams.requestBody) {
						reqParams.url = reqParams.url + URLEncoder.encode(param.getName(), "UTF-8") + "="
								+ URLEncoder.encode(param.getValue(), "UTF-8") + "&";
					}
					reqParams.url = reqParams.url.substring(0, reqParams.url.length() - 1);
				}
				result = HttpNetworkUtils.getHttpResponse(mContext, false, reqParams.url, reqParams.requestHead, null);
			} else {
				result = HttpNetworkUtils.getHttpResponse(mContext, true, reqParams.url, reqParams.requestHead,
						reqParams.requestBody);
			}
		} catch (Exception e) {
			// A null pair name or value makes URLEncoder throw as well; every exception type is
			// reported the same way.
			mException = e;
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (null != mListener) {
			if (null != mException) {
				mListener.onResult(mRequestCode, ErrorCode.ERROR_NETWORK, ErrorCode.ERROR_NETWORK.message());
			} else {
				mListener.onResult(mRequestCode, ErrorCode.ERROR_NONE, result);
			}
		}
	}

	@Override
	protected void onProgressUpdate(Long... progress) {
		if (null != mListener) {
			// Each publishProgress call must pass at least two values.
			mListener.onUpdateProgress(mRequestCode, progress[0], progress[1]);
		}
	}

	@Override
	protected void onCancelled() {
		if (null != mListener) {
			mListener.onUpdateStatus(mRequestCode, INetResultListener.NetStatus.CANCELED);
		}
	}
}
