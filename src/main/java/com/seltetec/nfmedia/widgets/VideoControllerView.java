/*
 * Builds its bar in code and pins it to the bottom of this frame: a play/pause label, the current
 * time, a seek bar scaled to 0–1000, the end time and a full-screen label. show adds the frame to
 * the anchor given by setAnchorView, and hide removes it. While the bar shows, a handler ticker
 * refreshes the time and seek bar about once a second, and a delayed fade-out runnable calls hide.
 * Each interaction calls show again, which restarts that countdown. The player comes from
 * setMediaPlayer; the labels and progress read it, and the handlers drive it.
 */
package com.seltetec.nfmedia.widgets;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Control bar laid over the anchor view of a player: play/pause, time, seek bar, full screen.
 * It hides itself 3 s after the last use.
 */
public class VideoControllerView extends FrameLayout {

    private static final int DEFAULT_TIMEOUT = 3000;

    protected MediaPlayerControl mPlayer;
    private ViewGroup mAnchor;
    private final LinearLayout mBar;
    private final TextView mPauseButton;
    protected final TextView mCurrentTime;
    protected final SeekBar mProgress;
    protected final TextView mEndTime;
    private final TextView mFullscreenButton;
    private boolean mShowing;
    private boolean mDragging;
    private final Handler mHandler = new Handler();

    /**
     * show posts this with its timeout; removing and reposting it there is what restarts the
     * countdown.
     */
    private final Runnable mFadeOut = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            int pos = setProgress();
            if (!mDragging && mShowing && mPlayer != null && mPlayer.isPlaying()) {
                // The delay aims the next tick at the next whole second of playback: at 12345 ms
                // it waits 655 ms. The ticker stops rescheduling itself while dragging, hidden,
                // paused or without a player, and show and onStopTrackingTouch post it again.
                mHandler.postDelayed(this, 1000 - (pos % 1000));
            }
        }
    };

    /** useFastForward: no fast-forward/rewind buttons are offered; every caller passes false. */
    public VideoControllerView(Context context, boolean useFastForward) {
        super(context);
        mBar = new LinearLayout(context);
        mBar.setGravity(Gravity.CENTER_VERTICAL);
        mBar.setBackgroundColor(0x99000000);
        // The click handlers call mPlayer directly, so setMediaPlayer is expected before the bar
        // can be tapped.
        mPauseButton = addButton("暂停", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                } else {
                    mPlayer.start();
                }
                updatePausePlay();
                show(DEFAULT_TIMEOUT);
            }
        });
        mCurrentTime = addButton("00:00", null);
        mProgress = new SeekBar(context);
        mProgress.setMax(1000);
        // mSeekListener is declared further down, but as an instance field initializer it is
        // already set when the constructor body runs.
        mProgress.setOnSeekBarChangeListener(mSeekListener);
        // A width of zero with weight 1 lets the seek bar take whatever width the labels leave.
        mBar.addView(mProgress, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mEndTime = addButton("00:00", null);
        mFullscreenButton = addButton("全屏", new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPlayer.toggleFullScreen();
                updateFullScreen();
                show(DEFAULT_TIMEOUT);
            }
        });
        addView(mBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
    }

    /**
     * Needs mBar, which is why the constructor creates the bar first. Views are appended in call
     * order, so a subclass's buttons land after full screen.
     */
    protected TextView addButton(String text, OnClickListener listener) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setPadding(16, 16, 16, 16);
        if (listener != null) {
            view.setOnClickListener(listener);
        }
        mBar.addView(view);
        return view;
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
        updatePausePlay();
        updateFullScreen();
    }

    public void setAnchorView(ViewGroup view) {
        mAnchor = view;
    }

    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    public void show(int timeout) {
        // mShowing keeps the frame from being added to the anchor twice. The progress is set
        // before the frame appears so it shows no stale values.
        if (!mShowing && mAnchor != null) {
            setProgress();
            mAnchor.addView(this, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mShowing = true;
        }
        updatePausePlay();
        updateFullScreen();
        mHandler.post(mShowProgress);
        mHandler.removeCallbacks(mFadeOut);
        // A timeout of 0 leaves the bar up until hide is called.
        if (timeout != 0) {
            mHandler.postDelayed(mFadeOut, timeout);
        }
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void hide() {
        // The fade-out is not removed here; if it fires later, hide does nothing because mShowing
        // is already false.
        if (mShowing && mAnchor != null) {
            mAnchor.removeView(this);
            mHandler.removeCallbacks(mShowProgress);
            mShowing = false;
        }
    }

    public void updatePausePlay() {
        if (mPlayer != null) {
            mPauseButton.setText(mPlayer.isPlaying() ? "暂停" : "播放");
        }
    }

    public void updateFullScreen() {
        if (mPlayer != null) {
            mFullscreenButton.setText(mPlayer.isFullScreen() ? "退出全屏" : "全屏");
        }
    }

    private int setProgress() {
        // While the user drags, the seek bar shows the drag position, and this return keeps the
        // player's position from overwriting it.
        if (mPlayer == null || mDragging) {
            return 0;
        }
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        if (duration > 0) {
            // Scaled in long so large positions cannot overflow: 30000 ms of 120000 ms gives 250.
            // A duration of 0 or less leaves the bar as it is and avoids dividing by zero.
            mProgress.setProgress((int) (1000L * position / duration));
        }
        // The buffer percentage times 10 matches the 1000 maximum, so 45% gives 450.
        mProgress.setSecondaryProgress(mPlayer.getBufferPercentage() * 10);
        mEndTime.setText(stringForTime(duration));
        mCurrentTime.setText(stringForTime(position));
        return position;
    }

    private static String stringForTime(int timeMs) {
        // Truncates to whole seconds: 3725000 ms gives 1:02:05 and 125000 ms gives 02:05. Hours
        // appear only from one hour up.
        int totalSeconds = timeMs / 1000;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, (totalSeconds / 60) % 60, totalSeconds % 60);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", (totalSeconds / 60) % 60, totalSeconds % 60);
    }

    /** Called when the user lets go of the seek bar. */
    protected void onSeekFinished() {
    }

    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // A one-hour timeout keeps the bar up through the drag; onStopTrackingTouch replaces
            // it with the usual 3 s.
            show(3600000);
            mDragging = true;
            mHandler.removeCallbacks(mShowProgress);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (fromUser && mPlayer != null) {
                // Maps the 0–1000 value back to milliseconds in long: 250 on a 120000 ms video
                // gives 30000. It seeks on every user move, not only on release.
                int newPosition = (int) ((long) mPlayer.getDuration() * progress / 1000L);
                mPlayer.seekTo(newPosition);
                mCurrentTime.setText(stringForTime(newPosition));
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            mDragging = false;
            setProgress();
            updatePausePlay();
            show(DEFAULT_TIMEOUT);
            // Runs after the bar is refreshed and the fade-out is rearmed; subclasses use it to
            // tell the player that dragging has ended.
            onSeekFinished();
            mHandler.post(mShowProgress);
        }
    };

    public interface MediaPlayerControl {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();

        boolean isFullScreen();

        void toggleFullScreen();
    }
}
