/*
 * Stand-in for the old WeChat SDK (libammsdk.jar, com.tencent.mm.sdk), not served by any registry: called members only.
 * "WeChat" counts as installed when the package com.tencent.mm is. sendReq answers the way WeChat does: it starts (on the main thread)
 * <applicationId>.wxapi.WXEntryActivity with the reply, which handleIntent hands to IWXAPIEventHandler.onResp.
 * The reply's errCode is 0 (ERR_OK) unless the system property standin.wechat.errCode says otherwise. A sign-in's code names
 * the WeChat account signed in on the phone (system property standin.wechat.account, default "wxid_standin") and the time.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return isWXAppInstalled();
			}

			public boolean sendReq(BaseReq req) {
				if (!isWXAppInstalled()) {
					return false;
				}
				final Intent intent = new Intent();
				intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				int errCode = Integer.getInteger("standin.wechat.errCode", BaseResp.ErrCode.ERR_OK);
				intent.putExtra("_wxapi_baseresp_errcode", errCode);
				intent.putExtra("_wxapi_baseresp_transaction", req.transaction);
				if (req instanceof SendAuth.Req) {
					intent.putExtra("_wxapi_command_type", 1);
					intent.putExtra("_wxapi_sendauth_resp_state", ((SendAuth.Req) req).state);
					if (errCode == BaseResp.ErrCode.ERR_OK) {
						intent.putExtra("_wxapi_sendauth_resp_token", System.getProperty("standin.wechat.account", "wxid_standin") + ":" + System.currentTimeMillis());
					}
				} else {
					intent.putExtra("_wxapi_command_type", 2);
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						context.startActivity(intent);
					}
				});
				return true;
			}

			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			public boolean isWXAppSupportAPI() {
				return isWXAppInstalled();
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra("_wxapi_command_type")) {
					return false;
				}
				BaseResp resp;
				if (intent.getIntExtra("_wxapi_command_type", 0) == 1) {
					SendAuth.Resp auth = new SendAuth.Resp();
					auth.code = intent.getStringExtra("_wxapi_sendauth_resp_token");
					auth.state = intent.getStringExtra("_wxapi_sendauth_resp_state");
					resp = auth;
				} else {
					resp = new SendMessageToWX.Resp();
				}
				resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", BaseResp.ErrCode.ERR_COMM);
				resp.transaction = intent.getStringExtra("_wxapi_baseresp_transaction");
				handler.onResp(resp);
				return true;
			}
		};
	}
}
