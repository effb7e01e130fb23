/*
 * Reports whether any of up to 1024 running services returned by ActivityManager has the same
 * fully qualified class name as the given class.
 */
package com.seltetec.common.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;

import java.util.List;

public class ServiceUtil {
	public static boolean isServiceRunning(Context context,
			Class<?> ServiceClazz) {
		final ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		final List<RunningServiceInfo> services = activityManager
				.getRunningServices(1024);
		for (RunningServiceInfo runningServiceInfo : services) {
			if (ServiceClazz.getName()
					.equals(runningServiceInfo.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
