/*
 * Lazily created process-wide singleton holding one Handler, used to post and cancel delayed tasks
 * such as the players' loading-failed runnable.
 */
package com.seltetec.nfmedia.video;

import android.os.Handler;
import android.os.Message;

public class ThreadManager {

    /**
     * volatile plus double-checked locking make sure only one instance is built even when the
     * first calls run at the same time.
     */
    private static volatile ThreadManager singleton;

    private ThreadManager() {
    }

    public static ThreadManager getInstance() {
        if (singleton == null) {
            synchronized (ThreadManager.class) {
                if (singleton == null) {
                    singleton = new ThreadManager();
                }
            }
        }
        return singleton;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that makes the first getInstance
     * call, so that call must come from the main thread for posts to run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    public Handler getUIHandler() {
        return mHandler;
    }

    public void postOnUIHandlerDelayed(Runnable runnable, int delayMillis) {
        mHandler.postDelayed(runnable, delayMillis);
    }
}
