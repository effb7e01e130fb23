/*
 * Draws with a grey, 4 px, anti-aliased stroke paint through a SemiCircleSpinIndicator. The view
 * makes itself the indicator's target so the indicator can read its size, and each onDraw hands
 * painting to the indicator with that shared paint. The indicator's animators are created on
 * attach and cancelled on detach.
 */
package com.seltetec.nfmedia.widget.xrecyclerview.progressindicator;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.seltetec.nfmedia.widget.xrecyclerview.progressindicator.indicator.BaseIndicatorController;
import com.seltetec.nfmedia.widget.xrecyclerview.progressindicator.indicator.SemiCircleSpinIndicator;

import java.util.List;

/**
 * Spinning semicircle shown while the list refreshes or loads more; it spins while attached.
 */
public class AVLoadingIndicatorView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final BaseIndicatorController mIndicator = new SemiCircleSpinIndicator();
    /**
     * Null until the view is attached and again after it is detached; the null check in
     * onAttachedToWindow makes a new set only when none is held.
     */
    private List<Animator> mAnimators;

    public AVLoadingIndicatorView(Context context) {
        super(context);
        mPaint.setColor(Color.GRAY);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4);
        mIndicator.setTarget(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mIndicator.draw(canvas, mPaint);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAnimators == null) {
            mAnimators = mIndicator.createAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimators != null) {
            for (Animator animator : mAnimators) {
                animator.cancel();
            }
            // Dropping the cancelled list lets the next attach build fresh animators instead of
            // keeping the cancelled ones.
            mAnimators = null;
        }
    }
}
