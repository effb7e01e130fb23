/*
 * Deserializes the response string through JsonParser into the type argument that the concrete
 * subclass declares.
 */
package com.seltetec.http.net;

import com.seltetec.http.net.utilities.JsonParser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class JsonCallBack<T> extends AbstractCallBack<T> {

	@Override
	public T bindData(String result) {
		// The runtime class must extend JsonCallBack directly with its type argument.
		ParameterizedType type = (ParameterizedType) this.getClass().getGenericSuperclass();
		Type argType = type.getActualTypeArguments()[0];
		
		return JsonParser.deserializeFromJson(result, argType);
	}
}
