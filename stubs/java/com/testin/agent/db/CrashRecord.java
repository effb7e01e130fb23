// Stand-in for the Testin crash SDK's com.testin.agent.db.CrashRecord: one crash report's fields.
package com.testin.agent.db;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class CrashRecord {
    private final Map<String, Object> mFields = new LinkedHashMap<String, Object>();

    public void setPlatform(String v) { mFields.put("platform", v); }
    public void setTimestamp(String v) { mFields.put("timestamp", v); }
    public void setType(String v) { mFields.put("type", v); }
    public void setSdkVersion(String v) { mFields.put("sdkVersion", v); }
    public void setDeviceInfo(String v) { mFields.put("deviceInfo", v); }
    public void setAppInfo(String v) { mFields.put("appInfo", v); }
    public void setMessage(String v) { mFields.put("message", v); }
    public void setNetInfo(String v) { mFields.put("netInfo", v); }
    public void setActivity(String v) { mFields.put("activity", v); }
    public void setStackTrace(String v) { mFields.put("stackTrace", v); }
    public void setRuntimeInfo(String v) { mFields.put("runtimeInfo", v); }
    public void setStorageInfo(String v) { mFields.put("storageInfo", v); }
    public void setStatus(int v) { mFields.put("status", v); }
    public void setAppKey(String v) { mFields.put("appKey", v); }

    public JSONObject toJson() {
        return new JSONObject(mFields);
    }
}
