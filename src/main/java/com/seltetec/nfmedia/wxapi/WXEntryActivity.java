/*
 * Receives the outcome of a WeChat SDK login or share, reports it as one broadcast of
 * ACTION_WECHAT_RESP limited to this app's package, and then finishes. Share responses and
 * cancelled or failed logins are reported straight from onResp. A successful login whose state
 * matches STATE first trades the returned code for an access token and openid, then fetches the
 * profile when the granted scope lists snsapi_userinfo. Each network step starts on a new thread,
 * and the last step broadcasts either the profile or a failure.
 */
package com.seltetec.nfmedia.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.squareup.okhttp.Request;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.seltetec.nfmedia.net.callback.ResultCallback;
import com.seltetec.nfmedia.net.request.OkHttpRequest;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Action of every result broadcast sent by returnResult.
     */
    public static final String ACTION_WECHAT_RESP = "com.seltetec.nfmedia.local.WECHAT_RESP";

    /**
     * Compared with the state echoed in a login response; only an equal value continues to the
     * token request.
     */
    private static final String STATE = "wechat_login";

    /**
     * Scope entry the token reply must list before the profile is fetched.
     */
    private static final String SCOPE_USER_INFO = "snsapi_userinfo";

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (api == null) {
            api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
            api.registerApp("YOUR_WECHAT_APP_ID");
        }
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent returns this one, then dispatches it like the
        // first.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Outcomes map to returnResult(action, result): action 1 for a share and 2 for a login;
        // result -201 for success, -203 for cancel and -202 for failure. A cancelled login, for
        // example, sends (2, -203).
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                if (baseResp instanceof SendAuth.Resp) {
                    final SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
                    if (STATE.equals(authResp.state)) {
                        requestToken(authResp.code);
                        // 正确返回
                    }
                } else if (baseResp instanceof SendMessageToWX.Resp) {
                    // The errCode and errStr passed here are dropped, because returnResult adds
                    // extras only for a login.
                    returnResult(1, -201, String.valueOf(baseResp.errCode), baseResp.errStr, null);
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                // 用户点击取消
                if (baseResp instanceof SendAuth.Resp) {
                    // 登录取消
                    returnResult(2, -203, String.valueOf(baseResp.errCode), baseResp.errStr, null);
                } else if (baseResp instanceof SendMessageToWX.Resp) {
                    // 分享取消
                    returnResult(1, -203, String.valueOf(baseResp.errCode), baseResp.errStr, null);
                }
                break;
            // These cases have no break, so they fall into default along with any unknown code,
            // and all of them report failure.
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                // 授权失败
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                // 不支持错误（发送消息）
            case BaseResp.ErrCode.ERR_COMM:
                // 一般错误
            default:
                // 未知错误
                if (baseResp instanceof SendAuth.Resp) {
                    // 登录失败
                    returnResult(2, -202, String.valueOf(baseResp.errCode), baseResp.errStr, null);
                } else if (baseResp instanceof SendMessageToWX.Resp) {
                    // 分享失败
                    returnResult(1, -202, String.valueOf(baseResp.errCode), baseResp.errStr, null);
                }
                break;
        }
    }

    private void requestToken(final String code) {
        // Runs the token request off the calling thread; its callbacks end the login either by
        // starting requestUserInfo or by broadcasting failure.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Trades the one-time code from the auth response for an access token and openid.
                String req = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + "YOUR_WECHAT_APP_ID" + "&secret=" + "YOUR_WECHAT_APP_SECRET" + "&code=" + code + "&grant_type=authorization_code";
                new OkHttpRequest.Builder()
                        .url(req)
                        .get(new ResultCallback<String>() {
                            @Override
                            public void onError(Request request, Exception e) {
                                returnResult(2, -202, null, null, null);
                            }

                            @Override
                            public void onResponse(String s) {
                                boolean result = false;
                                String openId = null;

                                try {
                                    JSONObject json = new JSONObject(s);
                                    // getString throws JSONException when a key is missing, as in
                                    // a reply without access_token, so the catch leaves result
                                    // false and a failure is sent.
                                    String access_token = json.getString("access_token");
                                    openId = json.getString("openid");
                                    String scope = json.getString("scope");
                                    if (!TextUtils.isEmpty(scope)) {
                                        // Scope is comma separated: "snsapi_base,snsapi_userinfo"
                                        // splits into two items and the second matches; a reply
                                        // with only snsapi_base ends the loop with result false.
                                        String[] scopes = scope.split(",");
                                        for (String item : scopes) {
                                            if (SCOPE_USER_INFO.equals(item)) {
                                                requestUserInfo(access_token, openId);
                                                // Here true only means the profile request has
                                                // started; requestUserInfo sends the final broadcast
                                                // itself, so no failure is sent from here.
                                                result = true;
                                                break;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (!result) {
                                    returnResult(2, -202, openId, null, null);
                                }
                            }
                        });
            }
        });
        t.start();
    }

    private void requestUserInfo(final String token, final String openid) {
        // Fetches the profile with the token and openid on a new thread; a parsed reply sends (2,
        // -201) with the openid, nickname and avatar URL.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                String req = "https://api.weixin.qq.com/sns/userinfo?" + "access_token=" + token + "&openid=" + openid;
                new OkHttpRequest.Builder()
                        .url(req)
                        .get(new ResultCallback<String>() {
                            @Override
                            public void onError(Request request, Exception e) {
                                // The openid passed along is not put into the intent, since
                                // returnResult adds user fields only for -201.
                                returnResult(2, -202, openid, null, null);
                            }

                            @Override
                            public void onResponse(String s) {
                                boolean result = false;
                                String openId = null;

                                try {
                                    JSONObject json = new JSONObject(s);
                                    openId = json.getString("openid");
                                    String nickName = json.getString("nickname");
                                    String figureUrl = null;
                                    // The avatar is optional and stays null when absent, while a
                                    // missing nickname throws and leads to the failure broadcast.
                                    if (json.has("headimgurl")) {
                                        figureUrl = json.getString("headimgurl");
                                    }
                                    returnResult(2, -201, openId, nickName, figureUrl);
                                    result = true;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (!result) {
                                    returnResult(2, -202, openId, null, null);
                                }
                            }
                        });
            }
        });
        t.start();
    }

    private void returnResult(int action, int result, String openId, String nickName, String figureUrl) {
        Intent intent = new Intent(ACTION_WECHAT_RESP);
        // setPackage limits delivery to components of this app.
        intent.setPackage(getPackageName());
        intent.putExtra("action", action);
        intent.putExtra("result", result);
        // User fields are attached only for a successful login; every other outcome carries just
        // action and result.
        if (-201 == result && action == 2) {
            intent.putExtra("openid", openId);
            intent.putExtra("nickname", nickName);
            intent.putExtra("figureurl", figureUrl);
        }
        sendBroadcast(intent);
        finish();
    }
}
