// Stand-in for the Testin crash SDK's com.testin.agent.utils.CommonUtils.
package com.testin.agent.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.testin.agent.base.AgentCore;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommonUtils {
    public static void initEnvironment(Context context) {
    }

    public static JSONObject getAppInfo() {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        Context context = AgentCore.getInstance().getContext();
        if (context != null) {
            map.put("package", context.getPackageName());
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                map.put("versionName", info.versionName);
                map.put("versionCode", info.versionCode);
            } catch (Exception e) {
            }
        }
        return new JSONObject(map);
    }

    public static String getTopActivity(Context context) {
        return AgentCore.getInstance().getTopActivity();
    }

    public static String getRuntimeInfo() {
        Runtime rt = Runtime.getRuntime();
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("freeMemory", rt.freeMemory());
        map.put("totalMemory", rt.totalMemory());
        map.put("maxMemory", rt.maxMemory());
        return new JSONObject(map).toString();
    }
}
