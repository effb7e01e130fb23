// Stand-in for the Testin crash SDK's com.testin.agent.utils.NetworkUtils. The real crash host is unknown here;
// uploads are off (AgentSettings), so buildUrl only joins the path to a loopback host.
package com.testin.agent.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    private static final String HOST = "http://127.0.0.1";

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String buildUrl(String path) {
        return HOST + path;
    }
}
