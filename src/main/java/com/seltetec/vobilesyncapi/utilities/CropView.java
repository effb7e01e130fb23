/*
 * Draws a centred crop rectangle over the view, dims everything outside it and marks its corners,
 * and lets the user resize it by dragging. onTouchEvent changes only the rectangle's width and
 * height and requests a redraw. onDraw re-centres the rectangle on every draw, so touches never
 * set its position. Margins passed to setDefaultMargins are held until the next draw, when the
 * view's size is known, and then become the new default size.
 */
package com.seltetec.vobilesyncapi.utilities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

public final class CropView extends View {
    /**
     * Both defaults are static, so a size computed from margins in one instance becomes the
     * starting size for every later reset and every new instance.
     */
    private static int defaultWidth = 220;
    private static int defaultHeight = 300;
    /**
     * Smallest width or height, in pixels, for both the margin computation and dragging; a drag is
     * also refused if it would leave less than this gap to the view's full size.
     */
    private static final int minSize = 60;
    private static final int borderColor = Color.argb(255, 250, 250, 250);
    private static final int shadeColor = Color.argb(100, 0, 0, 0);
    /**
     * Non-null only between setDefaultMargins and the next onDraw; its fields are inset amounts,
     * not coordinates.
     */
    private Rect pendingInsets = null;

    /**
     * Left and top are overwritten on each draw, so only the width and height carry over from one
     * draw to the next.
     */
    public Rect cropRect;
    private boolean touchEnabled = true;

    private boolean dragging = false;
    /**
     * Previous touch position in view coordinates; the quadrant it lies in decides which direction
     * counts as growing.
     */
    private Point lastTouch = new Point();

    public CropView(Context context) {
        super(context);

        this.cropRect = new Rect(0, 0, defaultWidth, defaultHeight);
        this.setEnabled(true);
    }

    /**
     * Set insets to be applied at next onDraw()
     * @param left Insets on the left
     * @param top Insets on the top
     * @param right Insets on the right
     * @param bottom Insets on the bottom
     */
    public final void setDefaultMargins(int left, int top, int right, int bottom) {
        this.pendingInsets = new Rect(left, top, right, bottom);
    }

    public final void reset() {
        // Placing the rectangle at the origin is enough, because the next onDraw moves it to the
        // centre.
        this.cropRect = new Rect(0, 0, defaultWidth, defaultHeight);
    }

    /**
     * While false, onTouchEvent returns false, so touches go to other handlers and the rectangle
     * cannot be resized.
     */
    public final void setCropEnabled(boolean state) {
        this.touchEnabled = state;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // If insets are requested, apply insets and transform crop rect
        if (pendingInsets != null) {
            // The default is the view size minus the insets, but never below minSize. For example,
            // a 1080-wide view with 40 on each side gives 1000, and insets wider than the view
            // give 60.
            defaultWidth = Math.max(this.getWidth() - pendingInsets.left - pendingInsets.right, minSize);
            defaultHeight = Math.max(this.getHeight() - pendingInsets.top - pendingInsets.bottom, minSize);

            reset();

            // Cleared so the margins apply once; applying them on every frame would undo any
            // resizing by the user.
            pendingInsets = null;
        }

        // Center crop rect
        int left = (this.getWidth() - cropRect.width()) / 2;
        int top = (this.getHeight() - cropRect.height()) / 2;
        int right = left + cropRect.width();
        int bottom = top + cropRect.height();
        cropRect.set(left, top, right, bottom);

        // Dim the outside of crop view
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(shadeColor);
        paint.setAntiAlias(true);
        // The four shade rectangles tile the area around the crop without overlap: a full-height
        // strip on the left, a top strip, a right strip below it, and a bottom strip between the
        // crop's sides.
        canvas.drawRect(0, 0, left, this.getHeight(), paint);
        canvas.drawRect(left, 0, this.getWidth(), top, paint);
        canvas.drawRect(right, top, this.getWidth(), this.getHeight(), paint);
        canvas.drawRect(left, bottom, right, this.getHeight(), paint);

        // Draw a border
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        paint.setColor(borderColor);
        canvas.drawRect(cropRect, paint);

        // Draw corners (top-left; top-right; bottom-right; bottom-left)
        paint.setStrokeWidth(16);
        // Each corner is two 16-pixel strokes running 20 pixels along the edges, and one stroke of
        // each pair reaches 8 pixels past the corner so the square where they meet is filled.
        canvas.drawLine(left, top + 20, left, top - 8, paint);
        canvas.drawLine(left, top, left + 20, top, paint);
        canvas.drawLine(right - 20, top, right + 8, top, paint);
        canvas.drawLine(right, top, right, top + 20, paint);
        canvas.drawLine(right, bottom - 20, right, bottom + 8, paint);
        canvas.drawLine(right, bottom, right - 20, bottom, paint);
        canvas.drawLine(left + 20, bottom, left - 8, bottom, paint);
        canvas.drawLine(left, bottom, left, bottom - 20, paint);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the event pass to other handlers.
        if (!this.touchEnabled) {
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // A move that arrives without a preceding ACTION_DOWN is consumed but ignored.
            if (!dragging){
                return true;
            }

            int touchX = (int)event.getX();
            int touchY = (int)event.getY();

            // A move that crosses the view's vertical or horizontal midline is dropped without
            // updating lastTouch, so resizing resumes only when the finger is back in the starting
            // quadrant.
            if (this.lastTouch.x < getWidth() / 2) {
                if (touchX > getWidth() / 2) {
                    return true;
                }
            } else {
                if (touchX < getWidth() / 2) {
                    return true;
                }
            }

            if (this.lastTouch.y < getHeight() / 2) {
                if (touchY > getHeight() / 2) {
                    return true;
                }
            } else {
                if (touchY < getHeight() / 2) {
                    return true;
                }
            }

            // Moving away from the centre grows the rectangle, so the delta is negated on the left
            // and top halves. For example, in a 1080-wide view a move from x 100 to 90 gives dx
            // 10, and the rectangle widens by 10.
            int dx = touchX - lastTouch.x;
            dx = touchX < getWidth()/2 ? -dx : dx;

            int dy = touchY - lastTouch.y;
            dy = touchY < getHeight()/2 ? -dy : dy;

            int newW = cropRect.width() + dx;
            int newH = cropRect.height() + dy;

            // An axis's change is dropped if the new size would fall below minSize or come within
            // minSize of the view size; in a 1080-wide view, any width above 1020 is refused.
            dx = (minSize + newW > getWidth() || newW < minSize) ? 0 : dx;
            dy = (minSize + newH > getHeight() || newH < minSize) ? 0 : dy;

            // Only right and bottom move, and the next onDraw re-centres the rectangle, so it
            // grows by half the delta on each side.
            cropRect.right += dx;
            cropRect.bottom += dy;

            invalidate();

            lastTouch.x = touchX;
            lastTouch.y = touchY;
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouch.x = (int)event.getX();
            lastTouch.y = (int)event.getY();
            dragging = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Later moves are ignored until the next ACTION_DOWN starts a new drag.
            dragging = false;
        }

        return true;
    }
}
