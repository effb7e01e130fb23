/*
 * Lays out a horizontal row: a content frame at full width, with a button holder to its right that
 * is revealed by scrolling the whole view left. SlideListView feeds it touches through
 * onRequireTouchEvent, which drags the scroll offset between 0 and the holder width. On release it
 * animates fully open or closed with a Scroller that computeScroll steps each frame. Open or
 * closed is reported to an optional OnSlideListener, while mSlideStatus is only changed by
 * setSlideStatus, shrink and scrollReset.
 */
package com.seltetec.nfmedia.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.seltetec.nfmedia.R;

/**
 * List row that slides left to uncover buttons (slide_view_merge: 删除) behind its content.
 * SlideListView hands it the touch events.
 */
public class SlideView extends LinearLayout {

    /**
     * Status values passed to OnSlideListener.onSlide and stored in mSlideStatus.
     */
    public static final int SLIDE_STATUS_OFF = 0;
    public static final int SLIDE_STATUS_START_SCROLL = 1;
    public static final int SLIDE_STATUS_ON = 2;

    private final FrameLayout mViewContent;
    private final LinearLayout mHolder;
    private final Scroller mScroller;
    private OnSlideListener mOnSlideListener;
    private boolean mEnableSlide = true;
    private int mSlideStatus = SLIDE_STATUS_OFF;
    /**
     * Coordinates of the previous event, used for the move delta; updated after every event,
     * including DOWN.
     */
    private int mLastX;
    private int mLastY;

    public SlideView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        mScroller = new Scroller(context);
        mViewContent = new FrameLayout(context);
        addView(mViewContent, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mHolder = new LinearLayout(context);
        // The holder starts at width 0; replaceView sets the real width, which is also the limit
        // of how far the row can slide.
        addView(mHolder, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
        // The default holder is 80 dp wide, for example 240 px at density 3.
        replaceView(R.layout.slide_view_merge, (int) (80 * getResources().getDisplayMetrics().density));
    }

    /** Puts the given layout behind the content, width in pixels. */
    public void replaceView(int layoutId, int width) {
        mHolder.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutId, mHolder, true);
        // Editing the existing params keeps the LinearLayout params type; this width is read back
        // in onRequireTouchEvent as the slide limit.
        mHolder.getLayoutParams().width = width;
        mHolder.requestLayout();
    }

    public void setContentView(View view) {
        mViewContent.addView(view);
    }

    public View getContentView() {
        return mViewContent.getChildAt(0);
    }

    public void setOnSlideListener(OnSlideListener listener) {
        mOnSlideListener = listener;
    }

    public void enableSlide(boolean enable) {
        mEnableSlide = enable;
    }

    public Scroller getScroller() {
        return mScroller;
    }

    public int getSlideStatus() {
        return mSlideStatus;
    }

    public void setSlideStatus(int status) {
        mSlideStatus = status;
    }

    public void shrink() {
        if (getScrollX() != 0) {
            smoothScrollTo(0);
        }
        mSlideStatus = SLIDE_STATUS_OFF;
    }

    public void scrollReset() {
        // Stops any running animation first, so computeScroll does not move the row again after
        // the jump to 0.
        mScroller.forceFinished(true);
        scrollTo(0, 0);
        mSlideStatus = SLIDE_STATUS_OFF;
    }

    public void onRequireTouchEvent(MotionEvent event) {
        if (!mEnableSlide) {
            return;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        int scrollX = getScrollX();
        int holderWidth = mHolder.getLayoutParams().width;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                if (mOnSlideListener != null) {
                    mOnSlideListener.onSlide(this, SLIDE_STATUS_START_SCROLL);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaX = x - mLastX;
                // Only mostly horizontal moves slide: the x change must be at least twice the y
                // change, so with dy 10 a dx of 20 slides and 19 does not.
                if (Math.abs(deltaX) >= Math.abs(y - mLastY) * 2) {
                    // Dragging left (negative deltaX) raises the scroll, clamped to
                    // 0..holderWidth; with width 240, scrollX 200 and deltaX -60, the result 260
                    // clamps to 240.
                    scrollTo(Math.max(0, Math.min(holderWidth, scrollX - deltaX)), 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The row opens only past three quarters of the holder: with width 240, scrollX
                // must exceed 180, otherwise the row closes.
                int newScrollX = scrollX - holderWidth * 0.75 > 0 ? holderWidth : 0;
                smoothScrollTo(newScrollX);
                if (mOnSlideListener != null) {
                    mOnSlideListener.onSlide(this, newScrollX == 0 ? SLIDE_STATUS_OFF : SLIDE_STATUS_ON);
                }
                break;
            default:
                break;
        }
        mLastX = x;
        mLastY = y;
    }

    private void smoothScrollTo(int destX) {
        int scrollX = getScrollX();
        // The duration is 3 ms per pixel, so 60 px takes 180 ms; invalidate leads to computeScroll
        // calls that apply each step.
        mScroller.startScroll(scrollX, 0, destX - scrollX, 0, Math.abs(destX - scrollX) * 3);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Redraws are posted until the Scroller reports that it has finished.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    public interface OnSlideListener {
        void onSlide(View view, int status);
    }
}
