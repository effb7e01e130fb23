/*
 * Base fragment whose view is a single XRecyclerView. Subclasses supply the layout manager,
 * adapter, item spacing and handlers. onCreateView builds the list once, with the layout manager
 * and decoration set before the adapter. It routes item clicks, pull-to-refresh and load-more to
 * the abstract methods. Subclasses call the two completion methods when their data arrives.
 */
package com.seltetec.nfmedia.base;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.adapter.RecyclerViewAdapter;
import com.seltetec.nfmedia.adapter.SpacesItemDecoration;
import com.seltetec.nfmedia.widget.xrecyclerview.XRecyclerView;

/**
 * Fragment showing one XRecyclerView list with pull-to-refresh and load-more.
 */
public abstract class BaseListFragment extends BaseFragment {

    protected XRecyclerView mRecyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_base_list, container, false);
        // mRecyclerView is assigned only here, so refreshingCompleted and loadingMoreCompleted
        // throw NullPointerException if called before the view exists.
        mRecyclerView = (XRecyclerView) view.findViewById(R.id.id_recycler_view);
        mRecyclerView.setLayoutManager(getLayoutManager());
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(spacesItem()));
        // getAdapter runs on each onCreateView, and any click listener already on that adapter is
        // replaced by this one.
        RecyclerViewAdapter adapter = getAdapter();
        adapter.setOnItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                onItemClickListener(view, position);
            }
        });
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                onViewRefresh();
            }

            @Override
            public void onLoadMore() {
                onViewLoadMore();
            }
        });
        return view;
    }

    /**
     * Called once per view creation, before the adapter is set.
     */
    public abstract RecyclerView.LayoutManager getLayoutManager();

    public abstract RecyclerViewAdapter getAdapter();

    /** position counts the refresh header, so the first item is 1. */
    public abstract void onItemClickListener(View view, int position);

    public abstract void onViewRefresh();

    public abstract void onViewLoadMore();

    /** Space in pixels around each item. */
    public abstract int spacesItem();

    /**
     * Call after the work started by onViewRefresh finishes.
     */
    public void refreshingCompleted() {
        mRecyclerView.refreshComplete();
    }

    /**
     * Call after the work started by onViewLoadMore finishes.
     */
    public void loadingMoreCompleted() {
        mRecyclerView.loadMoreComplete();
    }
}
