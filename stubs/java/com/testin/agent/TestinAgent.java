// Stand-in for the Testin crash SDK's com.testin.agent.TestinAgent (not served by any registry): init installs
// the tree's CrashHandler for uncaught exceptions; onResume/onStop track the top activity for crash records.
package com.testin.agent;

import android.content.Context;

import com.testin.agent.base.AgentCore;
import com.testin.agent.common.CrashHandler;

public class TestinAgent {
    private static boolean sInstalled;

    public static synchronized void init(Context context) {
        AgentCore.getInstance().init(context.getApplicationContext());
        if (sInstalled) {
            return;
        }
        sInstalled = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                try {
                    new CrashHandler(AgentCore.getInstance().getContext()).handleCrash(thread.getName(), ex);
                } finally {
                    if (previous != null) {
                        previous.uncaughtException(thread, ex);
                    }
                }
            }
        });
    }

    public static void onResume(Context context) {
        AgentCore.getInstance().setTopActivity(context.getClass().getName());
    }

    public static void onStop(Context context) {
        if (context.getClass().getName().equals(AgentCore.getInstance().getTopActivity())) {
            AgentCore.getInstance().setTopActivity("");
        }
    }
}
