/*
 * Callback taking a WheelView with an old and a new value, to report a change.
 */
package com.seltetec.nfmedia.widget.wheel.widget;

public interface OnWheelChangedListener {

	public void onChanged(WheelView wheel, int oldValue, int newValue);
}
