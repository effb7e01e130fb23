/*
 * Puts a wheel-style API on NumberPicker. setViewAdapter copies the text of each adapter item into
 * the picker's displayed values. The current item is the picker value, an index into those values.
 */
package com.seltetec.nfmedia.widget.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.seltetec.nfmedia.widget.wheel.widget.adapters.WheelViewAdapter;

/**
 * Wheel picker over the texts of a WheelViewAdapter, on the platform NumberPicker.
 */
public class WheelView extends NumberPicker {

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** NumberPicker always shows three rows; kept for the wheel API. */
    public void setVisibleItems(int count) {
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        String[] values = new String[adapter.getItemsCount()];
        for (int i = 0; i < values.length; i++) {
            View item = adapter.getItem(i, null, this);
            // Items that are not TextViews show as empty labels.
            values[i] = item instanceof TextView ? ((TextView) item).getText().toString() : "";
        }
        // The labels are cleared, the range is set to one index per item, and then the new labels
        // are applied; an empty adapter leaves a 0..0 range with no labels.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(0, values.length - 1));
        setDisplayedValues(values.length == 0 ? null : values);
        setWrapSelectorWheel(false);
    }

    public int getCurrentItem() {
        return getValue();
    }

    public void setCurrentItem(int index) {
        setValue(index);
    }
}
