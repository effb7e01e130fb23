/*
 * A list row that, once inflated, hooks its check box so that each click reports the row's
 * download id and the box's new checked state to a listener. The id and the listener are set from
 * outside after construction. A click before either is set either reaches no listener or reports
 * the default id.
 */
package com.seltetec.nfmedia.download;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.seltetec.nfmedia.R;

/**
 * Row of the download list (root of item_download_list); its check box reports the selection.
 */
public class DownloadItem extends RelativeLayout {

    /**
     * Stays -1 until setDownloadId is called, so a click on a row that was never given an id
     * reports -1.
     */
    private long mDownloadId = -1;
    private DownloadSelectListener mSelectListener;

    public DownloadItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looked up in onFinishInflate because child views exist only after inflation; the cast
        // assumes the view with id download_checkbox is a CheckBox.
        final CheckBox checkBox = (CheckBox) findViewById(R.id.download_checkbox);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check lets a row be clicked before setSelectListener runs without a
                // crash; the box still toggles, but nobody is told.
                if (mSelectListener != null) {
                    // isChecked is read inside the click handler, which CompoundButton calls after
                    // it has toggled, so it gives the new state.
                    mSelectListener.onDownloadSelectionChanged(mDownloadId, checkBox.isChecked());
                }
            }
        });
    }

    public void setSelectListener(DownloadSelectListener listener) {
        mSelectListener = listener;
    }

    public void setDownloadId(long downloadId) {
        mDownloadId = downloadId;
    }

    public long getDownloadId() {
        return mDownloadId;
    }

    /**
     * Receives selection changes from rows; a row calls onDownloadSelectionChanged with its id and
     * the box's state after the click.
     */
    public interface DownloadSelectListener {
        void onDownloadSelectionChanged(long downloadId, boolean isSelected);

        boolean isDownloadSelected(long downloadId);

        boolean isDownloadVisibility();
    }
}
