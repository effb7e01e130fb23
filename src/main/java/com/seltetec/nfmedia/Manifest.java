/*
 * Exposes custom permission names as string constants in a nested permission class, so code can
 * refer to them by field instead of repeating the full literal strings.
 */
package com.seltetec.nfmedia;

public final class Manifest {
    public static final class permission {
        public static final String ACCESS_DOWNLOAD_MANAGER_ADVANCED_NFMEDIA_LOCAL="com.mozillaonline.permission.ACCESS_DOWNLOAD_MANAGER_ADVANCED_NFMEDIA_LOCAL";
        public static final String ACCESS_DOWNLOAD_MANAGER_NFMEDIA_LOCAL="com.mozillaonline.permission.ACCESS_DOWNLOAD_MANAGER_NFMEDIA_LOCAL";
        public static final String SEND_DOWNLOAD_COMPLETED_INTENTS_NFMEDIA_LOCAL="com.mozillaonline.permission.SEND_DOWNLOAD_COMPLETED_INTENTS_NFMEDIA_LOCAL";
        public static final String JPUSH_MESSAGE="com.seltetec.nfmedia.permission.JPUSH_MESSAGE";
    }
}
