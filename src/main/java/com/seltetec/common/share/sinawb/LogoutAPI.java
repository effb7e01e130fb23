/*
 * Revokes the Weibo OAuth2 authorization by POSTing only the access token to the revokeoauth2
 * endpoint. The listener receives the raw reply text.
 */
package com.seltetec.common.share.sinawb;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

/**
 * 注销微博授权，成功时返回 {"result":"true"}
 */
public class LogoutAPI extends AbsOpenAPI {

	public LogoutAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void logout(RequestListener listener) {
		requestAsync(API_SERVER + "/oauth2/revokeoauth2", "", true, listener);
	}
}
