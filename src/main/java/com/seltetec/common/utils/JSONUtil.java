/*
 * Wraps org.json lookups so that bad or absent input yields null, or -1 for numbers, instead of an
 * exception, and passes typed entity conversion to fastjson. The two parse methods choose a parser
 * by whether the text is bracketed as an array. The get* readers first confirm the key through
 * haveKey, then read it and swallow any JSONException. ReflectUtil reads these null and -1 results
 * as "value absent".
 */
package com.seltetec.common.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {
	private static final String TAG = "JSONUtil";
	private static final boolean DEBUG = false;

	public JSONUtil() {
		super();
	}

	/**
	 * 解析JSONObject
	 */
	public static JSONObject parseJSONObject(String jsonStr) {
		JSONObject json = null;
		// Bracketed text is refused here, so only object-shaped text reaches the JSONObject
		// parser; "[]" is too short to count as an array, fails as an object, and yields null.
		if (TextUtils.isEmpty(jsonStr) || isJsonArray(jsonStr)) {
			return json;
		}

		try {
			json = new JSONObject(jsonStr);
		} catch (JSONException e) {
		}

		return json;
	}

	/**
	 * 解析JSONArray
	 */
	public static JSONArray parseJSONArray(String jsonStr) {
		JSONArray json = null;
		if (TextUtils.isEmpty(jsonStr) || !isJsonArray(jsonStr)) {
			return json;
		}

		try {
			json = new JSONArray(jsonStr);
		} catch (JSONException e) {
		}
		return json;
	}

	/**
	 * Only the first and last characters are checked, so "[x]" passes and is left to the parser to
	 * reject, while "[]" (two characters) does not count.
	 */
	private static boolean isJsonArray(String jsonStr) {
		return jsonStr != null && jsonStr.length() > 2 && jsonStr.startsWith("[") && jsonStr.endsWith("]");
	}

	public static JSONObject getJsonObject(JSONObject json, String key) {
		JSONObject jobj = null;

		if (!haveKey(json, key)) {
			return jobj;
		}

		try {
			jobj = json.getJSONObject(key);
		} catch (JSONException e) {
		}

		return jobj;
	}

	public static JSONObject[] getJsonObjects(JSONArray jsonArray, String key) {
		if (jsonArray == null) {
			return null;
		}
		int size = jsonArray.length();
		JSONObject[] objs = new JSONObject[size];
		// A null key takes each element itself; otherwise the element's nested object under key is
		// taken.
		for (int i = 0; i < size; i++) {
			try {
				if (key == null) {
					objs[i] = jsonArray.getJSONObject(i);
				} else {
					objs[i] = jsonArray.getJSONObject(i).getJSONObject(key);
				}
			} catch (JSONException e) {
				// The first element that is not an object, or lacks key, ends the loop, so the
				// returned array keeps that slot and every later one null.
				return objs;
			}
		}
		return objs;
	}

	public static JSONObject[] getJsonObjects(JSONArray jsonArray) {
		if (jsonArray == null) {
			return null;
		}
		JSONObject[] objs = getJsonObjects(jsonArray, null);
		return objs;
	}

	private static boolean haveKey(JSONObject json, String key) {
		if (json == null) {
			return false;
		} else {
			return json.has(key);
		}
	}

	public static int getInt(JSONObject json, String key) {
		// -1 is the result both for a missing or unparsable value and for a stored -1, so callers
		// cannot tell these apart.
		int value = -1;

		if (haveKey(json, key)) {
			try {
				value = json.getInt(key);
			} catch (JSONException e) {
			}
		}

		return value;
	}

	public static String getString(JSONObject json, String key) {
		String value = null;

		if (haveKey(json, key)) {
			try {
				value = json.getString(key);
			} catch (JSONException e) {
			}
		}

		return value;
	}

	public static Boolean getBoolean(JSONObject json, String key) {
		Boolean value = null;

		if (haveKey(json, key)) {
			try {
				value = json.getBoolean(key);
			} catch (JSONException e) {
			}
		}

		return value;
	}

    public static double getDouble(JSONObject json, String key) {
        double value = -1;

        if (haveKey(json, key)) {
            try {
                value = json.getDouble(key);
            } catch (JSONException e) {
            }
        }

        return value;
    }

    public static <T> T Json2Entity(String jsonString, Class<T> clazz) {
        return JSON.parseObject(jsonString, clazz);
    }

    public  static  <T> List<T>json2EntityArray(String json,Class<T> clazz){

        return  JSON.parseArray(json,clazz);
    }

	/**
	 * Unlike the other methods this one is an instance method, so a JSONUtil object is needed; the
	 * true flag asks fastjson for indented output.
	 */
	public String entity2Json(Object object) {
		return JSON.toJSONString(object, true);
	}


}
