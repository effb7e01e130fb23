/*
 * WebView that drops an ACTION_DOWN arriving less than 300 ms after the previous one and passes
 * every other touch event to WebView.
 */
package com.seltetec.nfmedia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.seltetec.nfmedia.tools.LogUtil;

public class VobileWebView extends WebView {

    public VobileWebView(Context context) {
        super(context);
    }

    public VobileWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Time of the last ACTION_DOWN in ms; at 0, the first tap is always far enough apart.
     */
    long last_time = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean handler = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                long current_time = System.currentTimeMillis();
                long d_time = current_time - last_time;
                LogUtil.print("d_time=" + d_time);
                // consume a second tap arriving within 300 ms
                if (d_time < 300) {
                    last_time = current_time;
                    return true;
                }
                // No break follows, so an accepted down falls through to the default branch. With
                // downs at 1000 and 1250 ms, the second is consumed yet still resets the clock.
                last_time = current_time;

            default:

                handler = super.onTouchEvent(event);

                break;
        }

        return handler;
    }
}
