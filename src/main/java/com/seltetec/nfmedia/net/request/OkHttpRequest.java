/*
 * Runs one HTTP call on the shared OkHttpClient and hands the outcome to a ResultCallback on the
 * main thread. The Builder collects url, tag, headers, query or form params, or a raw body, and
 * get, post or postContent builds the Request. Constructing an OkHttpRequest enqueues the call at
 * once. Success, HTTP errors, parse errors and network failures all end in exactly one posted
 * onResponse or onError.
 */
package com.seltetec.nfmedia.net.request;

import com.google.gson.Gson;
import com.seltetec.nfmedia.net.OkHttpClientManager;
import com.seltetec.nfmedia.net.callback.ResultCallback;
import com.seltetec.nfmedia.tools.LogUtil;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One GET or POST on the shared OkHttpClient, built by OkHttpRequest.Builder. The result goes to
 * a ResultCallback on the main thread.
 */
public class OkHttpRequest {

	/**
	 * Body type postContent falls back to when no mediaType was set.
	 */
	private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");

	private Call mCall;

	/**
	 * Private, so requests come only from the Builder; the call is enqueued here, and the returned
	 * object is needed only to cancel it.
	 */
	private OkHttpRequest(Request request, final ResultCallback callback) {
		final OkHttpClientManager manager = OkHttpClientManager.getInstance();
		mCall = manager.getOkHttpClient().newCall(request);
		mCall.enqueue(new Callback() {
			@Override
			public void onFailure(final Request request, final IOException e) {
				deliverError(manager, callback, request, e);
			}

			@Override
			public void onResponse(Response response) {
				// Taken from the response so that any error report names the request actually
				// answered, which after a redirect is the final one.
				final Request request = response.request();
				try {
					// The body is read in full before the status check so that an HTTP error
					// carries the server's text in its message.
					String body = response.body().string();
					// A non-2xx status is turned into an exception so it reaches onError by the
					// same path as a network failure.
					if (!response.isSuccessful()) {
						throw new IOException("HTTP " + response.code() + ": " + body);
					}
					// String callbacks get the raw text; any other type is parsed by Gson, where
					// an empty body gives null and malformed JSON throws into the catch below.
					final Object result = callback.mType == String.class ? body
							: new Gson().fromJson(body, callback.mType);
					manager.getDelivery().post(new Runnable() {
						@Override
						public void run() {
							callback.onResponse(result);
						}
					});
				} catch (Exception e) {
					// Only covers reading and parsing on the OkHttp thread; an exception thrown
					// later inside onResponse on the main thread is not caught here.
					deliverError(manager, callback, request, e);
				}
			}
		});
	}

	/**
	 * Shared by transport failures and read, status or parse errors: logs the URL, then posts
	 * onError to the main thread.
	 */
	private static void deliverError(OkHttpClientManager manager, final ResultCallback callback,
			final Request request, final Exception e) {
		LogUtil.e("request failed: " + request.urlString() + " " + e);
		manager.getDelivery().post(new Runnable() {
			@Override
			public void run() {
				callback.onError(request, e);
			}
		});
	}

	public void cancel() {
		mCall.cancel();
	}

	public static class Builder {
		private String url;
		private Object tag;
		private Map<String, String> headers;
		private Map<String, String> params;
		private String content;
		private MediaType mediaType;

		public Builder url(String url) {
			this.url = url;
			return this;
		}

		public Builder tag(Object tag) {
			this.tag = tag;
			return this;
		}

		/**
		 * Keeps the caller's map itself, so a later addParams writes into that map.
		 */
		public Builder params(Map<String, String> params) {
			this.params = params;
			return this;
		}

		public Builder headers(Map<String, String> headers) {
			this.headers = headers;
			return this;
		}

		/**
		 * LinkedHashMap keeps insertion order, so query and form fields go out in the order they
		 * were added.
		 */
		public Builder addParams(String key, String value) {
			if (params == null) {
				params = new LinkedHashMap<String, String>();
			}
			params.put(key, value);
			return this;
		}

		public Builder addHeader(String key, String value) {
			if (headers == null) {
				headers = new LinkedHashMap<String, String>();
			}
			headers.put(key, value);
			return this;
		}

		public Builder content(String content) {
			this.content = content;
			return this;
		}

		public Builder mediaType(MediaType mediaType) {
			this.mediaType = mediaType;
			return this;
		}

		public String getUrl() {
			return url;
		}

		public Map<String, String> getParams() {
			return params;
		}

		public OkHttpRequest get(ResultCallback callback) {
			// url must parse as an absolute http or https URL; params become query parameters,
			// each key and value URL-encoded.
			HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					urlBuilder.addQueryParameter(e.getKey(), e.getValue());
				}
			}
			return new OkHttpRequest(request().url(urlBuilder.build()).get().build(), callback);
		}

		public OkHttpRequest post(ResultCallback callback) {
			FormEncodingBuilder form = new FormEncodingBuilder();
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					// A null value is sent as an empty field rather than left out.
					form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
				}
			}
			// With no params, a zero-length body with no content type is sent, since OkHttp's form
			// builder refuses to build an empty form.
			RequestBody body = params == null || params.isEmpty()
					? RequestBody.create(null, new byte[0]) : form.build();
			return new OkHttpRequest(request().url(url).post(body).build(), callback);
		}

		/** Posts content as the body, typed by mediaType (plain text when none is set). */
		public OkHttpRequest postContent(ResultCallback callback) {
			// A null content is sent as an empty body.
			RequestBody body = RequestBody.create(mediaType == null ? TEXT : mediaType,
					content == null ? "" : content);
			return new OkHttpRequest(request().url(url).post(body).build(), callback);
		}

		private Request.Builder request() {
			// Every request carries the builder's tag, which is what lets
			// OkHttpClientManager.cancelTag stop all requests sharing it.
			Request.Builder builder = new Request.Builder().tag(tag);
			if (headers != null) {
				for (Map.Entry<String, String> e : headers.entrySet()) {
					// Headers with null values are skipped; header() replaces any earlier value of
					// the same name.
					if (e.getValue() != null) {
						builder.header(e.getKey(), e.getValue());
					}
				}
			}
			return builder;
		}
	}
}
