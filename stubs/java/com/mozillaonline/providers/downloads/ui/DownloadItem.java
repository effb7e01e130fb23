// Stand-in for the mozillaonline download provider's downloads.ui.DownloadItem (not served by any registry): the
// same row as the app's download.DownloadItem, so item_download_list can serve both download lists when its root is
// this class.
package com.mozillaonline.providers.downloads.ui;

import android.content.Context;
import android.util.AttributeSet;

public class DownloadItem extends com.seltetec.nfmedia.download.DownloadItem {
    public DownloadItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface DownloadSelectListener extends com.seltetec.nfmedia.download.DownloadItem.DownloadSelectListener {
    }
}
