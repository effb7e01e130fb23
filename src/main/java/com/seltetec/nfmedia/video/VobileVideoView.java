/*
 * VideoView that ignores the size its parent offers and always measures to a stored width and
 * height. The width starts at the screen width and the height at the matching 16:9 height;
 * setDimensions replaces both and resizes the video surface.
 */
package com.seltetec.nfmedia.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.seltetec.nfmedia.tools.Utils;

public class VobileVideoView extends VideoView {

    /**
     * Forced height and width in pixels, returned unchanged by onMeasure.
     */
    private int mForceHeight = 0;
    private int mForceWidth = 0;

    public VobileVideoView(Context context) {
        super(context);
        init();
    }

    public VobileVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VobileVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        mForceWidth = Utils.getScreenWidth(getContext());
        mForceHeight = getPlayerDefautHeight();
    }

    public void setDimensions(int w, int h) {
        mForceHeight = h;
        mForceWidth = w;
        // setFixedSize sizes the surface buffer to match, and forceLayout and invalidate mark the
        // view for a new measure and redraw.
        getHolder().setFixedSize(w, h);
        forceLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mForceWidth, mForceHeight);
    }

    // 初始化播放窗口高度
    private int getPlayerDefautHeight() {
        return getPlayerHeight(Utils.getScreenWidth(getContext()));
    }

    // 获取播放高度
    private int getPlayerHeight(int screenWidth) {
        // The cast truncates toward zero: a 1080 px screen gives 1080 * 9 / 16 = 607.5, stored as
        // 607.
        return (int) (screenWidth * 9 / 16F);
    }
}
