package com.seltetec.nfmedia.net.callback;

import com.google.gson.internal.$Gson$Types;
import com.squareup.okhttp.Request;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Result of an OkHttpRequest, called on the main thread. The body is parsed with Gson into the
 * type argument of the subclass, or handed over as text when that type is String.
 */
public abstract class ResultCallback<T> {

	public final Type mType;

	public ResultCallback() {
		Type superclass = getClass().getGenericSuperclass();
		mType = superclass instanceof ParameterizedType
				? $Gson$Types.canonicalize(((ParameterizedType) superclass).getActualTypeArguments()[0])
				: String.class;
	}

	public abstract void onError(Request request, Exception e);

	public abstract void onResponse(T response);
}
