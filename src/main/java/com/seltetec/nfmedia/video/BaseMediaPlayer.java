/*
 * Shared core of the SurfaceView players: subclasses implement playback, while this class keeps
 * the loading state, a load watchdog and the listeners. play() resets the state and arms the
 * watchdog, and notifyError and notifyStopped disarm it; if it fires first, every listener gets
 * onLoadFailed. A subclass that cannot draw yet sets mAutoPlayWhenHolderCreated, so
 * playWithDisplayHolder runs once the surface exists.
 */
package com.seltetec.nfmedia.video;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the players that render into a SurfaceView: state flags, the loading timeout,
 * listener notification and sizing of the surface to the video's aspect ratio.
 */
public abstract class BaseMediaPlayer {

    /**
     * In milliseconds: the watchdog fires 30 s after play().
     */
    protected static final int LOADING_TIMEOUT = 30 * 1000;

    protected Context mContext;
    protected SurfaceView mSurfaceView;
    protected VideoInfo mVideoInfo;
    protected boolean mMediaPlayerIsPrepared;
    protected boolean mIsLoading;
    protected boolean mAutoPlayWhenHolderCreated;
    protected int mVideoWidth;
    protected int mVideoHeight;
    protected boolean mVideoSizeInitialized;
    protected int mBufferPercent;
    private int mViewWidth;
    private List<BaseMediaPlayerListener> mListeners = new ArrayList<>();

    /**
     * Posted on the UI handler. Because mIsLoading is cleared first, isLoading() is already false
     * inside onLoadFailed.
     */
    protected Runnable mLoadingFailedRunnable = new Runnable() {
        @Override
        public void run() {
            mIsLoading = false;
            for (BaseMediaPlayerListener listener : mListeners) {
                listener.onLoadFailed();
            }
        }
    };

    public BaseMediaPlayer(Context context, SurfaceView surfaceView) {
        mContext = context;
        mSurfaceView = surfaceView;
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The flag is one-shot: it is cleared before playing, so a later re-creation of
                // the surface does not restart playback by itself.
                if (mAutoPlayWhenHolderCreated) {
                    mAutoPlayWhenHolderCreated = false;
                    playWithDisplayHolder(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
    }

    public void play(VideoInfo videoInfo) {
        mVideoInfo = videoInfo;
        mMediaPlayerIsPrepared = false;
        mVideoSizeInitialized = false;
        mBufferPercent = 0;
        mIsLoading = true;
        // Removing first keeps only one watchdog pending, so a second play() restarts the 30 s
        // window instead of leaving the first timer running.
        ThreadManager.getInstance().getUIHandler().removeCallbacks(mLoadingFailedRunnable);
        ThreadManager.getInstance().postOnUIHandlerDelayed(mLoadingFailedRunnable, LOADING_TIMEOUT);
    }

    public abstract void pause();

    public abstract void resume();

    public abstract void stop();

    public abstract void seekTo(int seconds);

    public abstract void setVolume(float volume);

    public abstract int getDuration();

    public abstract int getCurrentPosition();

    public abstract void doDestroy();

    public abstract boolean isPlaying();

    protected abstract void playWithDisplayHolder(SurfaceHolder surfaceHolder);

    public void addPlayerListener(BaseMediaPlayerListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public boolean isLoading() {
        return mIsLoading;
    }

    public int getBufferPercent() {
        return mBufferPercent;
    }

    /**
     * A width given here takes precedence over the surface's measured width in later resizes; 0 or
     * less falls back to the measured width.
     */
    public void updateSurfaceSize(int width) {
        mViewWidth = width;
        updateSurfaceSize();
    }

    public void updateSurfaceSize() {
        // Until the subclass sets a positive video size there is no ratio to apply, so nothing
        // changes.
        if (mSurfaceView == null || mVideoWidth <= 0 || mVideoHeight <= 0) {
            return;
        }
        int width = mViewWidth > 0 ? mViewWidth : mSurfaceView.getWidth();
        // The parent's height caps the surface; a parent that is not a View gives 0, which means
        // no cap.
        int maxHeight = mSurfaceView.getParent() instanceof View ? ((View) mSurfaceView.getParent()).getHeight() : 0;
        if (width <= 0) {
            return;
        }
        // Integer math, height derived from width first: width 1080 for a 1920x1080 video gives
        // height 607; in a parent 500 high, height becomes 500 and width 500*1920/1080 = 888.
        int height = width * mVideoHeight / mVideoWidth;
        if (maxHeight > 0 && height > maxHeight) {
            height = maxHeight;
            width = height * mVideoWidth / mVideoHeight;
        }
        ViewGroup.LayoutParams params = mSurfaceView.getLayoutParams();
        // Layout and listeners are touched only when the size really changes, which avoids
        // repeated layout passes and duplicate onVideoSizeChanged calls; null params skip both.
        if (params != null && (params.width != width || params.height != height)) {
            params.width = width;
            params.height = height;
            mSurfaceView.setLayoutParams(params);
            for (BaseMediaPlayerListener listener : mListeners) {
                listener.onVideoSizeChanged(width, height);
            }
        }
    }

    protected void notifyStartPlay() {
        for (BaseMediaPlayerListener listener : mListeners) {
            listener.onStartPlay();
        }
    }

    protected void notifyLoading() {
        for (BaseMediaPlayerListener listener : mListeners) {
            listener.onLoading();
        }
    }

    protected void notifyFinishLoading() {
        for (BaseMediaPlayerListener listener : mListeners) {
            listener.onFinishLoading();
        }
    }

    protected void notifyReallyPlay() {
        for (BaseMediaPlayerListener listener : mListeners) {
            listener.onReallyPlay();
        }
    }

    protected void notifyPaused() {
        for (BaseMediaPlayerListener listener : mListeners) {
            listener.onPaused();
        }
    }

    protected void notifyResumed() {
        for (BaseMediaPlayerListener listener : mListeners) {
            listener.onResumed();
        }
    }

    protected void notifyStopped() {
        // Stopping cancels the watchdog, so the current load cannot report a failure afterwards.
        ThreadManager.getInstance().getUIHandler().removeCallbacks(mLoadingFailedRunnable);
        mIsLoading = false;
        for (BaseMediaPlayerListener listener : mListeners) {
            listener.onStopped();
        }
    }

    protected void notifyPlayComplete() {
        for (BaseMediaPlayerListener listener : mListeners) {
            listener.onPlayComplete();
        }
    }

    protected void notifyError(int what, String msg) {
        // Errors also cancel the watchdog, so listeners get onError but no later onLoadFailed for
        // the same load.
        ThreadManager.getInstance().getUIHandler().removeCallbacks(mLoadingFailedRunnable);
        mIsLoading = false;
        for (BaseMediaPlayerListener listener : mListeners) {
            listener.onError(what, msg);
        }
    }
}
