/*
 * Keeps a grey bitmap the size of the view and draws it in onDraw. Each touch stroke is traced as
 * a path and drawn onto that bitmap with a 40 px, round-capped CLEAR paint, which makes the
 * covered pixels transparent. When the finger lifts, a sampled count of transparent pixels decides
 * whether the card is revealed. Once revealed, the cover is no longer drawn and touches are
 * ignored.
 */
package com.seltetec.nfmedia.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Scratch card: a grey layer the finger wipes away; past about half wiped, the listener is told
 * to show the result. Scratching works only while enabled.
 */
public class GGCard extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private Bitmap mCover;
    private Canvas mCoverCanvas;
    private boolean mEnable = true;
    /**
     * Set once more than half is wiped; nothing here resets it, so the card reveals only once.
     */
    private boolean mShown;
    private GuaGuaCardListener mListener;

    public GGCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(40);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void setListener(GuaGuaCardListener listener) {
        mListener = listener;
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size makes no bitmap, and touch handling and drawing wait until mCoverCanvas and
        // mCover exist. A new size makes a fresh, fully grey cover, so any scratching is lost.
        if (w > 0 && h > 0) {
            mCover = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mCoverCanvas = new Canvas(mCover);
            mCoverCanvas.drawColor(Color.LTGRAY);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mCover != null && !mShown) {
            canvas.drawBitmap(mCover, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnable || mCoverCanvas == null || mShown) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPath.reset();
                mPath.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // The whole path since the finger went down is redrawn on each move; clearing
                // pixels that are already clear changes nothing.
                mPath.lineTo(event.getX(), event.getY());
                mCoverCanvas.drawPath(mPath, mPaint);
                break;
            case MotionEvent.ACTION_UP:
                if (wipedHalf()) {
                    mShown = true;
                    if (mListener != null) {
                        mListener.show();
                    }
                }
                break;
            default:
                break;
        }
        invalidate();
        // Returning true, including on ACTION_DOWN, keeps the later move and up events coming to
        // this view.
        return true;
    }

    private boolean wipedHalf() {
        int w = mCover.getWidth();
        int h = mCover.getHeight();
        int cleared = 0;
        int total = 0;
        for (int x = 0; x < w; x += 8) {
            for (int y = 0; y < h; y += 8) {
                total++;
                if (mCover.getPixel(x, y) == 0) {
                    cleared++;
                }
            }
        }
        // Samples every 8th pixel in each direction, and getPixel returns 0 for a cleared pixel.
        // An 80×80 card gives 10×10 = 100 samples, so more than 50 must be transparent.
        return cleared * 2 > total;
    }

    public interface GuaGuaCardListener {
        void show();
    }
}
