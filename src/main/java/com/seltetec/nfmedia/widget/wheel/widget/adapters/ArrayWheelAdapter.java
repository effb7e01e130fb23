/*
 * Adapts a fixed array to the wheel adapter interface, showing each element as a TextView whose
 * text is String.valueOf of the element, so a null element shows as "null".
 */
package com.seltetec.nfmedia.widget.wheel.widget.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter over an array; each item is shown as its string.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

    private final Context mContext;
    private final T[] mItems;

    public ArrayWheelAdapter(Context context, T[] items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getItemsCount() {
        return mItems.length;
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        // The cached view is reused only if it is a TextView; WheelView passes null, so each item
        // gets a new view.
        TextView view = cachedView instanceof TextView ? (TextView) cachedView : new TextView(mContext);
        view.setText(String.valueOf(mItems[index]));
        return view;
    }

    @Override
    public View getEmptyItem(View cachedView, ViewGroup parent) {
        return cachedView instanceof TextView ? cachedView : new TextView(mContext);
    }

    /**
     * Observer calls do nothing, so no change is ever reported to the wheel.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }
}
