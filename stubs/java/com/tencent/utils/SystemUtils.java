/* Stand-in for the old QQ open SDK (open_sdk.jar: com.tencent.tauth, com.tencent.connect, com.tencent.utils), not served by any registry: called members only. */
package com.tencent.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class SystemUtils {

	public static String getAppVersionName(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
