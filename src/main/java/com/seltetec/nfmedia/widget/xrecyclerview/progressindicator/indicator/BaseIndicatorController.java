/*
 * Base for indicators that paint onto a view they do not own: a subclass draws with the canvas and
 * paint it is given and sizes its drawing from the target's width and height.
 */
package com.seltetec.nfmedia.widget.xrecyclerview.progressindicator.indicator;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.List;

/**
 * Draws one indicator on its target view and makes the animators that move it.
 */
public abstract class BaseIndicatorController {

    private View mTarget;

    public void setTarget(View target) {
        mTarget = target;
    }

    public View getTarget() {
        return mTarget;
    }

    /**
     * setTarget must come first, because getWidth and getHeight read the target directly and fail
     * while it is null.
     */
    public int getWidth() {
        return mTarget.getWidth();
    }

    public int getHeight() {
        return mTarget.getHeight();
    }

    public abstract void draw(Canvas canvas, Paint paint);

    public abstract List<Animator> createAnimation();
}
