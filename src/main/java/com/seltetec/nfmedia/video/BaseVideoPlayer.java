package com.seltetec.nfmedia.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the players that play through a VobileVideoView: state flags, the loading timeout,
 * listener notification and sizing of the view to the video's aspect ratio.
 */
public abstract class BaseVideoPlayer {

    protected static final int LOADING_TIMEOUT = 30 * 1000;

    protected Context mContext;
    protected VobileVideoView mVideoView;
    protected VideoInfo mVideoInfo;
    protected boolean mVideoPlayerIsPrepared;
    protected boolean mIsLoading;
    protected int mVideoWidth;
    protected int mVideoHeight;
    protected boolean mVideoSizeInitialized;
    protected int mBufferPercent;
    private int mViewWidth;
    private int mViewSetWidth;
    private int mViewSetHeight;
    private List<BaseMediaPlayerListener> mListeners = new ArrayList<>();

    protected Runnable mLoadingFailedRunnable = new Runnable() {
        @Override
        public void run() {
            mIsLoading = false;
            for (BaseMediaPlayerListener listener : mListeners) {
                listener.onLoadFailed();
            }
        }
    };

    public BaseVideoPlayer(Context context, VobileVideoView videoView) {
        mContext = context;
        mVideoView = videoView;
    }

    public void play(VideoInfo videoInfo) {
        mVideoInfo = videoInfo;
        mVideoPlayerIsPrepared = false;
        mVideoSizeInitialized = false;
        mBufferPercent = 0;
        mIsLoading = true;
        ThreadManager.getInstance().getUIHandler().removeCallbacks(mLoadingFailedRunnable);
        ThreadManager.getInstance().postOnUIHandlerDelayed(mLoadingFailedRunnable, LOADING_TIMEOUT);
    }

    public abstract void pause();

    public abstract void resume();

    public abstract void stop();

    public abstract void seekTo(int seconds);

    public abstract void setVolume(MediaPlayer mediaPlayer, float volume);

    public abstract int getDuration();

    public abstract int getCurrentPosition();

    public abstract void doDestroy();

    public abstract boolean isPlaying();

    protected abstract void startPlay(MediaPlayer mediaPlayer);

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

    public void updateSurfaceSize(int width) {
        mViewWidth = width;
        updateSurfaceSize();
    }

    public void updateSurfaceSize() {
        if (mVideoView == null || mVideoWidth <= 0 || mVideoHeight <= 0) {
            return;
        }
        int width = mViewWidth > 0 ? mViewWidth : mVideoView.getWidth();
        int maxHeight = mVideoView.getParent() instanceof View ? ((View) mVideoView.getParent()).getHeight() : 0;
        if (width <= 0) {
            return;
        }
        int height = width * mVideoHeight / mVideoWidth;
        if (maxHeight > 0 && height > maxHeight) {
            height = maxHeight;
            width = height * mVideoWidth / mVideoHeight;
        }
        if (mViewSetWidth != width || mViewSetHeight != height) {
            mViewSetWidth = width;
            mViewSetHeight = height;
            mVideoView.setDimensions(width, height);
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
        ThreadManager.getInstance().getUIHandler().removeCallbacks(mLoadingFailedRunnable);
        mIsLoading = false;
        for (BaseMediaPlayerListener listener : mListeners) {
            listener.onError(what, msg);
        }
    }
}
