/*
 * Turns vertical drags over the content into the height of a text tip above or below it.
 * dispatchTouchEvent grows the header while the content is at its top, or the footer while it is
 * at its bottom. On release it either starts a refresh or load, holding the tip at the threshold
 * height and calling the listener, or collapses both tips. The state then stays REFRESHING or
 * LOADING, ignoring pulls, until the caller's finish call shows the result; 500 ms later the tip
 * collapses and the state returns to IDLE.
 */
package com.seltetec.nfmedia.widgets.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps one Pullable view: pulling it down past its top refreshes, pulling it up past its bottom
 * loads more. The caller ends each with refreshFinish / loadmoreFinish (0 success, 1 failure).
 */
public class PullToRefreshLayout extends LinearLayout {

    private static final int IDLE = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;

    private TextView mHeader;
    private TextView mFooter;
    private Pullable mContent;
    private OnRefreshListener mListener;
    private int mState = IDLE;
    private final int mThreshold;
    private float mLastY;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The trigger distance is 60 dp in pixels, so 180 px at density 3.
        mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first inflated child must be the content; with height 0 and weight 1 it fills the
        // space the two tips leave. Content that is not Pullable stays on screen but turns pulling
        // off.
        View content = getChildAt(0);
        mContent = content instanceof Pullable ? (Pullable) content : null;
        LayoutParams lp = (LayoutParams) content.getLayoutParams();
        lp.height = 0;
        lp.weight = 1;
        mHeader = makeTip();
        addView(mHeader, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mFooter = makeTip();
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    private TextView makeTip() {
        TextView tip = new TextView(getContext());
        tip.setGravity(Gravity.CENTER);
        return tip;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    private static void setTipHeight(TextView tip, int height) {
        tip.getLayoutParams().height = Math.max(0, height);
        tip.requestLayout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Without Pullable content, or while a refresh or load runs, touches reach the children
        // unchanged.
        if (mContent == null || mState != IDLE) {
            return super.dispatchTouchEvent(ev);
        }
        int header = mHeader.getLayoutParams().height;
        int footer = mFooter.getLayoutParams().height;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Halving the finger movement gives the pull its resistance: a 100 px drag grows a
                // tip by 50 px.
                float dy = (ev.getY() - mLastY) / 2;
                mLastY = ev.getY();
                // An open header takes moves in both directions, so dragging back up shrinks it,
                // clamped at 0. It opens only on a downward move while the footer is closed and
                // the content is at its top. The footer mirrors this, with upward moves (negative
                // dy) growing it.
                if (header > 0 || (dy > 0 && footer == 0 && mContent.canPullDown())) {
                    setTipHeight(mHeader, (int) (header + dy));
                    mHeader.setText(header + dy > mThreshold ? "释放立即刷新" : "下拉刷新");
                    // Consuming the move keeps the content from scrolling while a tip is being
                    // pulled.
                    return true;
                }
                if (footer > 0 || (dy < 0 && mContent.canPullUp())) {
                    setTipHeight(mFooter, (int) (footer - dy));
                    mFooter.setText(footer - dy > mThreshold ? "释放立即加载" : "上拉加载更多");
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Without a listener, a pull past the threshold collapses like a short one.
                if (header > mThreshold && mListener != null) {
                    startRefresh();
                    return true;
                }
                if (footer > mThreshold && mListener != null) {
                    mState = LOADING;
                    setTipHeight(mFooter, mThreshold);
                    mFooter.setText("正在加载...");
                    mListener.onLoadMore(this);
                    return true;
                }
                if (header > 0 || footer > 0) {
                    // When a tip was open, the children get a cancel instead of the release, so a
                    // pull does not end as a click on the content.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                setTipHeight(mHeader, 0);
                setTipHeight(mFooter, 0);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void startRefresh() {
        mState = REFRESHING;
        setTipHeight(mHeader, mThreshold);
        mHeader.setText("正在刷新...");
        mListener.onRefresh(this);
    }

    /** Shows the header and refreshes as if the user had pulled. */
    public void autoRefreshing() {
        // mHeader exists only after onFinishInflate, so a call before then does nothing.
        if (mListener != null && mHeader != null) {
            startRefresh();
        }
    }

    public void refreshFinish(int refreshResult) {
        // Any non-zero result counts as failure.
        finish(mHeader, refreshResult == 0 ? "刷新成功" : "刷新失败");
    }

    public void loadmoreFinish(int refreshResult) {
        finish(mFooter, refreshResult == 0 ? "加载成功" : "加载失败");
    }

    private void finish(final TextView tip, String text) {
        tip.setText(text);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setTipHeight(tip, 0);
                // The state returns to IDLE only here, so pulling stays blocked until
                // refreshFinish or loadmoreFinish is called.
                mState = IDLE;
            }
        }, 500);
    }

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }
}
