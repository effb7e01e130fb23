// Stand-in for the mozillaonline download provider's downloads.ui.SlideView (not served by any registry): the app's
// widget.SlideView with share and delete buttons behind the row.
package com.mozillaonline.providers.downloads.ui;

import android.content.Context;

import com.seltetec.nfmedia.R;

public class SlideView extends com.seltetec.nfmedia.widget.SlideView {
    public SlideView(Context context) {
        super(context);
        replaceView(R.layout.slide_view_download_merge, (int) (160 * getResources().getDisplayMetrics().density));
    }

    public interface OnSlideListener extends com.seltetec.nfmedia.widget.SlideView.OnSlideListener {
    }
}
