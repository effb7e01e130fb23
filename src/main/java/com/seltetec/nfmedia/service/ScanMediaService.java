/*
 * Takes a list of file paths from the "path_list" string-array extra and hands them to
 * Utils.updateMediaContentProvider on the service's worker thread; an intent without that extra
 * does nothing.
 */
package com.seltetec.nfmedia.service;

import android.app.IntentService;
import android.content.Intent;

import com.seltetec.nfmedia.tools.Utils;

/** 更新媒体库的服务 */
public class ScanMediaService extends IntentService {

    public ScanMediaService() {
        super("ScanMediaService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String[] temp = intent.getStringArrayExtra("path_list");
        if (temp != null) {
            Utils.updateMediaContentProvider(this, temp);
        }
    }
}
