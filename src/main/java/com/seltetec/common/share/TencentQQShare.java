/*
 * Wraps the Tencent QQ SDK so an activity can share content to QQ and log a user in or out. Each
 * outcome is reported as a numeric code through the inherited sendShareResult, sendLoginResult and
 * sendLogoutResult. Every public call first moves onto the UI thread and reports -200 when the QQ
 * app is not found. Login has two stages: the auth callback calls qqUserInfo, which fetches the
 * profile and only then reports the open id, nickname and avatar. The Tencent and QQAuth clients
 * are created lazily on first use and kept for later calls.
 */
package com.seltetec.common.share;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.utils.SystemUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentQQShare extends BaseShare {
	
	public static final String NAME = "QQ";
	
	/**
	 * Created on the first sendContent and then reused, so a later call with a different appKey
	 * still uses the key it was built with.
	 */
	private Tencent qq = null;
	/**
	 * Shared by login, logout and qqUserInfo, and created with the appKey of whichever of login or
	 * logout runs first.
	 */
	private QQAuth qqAuth = null;

	public TencentQQShare(Activity activity, Handler handler) {
		super(activity, handler);
	}
	
	public void sendContent(final String appKey, final String title, final String description, final String data, final String target) {
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(!isInstalled()) {
					sendShareResult(-200);
					return;
				} 
				
				if(qq == null) {
					qq = Tencent.createInstance(appKey, mActivity.getApplicationContext());
				} 
				// Maps the SDK outcome to result codes: -201 on complete, -202 on error and -203
				// on cancel. The response payload is ignored.
				IUiListener listener = new IUiListener() {
					@Override
					public void onCancel() {
						sendShareResult(-203);
					}
					
					@Override
					public void onComplete(Object response) {
						sendShareResult(-201);
					}
					
					@Override
					public void onError(UiError e) {
						sendShareResult(-202);
					}
				};
				
				
				Bundle params = new Bundle();
		        // A non-empty target selects a link share (req_type 1), where data is sent as the
		        // image URL. A null or empty target falls to the else branch, where data is taken
		        // as a local image path.
		        if(target != null && !"".equals(target)) {
					params.putInt("req_type", 1);
			        params.putString("title", title);
			        params.putString("summary", description);
			        params.putString("imageUrl", data);
			        params.putString("targetUrl", target);
		        } else {
		        	// image-only share from a local file
		        	params.putInt("req_type", 5);
		        	params.putString("imageLocalUrl", data);
		        }
		       
		        qq.shareToQQ(mActivity, params, listener);
			}
		});
	}
	
	private boolean isInstalled() {
		// The QQ app counts as installed when a version name can be read for its package; a null
		// version means it is absent.
		String version =  SystemUtils.getAppVersionName(mActivity.getApplicationContext(), "com.tencent.mobileqq");
		return (version != null);
	}
	
	@Override
	protected String getName() {
		return NAME;
	}
	
	private void qqUserInfo() {
		// Without a valid session and an open id there is nothing to query, so the attempt is
		// reported as a login failure (-202).
		if (ready()) {
			UserInfo qqUserInfo = new UserInfo(mActivity.getApplicationContext(),qqAuth.getQQToken());
            IUiListener listener = new IUiListener() {
                @Override
                public void onError(UiError e) {// 登录失败
                	sendLoginResult(-202);
                }

                @Override
                public void onComplete(Object response) {
                    JSONObject json = (JSONObject) response;
                    String face = "";
                    String name = "";
                    
                    // A missing key or a JSON error leaves face and name as empty strings instead
                    // of failing the login. For example, a figureurl_qq_2 of "null" makes face
                    // fall back to figureurl_qq_1; if that second read throws, face keeps the
                    // "null" text.
                    if(json.has("figureurl_qq_2")) {
                    	try {
                    		face = json.getString("figureurl_qq_2");
                    		// fall back to the smaller avatar when the large one is missing
                    		if(TextUtils.isEmpty(face) || "null".equalsIgnoreCase(face)) {
                    			face = json.getString("figureurl_qq_1");
                    		}
                    	} catch(JSONException e) {
                    	}
                    }
                    if(json.has("nickname")) {
                    	try {
                    		name = json.getString("nickname");
                    	} catch(JSONException e) {
                    	}
                    }
                    
                    // The open id comes from the session token, not from the profile JSON.
                    sendLoginResult(-201, qqAuth.getQQToken().getOpenId(), name, face);
                }
                
                @Override
                public void onCancel() {
                	sendLoginResult(-203);
                }
            };
            qqUserInfo.getUserInfo(listener);
		} else {
			sendLoginResult(-202);
		}
    }
	

	
	private boolean ready() {
		// qqAuth stays null until login or logout has run once, and the session must be valid and
		// hold an open id before the profile is requested.
		return qqAuth != null && qqAuth.isSessionValid() && qqAuth.getQQToken().getOpenId() != null;
	}
	
	public void login(final String appKey) {
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(!isInstalled()) {
					sendLoginResult(-200);
					return;
				} 
				
				IUiListener listener = new IUiListener() {
					@Override
					public void onComplete(Object response) {
						// Authorization success is not reported directly; qqUserInfo reports -201
						// only after the profile request completes.
						qqUserInfo();
					}
					
					@Override
					public void onCancel() {
						sendLoginResult(-203);
					}
					
					@Override
					public void onError(UiError e) {
						sendLoginResult(-202);
					}
				};
				if(qqAuth == null) {
		            qqAuth = QQAuth.createInstance(appKey, mActivity.getApplicationContext());
		        } 
				// The listener above receives the outcome asynchronously; login itself returns no
				// result.
				qqAuth.login(mActivity, "all", listener);
			}
		});
	}
	
	public void logout(final String appKey) {
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(!isInstalled()) {
					sendLogoutResult(-200);
					return;
				} 
				if(qqAuth == null) {
		            qqAuth = QQAuth.createInstance(appKey, mActivity.getApplicationContext());
		        } 
				// No listener is passed, so this method reports a logout result only in the
				// not-installed case above.
				qqAuth.logout(mActivity.getApplicationContext());
			}
		});
	}
}
