/*
 * Treats the network as available whenever getConnectType returns anything but 0.
 */
package com.seltetec.common.net;

import android.content.Context;

public class NetWorkUtil extends com.seltetec.common.share.net.NetWorkUtil {

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean isNetAvailable(Context context) {
		return getConnectType(context) != 0;
	}
}
