/*
 * Adds nothing: both constructors pass straight to widget.CircleImageView, so layouts can use this
 * package's name for the same view.
 */
package com.seltetec.nfmedia.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The old screens' name for widget.CircleImageView.
 */
public class CircleImageView extends com.seltetec.nfmedia.widget.CircleImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
