/*
 * Null-tolerant helpers over org.json. Parsing and getters catch JSONException and return null or
 * a sentinel instead of throwing. Getters first check the key with haveKey, so a null object or
 * absent key gives the same result as a bad value: -1 for int, long and double, and null for
 * String and Boolean. Text is routed to JSONObject or JSONArray parsing by the bracket check in
 * isJsonArray.
 */
package com.seltetec.nfmedia.tools;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** JSONObject Util */
public class JSONUtil {
    private static final boolean DEBUG = false;
    private static final String TAG = "JSONUtil";

    /** 解析String为JSONObject */
    public static JSONObject parseJSONObject(String data) {
        JSONObject obj = null;
        // Text that looks like an array is rejected here, and malformed text returns null.
        // Example: "[]" has length 2, so it is not treated as an array, reaches the JSONObject
        // constructor, which throws, and yields null.
        if (!TextUtils.isEmpty(data) && !isJsonArray(data)) {
            try {
                obj = new JSONObject(data);
            } catch (JSONException e) {
            }
        }
        return obj;
    }

    /** 解析String为JSONArray */
    public static JSONArray parseJSONArray(String data) {
        JSONArray obj = null;
        // Only text longer than two characters and framed by brackets is parsed, so "[]" yields
        // null rather than an empty array.
        if (!TextUtils.isEmpty(data) && isJsonArray(data)) {
            try {
                obj = new JSONArray(data);
            } catch (JSONException e) {
            }
        }
        return obj;
    }

    /** 是否是JSONArray */
    private static boolean isJsonArray(String str) {
        if (str != null && str.length() > 2) {
            // Only the first and last characters are checked; the content between them is left to
            // the parser.
            return str.startsWith("[") && str.endsWith("]");
        }
        return false;
    }

    /** 获取JSONObject */
    public static JSONObject getJsonObject(JSONObject jsonObj, String key) {
        JSONObject mJsonObject = null;
        if (haveKey(jsonObj, key)) {
            try {
                mJsonObject = jsonObj.getJSONObject(key);
            } catch (JSONException e) {
            }
        }
        return mJsonObject;
    }

    /**
     * 从JSONArray对象中获取包含key的一组JSONObject
     * 
     * @param jsonArray
     *            原JSONArray对象
     * @param key
     *            子对象中包含key的JSONObject，没有则传null
     * @return JSONObject[]结果数组
     */
    public static JSONObject[] getJsonObjects(JSONArray jsonArray, String key) {
        JSONObject[] results = null;
        if (jsonArray != null) {
            int count = jsonArray.length();
            // The result has one slot per element, even if filling stops early.
            results = new JSONObject[count];
            for (int i = 0; i < count; i++) {
                try {
                    if (key == null) {
                        results[i] = jsonArray.getJSONObject(i);
                    } else {
                        results[i] = jsonArray.getJSONObject(i).getJSONObject(key);
                    }
                } catch (JSONException e) {
                    // The first element that is not an object, or lacks an object under the key,
                    // ends the loop, leaving that slot and all later ones null. Example: three
                    // elements where index 1 is a number give [obj, null, null].
                    break;
                }
            }
        }
        return results;
    }

    /** 从JSONArray对象中获取一组JSONObject */
    public static JSONObject[] getJsonObjects(JSONArray jsonArray) {
        return jsonArray != null ? getJsonObjects(jsonArray, null) : null;
    }

    /** Json Map是否包含key */
    private static boolean haveKey(JSONObject jsonObj, String key) {
        return jsonObj == null ? false : jsonObj.has(key);
    }

    /** getInt */
    public static int getInt(JSONObject jsonObj, String key) {
        // A returned -1 cannot be told apart from a stored value of -1.
        int value = -1;
        if (haveKey(jsonObj, key)) {
            try {
                value = jsonObj.getInt(key);
            } catch (JSONException e) {
            }
        }
        return value;
    }

    /** getLong */
    public static long getLong(JSONObject jsonObj, String key) {
        long value = -1L;
        if (haveKey(jsonObj, key)) {
            try {
                value = jsonObj.getLong(key);
            } catch (JSONException e) {
            }
        }
        return value;
    }

    /** getString */
    public static String getString(JSONObject jsonObj, String key) {
        try {
            // org.json coerces non-string values such as numbers to their text form here.
            return haveKey(jsonObj, key) ? jsonObj.getString(key) : null;
        } catch (JSONException e) {
        }
        return null;
    }

    /** getBoolean */
    public static Boolean getBoolean(JSONObject jsonObj, String key) {
        try {
            return haveKey(jsonObj, key) ? jsonObj.getBoolean(key) : null;
        } catch (JSONException e) {
        }
        return null;
    }

    /** getDouble */
    public static double getDouble(JSONObject jsonObj, String key) {
        double value = -1;
        if (haveKey(jsonObj, key)) {
            try {
                value = jsonObj.getDouble(key);
            } catch (JSONException e) {
            }
        }
        return value;
    }
}
