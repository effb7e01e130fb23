/*
 * Routes touches to the row under the finger, so SlideView rows can be dragged open while the list
 * still scrolls. The row is picked on each ACTION_DOWN, and every later event that reaches
 * onTouchEvent goes to that row before the list's own handling.
 */
package com.seltetec.nfmedia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * ListView whose SlideView rows slide open under the finger.
 */
public class SlideListView extends ListView {

    private SlideView mFocusedItemView;

    public SlideListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Closes the row at the given adapter position. */
    public void shrinkListItem(int position) {
        // The adapter position becomes a child index by subtracting the first visible position; an
        // off-screen row gives a null child, which the instanceof check skips.
        View item = getChildAt(position - getFirstVisiblePosition());
        if (item instanceof SlideView) {
            ((SlideView) item).shrink();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int position = pointToPosition((int) event.getX(), (int) event.getY());
            View item = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
            mFocusedItemView = item instanceof SlideView ? (SlideView) item : null;
        }
        if (mFocusedItemView != null) {
            mFocusedItemView.onRequireTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }
}
