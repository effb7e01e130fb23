/*
 * Stand-in for the old QQ open SDK (open_sdk.jar), not served by any registry: called members only.
 * QQ's answer comes back on the main thread through the IUiListener, as with the SDK: onComplete, or onCancel /
 * onError when the system property standin.qq is "cancel" / "error". No network.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Tencent {

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		answer(listener, new JSONObject());
	}

	public static void answer(final IUiListener listener, final Object response) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				String result = System.getProperty("standin.qq", "ok");
				if ("cancel".equals(result)) {
					listener.onCancel();
				} else if ("error".equals(result)) {
					listener.onError(new UiError(-1, "error", null));
				} else {
					listener.onComplete(response);
				}
			}
		});
	}
}
