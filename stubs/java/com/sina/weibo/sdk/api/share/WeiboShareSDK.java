/*
 * Stand-in for the old Weibo SDK (weibosdkcore.jar), not served by any registry: called members only.
 * "Weibo" counts as installed when the package com.sina.weibo is. sendRequest answers the way Weibo does: it starts (on the main thread)
 * the calling activity again with the reply, which handleWeiboResponse hands to IWeiboHandler.Response. The
 * reply's errCode is 0 (ok), or 1 / 2 when the system property standin.weibo is "cancel" / "error".
 */
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class WeiboShareSDK {

	public static IWeiboShareAPI createWeiboAPI(final Context context, String appKey, boolean isDownloadWeibo) {
		return new IWeiboShareAPI() {
			public boolean registerApp() {
				return checkEnvironment(false);
			}

			public boolean checkEnvironment(boolean showDownloadDialog) {
				try {
					context.getPackageManager().getPackageInfo("com.sina.weibo", 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			public int getWeiboAppSupportAPI() {
				return checkEnvironment(false) ? 10351 : -1;
			}

			public boolean sendRequest(BaseRequest request) {
				if (!checkEnvironment(false)) {
					return false;
				}
				String result = System.getProperty("standin.weibo", "ok");
				final Intent intent = new Intent("com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY");
				intent.setClassName(context, context.getClass().getName());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("_weibo_resp_errcode", "cancel".equals(result) ? 1 : "error".equals(result) ? 2 : 0);
				intent.putExtra("_weibo_transaction", request.transaction);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						context.startActivity(intent);
					}
				});
				return true;
			}

			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (intent == null || !intent.hasExtra("_weibo_resp_errcode")) {
					return false;
				}
				BaseResponse response = new BaseResponse();
				response.errCode = intent.getIntExtra("_weibo_resp_errcode", 2);
				response.transaction = intent.getStringExtra("_weibo_transaction");
				handler.onResponse(response);
				return true;
			}
		};
	}
}
