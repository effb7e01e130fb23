package com.seltetec.nfmedia.video;

/**
 * Playback events sent by BaseMediaPlayer and BaseVideoPlayer to the player views.
 */
public interface BaseMediaPlayerListener {

    void onLoading();

    void onLoadFailed();

    void onFinishLoading();

    void onStartPlay();

    void onReallyPlay();

    void onPlayComplete();

    void onError(int what, String msg);

    void onResumed();

    void onPaused();

    void onStopped();

    void onVideoSizeChanged(int width, int height);
}
