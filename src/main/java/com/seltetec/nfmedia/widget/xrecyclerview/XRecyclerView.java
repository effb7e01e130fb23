/*
 * Wraps the caller's adapter in WrapAdapter, which adds the refresh header at position 0 and the
 * loading footer at the last position, shifting inner positions by one. Touch moves made while the
 * header is laid out are passed to the header divided by DRAG_RATE. On release the header decides
 * whether to refresh, and LoadingListener.onRefresh is called if it does. When scrolling stops at
 * the last item and there are more items than children on screen, the footer shows and onLoadMore
 * is called, with no further calls until loadMoreComplete. An observer on the inner adapter
 * forwards its changes and swaps the list with an optional empty view.
 */
package com.seltetec.nfmedia.widget.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltetec.nfmedia.widget.xrecyclerview.progressindicator.AVLoadingIndicatorView;

/**
 * RecyclerView with a pull-to-refresh header (adapter position 0) and a load-more footer (last).
 */
public class XRecyclerView extends RecyclerView {

    /**
     * Inner view types pass through unchanged, so they must differ from these two negative header
     * and footer types.
     */
    private static final int TYPE_HEADER = -1001;
    private static final int TYPE_FOOTER = -1002;
    /**
     * Finger movement is divided by 3 before it grows the header, so a 90 px drag adds 30 px.
     */
    private static final float DRAG_RATE = 3;

    private ArrowRefreshHeader mRefreshHeader;
    private LinearLayout mFootView;
    private WrapAdapter mWrapAdapter;
    private View mEmptyView;
    private LoadingListener mLoadingListener;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    /**
     * Set when onLoadMore fires and cleared by loadMoreComplete; it blocks further load-more calls
     * in between.
     */
    private boolean isLoadingData;
    /**
     * Raw y of the previous touch event, or -1 when no gesture is being tracked.
     */
    private float mLastY = -1;
    /**
     * Tracks whether mDataObserver is on the inner adapter, so setAdapter, attach and detach
     * neither register it twice nor unregister it when absent.
     */
    private boolean mObserverRegistered;

    private final AdapterDataObserver mDataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            // Any inner change refreshes the whole wrapper, because its positions are offset by
            // the header; the range callbacks below drop their range details.
            mWrapAdapter.notifyDataSetChanged();
            if (mEmptyView != null) {
                boolean empty = mWrapAdapter.adapter.getItemCount() == 0;
                mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
                // With an empty view set, the list and the empty view swap visibility, and zero
                // inner items hides the list.
                XRecyclerView.this.setVisibility(empty ? View.GONE : View.VISIBLE);
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            onChanged();
        }
    };

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRefreshHeader = new ArrowRefreshHeader(context);
        mFootView = new LinearLayout(context);
        mFootView.setGravity(Gravity.CENTER);
        // The footer is 40 dp tall, and its indicator takes half that height in each direction.
        int height = (int) (40 * context.getResources().getDisplayMetrics().density);
        mFootView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        mFootView.addView(new AVLoadingIndicatorView(context), new LinearLayout.LayoutParams(height / 2, height / 2));
        TextView text = new TextView(context);
        text.setText("正在加载...");
        text.setPadding(height / 4, 0, 0, 0);
        mFootView.addView(text);
        // The footer stays hidden until a load-more starts, but it always occupies the last
        // WrapAdapter position.
        mFootView.setVisibility(GONE);
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        if (!enabled) {
            mFootView.setVisibility(GONE);
        }
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        if (mWrapAdapter != null) {
            // Applies the empty-view rule at once if an adapter is already set.
            mDataObserver.onChanged();
        }
    }

    public void loadMoreComplete() {
        isLoadingData = false;
        mFootView.setVisibility(GONE);
    }

    public void refreshComplete() {
        mRefreshHeader.refreshComplate();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The observer leaves the previous inner adapter before the new adapter is wrapped.
        if (mWrapAdapter != null && mObserverRegistered) {
            mWrapAdapter.adapter.unregisterAdapterDataObserver(mDataObserver);
            mObserverRegistered = false;
        }
        mWrapAdapter = new WrapAdapter(adapter);
        super.setAdapter(mWrapAdapter);
        adapter.registerAdapterDataObserver(mDataObserver);
        mObserverRegistered = true;
        // Runs the change path once, so the empty view matches the new adapter right away.
        mDataObserver.onChanged();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mWrapAdapter != null && !mObserverRegistered) {
            mWrapAdapter.adapter.registerAdapterDataObserver(mDataObserver);
            mObserverRegistered = true;
            // Re-registers after a detach and syncs once, since changes made while detached were
            // not observed.
            mDataObserver.onChanged();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mWrapAdapter != null && mObserverRegistered) {
            mWrapAdapter.adapter.unregisterAdapterDataObserver(mDataObserver);
            mObserverRegistered = false;
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        LayoutManager layoutManager = getLayoutManager();
        // Load-more is checked only when scrolling settles, a listener exists, no load is running
        // and it is enabled.
        if (state != SCROLL_STATE_IDLE || mLoadingListener == null || isLoadingData || !loadingMoreEnabled
                || layoutManager == null) {
            return;
        }
        int lastVisible;
        if (layoutManager instanceof LinearLayoutManager) {
            lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else {
            // For a staggered grid, the last visible position is the largest across all spans.
            int[] into = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            lastVisible = into[0];
            for (int value : into) {
                lastVisible = Math.max(lastVisible, value);
            }
        }
        // Example: 22 wrapped items (20 inner plus header and footer), 8 on screen and the last
        // visible at 21 fires the load; a list that fits on screen never does, nor does one during
        // a refresh.
        if (layoutManager.getChildCount() > 0 && lastVisible >= layoutManager.getItemCount() - 1
                && layoutManager.getItemCount() > layoutManager.getChildCount()
                && mRefreshHeader.getState() < BaseRefreshHeader.STATE_REFRESHING) {
            isLoadingData = true;
            mFootView.setVisibility(VISIBLE);
            mLoadingListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Seeds mLastY when an event arrives after a reset without a DOWN.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates are used, so the list's own scrolling does not change the
                // delta.
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header counts as on top only while it is attached as a child, that is, while
                // position 0 is laid out.
                if (isOnTop() && pullRefreshEnabled) {
                    mRefreshHeader.onMove(deltaY / DRAG_RATE);
                    if (mRefreshHeader.getVisibleHeight() > 0
                            && mRefreshHeader.getState() < BaseRefreshHeader.STATE_REFRESHING) {
                        // Returning false while the header is open and not refreshing keeps
                        // RecyclerView from scrolling along with the pull.
                        return false;
                    }
                }
                break;
            default:
                // UP, CANCEL and any other action end the gesture; onRefresh runs only when
                // releaseAction reports that a refresh started.
                mLastY = -1;
                if (isOnTop() && pullRefreshEnabled && mRefreshHeader.releaseAction() && mLoadingListener != null) {
                    mLoadingListener.onRefresh();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isOnTop() {
        return mRefreshHeader.getParent() != null;
    }

    private class WrapAdapter extends Adapter<ViewHolder> {

        private final Adapter adapter;

        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEADER;
            }
            if (position == getItemCount() - 1) {
                return TYPE_FOOTER;
            }
            // Inner positions are shifted down by one to skip the header.
            return adapter.getItemViewType(position - 1);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
                View view = viewType == TYPE_HEADER ? mRefreshHeader : mFootView;
                // In a staggered grid, the header and footer span all columns.
                if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
                    StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().height);
                    lp.setFullSpan(true);
                    view.setLayoutParams(lp);
                }
                return new ViewHolder(view) {
                };
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Header and footer need no binding; every other position binds the inner item one
            // lower.
            if (position > 0 && position < getItemCount() - 1) {
                adapter.onBindViewHolder(holder, position - 1);
            }
        }

        @Override
        public int getItemCount() {
            // Always two more than the inner count, so an empty inner adapter still yields the
            // header and footer.
            return adapter.getItemCount() + 2;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            // In a grid, the header and footer take the full span count while every other item
            // takes one span; this replaces any lookup set earlier.
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                final GridLayoutManager gridManager = (GridLayoutManager) recyclerView.getLayoutManager();
                gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        int type = getItemViewType(position);
                        return type == TYPE_HEADER || type == TYPE_FOOTER ? gridManager.getSpanCount() : 1;
                    }
                });
            }
        }
    }

    /**
     * onRefresh answers a pull release and onLoadMore answers reaching the end; callers finish
     * them with refreshComplete and loadMoreComplete.
     */
    public interface LoadingListener {

        void onRefresh();

        void onLoadMore();
    }
}
