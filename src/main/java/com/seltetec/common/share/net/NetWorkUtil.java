/*
 * Classifies the active network connection as 0, 1 or 2, using ConnectivityManager and the system
 * proxy setting.
 */
package com.seltetec.common.share.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

public class NetWorkUtil {

	/**
	 * 联网方式: 0 没有网络, 1 经系统代理的移动网络(wap), 2 wifi或者net
	 */
	@SuppressWarnings("deprecation")
	public static int getConnectType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A missing connectivity service, no active network, or a network that is not yet
		// connected all give 0.
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Mobile with a proxy gives 1; mobile without a proxy, wifi and any other type give 2.
		if (info.getType() == ConnectivityManager.TYPE_MOBILE && Proxy.getDefaultHost() != null) {
			return 1;
		}
		return 2;
	}
}
