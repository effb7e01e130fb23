/*
 * Appends a share button after the parent's buttons and hooks the end of seek-bar dragging. Both
 * cast the player to this class's MediaPlayerControl, so the player given to setMediaPlayer must
 * implement it, or a share tap or the end of a seek throws ClassCastException.
 */
package com.seltetec.nfmedia.widgets;

import android.content.Context;
import android.view.View;

/**
 * VideoControllerView with a share button; the player also hears when seeking ends.
 */
public class NFVideoControllerView extends VideoControllerView {

    public NFVideoControllerView(Context context, boolean useFastForward) {
        super(context, useFastForward);
        addButton("分享", new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MediaPlayerControl) mPlayer).toggleShareScreen();
            }
        });
    }

    /** Live streams: no time or seek bar. */
    public void hiddenTime() {
        // INVISIBLE rather than GONE keeps their space, so the remaining buttons do not shift.
        mCurrentTime.setVisibility(View.INVISIBLE);
        mProgress.setVisibility(View.INVISIBLE);
        mEndTime.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onSeekFinished() {
        ((MediaPlayerControl) mPlayer).onStopTrackingTouch();
    }

    public interface MediaPlayerControl extends VideoControllerView.MediaPlayerControl {
        void onStopTrackingTouch();

        void toggleShareScreen();
    }
}
