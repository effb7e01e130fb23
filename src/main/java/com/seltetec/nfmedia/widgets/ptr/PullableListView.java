/*
 * Delegates both pull checks to Edges: a pull down starts only with the first row fully shown at
 * the top, and a pull up only with the last row's bottom inside the list.
 */
package com.seltetec.nfmedia.widgets.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that a PullToRefreshLayout can pull at its edges.
 */
public class PullableListView extends ListView implements Pullable {

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canPullDown() {
        return Edges.atTop(this);
    }

    @Override
    public boolean canPullUp() {
        return Edges.atBottom(this);
    }
}
