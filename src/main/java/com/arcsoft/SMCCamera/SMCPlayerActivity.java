/*
 * Plays back one recorded video, given as the launching intent's data URI, in a full-screen
 * VideoView, with a thumbnail cover shown until the first play. onResume hands the URI to the
 * view, and onPrepared then marks the player ready, pauses and seeks to the saved position. Every
 * play, pause or stop goes through setPlayerState, which does nothing until that ready flag is
 * set. Touching the video toggles play and pause, and onPause stores the position so a later
 * resume can restore it. Back and OK stop playback, drop the view reference and finish with a
 * result code.
 */
package com.arcsoft.SMCCamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.arcsoft.SMCCamera.utils.FuncUtils;
import com.arcsoft.SMCCamera.utils.LogUtils;
import com.arcsoft.SMCCamera.utils.MSize;
import com.arcsoft.SMCCamera.utils.RuntimeConfig;

@SuppressWarnings("deprecation")
public class SMCPlayerActivity extends Activity implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener, View.OnTouchListener
{

	private static final String TAG = "SMCPlayerActivity";

	private VideoView mPlayerView = null;
	private ImageView mCoverImageView = null;
	private ImageButton mPlayStateBtn = null;
	private ImageButton mShareBtn = null;
	private ImageButton mBackBtn = null;

	/**
	 * Data URI from the launching intent. Without it, onCreate finishes and no UI is built.
	 */
	private Uri mVideoPathUri = null;
	/**
	 * Thumbnail shown over the player before playback. It is recycled and nulled on the first play
	 * or in onDestroy, whichever comes first.
	 */
	private Bitmap mCoverBitmap = null;
	private static final int PLAYER_PLAY_STATE = 0;
	private static final int PLAYER_PAUSE_STATE = 1;
	private static final int PLAYER_STOP_STATE = 2;
	
	private static final int MSG_SET_URI = 0;
	
	/**
	 * Set only by onPrepared and never cleared. It gates setPlayerState and onPlayerClick, so no
	 * control reaches the VideoView before its media is ready.
	 */
	private boolean isPlayerPrepared = false;
	
	/**
	 * Playback position in milliseconds, saved in onPause and restored in onPrepared. It is zeroed
	 * on completion so a later re-prepare seeks to the start.
	 */
	private int miPlayTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		if (intent != null) {
			mVideoPathUri = intent.getData();
		}
		// finish() returns normally, so the else branch is what keeps the UI setup from running
		// without a URI.
		if (mVideoPathUri == null) {
			finish();
		}
		else {
			FuncUtils.setActivityFullScreen(this);
			int resId = FuncUtils.getResId(this, "smc_activity_player", "layout");
			setContentView(resId); 
			initUI();
		}

	}
	
	private void initUI() {
		int resId = FuncUtils.getResId(this, "smc_ViewVideo", "id");
		mPlayerView = (VideoView) findViewById(resId);
		mPlayerView.setOnTouchListener(this);
		
		resId = FuncUtils.getResId(this, "smc_Btnplay", "id");
		mPlayStateBtn = (ImageButton) findViewById(resId);
		resId = FuncUtils.getResId(this, "smc_BtnShare", "id");
		mShareBtn = (ImageButton) findViewById(resId);
		resId = FuncUtils.getResId(this, "smc_BtnBack", "id");
		mBackBtn = (ImageButton) findViewById(resId);

		Typeface typeface=FuncUtils.getUserTypefaceFromAssets(this);
		if(typeface!=null){
			resId = FuncUtils.getResId(this, "smc_TextBack", "id");
			TextView textView = (TextView) findViewById(resId);
			if(textView!=null){
				textView.setTypeface(typeface);
			}
			
			resId = FuncUtils.getResId(this, "smc_TextShare", "id");
			textView = (TextView) findViewById(resId);
			if(textView!=null){
				textView.setTypeface(typeface);
			}
		}
		
		// Must run before the layouts below, because they reuse the size computed here for the
		// player.
		MSize size = initVideoView();
		
		resId = FuncUtils.getResId(this, "smc_play_btn_layout", "id");
		RelativeLayout buttonLayout = (RelativeLayout) findViewById(resId);
		FuncUtils.setViewLayoutParams(this, size, buttonLayout);

		String videoPath = mVideoPathUri.getPath();
		LogUtils.LOGI(TAG, "====================onCreate videoPathUri = "
				+ mVideoPathUri);
		resId = FuncUtils.getResId(this, "maskImageView", "id");
		mCoverImageView = (ImageView) findViewById(resId);
		// The cover is built from the URI's path, so it appears only when the URI has a path and a
		// thumbnail can be made; otherwise the view keeps its layout visibility.
		if (mCoverImageView != null && !TextUtils.isEmpty(videoPath)) {
			mCoverBitmap = FuncUtils.createVideoThumbnail(videoPath);

			if (mCoverBitmap != null) {
				mCoverImageView.setVisibility(View.VISIBLE);
				FuncUtils.setViewLayoutParams(this, size, mCoverImageView);
				LogUtils.LOGI(TAG,
						"====================onCreate mCoverBitmap width = "
								+ mCoverBitmap.getWidth() + " height = "
								+ mCoverBitmap.getHeight());
				mCoverImageView.setImageBitmap(mCoverBitmap);
			}
		}
	}
	
	private MSize initVideoView() {
		int dimenBottomBarHeight = (int) getResources().getDimensionPixelSize(FuncUtils.getResId(this,"dimen_bottom_bar_height","dimen"));
		// The size returned for the configured camera size and bottom bar height is applied to the
		// player, the button layout and the cover alike, so all three share one box.
		MSize size = FuncUtils.getViewFitInSize(this, RuntimeConfig.CAMERA_SIZE, dimenBottomBarHeight);
		LogUtils.LOGI(TAG, "=====================bottomBarHeight = " + dimenBottomBarHeight + " size width = " + size.width + " height = " + size.height);
		
		FuncUtils.setViewLayoutParams(this, size, mPlayerView);
		mPlayerView.setOnPreparedListener(this);
		mPlayerView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				mPlayStateBtn.setVisibility(View.VISIBLE);
				// Shows the play button again and clears the saved position, so the next prepare
				// seeks to 0.
				miPlayTime = 0;
			}
		});
		mPlayerView.setOnErrorListener(this);
		
		return size;
	}
	
	private void setPlayBtn(MSize size) {
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mPlayStateBtn.getLayoutParams();
		WindowManager wm = this.getWindowManager();
			Display display = wm.getDefaultDisplay();
			p.width = display.getWidth();
			p.height = size.height;
	        mPlayStateBtn.setLayoutParams(p);
	}
	
	/**
	 * Toggles playback and ignores taps until prepared: a playing video pauses, otherwise the
	 * cover is freed and hidden and playback starts. onTouch calls it with a null view.
	 */
	public void onPlayerClick(View view) {
			
		if (mPlayerView != null && isPlayerPrepared) {
			if (mPlayerView.isPlaying()) {
				setPlayerState(PLAYER_PAUSE_STATE);
			}
			else {
				// Recycling here frees the thumbnail for good, so the cover cannot return in this
				// activity.
				if(mCoverBitmap!=null && !mCoverBitmap.isRecycled()){
					mCoverBitmap.recycle();
					mCoverBitmap = null;
				}
				if (mCoverImageView != null && mCoverImageView.isShown()) {
					mCoverImageView.setVisibility(View.INVISIBLE);
				}
				setPlayerState(PLAYER_PLAY_STATE);
			}
		}
	}
	
	public void onOKClick(View view)
	{
		setPlayerState(PLAYER_STOP_STATE);
		Intent resultIntent = new Intent();
		setResult(RESULT_CANCELED, resultIntent);
		finish();
	}
	
	public void onBackClick(View view) {
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		setPlayerState(PLAYER_STOP_STATE);
		setResult(RESULT_FIRST_USER);
		super.onBackPressed();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// The flag must be set before setPlayerState, which would otherwise ignore the pause.
		isPlayerPrepared = true;
		
		setPlayerState(PLAYER_PAUSE_STATE);
		
		if (mPlayerView != null && isPlayerPrepared) {
			LogUtils.LOGI(TAG, "====================onPrepared seekTo miPlayTime = " + miPlayTime + " Duration = " + mPlayerView.getDuration());
			// Resumes at the saved position only when it lies inside the clip. For example, 5000
			// ms into a 12000 ms clip seeks to 5000, while 0 or anything at or past the duration
			// seeks to 0.
			if (miPlayTime > 0 && miPlayTime < mPlayerView.getDuration()) {
				mPlayerView.seekTo(miPlayTime);
			}
			else {
				mPlayerView.seekTo(0);
			}
		}
	}

	/**
	 * STOP also drops mPlayerView, after which this method, onPause, onResume and onDestroy all
	 * skip the player.
	 */
	private void setPlayerState(int state) {
		if (mPlayerView != null && isPlayerPrepared) {
			switch (state) {
			case PLAYER_PLAY_STATE:
				mPlayerView.start();
				mPlayStateBtn.setVisibility(View.INVISIBLE);
				break;
			case PLAYER_PAUSE_STATE:
				mPlayerView.pause();
				mPlayStateBtn.setVisibility(View.VISIBLE);
				
				break;
				
			case PLAYER_STOP_STATE:
				mPlayerView.stopPlayback();
				mPlayerView = null;
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogUtils.LOGI(TAG, "====================onStop");
	}
	
	@Override
	protected void onDestroy() {
		if (mCoverBitmap != null && !mCoverBitmap.isRecycled()) {
			mCoverBitmap.recycle();
			mCoverBitmap = null;
		}
		if (mPlayerView != null) {
			mPlayerView.stopPlayback();
			mPlayerView = null;
		}
		super.onDestroy();
		LogUtils.LOGI(TAG, "====================onDestroy mPlayerView release");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		LogUtils.LOGI(TAG, "====================onPause");
		// Pauses first, then reads the position; onPrepared uses it after onResume reloads the
		// URI.
		setPlayerState(PLAYER_PAUSE_STATE);
		
		if (mPlayerView != null) {
			miPlayTime = mPlayerView.getCurrentPosition();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		LogUtils.LOGI(TAG, "====================onResume");
		
		if (mPlayerView != null) {
			// Setting the URI on each resume re-prepares the video, so onPrepared runs again and
			// restores the position.
			mPlayerView.setVideoURI(mVideoPathUri);
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		LogUtils.LOGI(TAG, "====================onKeyUp");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LogUtils.LOGI(TAG, "====================onKeyUp KEYCODE_BACK");
			setPlayerState(PLAYER_STOP_STATE);
			Intent resultIntent = new Intent();
			setResult(RESULT_FIRST_USER, resultIntent);
		}
		
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		LogUtils.LOGE(TAG, "====================onError what = " + what + " extra = " + extra);
		// Returning false leaves VideoView to run its default error handling.
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v == mPlayerView) {
			onPlayerClick(null);
		}
		// Any touch event on the player toggles playback; returning false does not consume the
		// event.
		return false;
	}
	
	/**
	 * On MSG_SET_URI, reloads the URI into the player, provided a stop has not already dropped the
	 * view.
	 */
	private final Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SET_URI:
				LogUtils.LOGI(TAG, "====================MSG_SET_URI mVideoPathUri = " + mVideoPathUri);
				if (mPlayerView != null) {
					mPlayerView.setVideoURI(mVideoPathUri);
				}
				break;

			default:
				break;
			}
		}
	};
}
