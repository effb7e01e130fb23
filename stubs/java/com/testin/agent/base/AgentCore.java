// Stand-in for the Testin crash SDK's com.testin.agent.base.AgentCore: the SDK's state (context, top activity).
package com.testin.agent.base;

import android.content.Context;

import com.testin.agent.entry.DeviceInfo;
import com.testin.agent.entry.NetInfo;

public class AgentCore {
    private static final AgentCore INSTANCE = new AgentCore();
    private Context mContext;
    private String mTopActivity = "";

    public static AgentCore getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public String getTopActivity() {
        return mTopActivity;
    }

    public void setTopActivity(String topActivity) {
        mTopActivity = topActivity;
    }

    public DeviceInfo getDeviceInfo() {
        return new DeviceInfo();
    }

    public NetInfo getNetInfo() {
        return new NetInfo(mContext);
    }
}
