/*
 * Shares one Gson instance to turn JSON text into an object of the given Type.
 */
package com.seltetec.http.net.utilities;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonParser {

	private static final Gson gson = new Gson();

	public static <T> T deserializeFromJson(String json, Type type) {
		return gson.fromJson(json, type);
	}
}
