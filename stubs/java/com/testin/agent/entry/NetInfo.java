// Stand-in for the Testin crash SDK's com.testin.agent.entry.NetInfo.
package com.testin.agent.entry;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class NetInfo {
    private final String mType;

    public NetInfo(Context context) {
        NetworkInfo info = context == null ? null
                : ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        mType = info == null ? "none" : info.getTypeName();
    }

    public JSONObject toJson() {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("network", mType);
        return new JSONObject(map);
    }
}
