/*
 * Callback taking a WheelView and an item index, to report a click on that item.
 */
package com.seltetec.nfmedia.widget.wheel.widget;

public interface OnWheelClickedListener {

	public void onItemClicked(WheelView wheel, int itemIndex);
}
