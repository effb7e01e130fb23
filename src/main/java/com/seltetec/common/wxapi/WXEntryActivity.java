/*
 * Receives WeChat SDK callbacks for login and share requests and reports their outcomes to the
 * rest of the app as a broadcast limited to this package. onCreate and onNewIntent pass the
 * incoming intent to the IWXAPI, which calls back into onResp. Share results and failed or
 * cancelled logins are broadcast at once through returnResult. A successful login starts a chain
 * of two worker threads: requestToken exchanges the auth code for a token, and requestUserInfo
 * fetches the profile. Each reporting call to returnResult also finishes the activity.
 */
package com.seltetec.common.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.seltetec.common.share.net.HttpNetworkUtils;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

	/**
	 * Action of the broadcast built in returnResult; receivers must register for this exact string
	 * to get login and share outcomes.
	 */
	public static final String ACTION_WECHAT_RESP = "com.seltetec.nfmedia.WECHAT_RESP";
	
	private IWXAPI api;
	
	private static final String APPID = "YOUR_WECHAT_APP_ID";

	private static final String AppSecret = "YOUR_WECHAT_APP_SECRET";
	
	/**
	 * A successful auth response is acted on only when its state equals this value; any other
	 * state is ignored.
	 */
	private static final String STATE = "wechat_login";
	
	/**
	 * The token response's comma-separated scope list must contain this entry before the profile
	 * is fetched.
	 */
	private static final String SCOPE_USER_INFO = "snsapi_userinfo";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// api is an instance field and starts null in every new instance, so the client is created
		// and registered once per activity instance.
		if(api == null){
			api = WXAPIFactory.createWXAPI(this, APPID, false);
			api.registerApp(APPID);
		}

		// handleIntent reads the WeChat result carried by the intent and dispatches it to onReq or
		// onResp on this handler.
		api.handleIntent(getIntent(), this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls return the one just delivered to the
		// running activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}
	
	@Override
	public void onReq(BaseReq baseReq) {
	}

	// action: 1 = share, 2 = login; result: -201 = success, -202 = failed, -203 = cancelled
	@Override
	public void onResp(BaseResp baseResp) {
		// The error code picks the result code: ERR_OK gives -201 for a share, ERR_USER_CANCEL
		// gives -203, and any other code gives -202; a successful login instead waits for
		// requestToken.
		switch (baseResp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			if(baseResp instanceof SendAuth.Resp){
				SendAuth.Resp sresp = (SendAuth.Resp)baseResp;
				// When the state does not match, nothing is broadcast and the activity is not
				// finished here.
				if(STATE.equals(sresp.state)){
					requestToken(sresp.code);
				}
			}else if(baseResp instanceof SendMessageToWX.Resp){
				// returnResult copies openId, nickname and image only for a successful login, so a
				// share broadcast carries just action 1 and result -201.
				returnResult(1, -201, String.valueOf(baseResp.errCode), baseResp.errStr, null);
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			if(baseResp instanceof SendAuth.Resp){
				returnResult(2, -203, String.valueOf(baseResp.errCode), baseResp.errStr, null);
			}else if(baseResp instanceof SendMessageToWX.Resp){
				returnResult(1, -203, String.valueOf(baseResp.errCode), baseResp.errStr, null);
			}
			break;
		default:
			if(baseResp instanceof SendAuth.Resp){
				returnResult(2, -202, String.valueOf(baseResp.errCode), baseResp.errStr, null);
			}else if(baseResp instanceof SendMessageToWX.Resp){
				returnResult(1, -202, String.valueOf(baseResp.errCode), baseResp.errStr, null);
			}
			break;
		}
	}
	
	/**
	 * Runs on a new thread. The token JSON must contain access_token, openid and scope; getString
	 * throws when any is missing, and the catch leaves result false. On success this thread sends
	 * nothing itself, because requestUserInfo reports the outcome.
	 */
	private void requestToken(final String code){
		Thread t = new Thread(new Runnable() {
			public void run() {
				String openId = null;
				String response = HttpNetworkUtils.getHttpResponse(WXEntryActivity.this, "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
					+ APPID + "&secret=" + AppSecret + "&code="
					+ code + "&grant_type=authorization_code");
				
				boolean result = false;
				try {
					JSONObject j = new JSONObject(response);
					String access_token = j.getString("access_token");
					openId = j.getString("openid");
					String scope = j.getString("scope");
					if(!TextUtils.isEmpty(scope)){
						// For example, "snsapi_base,snsapi_userinfo" splits into two items, and
						// the second one matches, which starts the profile request.
						String[] scopes = scope.split(",");
						for(String item : scopes){
							if(SCOPE_USER_INFO.equals(item)){
								requestUserInfo(access_token, openId);
								result = true;
								break;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// result is still false when parsing failed or no scope item matched; openId is
				// whatever was parsed before that, possibly null.
				if(!result){
					returnResult(2, -202, openId, null, null);
				}
			}
		});
		
		t.start();
	}
	
	/**
	 * Second stage on its own thread. The profile JSON must contain openid, nickname and
	 * headimgurl, or the catch falls through to the failure broadcast.
	 */
	private void requestUserInfo(final String token,final String openid){
		Thread t = new Thread(new Runnable() {
			public void run() {
				String openId = null;
				StringBuilder strUrl = new StringBuilder();
				strUrl.append("https://api.weixin.qq.com/sns/userinfo?");
				strUrl.append("access_token=");
				strUrl.append(token);
				strUrl.append("&openid=");
				strUrl.append(openid);
				String response = HttpNetworkUtils.getHttpResponse(WXEntryActivity.this, strUrl.toString());
				
				boolean result = false;
				
				try {
					JSONObject j = new JSONObject(response);
					openId = j.getString("openid");
					String nickname = j.getString("nickname");
					String headimgurl = j.getString("headimgurl");
					// headimgurl is passed on as the broadcast's "figureurl" extra.
					returnResult(2, -201, openId, nickname, headimgurl);
					result = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if(!result){
					returnResult(2, -202, openId, null, null);
				}
			}
		});
		
		t.start();
	}
	
	/**
	 * Only action 2 with result -201 attaches openid, nickname and figureurl; every other
	 * combination carries just action and result. The activity finishes after each report,
	 * including calls made from the worker threads.
	 */
	private void returnResult(int action,int result,String openId,String nickName,String profileImg){
		Intent intent = new Intent(ACTION_WECHAT_RESP);
		// setPackage keeps the broadcast inside this application's own receivers.
		intent.setPackage(getPackageName());
		intent.putExtra("action", action);
		intent.putExtra("result", result);
		if(-201 == result && action == 2){
			intent.putExtra("openid", openId);
			intent.putExtra("nickname", nickName);
			intent.putExtra("figureurl", profileImg);
		}
		sendBroadcast(intent);
		finish();
	}
	
}
