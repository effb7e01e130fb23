package com.seltetec.nfmedia.video;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.OrientationEventListener;

/**
 * Follows the device's physical orientation and reports the screen orientation it asks for
 * (portrait, landscape or reverse landscape), only when that orientation changes and only while
 * the system's auto-rotate setting is on.
 */
public class ScreenOrientationSwitcher extends OrientationEventListener {

    private Context mContext;
    private OnChangeListener mChangeListener;
    private int mCurrentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    public interface OnChangeListener {
        void onChanged(int requestedOrientation);
    }

    public ScreenOrientationSwitcher(Context context) {
        super(context);
        mContext = context;
    }

    public void setChangeListener(OnChangeListener listener) {
        mChangeListener = listener;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == ORIENTATION_UNKNOWN || !isAutoRotateOn()) {
            return;
        }
        int requested;
        if (orientation >= 315 || orientation < 45) {
            requested = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (orientation >= 45 && orientation < 135) {
            requested = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        } else if (orientation >= 225 && orientation < 315) {
            requested = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            return;
        }
        if (requested != mCurrentOrientation) {
            mCurrentOrientation = requested;
            if (mChangeListener != null) {
                mChangeListener.onChanged(requested);
            }
        }
    }

    private boolean isAutoRotateOn() {
        return Settings.System.getInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }
}
