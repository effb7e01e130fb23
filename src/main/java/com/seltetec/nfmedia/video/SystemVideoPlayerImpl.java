/*
 * Plays video through VobileVideoView, a view that owns its MediaPlayer, instead of managing one
 * directly. play hands the URL to the view; the view's prepared callback stores the video size,
 * marks the player ready, attaches buffering and size listeners to the MediaPlayer it receives,
 * and calls startPlay. Shared base-class flags (mVideoPlayerIsPrepared, mVideoSizeInitialized)
 * gate pause, resume and the start-position seek, and results go out through the base class's
 * notify methods. doDestroy stops playback and drops the view, after which the null checks make
 * the other methods do nothing and return 0 or false.
 */
package com.seltetec.nfmedia.video;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.WindowManager;

import com.seltetec.nfmedia.tools.LogUtil;

public class SystemVideoPlayerImpl extends BaseVideoPlayer {


    public SystemVideoPlayerImpl(Context context, VobileVideoView videoView) {
        super(context, videoView);
        init();
    }

    /**
     * Only completion, error and prepared listeners go on the view here; buffering and size
     * listeners are added to the MediaPlayer once onPrepared supplies it.
     */
    private void init() {
        mVideoView.setOnCompletionListener(mOnCompletionListener);
        mVideoView.setOnErrorListener(mOnErrorListener);
        mVideoView.setOnPreparedListener(mOnPreparedListener);
    }

    /**
     * Needs API level 17, where VideoView gained setOnInfoListener.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void setInfoListener() {
        mVideoView.setOnInfoListener(mOnInfoListener);
    }

    private void clearLoadingFailed() {
        ThreadManager.getInstance().getUIHandler().removeCallbacks(mLoadingFailedRunnable);
    }

    private void trySeekToStartPosition() {
        if (mVideoInfo != null) {
            int currentPosition = mVideoInfo.getCurrentPosition();
            // Both flags are already set in onPrepared before startPlay runs, so the seek can
            // happen there; size changes try it again.
            if (mVideoView != null && mVideoPlayerIsPrepared && mVideoSizeInitialized && currentPosition > 0) {
                mVideoView.seekTo(currentPosition);
            }
        }
    }

    @Override
    public void play(final VideoInfo videoInfo) {
        if (null != mVideoView) {
            super.play(videoInfo);
            // Loading is left to the view; a plain file path parses to a Uri with no scheme.
            mVideoView.setVideoURI(Uri.parse(videoInfo.getVideoUrl()));
            notifyStartPlay();
            notifyLoading();
        }
    }

    @Override
    public void pause() {
        if (mVideoView != null && mVideoPlayerIsPrepared && mVideoView.isPlaying()) {
            mVideoView.pause();
            notifyPaused();
        }
    }

    @Override
    public void resume() {
        if (mVideoView != null && mVideoPlayerIsPrepared) {
            mVideoView.start();
            notifyResumed();
        }
    }

    @Override
    public void stop() {
        if (mVideoView != null) {
            // Stops whether or not the video is playing and always sends notifyStopped.
            mVideoView.stopPlayback();
            notifyStopped();
        }
    }

    @Override
    public void seekTo(int seconds) {
        if (mVideoView != null)
            mVideoView.seekTo(seconds);
    }

    @Override
    public void setVolume(MediaPlayer mediaPlayer, float volume) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    @Override
    public int getDuration() {
        return mVideoView == null ? 0 : mVideoView.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mVideoView == null ? 0 : mVideoView.getCurrentPosition();
    }

    @Override
    public void doDestroy() {
        clearLoadingFailed();
        mVideoView.stopPlayback();
        mVideoView = null;
    }

    @Override
    public boolean isPlaying() {
        return mVideoView != null && mVideoView.isPlaying();
    }

    MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            int videoWidth = mp.getVideoWidth();
            int videoHeight = mp.getVideoHeight();
            LogUtil.print("onPrepared videoWidth------>:" + videoWidth);
            LogUtil.print("onPrepared videoHeight------->:" + videoHeight);
            mVideoPlayerIsPrepared = true;
            mIsLoading = false;
            clearLoadingFailed();
            notifyFinishLoading();
            // Size is taken from the prepared player rather than waiting for a size-change event,
            // so mVideoSizeInitialized is true by the time startPlay seeks.
            mVideoWidth = videoWidth;
            mVideoHeight = videoHeight;
            updateSurfaceSize();
            mVideoSizeInitialized = true;
            // Registered on the player given to this callback, since no other reference to it is
            // available.
            mp.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
            mp.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
            startPlay(mp);
        }
    };

    MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Rewinds so the next resume starts from the beginning.
            mp.seekTo(0);
            notifyPlayComplete();
        }
    };

    MediaPlayer.OnInfoListener mOnInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // Returning false leaves every info event unhandled.
            return false;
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
            return true;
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

    @Override
    protected void startPlay(MediaPlayer mediaPlayer) {
        if (mContext instanceof Activity) {
            ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setVolume(mediaPlayer, .7f);
        mVideoView.start();
        seekTo(0);
        trySeekToStartPosition();
        mVideoView.requestFocus();
    }
}
