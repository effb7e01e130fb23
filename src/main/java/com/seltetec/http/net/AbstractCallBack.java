/*
 * Turns a finished HttpURLConnection into a typed result. RequestManager copies the request body
 * into entity, then calls handle on a pool thread. handle checks the status, copies the body into
 * memory or into the file at path, and passes the UTF-8 text or the path to bindData. The caller
 * then posts onSuccess or onFailure to the main thread.
 */
package com.seltetec.http.net;

import android.util.Log;

import com.seltetec.http.net.AppException.ExceptionStatus;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * 请求结果的回调。path为空时结果是响应内容，否则响应先保存到path，结果是该文件路径。
 * onSuccess / onFailure 在主线程调用。
 */
public abstract class AbstractCallBack<T> {

	protected String path;

	/**
	 * RequestManager.execute sets this from Request.entity before the request runs. When it is
	 * null, onCustomOutput writes nothing.
	 */
	HttpEntity entity;

	/**
	 * 写POST的请求体；返回true表示已关闭输出流
	 */
	public boolean onCustomOutput(OutputStream out) throws IOException {
		if (entity != null) {
			entity.writeTo(out);
		}
		return false;
	}

	public abstract T bindData(String result) throws AppException;

	public abstract void onSuccess(T result);

	public void onFailure(AppException e) {
		Log.e("AbstractCallBack", e.getStatus() + ": " + e.getMessage());
	}

	/**
	 * Any code other than 200, for example 404, becomes a ServerException before the body is read.
	 * IOExceptions are also wrapped as ServerException. The connection is disconnected on every
	 * path, including when bindData throws.
	 */
	T handle(HttpURLConnection conn) throws AppException {
		try {
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new AppException(ExceptionStatus.ServerException, "the response code is " + code);
			}
			InputStream in = conn.getInputStream();
			OutputStream out = null;
			try {
				out = path == null ? new ByteArrayOutputStream() : new FileOutputStream(path);
				byte[] buffer = new byte[4 * 1024];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				// The nested finally still closes the input stream when closing the output stream
				// throws.
				try {
					if (out != null) {
						out.close();
					}
				} finally {
					in.close();
				}
			}
			// When path is null, out is the in-memory buffer created above, so the cast holds.
			return bindData(path == null ? ((ByteArrayOutputStream) out).toString("UTF-8") : path);
		} catch (IOException e) {
			throw new AppException(ExceptionStatus.ServerException, e.getMessage());
		} finally {
			conn.disconnect();
		}
	}
}
