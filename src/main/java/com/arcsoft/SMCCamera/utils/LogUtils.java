/*
 * Offers two logging routes. LOG checks a numeric level against mlogLevel and writes under the
 * shared TAG that setLogLevel changes. LOGV, LOGI and LOGE take their own tag; LOGV and LOGI print
 * only when debug logging is on, and LOGE always prints.
 */
package com.arcsoft.SMCCamera.utils;

import android.util.Log;

public class LogUtils {
    public static final int LOG_LEVEL_NONE = 0;
    public static final int LOG_LEVEL_ERR = 1;
    public static final int LOG_LEVEL_WARN = 2;
    public static final int LOG_LEVEL_INFO = 3;
    public static final int LOG_LEVEL_DBG = 4;
    public static final int LOG_LEVEL_VERBOSE = 5;

    public static String TAG = "LogUtils";

    /**
     * Copied from RuntimeConfig.DEBUG once when this class initialises, so later changes to DEBUG
     * have no effect here.
     */
    private static boolean ENABLE_ENGINE_LOG = RuntimeConfig.DEBUG;
    private static int mlogLevel = LOG_LEVEL_VERBOSE;

    public static void setLogLevel(String Tag, int level) {
        TAG = Tag;
        mlogLevel = level;
    }

    public static void LOG(int level, String msg) {
        // Higher numbers are more verbose: with mlogLevel at LOG_LEVEL_INFO, DBG and VERBOSE
        // messages are dropped. LOG_LEVEL_NONE passes this check but matches no case, so it prints
        // nothing.
        if (level > mlogLevel)
            return;
        switch (level) {
            case LOG_LEVEL_ERR:
                Log.e(TAG, msg);
                break;
            case LOG_LEVEL_WARN:
                Log.w(TAG, msg);
                break;
            case LOG_LEVEL_INFO:
                Log.i(TAG, msg);
                break;
            case LOG_LEVEL_DBG:
                Log.d(TAG, msg);
                break;
            case LOG_LEVEL_VERBOSE:
                Log.v(TAG, msg);
                break;
            default:
                break;
        }
    }

    public static void LOGV(String tag, String msg) {
        if (ENABLE_ENGINE_LOG) {
            Log.v(tag, msg);
        }
    }

    public static void LOGI(String tag, String msg) {
        if (ENABLE_ENGINE_LOG) {
            Log.i(tag, msg);
        }
    }

    public static void LOGE(String tag, String msg) {
        Log.e(tag, msg);
    }
}
