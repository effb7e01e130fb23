/*
 * Makes the header's layout height the visible pull distance. onMove grows or shrinks that height
 * and switches the label between normal and release-to-refresh as it crosses the full height.
 * releaseAction starts refreshing when released past the full height, then animates to that height
 * while refreshing, or back to 0 otherwise. refreshComplate shows the done state and collapses 200
 * ms later, and the progress indicator shows only while refreshing.
 */
package com.seltetec.nfmedia.widget.xrecyclerview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltetec.nfmedia.widget.xrecyclerview.progressindicator.AVLoadingIndicatorView;

/**
 * Pull-to-refresh header: its height follows the finger; past its full height a release refreshes.
 */
class ArrowRefreshHeader extends LinearLayout implements BaseRefreshHeader {

    private final TextView mStatusText;
    private final View mProgress;
    /**
     * The full height, 60 dp (180 px at density 3), is both the pull needed to trigger a refresh
     * and the height held while refreshing.
     */
    private final int mMeasuredHeight;
    private int mState = STATE_NORMAL;

    ArrowRefreshHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        mMeasuredHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        int size = mMeasuredHeight / 2;
        mProgress = new AVLoadingIndicatorView(context);
        mProgress.setVisibility(GONE);
        addView(mProgress, new LayoutParams(size, size));
        mStatusText = new TextView(context);
        mStatusText.setPadding(size / 2, 0, 0, 0);
        addView(mStatusText);
        // Starts collapsed at height 0; getVisibleHeight reads this params height.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        setState(STATE_NORMAL);
    }

    void setState(int state) {
        mState = state;
        mProgress.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
        switch (state) {
            case STATE_RELEASE_TO_REFRESH:
                mStatusText.setText("释放立即刷新");
                break;
            case STATE_REFRESHING:
                mStatusText.setText("正在刷新...");
                break;
            case STATE_DONE:
                mStatusText.setText("刷新完成");
                break;
            default:
                mStatusText.setText("下拉刷新");
                break;
        }
    }

    int getState() {
        return mState;
    }

    int getVisibleHeight() {
        return getLayoutParams().height;
    }

    private void setVisibleHeight(int height) {
        android.view.ViewGroup.LayoutParams lp = getLayoutParams();
        // Negative heights are clamped to 0, so pushing up never gives a negative layout size.
        lp.height = Math.max(0, height);
        setLayoutParams(lp);
    }

    @Override
    public void onMove(float delta) {
        // Moves are ignored while collapsed unless they pull down, so an upward drag on a closed
        // header does nothing.
        if (getVisibleHeight() > 0 || delta > 0) {
            setVisibleHeight((int) delta + getVisibleHeight());
            // Only states at or below STATE_RELEASE_TO_REFRESH in the numeric order these
            // comparisons use switch here; refreshing and done keep their label while the header
            // moves.
            if (mState <= STATE_RELEASE_TO_REFRESH) {
                setState(getVisibleHeight() > mMeasuredHeight ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
            }
        }
    }

    @Override
    public boolean releaseAction() {
        boolean isOnRefresh = false;
        // Example: released at 200 px, over the 180 px full height, while not yet refreshing, this
        // starts a refresh; it returns true only on that transition.
        if (getVisibleHeight() > mMeasuredHeight && mState < STATE_REFRESHING) {
            setState(STATE_REFRESHING);
            isOnRefresh = true;
        }
        smoothScrollTo(mState == STATE_REFRESHING ? mMeasuredHeight : 0);
        return isOnRefresh;
    }

    @Override
    public void refreshComplate() {
        setState(STATE_DONE);
        // The 200 ms delay keeps the done label visible before the collapse and the reset to
        // normal.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(0);
                setState(STATE_NORMAL);
            }
        }, 200);
    }

    private void smoothScrollTo(int destHeight) {
        // Each frame of the 300 ms animation sets the height, which lays out the header again.
        ValueAnimator animator = ValueAnimator.ofInt(getVisibleHeight(), destHeight).setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setVisibleHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
