/*
 * Serves as the RecyclerView holder for RecyclerViewAdapter. It forwards item clicks and long
 * clicks to the adapter's listeners with the item's current layout position. It caches child views
 * by id for a set of chainable setters that fill text, images and visibility.
 */
package com.seltetec.nfmedia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.seltetec.nfmedia.app.AppApplication;

public class AdapterViewHolder extends RecyclerView.ViewHolder{
    public Context mContext;
    public SparseArray<View> mViews;
    public RecyclerViewAdapter mAdapter;

    public AdapterViewHolder(View itemView,Context context, RecyclerViewAdapter adapter) {
        super(itemView);
        mContext = context;
        mViews = new SparseArray<View>();
        mAdapter = adapter;
        // The listener is read from the adapter at click time, so a listener set after the holder
        // was created still receives clicks.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mAdapter.getOnItemClickListener() != null){
                    mAdapter.getOnItemClickListener().onItemClick(v,getLayoutPosition());
                }
            }
        });

        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returns true only when a long-click listener exists and was called; with no
                // listener, false reports the long press as unhandled.
                boolean consumed = false;
                if(mAdapter.getOnItemLongClickListener()!=null){
                    mAdapter.getOnItemLongClickListener().onItemLongClick(v, getLayoutPosition());
                    consumed = true;
                }

                return consumed;
            }
        });
    }

    /**
     * The first call for an id runs findViewById and caches the result, and later calls return the
     * cached view. A null result is stored as null, so it is looked up again next time. The cast
     * is unchecked, so asking for the wrong view type fails with ClassCastException in the caller.
     */
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public AdapterViewHolder setText(int viewId,String txt){
        TextView textView = getView(viewId);
        textView.setText(txt);
        return this;
    }

    public AdapterViewHolder setText(int viewId,int textResId){
        TextView textView = getView(viewId);
        textView.setText(textResId);
        return this;
    }

    public AdapterViewHolder setImageURI(int viewId, String url){
        ImageView imageView = getView(viewId);
        // Uses the application-wide default display options; the overload below lets a caller pass
        // its own.
        ImageLoader.getInstance().displayImage(url, imageView, AppApplication.getDefaultImageOptions());
        return this;
    }

    public AdapterViewHolder setImageURI(int viewId, String url,DisplayImageOptions options){
        ImageView imageView = getView(viewId);
        ImageLoader.getInstance().displayImage(url, imageView,options);

        return this;
    }

    public AdapterViewHolder setImageRes(int viewId,int drawableId){
        ImageView imageView = getView(viewId);
        imageView.setImageResource(drawableId);
        return this;
    }

    public AdapterViewHolder setViewVisibility(int  viewId,boolean visible){
        // false maps to GONE, so the hidden view also gives up its layout space.
        int v = visible?View.VISIBLE:View.GONE;
        View view = getView(viewId);
        view.setVisibility(v);
        return this;
    }


}
