package com.seltetec.nfmedia.video;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns touches on a player into a single-tap callback and horizontal-swipe seeking: a swipe
 * across the whole width of the root view moves the position by the whole duration.
 */
public class MediaPlayerGestureController {

    private View mRootView;
    private GestureOperationHelper mHelper;
    private GestureDetector mGestureDetector;
    private BaseMediaPlayer mMediaPlayer;
    private BaseVideoPlayer mVideoPlayer;
    private int mSeekPosition = -1;

    public interface GestureOperationHelper {
        void onSingleTap();
    }

    public MediaPlayerGestureController(Context context, View rootView, GestureOperationHelper helper) {
        mRootView = rootView;
        mHelper = helper;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mSeekPosition = -1;
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mHelper != null) {
                    mHelper.onSingleTap();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                int width = mRootView.getWidth();
                int duration = getDuration();
                if (e1 == null || width <= 0 || duration <= 0 || Math.abs(e2.getX() - e1.getX()) < Math.abs(e2.getY() - e1.getY())) {
                    return false;
                }
                int start = getCurrentPosition();
                if (mSeekPosition < 0) {
                    mSeekPosition = start;
                }
                mSeekPosition -= (int) (distanceX / width * duration);
                mSeekPosition = Math.max(0, Math.min(duration, mSeekPosition));
                return true;
            }
        });
    }

    public void setMediaPlayer(BaseMediaPlayer mediaPlayer) {
        mMediaPlayer = mediaPlayer;
    }

    public void setMediaPlayer(BaseVideoPlayer videoPlayer) {
        mVideoPlayer = videoPlayer;
    }

    public boolean handleTouchEvent(MotionEvent event) {
        boolean handled = mGestureDetector.onTouchEvent(event);
        int action = event.getAction();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mSeekPosition >= 0) {
            if (mMediaPlayer != null) {
                mMediaPlayer.seekTo(mSeekPosition);
            } else if (mVideoPlayer != null) {
                mVideoPlayer.seekTo(mSeekPosition);
            }
            mSeekPosition = -1;
        }
        return handled;
    }

    private int getDuration() {
        return mMediaPlayer != null ? mMediaPlayer.getDuration() : (mVideoPlayer != null ? mVideoPlayer.getDuration() : 0);
    }

    private int getCurrentPosition() {
        return mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() : (mVideoPlayer != null ? mVideoPlayer.getCurrentPosition() : 0);
    }
}
