// Stand-in for NiftyNotification's com.gitonway.lee.niftynotification.lib.NiftyNotificationView (not served):
// shows the text as a bar at the top of the activity (in the ViewGroup with the given id, else the content
// view) for the configured time, fading in and out over the animation duration; the effect is not drawn.
package com.gitonway.lee.niftynotification.lib;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class NiftyNotificationView {
    private final Activity mActivity;
    private final CharSequence mText;
    private final int mViewGroupId;
    private final Configuration mConfig;
    private View.OnClickListener mOnClickListener;

    /**
     * The effects argument is dropped here, so every effect shows the same fade-in bar, while the
     * NiftyNotification library animates the bar with the chosen effect.
     */
    private NiftyNotificationView(Activity activity, CharSequence text, Effects effects, int viewGroupId,
            Configuration config) {
        mActivity = activity;
        mText = text;
        mViewGroupId = viewGroupId;
        mConfig = config;
    }

    public static NiftyNotificationView build(Activity activity, CharSequence text, Effects effects, int viewGroupId,
            Configuration config) {
        return new NiftyNotificationView(activity, text, effects, viewGroupId, config);
    }

    public NiftyNotificationView setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
        return this;
    }

    public void show() {
        View found = mActivity.findViewById(mViewGroupId);
        final ViewGroup parent = found instanceof ViewGroup ? (ViewGroup) found
                : (ViewGroup) mActivity.findViewById(android.R.id.content);
        final TextView view = new TextView(mActivity);
        int padding = dp(mConfig.textPadding);
        view.setPadding(padding, padding, padding, padding);
        view.setText(mText);
        view.setTextColor(Color.parseColor(mConfig.textColor));
        view.setBackgroundColor(Color.parseColor(mConfig.backgroundColor));
        view.setMaxLines(mConfig.textLines);
        view.setGravity(mConfig.textGravity);
        view.setOnClickListener(mOnClickListener);
        parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(mConfig.viewHeight)));
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(mConfig.animDuration);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                parent.removeView(view);
            }
        }, mConfig.animDuration + mConfig.displayDuration);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                mActivity.getResources().getDisplayMetrics());
    }
}
