// Stand-in for the Testin crash SDK's com.testin.agent.entry.DeviceInfo.
package com.testin.agent.entry;

import android.os.Build;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class DeviceInfo {
    public JSONObject toJson() {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("manufacturer", Build.MANUFACTURER);
        map.put("model", Build.MODEL);
        map.put("os", Build.VERSION.RELEASE);
        map.put("sdk", Build.VERSION.SDK_INT);
        return new JSONObject(map);
    }
}
