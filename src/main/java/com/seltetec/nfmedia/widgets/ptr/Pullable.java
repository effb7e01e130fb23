/*
 * Lets PullToRefreshLayout ask its content whether a pull may start; Edges holds the AbsListView
 * checks that the grid and list share.
 */
package com.seltetec.nfmedia.widgets.ptr;

import android.view.View;
import android.widget.AbsListView;

/**
 * Content of a PullToRefreshLayout: tells whether it sits at its top or bottom edge.
 */
public interface Pullable {

    boolean canPullDown();

    boolean canPullUp();

    class Edges {
        static boolean atTop(AbsListView view) {
            // An empty view counts as being at both edges.
            return view.getCount() == 0
                    || (view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() >= 0);
        }

        static boolean atBottom(AbsListView view) {
            if (view.getCount() == 0) {
                return true;
            }
            // getChildAt takes an index among the visible children, so the adapter position is
            // offset by the first visible one: with positions 5–12 shown, the last is child 7.
            View last = view.getChildAt(view.getLastVisiblePosition() - view.getFirstVisiblePosition());
            return view.getLastVisiblePosition() == view.getCount() - 1 && last != null
                    && last.getBottom() <= view.getMeasuredHeight();
        }
    }
}
