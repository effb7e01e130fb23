/*
 * Bridges page JavaScript, under the name "wechat", to WeChat login, logout and sharing through
 * LoginLogoutUtil and ShareUtil. One WechatShare instance is held across calls: loginByWechat
 * replaces it with whatever the login helper returns, setWechatShare lets a caller inject one, and
 * every share and logout call passes the current one along with the activity and the inherited
 * mHandler. The three sendContent overloads take the share as nested JSON, as separate arguments
 * or as a Gson-mapped PluginShareModel. Each routes scene 0 to sendWeChat and scene 1 to
 * sendWeChatPyq. Parse failures are reported through returnWechatShareResult with code "0".
 */
package com.seltetec.nfmedia.plugins;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.seltetec.common.share.WechatShare;
import com.seltetec.common.share.manager.LoginLogoutUtil;
import com.seltetec.common.share.manager.ShareUtil;

import org.json.JSONObject;

public class WechatPlugin extends SharePlugin {
	
	private WechatShare mWechatShare;
	
	public WechatPlugin(Activity activity){
		mActivity = activity;
	}
	public WechatPlugin(){}

	@Override
	public String name() {
		return "wechat";
	}
	
	public void setWechatShare(WechatShare wechatShare){
		mWechatShare = wechatShare;
	}
	
	@JavascriptInterface
	public void loginByWechat(){
		mWechatShare = LoginLogoutUtil.loginByWechat(mWechatShare, getActivity(), mHandler,
				"YOUR_WECHAT_APP_ID");
	}
	
	@JavascriptInterface
	public void logoutByWechat(){
		LoginLogoutUtil.logoutByWechat(mWechatShare, getActivity(), mHandler,"YOUR_WECHAT_APP_ID");
	}
	
	@JavascriptInterface
	public void sendContent(int scene,String message){
		String title="";
		String description=null;
		String thumbURL=null;
		String data=null;
		try {
			JSONObject jsonObject = new JSONObject(message);
			jsonObject = jsonObject.getJSONObject("message");
			title = jsonObject.getString("title");
			
			if(jsonObject.has("description")) {
				description = jsonObject.getString("description");
			}
			if(jsonObject.has("thumb")) {
				thumbURL = jsonObject.getString("thumb");
			}
			if(jsonObject.has("data")) {
				data = jsonObject.getString("data");
			}
				
			if (scene == 0) {
				ShareUtil.sendWeChat(mWechatShare, getActivity(), mHandler,
						"YOUR_WECHAT_APP_ID", title, description, thumbURL, data);
			} else if (scene == 1) {
				ShareUtil.sendWeChatPyq(mWechatShare, getActivity(), mHandler,
						"YOUR_WECHAT_APP_ID", title, description, thumbURL, data);
			} else {
				// Any scene other than 0 or 1, for example 2, shares nothing and reports code
				// "10000" with an empty message.
				returnWechatShareResult("10000", "");
			}
		} catch (Exception e) {
			returnWechatShareResult("0", e.getMessage());
		}
	}
	@JavascriptInterface
	public void sendContent(String title,String description,String url,String data,int scene){
		if (scene == 0) {
			ShareUtil.sendWeChat(mWechatShare, getActivity(), mHandler,
					"YOUR_WECHAT_APP_ID", title, description, url, data);
		} else if (scene == 1) {
			ShareUtil.sendWeChatPyq(mWechatShare, getActivity(), mHandler,
					"YOUR_WECHAT_APP_ID", title, description, url, data);
		} else {
			returnWechatShareResult("10000", "");
		}
	}
	
	@JavascriptInterface
	public void sendContent(String jsonValues){
		try {
			Gson gson = new Gson();
			// The model's content fills the description slot and link fills the data slot. A scene
			// other than 0 or 1 shares nothing and, unlike the other overloads, reports nothing. A
			// null model from Gson fails at getScene and lands in the catch.
			PluginShareModel model = gson.fromJson(jsonValues, PluginShareModel.class);
			if (model.getScene() == 0) {
				ShareUtil.sendWeChat(mWechatShare, getActivity(), mHandler,
						"YOUR_WECHAT_APP_ID", model.getTitle(), model.getContent(), model.getThumb(), model.getLink());
			} else if (model.getScene() == 1) {
				ShareUtil.sendWeChatPyq(mWechatShare, getActivity(), mHandler,
						"YOUR_WECHAT_APP_ID", model.getTitle(), model.getContent(), model.getThumb(), model.getLink());
			}
		}catch (Exception ex) {
			returnWechatShareResult("0", ex.getMessage());
			
		}
	}
	
}
