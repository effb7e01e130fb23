/*
 * Generic RecyclerView adapter that keeps its own list of items and inflates one row layout for
 * every item. Binding passes the item at each position to the subclass's convert. Every change
 * method edits the list and then calls notifyDataSetChanged, so all visible rows rebind. The click
 * listeners are stored here and handed to each AdapterViewHolder through the adapter reference it
 * receives.
 */
package com.seltetec.nfmedia.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of T, one item layout; subclasses fill a row in convert.
 */
public abstract class RecyclerViewAdapter<T> extends RecyclerView.Adapter<AdapterViewHolder> {

    private final int mItemLayoutRes;
    /**
     * The list object is never replaced. getDatas hands out this same list, so outside edits to it
     * need a notify call to show up.
     */
    private final List<T> mDatas = new ArrayList<T>();
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    public RecyclerViewAdapter(int itemLayoutRes) {
        mItemLayoutRes = itemLayoutRes;
    }

    public abstract void convert(T item, AdapterViewHolder holder, int position);

    @Override
    public AdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is only used
        // to resolve the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(mItemLayoutRes, parent, false);
        return new AdapterViewHolder(view, parent.getContext(), this);
    }

    @Override
    public void onBindViewHolder(AdapterViewHolder holder, int position) {
        convert(mDatas.get(position), holder, position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public List<T> getDatas() {
        return mDatas;
    }

    /**
     * position may range from 0 to the current size. Any other value throws
     * IndexOutOfBoundsException before the notify call.
     */
    public void add(T item, int position) {
        mDatas.add(position, item);
        notifyDataSetChanged();
    }

    /**
     * A null list adds nothing but still notifies. This is why replaceAll(null) leaves an empty
     * list on screen.
     */
    public void addAll(List<T> items) {
        if (items != null) {
            mDatas.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * The list must already have an item at position, otherwise set throws.
     */
    public void replace(int position, T item) {
        mDatas.set(position, item);
        notifyDataSetChanged();
    }

    public void replaceAll(List<T> items) {
        mDatas.clear();
        addAll(items);
    }

    /**
     * This class never calls the listeners itself; it only stores them and returns them from the
     * getters.
     */
    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public OnItemLongClickListener getOnItemLongClickListener() {
        return mOnItemLongClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }
}
