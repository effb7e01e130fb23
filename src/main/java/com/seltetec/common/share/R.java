package com.seltetec.common.share;

public final class R {
    public static final class drawable {
        public static final int ic_launcher = 0x7f020082;
        public static final int icon = 0x7f02009c;
    }
    
    public static final class string {
        public static final int app_name = 0x7f06002d;
        public static final int not_support_api_hint = 0x7f06007d;
        
        public static final int toast_auth_success = 0x7f0600ae;
        public static final int toast_auth_failed = 0x7f0600ad;
        public static final int toast_auth_canceled = 0x7f0600ac;
        public static final int toast_share_success = 0x7f0600b1;
        public static final int toast_share_failed = 0x7f0600b0;
        public static final int toast_share_canceled = 0x7f0600af;
    }
}
