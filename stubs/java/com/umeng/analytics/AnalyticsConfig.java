// Stand-in for Umeng analytics' com.umeng.analytics.AnalyticsConfig (old API, not served): called members only.
package com.umeng.analytics;

public class AnalyticsConfig {
    public static void enableEncrypt(boolean enable) {
    }
}
