// Stand-in for the Testin crash SDK's com.testin.agent.utils.AgentSettings. There is no Testin server here,
// so crash records are only cached (upload mode 1); TestinAgent.init takes no app key.
package com.testin.agent.utils;

import android.content.Context;

public class AgentSettings {
    public static int getUploadMode(Context context) {
        return 1;
    }

    public static int getSocketTimeout(Context context) {
        return 10000;
    }

    public static String getAppKey(Context context) {
        return "";
    }
}
