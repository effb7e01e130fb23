/*
 * Spinner indicator built on the platform android.animation classes: it draws a 120 degree arc
 * across the view bounds and rotates the target view continuously.
 */
package com.seltetec.nfmedia.widget.xrecyclerview.progressindicator.indicator;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class SemiCircleSpinIndicator extends BaseIndicatorController {
    @Override
    public void draw(Canvas canvas, Paint paint) {
        RectF rectF = new RectF(0, 0, getWidth(), getHeight());
        canvas.drawArc(rectF, -60, 120, false, paint);
    }


    @Override
    public List<Animator> createAnimation() {
        List<Animator> animators = new ArrayList<>();
        ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(getTarget(), "rotation", 0, 180f, 360f);
        rotateAnim.setDuration(600);
        // A repeat count of -1 is ValueAnimator.INFINITE, and start runs here, so the animation is
        // already playing when the list is returned.
        rotateAnim.setRepeatCount(-1);
        rotateAnim.start();

        animators.add(rotateAnim);
        return animators;
    }
}
