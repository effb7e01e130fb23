/*
 * Exposes Weibo login, logout and sharing to page JavaScript as the plugin named "weibo". It
 * passes the inherited mHandler to LoginLogoutUtil and ShareUtil, so outcomes reach the page as
 * weiboResp or weiboLoginResp callbacks. The SinaWeiboShare is kept between calls: loginByWeibo
 * swaps in whatever LoginLogoutUtil returns, and setWeiboShare lets a caller supply one.
 */
package com.seltetec.nfmedia.plugins;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.seltetec.common.share.SinaWeiboShare;
import com.seltetec.common.share.manager.LoginLogoutUtil;
import com.seltetec.common.share.manager.ShareUtil;

public class SinaWeiboSharePlugin extends SharePlugin {

    private SinaWeiboShare mWeiboShare;

    public SinaWeiboSharePlugin(Activity activity) {
        mActivity = activity;
    }

    /**
     * mActivity stays null here, so getActivity asks JSPlugin.
     */
    public SinaWeiboSharePlugin() {

    }

    @Override
    public String name() {
        return "weibo";
    }

    public void setWeiboShare(SinaWeiboShare weiboShare) {
        mWeiboShare = weiboShare;
    }

    @JavascriptInterface
    public void loginByWeibo() {
        mWeiboShare = LoginLogoutUtil.loginByWeibo(mWeiboShare, getActivity(), mHandler, "YOUR_WEIBO_APP_KEY");
    }

    @JavascriptInterface
    public void logoutByWeibo() {
        LoginLogoutUtil.logoutByWeibo(mWeiboShare, getActivity(), mHandler, "YOUR_WEIBO_APP_KEY");
    }

    /**
     * Passes the image URL and the text through unchanged, with no joining.
     */
    @JavascriptInterface
    public void shareContent(String imgUrl, String shareContent) {
        ShareUtil.sendWeibo(mWeiboShare, getActivity(), mHandler, "YOUR_WEIBO_APP_KEY", imgUrl, shareContent);
    }

    /**
     * Weibo takes one text body, so title, content and link are joined with no separator; a null
     * part becomes the text "null". Parse or send errors are reported to the page as a share error.
     */
    @JavascriptInterface
    public void sendContent(String jsonstr) {
        try{
            // A null or empty jsonstr makes Gson return null, so the getters throw and the catch
            // reports it.
            PluginShareModel params = new Gson().fromJson(jsonstr, PluginShareModel.class);
            ShareUtil.sendWeibo(mWeiboShare, getActivity(), mHandler, "YOUR_WEIBO_APP_KEY",
                    params.getThumb(), params.getTitle() + params.getContent() + params.getLink());
        }catch(Exception e){
            returnWeiboShareResult(CODE_ERROR, e.getMessage());
        }
    }

    @JavascriptInterface
    public void sendContent(String title, String content, String thumbURL, String link) {
        // Joins the parts the same way as the JSON overload, so "T", "C", "L" gives "TCL". There
        // is no try here, so an exception goes to the caller instead of to weiboResp.
        ShareUtil.sendWeibo(mWeiboShare, getActivity(), mHandler, "YOUR_WEIBO_APP_KEY",
                thumbURL, title + content + link);
    }
}
