/*
 * Turns login and share outcomes from the service helpers into JavaScript callbacks in the hosting
 * page. Subclasses pass mHandler to those helpers. Each posted Message carries the operation in
 * what, the service in the "from" extra and the outcome in the "result" extra, and handleMessage
 * picks a toast and a return method from those three. Each return method builds a javascript: URL
 * that calls a page function only if the page defines it. runJavascript runs that URL on the
 * WebView given by setWebView or, when there is none, through the inherited runJS.
 */
package com.seltetec.nfmedia.plugins;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.widget.Toast;

import com.seltetec.vobilesyncapi.JSPlugin;

public abstract class SharePlugin extends JSPlugin {
    /**
     * Internal outcome selectors passed to the return methods. Share callbacks translate them into
     * their own numeric codes (cancel -10000, error -10001, not installed -10002), while login
     * callbacks embed the string itself.
     */
    protected static final String CODE_OK = "1";
    protected static final String CODE_ERROR = "0";
    protected static final String CODE_CANCEL = "10000";
    protected static final String CODE_NOT_INSTALLED = "-10002";

    /**
     * Set by subclass constructors that take an Activity; null otherwise.
     */
    protected Activity mActivity;

    private WebView mWebView;

    @Override
    public Activity getActivity() {
        // Prefers the activity handed to a subclass constructor and asks JSPlugin only when none
        // was given.
        return mActivity != null ? mActivity : super.getActivity();
    }

    public void setWebView(WebView webView) {
        mWebView = webView;
    }

    // msg.what: 1 = share, 2 = login, 3 = logout; "result" holds the outcome code
    protected Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // getData never returns null. A missing "result" reads as 0 and a missing "from" as
            // null; both produce no callback, since 0 hits default and a null from matches no
            // service name.
            Bundle data = msg.getData();
            String from = data.getString("from");
            int result = data.getInt("result");

            switch (result) {
                // -203 is a cancel: only shares are reported, as CODE_CANCEL, and a cancelled
                // login or logout sends nothing to the page.
                case -203:
                    if (msg.what == 1) {
                        if ("SINA".equals(from)) {
                            returnWeiboShareResult(CODE_CANCEL, "");
                        } else if ("QQ".equals(from)) {
                            returnQQShareResult(CODE_CANCEL, "");
                        } else if ("WECHAT".equals(from)) {
                            returnWechatShareResult(CODE_CANCEL, "");
                        }
                    }
                    break;
                // -202 is a failure: shares and logins both get a toast and CODE_ERROR with empty
                // details.
                case -202:
                    if (msg.what == 1) {
                        showToast("分享失败");
                        if ("SINA".equals(from)) {
                            returnWeiboShareResult(CODE_ERROR, "");
                        } else if ("QQ".equals(from)) {
                            returnQQShareResult(CODE_ERROR, "");
                        } else if ("WECHAT".equals(from)) {
                            returnWechatShareResult(CODE_ERROR, "");
                        }
                    } else if (msg.what == 2) {
                        if ("SINA".equals(from)) {
                            showToast("新浪微博登录失败");
                            returnWeiboResult(CODE_ERROR, "", "", "");
                        } else if ("QQ".equals(from)) {
                            showToast("QQ登陆失败");
                            returnQQResult(CODE_ERROR, "", "", "");
                        } else if ("WECHAT".equals(from)) {
                            showToast("微信登陆失败");
                            returnWechatResult(CODE_ERROR, "", "", "");
                        }
                    }
                    break;
                // -201 is success: shares pass a fixed message, and logins forward the profile
                // extras.
                case -201:
                    if (msg.what == 1) {
                        showToast("分享成功");
                        if ("SINA".equals(from)) {
                            returnWeiboShareResult(CODE_OK, "分享成功");
                        } else if ("QQ".equals(from)) {
                            returnQQShareResult(CODE_OK, "分享成功");
                        } else if ("WECHAT".equals(from)) {
                            returnWechatShareResult(CODE_OK, "分享成功");
                        }
                    } else if (msg.what == 2) {
                        // These extras may be absent; a null here is written as an empty string by
                        // escapeForScript.
                        String openId = data.getString("openid");
                        String nickName = data.getString("nickname");
                        String profileImg = data.getString("figureurl");
                        if ("SINA".equals(from)) {
                            returnWeiboResult(CODE_OK, openId, nickName, profileImg);
                        } else if ("QQ".equals(from)) {
                            returnQQResult(CODE_OK, openId, nickName, profileImg);
                        } else if ("WECHAT".equals(from)) {
                            returnWechatResult(CODE_OK, openId, nickName, profileImg);
                        }
                    } else if (msg.what == 3) {
                        if ("SINA".equals(from)) {

                        } else if ("QQ".equals(from)) {
                        } else if ("WECHAT".equals(from)) {
                        }
                    }
                    break;
                // -200 means the service's app is not installed. Shares and logins get a toast,
                // logouts do not, and all three report CODE_NOT_INSTALLED.
                case -200:
                    if (msg.what == 1) {
                        if ("SINA".equals(from)) {
                            showToast("没有安装微博客户端，不能使用此功能。");
                            returnWeiboShareResult(CODE_NOT_INSTALLED, "");
                        } else if ("QQ".equals(from)) {
                            showToast("没有安装QQ客户端，不能使用此功能。");
                            returnQQShareResult(CODE_NOT_INSTALLED, "");
                        }  else if ("WECHAT".equals(from)) {
                            showToast("没有安装微信客户端，不能使用此功能。");
                            returnWechatShareResult(CODE_NOT_INSTALLED, "");
                        }
                    } else if(msg.what == 2){
                        if ("SINA".equals(from)) {
                            showToast("没有安装微博客户端，不能使用此功能。请使用手机号注册，或者使用QQ/微信第三方帐号登录。");
                            returnWeiboResult(CODE_NOT_INSTALLED, "Not Installed", "", "");
                        } else if ("QQ".equals(from)) {
                            showToast("没有安装QQ客户端，不能使用此功能。请使用手机号注册，或者使用微博/微信第三方帐号登录。");
                            returnQQResult(CODE_NOT_INSTALLED, "Not Installed", "", "");
                        } else  if ("WECHAT".equals(from)) {
                            showToast("没有安装微信客户端，不能使用此功能。请使用手机号注册，或者使用微博/QQ第三方帐号登录。");
                            returnWechatResult(CODE_NOT_INSTALLED, "Not Installed", "", "");
                        }
                    } else if(msg.what == 3){
                        if ("SINA".equals(from)) {
                            returnWeiboResult(CODE_NOT_INSTALLED, "Not Installed", "", "");
                        } else if ("QQ".equals(from)) {
                            returnQQResult(CODE_NOT_INSTALLED, "", "", "");
                        }  else if ("WECHAT".equals(from)) {
                            returnWechatResult(CODE_NOT_INSTALLED, "", "", "");
                        }
                    }
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Returns the handler whose messages drive the callbacks above, for code that calls the
     * service helpers directly.
     */
    public Handler getHandler(){
        return mHandler;
    }

    // Escapes a value for a JSON string that is itself placed inside a single-quoted JavaScript string.
    private static String escapeForScript(String value) {
        if (value == null) {
            return "";
        }
        // Backslashes are doubled before quotes and line breaks are escaped, so the backslashes
        // this pass adds are not doubled again here. The next line then doubles all of them on
        // purpose for the outer layer.
        String json = value.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r");
        return json.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * On success the login callback gets code, openId, nickName and profileImg as JSON. A
     * not-installed result goes instead to the share callback qqResp with code -10002. Any other
     * code goes to qqLoginResp, with openId used as the description.
     */
    private void returnQQResult(String code, String openId, String nickName, String profileImg){
        if (CODE_OK.equals(code)) {
            runJavascript("javascript:if(typeof qqLoginResp != 'undefined')qqLoginResp('{\"code\":\"" + code + "\","
                    + "\"openId\":\"" + escapeForScript(openId) + "\","
                    + "\"nickName\":\"" + escapeForScript(nickName) + "\","
                    + "\"profileImg\":\"" + escapeForScript(profileImg) + "\"}');");
        } else if(CODE_NOT_INSTALLED.equals(code)){
            runJavascript("javascript:if(typeof qqResp != 'undefined')qqResp('{\"code\":-10002,\"description\":\"Not installed\"}');");
        } else{
            runJavascript("javascript:if(typeof qqLoginResp != 'undefined')qqLoginResp('{\"code\":\"" + code + "\","
                    + "\"description\":\"" + openId + "\"}');");
        }
    }

    /**
     * Success passes message alone as the string argument, not JSON. Other codes become JSON with
     * a numeric code: CODE_CANCEL "10000" yields code -10000 with description Cancelled, and an
     * error yields -10001 with message as the description. The Weibo and WeChat share results
     * below follow the same scheme under their own callback names.
     */
    protected void returnQQShareResult(String code, String message) {
        if (CODE_OK .equals(code)) {
            runJavascript("javascript:if(typeof qqResp != 'undefined')qqResp('" + message + "');");
        } else if(CODE_NOT_INSTALLED.equals(code)){
            runJavascript("javascript:if(typeof qqResp != 'undefined')qqResp('{\"code\":-10002,\"description\":\"Not installed\"}');");
        } else if(CODE_CANCEL.equals(code)){
            runJavascript("javascript:if(typeof qqResp != 'undefined')qqResp('{\"code\":-10000,\"description\":\"Cancelled\"}');");
        } else{
            runJavascript("javascript:if(typeof qqResp != 'undefined')qqResp('{\"code\":-10001,\"description\":\"" + message + "\"}');");
        }
    }

    /**
     * Unlike the QQ version, there is no separate not-installed branch, so CODE_NOT_INSTALLED from
     * the handler reaches weiboLoginResp with code "-10002" and description "Not Installed".
     */
    private void returnWeiboResult(String code, String openId, String nickName, String profileImg){
        if (CODE_OK.equals(code)) {
            runJavascript("javascript:if(typeof weiboLoginResp != 'undefined')weiboLoginResp('{\"code\":\"" + code + "\","
                    + "\"openId\":\"" + escapeForScript(openId) + "\","
                    + "\"nickName\":\"" + escapeForScript(nickName) + "\","
                    + "\"profileImg\":\"" + escapeForScript(profileImg) + "\"}');");
        } else {
            runJavascript("javascript:if(typeof weiboLoginResp != 'undefined')weiboLoginResp('{\"code\":\"" + code + "\","
                    + "\"description\":\"" + openId + "\"}');");
        }
    }

    protected void returnWeiboShareResult(String code, String message) {
        if (CODE_OK.equals(code)) {
            runJavascript("javascript:if(typeof weiboResp != 'undefined')weiboResp('" + message + "');");
        } else if (CODE_NOT_INSTALLED.equals(code)) {
            runJavascript("javascript:if(typeof weiboResp != 'undefined')weiboResp('{\"code\":-10002,\"description\":\"Not installed\"}');");
        } else if (CODE_CANCEL.equals(code)) {
            runJavascript("javascript:if(typeof weiboResp != 'undefined')weiboResp('{\"code\":-10000,\"description\":\"Cancelled\"}');");
        } else {
            runJavascript("javascript:if(typeof weiboResp != 'undefined')weiboResp('{\"code\":-10001,\"description\":\"" + message + "\"}');");
        }
    }

    protected void returnWechatShareResult(String code, String message) {
        if (CODE_OK.equals(code)) {
            runJavascript("javascript:if(typeof wechatResp != 'undefined')wechatResp('" + message + "');");
        } else if (CODE_NOT_INSTALLED.equals(code)) {
            runJavascript("javascript:if(typeof wechatResp != 'undefined')wechatResp('{\"code\":-10002,\"description\":\"Not installed\"}');");
        } else if (CODE_CANCEL.equals(code)) {
            runJavascript("javascript:if(typeof wechatResp != 'undefined')wechatResp('{\"code\":-10000,\"description\":\"Cancelled\"}');");
        } else {
            runJavascript("javascript:if(typeof wechatResp != 'undefined')wechatResp('{\"code\":-10001,\"description\":\"" + message + "\"}');");
        }
    }

    /**
     * Same shape as the Weibo login result, sent to wechatLoginResp; a not-installed logout passes
     * an empty description.
     */
    protected void returnWechatResult(String code, String openId, String nickName, String profileImg){
        if (CODE_OK.equals(code)) {
            runJavascript("javascript:if(typeof wechatLoginResp != 'undefined')wechatLoginResp('{\"code\":\"" + code + "\","
                    + "\"openId\":\"" + escapeForScript(openId) + "\","
                    + "\"nickName\":\"" + escapeForScript(nickName) + "\","
                    + "\"profileImg\":\"" + escapeForScript(profileImg) + "\"}');");
        } else {
            runJavascript("javascript:if(typeof wechatLoginResp != 'undefined')wechatLoginResp('{\"code\":\"" + code + "\","
                    + "\"description\":\"" + openId + "\"}');");
        }
    }

    /**
     * WebView methods must run on the UI thread, so the script is posted there, and this path
     * needs a non-null getActivity(). With no WebView set, the script is handed to JSPlugin's
     * runJS.
     */
    private void runJavascript(final String javascript) {
        if (mWebView != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    mWebView.loadUrl(javascript);
                }
            });
        } else {
            runJS(javascript);
        }
    }

    /**
     * Does nothing when there is no activity. Otherwise it posts to the UI thread, so it can be
     * called from whichever thread runs the handler.
     */
    private void showToast(final String msg) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
