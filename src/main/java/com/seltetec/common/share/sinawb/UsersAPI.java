/*
 * Fetches a Weibo user's profile by uid with a GET to users/show.json. The listener receives the
 * JSON text, which User.parse can read.
 */
package com.seltetec.common.share.sinawb;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

/**
 * 微博用户接口
 */
public class UsersAPI extends AbsOpenAPI {

	public UsersAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	/**
	 * 根据用户ID获取用户信息
	 */
	public void show(long uid, RequestListener listener) {
		requestAsync(API_SERVER + "/2/users/show.json", "&uid=" + uid, false, listener);
	}
}
