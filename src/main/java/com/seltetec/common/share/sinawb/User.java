/*
 * Holds three fields of a Weibo user parsed from a JSON object. Missing keys become empty strings,
 * and text that is not a JSON object makes parse return null.
 */
package com.seltetec.common.share.sinawb;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博用户信息
 */
public class User {
	public String idstr;
	public String screen_name;
	public String profile_image_url;

	/**
	 * 解析失败时返回null
	 */
	public static User parse(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			User user = new User();
			user.idstr = json.optString("idstr", "");
			user.screen_name = json.optString("screen_name", "");
			user.profile_image_url = json.optString("profile_image_url", "");
			return user;
		} catch (JSONException e) {
			return null;
		}
	}
}
