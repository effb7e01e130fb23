/*
 * Exposes QQ login, logout and sharing to page JavaScript as the plugin named "qq". Each call goes
 * to LoginLogoutUtil or ShareUtil together with the inherited mHandler, so outcomes return to the
 * page through SharePlugin's callbacks. The TencentQQShare is kept between calls: loginByQQ
 * replaces it with whatever LoginLogoutUtil returns, and setQQShare lets a caller supply one
 * first.
 */
package com.seltetec.nfmedia.plugins;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.seltetec.common.share.TencentQQShare;
import com.seltetec.common.share.manager.LoginLogoutUtil;
import com.seltetec.common.share.manager.ShareUtil;

public class QQPlugin extends SharePlugin{
    private TencentQQShare mQQShare;

    public QQPlugin(Activity activity) {
        mActivity = activity;
    }

    /**
     * Leaves mActivity null, so getActivity falls back to the one from JSPlugin.
     */
    public QQPlugin() {

    }

    @Override
    public String name() {
        return "qq";
    }

    public void setQQShare(TencentQQShare qqShare){
        mQQShare = qqShare;
    }

    @JavascriptInterface
    public void loginByQQ() {
        mQQShare = LoginLogoutUtil.loginByQQ(mQQShare, getActivity(), mHandler, "YOUR_QQ_APP_ID");
    }

    @JavascriptInterface
    public void logoutByQQ() {
        LoginLogoutUtil.logoutByQQ(mQQShare, getActivity(), mHandler, "YOUR_QQ_APP_ID");
    }

    @JavascriptInterface
    public void sendContent(String title, String content, String thumbURL, String link) {
        ShareUtil.sendQQ(mQQShare, getActivity(), mHandler, "YOUR_QQ_APP_ID", title, content, thumbURL, link);
    }

    /**
     * Malformed JSON or a failed send is reported to the page as a share error.
     */
    @JavascriptInterface
    public void sendContent(String jsonstr) {
    	try{
    		// Gson returns null for a null or empty string, so the getters then throw and that
    		// case also lands in the catch.
    		PluginShareModel params = new Gson().fromJson(jsonstr, PluginShareModel.class);
    		ShareUtil.sendQQ(mQQShare, getActivity(), mHandler, "YOUR_QQ_APP_ID",
    				params.getTitle(), params.getContent(), params.getThumb(), params.getLink());
    	}catch(Exception e){
    		returnQQShareResult(CODE_ERROR, e.getMessage());
    	}
    }
}
