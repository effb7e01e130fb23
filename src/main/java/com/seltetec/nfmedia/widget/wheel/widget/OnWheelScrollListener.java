/*
 * Pair of callbacks marking the start and the end of scrolling on a WheelView.
 */
package com.seltetec.nfmedia.widget.wheel.widget;

public interface OnWheelScrollListener {

	public void onScrollingStarted(WheelView wheel);

	public void onScrollingFinished(WheelView wheel);
}
