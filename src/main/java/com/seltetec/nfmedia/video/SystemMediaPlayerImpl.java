/*
 * Plays video through one android.media.MediaPlayer that draws onto the SurfaceView kept by the
 * base class. play resets the player, loads the URL and prepares it synchronously. The prepared
 * callback then marks the player ready and starts it on the view's SurfaceHolder, or sets
 * mAutoPlayWhenHolderCreated when there is no holder. Flags shared with the base class
 * (mMediaPlayerIsPrepared, mVideoSizeInitialized, mIsLoading) gate pause, resume and the
 * start-position seek, and every event is reported through the base class's notify methods.
 */
package com.seltetec.nfmedia.video;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.seltetec.nfmedia.tools.LogUtil;

import java.io.IOException;

public class SystemMediaPlayerImpl extends BaseMediaPlayer {

    /**
     * Created once in the constructor and reused for each video through reset; only doDestroy sets
     * it to null, after which the null checks make the other methods do nothing or return 0.
     */
    private MediaPlayer mMediaPlayer;

    public SystemMediaPlayerImpl(Context context, SurfaceView surfaceView) {
        super(context, surfaceView);
        init();
    }

    /**
     * All callbacks are registered before any data source is set, so no event from the first
     * prepare is missed.
     */
    private void init() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnPreparedListener(onPreparedListener);
        mMediaPlayer.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
        mMediaPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
        mMediaPlayer.setOnErrorListener(mOnErrorListener);
        mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
    }

    @Override
    public void play(final VideoInfo videoInfo) {
        if (mMediaPlayer != null) {
            super.play(videoInfo);
            // Detaches the previous surface and returns the player to the idle state that
            // setDataSource needs after an earlier video.
            mMediaPlayer.setDisplay(null);
            mMediaPlayer.reset();
            try {
                // A bad path or URL returns here, before prepare and before any start or loading
                // notification.
                mMediaPlayer.setDataSource(videoInfo.getVideoUrl());
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            try {
                mMediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // These notifications go out whether or not prepare threw.
            notifyStartPlay();
            notifyLoading();
        }
    }

    @Override
    public void pause() {
        // Skipped unless the player is prepared and actually playing, so notifyPaused is only sent
        // for a real change.
        if (mMediaPlayer != null && mMediaPlayerIsPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            notifyPaused();
        }
    }

    @Override
    public void resume() {
        if (mMediaPlayer != null && mMediaPlayerIsPrepared) {
            mMediaPlayer.start();
            notifyResumed();
        }
    }

    @Override
    public void stop() {
        if (mMediaPlayer != null) {
            // The prepared flag is cleared only when the player was playing, but notifyStopped is
            // sent either way.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
                mMediaPlayerIsPrepared = false;
            }
            notifyStopped();
        }
    }

    @Override
    public void seekTo(int seconds) {
        if (mMediaPlayer != null)
            mMediaPlayer.seekTo(seconds);
    }

    @Override
    public void setVolume(float volume) {
        if (mMediaPlayer != null)
            mMediaPlayer.setVolume(volume, volume);
    }

    @Override
    public int getDuration() {
        return mMediaPlayer == null ? 0 : mMediaPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mMediaPlayer == null ? 0 : mMediaPlayer.getCurrentPosition();
    }

    @Override
    public void doDestroy() {
        clearLoadingFailed();
        mMediaPlayer.release();
        mMediaPlayer = null;
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            int videoWidth = mp.getVideoWidth();
            int videoHeight = mp.getVideoHeight();
            LogUtil.print("onPrepared videoWidth------>:" + videoWidth);
            LogUtil.print("onPrepared videoHeight------->:" + videoHeight);
            mAutoPlayWhenHolderCreated = false;
            mMediaPlayerIsPrepared = true;
            mIsLoading = false;
            clearLoadingFailed();
            notifyFinishLoading();
            SurfaceHolder surfaceHolder = mSurfaceView.getHolder();
            if (surfaceHolder == null) {
                mAutoPlayWhenHolderCreated = true;
            } else {
                playWithDisplayHolder(surfaceHolder);
            }
        }
    };

    MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Rewinds to the start so a later resume plays from the beginning rather than the end.
            mp.seekTo(0);
            notifyPlayComplete();
        }
    };

    MediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            LogUtil.print("onVideoSizeChanged:----->width:" + width + "  height:" + height);
            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();
            LogUtil.print("onVideoSizeChanged:----->mVideoWidth:" + width + "  mVideoHeight:" + height);
            updateSurfaceSize();
            // trySeekToStartPosition needs this flag and mMediaPlayerIsPrepared together, so
            // whichever comes second, this callback or playWithDisplayHolder, performs the seek.
            mVideoSizeInitialized = true;
            trySeekToStartPosition();
        }
    };

    MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            mBufferPercent = percent;
        }
    };

    MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            String whatDescription;
            switch (what) {
                case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                    whatDescription = "MEDIA_ERROR_SERVER_DIED";
                    break;
                case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                    whatDescription = "MEDIA_ERROR_UNKNOWN";
                    break;
                default:
                    whatDescription = "!";
                    break;
            }
            String extraDescription;
            switch (extra) {
                case MediaPlayer.MEDIA_ERROR_IO:
                    extraDescription = "MEDIA_ERROR_IO";
                    break;
                case MediaPlayer.MEDIA_ERROR_MALFORMED:
                    extraDescription = "MEDIA_ERROR_MALFORMED";
                    break;
                case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                    extraDescription = "MEDIA_ERROR_UNSUPPORTED";
                    break;
                case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                    extraDescription = "MEDIA_ERROR_TIMED_OUT";
                    break;
                default:
                    extraDescription = "!";
                    break;
            }
            final String formatString = "what:%#x,%s extra:%#x,%s";
            String msg = String.format(formatString, what, whatDescription, extra, extraDescription);
            notifyError(what, msg);
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener.
            return true;
        }
    };

    @Override
    protected void playWithDisplayHolder(SurfaceHolder surfaceHolder) {
        mMediaPlayer.setDisplay(surfaceHolder);
        mMediaPlayer.setScreenOnWhilePlaying(true);
        mMediaPlayer.start();
        mMediaPlayer.seekTo(0);
        trySeekToStartPosition();
        notifyReallyPlay();
    }

    private void clearLoadingFailed() {
        // Removes mLoadingFailedRunnable from the shared UI handler so it cannot run after the
        // video has loaded or the player is destroyed.
        ThreadManager.getInstance().getUIHandler().removeCallbacks(mLoadingFailedRunnable);
    }

    private void trySeekToStartPosition() {
        // Seeks only when the stored position is above 0, the player is prepared and the video
        // size is known; VideoInfo.getCurrentPosition returns 0, so this seek is not reached.
        if (mVideoInfo != null) {
            int currentPosition = mVideoInfo.getCurrentPosition();
            if (mMediaPlayer != null && mMediaPlayerIsPrepared && mVideoSizeInitialized && currentPosition > 0) {
                mMediaPlayer.seekTo(currentPosition);
            }
        }
    }

}
