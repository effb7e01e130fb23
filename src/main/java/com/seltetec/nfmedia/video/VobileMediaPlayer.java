/*
 * A FrameLayout video player view that builds a SystemMediaPlayerImpl on its SurfaceView, adds a
 * gesture controller, an orientation switcher and a VideoControllerView, and acts as that
 * controller's MediaPlayerControl. setPlayerList loads a playlist, startPlayVideo plays its first
 * entry, and onPlayComplete moves mCurrentPlayIndex forward to play each next entry. Player
 * callbacks drive the loading cover, a black cover and a buffering spinner. A Handler polls the
 * position once per second to spot stalls. Orientation changes resize the view between a 16:9
 * portrait height and the full screen. doDestroy stops the orientation listener, the player and
 * the polling.
 */
package com.seltetec.nfmedia.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.tools.LogUtil;
import com.seltetec.nfmedia.tools.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放器控件:包含视频画面、加载/网络提示区域以及controllerView.
 */
public class VobileMediaPlayer extends FrameLayout implements
		VideoControllerView.MediaPlayerControl {
	/**
	 * Tag for the log line written in doDestroy.
	 */
	public static final String TAG = "StrawMediaPlayer";
	private ScreenOrientationSwitcher mScreenOrientationSwitcher;
	private Context mContext;
	/**
	 * Height restored by switchToPortrait; set at init to 16:9 of the screen width and replaced by
	 * each setPlayerHeight(int) call.
	 */
	public int player_default_height = 0;
	/**
	 * Playlist read through mCurrentPlayIndex; only setPlayerList replaces its contents.
	 */
	public ArrayList<VideoInfo> mVideoInfos = new ArrayList<VideoInfo>();
	private int mCurrentPlayIndex = 0;
	/**
	 * Controller visibility toggled by single taps; forced back to false for an empty list or an
	 * ad so the next tap shows the controller.
	 */
	private boolean show = false;
	private VideoControllerView mVideoControllerView;
	/**
	 * Last orientation reported by the switcher, kept so a landscape rotation put off while the
	 * drawer was open can be applied in onDrawerClosed.
	 */
	private int mRequestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	/**
	 * Cached total time: reset to 0 in onStartPlay and read from the player in onFinishLoading, so
	 * the controller sees 0 while a video loads.
	 */
	private int mDuration = 0;
	private DrawerLayout mDrawerLayout;
	private MediaPlayerGestureController mGestureController;
	private SystemMediaPlayerImpl mMediaPlayer;
	private RelativeLayout mLoadingContainer;
	private RelativeLayout mCheckNetContainer;
	private RelativeLayout mLoadingAndRetryContainer;
	LinearLayout mRequestingContainer;
	LinearLayout mRetryLoadingContainer;
	private TextView mNetTips;
	private TextView mHandleNet;
	private TextView mRetryRequest;
	private View mTitleBar;
	private RelativeLayout mFloat_Server_ImageContainer;
	private ImageView mFloat_Avd_Img;
	private ImageView mIcon_Play;
	private View mBlackView;

	// 上一次检测时的播放位置
	private int mLastPlayPosition = 0;
	// 是否可以显示VideoControllerView
	private boolean mCanShowControllerView = true;
	private boolean mIsLocalVideo = false;
	private IPlayListener mIPlayListener;
	private ISwitchServerListener mISwitchServerListener;
	private ProgressBar pb_buffering;
	/** 1 --> black view gone 2-->Recording buffering message */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				mBlackView.setVisibility(View.GONE);
			} else if (msg.what == 2) {
				// Stall test: the spinner shows only if playing, the position is non-zero and it
				// equals the value from the poll a second earlier. For example, 5000 then 5000
				// shows it and 5000 then 6000 hides it. A position of 0 never counts as a stall.
				int current_position = getCurrentPosition();
				if (isPlaying()&&0 != current_position
						&& mLastPlayPosition == current_position) {
					if (pb_buffering.getVisibility() == View.GONE) {
						pb_buffering.setVisibility(View.VISIBLE);
					}
				} else {
					if (pb_buffering.getVisibility() == View.VISIBLE) {
						pb_buffering.setVisibility(View.GONE);
					}
				}
				// The position is stored for the next comparison and the poll re-posts itself, so
				// it repeats every second until cancelTraceVideoBuffering removes message 2.
				mLastPlayPosition = current_position;
				isVideoBuffering();
			}
		}

	};

	/**
	 * 设置非全屏时位于播放器上方的TitleBar控件
	 */
	public void setAppTitleBar(View titleBar) {
		mTitleBar = titleBar;
	}

	/**
	 * Sizes the view to 16:9 of the current screen width; a 1080 px width gives 1080*9/16f =
	 * 607.5, truncated to 607.
	 */
	public void setPlayerHeight() {
		int height = getPlayerHeight(Utils.getScreenWidth(mContext));
		setPlayerHeight(height);
	}

	private int getPlayerDefautHeight() {
		return getPlayerHeight(Utils.getScreenWidth(mContext));
	}

	private int getPlayerHeight(int width) {
		return (int) (width * 9 / 16f);
	}

	/**
	 * 设置播放器的高度
	 * 
	 * @param height
	 */
	public void setPlayerHeight(int height) {
		// 获得屏幕宽度
		int width = Utils.getScreenWidth(mContext);
		// The given height becomes the portrait height. Width is always the full screen width, and
		// only RelativeLayout and LinearLayout parents get new layout params; any other parent
		// leaves the layout untouched.
		player_default_height = height;
		if (getParent() instanceof RelativeLayout) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					width, height);
			if (mTitleBar != null) {
				// Keeps the player below the title bar in a RelativeLayout; this relies on the
				// title bar having an id.
				params.addRule(RelativeLayout.BELOW, mTitleBar.getId());
			}
			setLayoutParams(params);
		} else if (getParent() instanceof LinearLayout) {
			LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(
					width, height);
			setLayoutParams(ll_params);
		}
	}

	/**
	 * A null list is ignored, while an empty list is accepted and clears the playlist. The index
	 * goes back to 0 and the current video stops only if it is playing. The covers are shown, but
	 * nothing plays until startPlayVideo.
	 */
	public void setPlayerList(List<VideoInfo> infos) {
		if (null != infos) {
			this.mVideoInfos.clear();
			this.mVideoInfos.addAll(infos);
			mCurrentPlayIndex = 0;
			if (null != mMediaPlayer && mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mLoadingContainer.setVisibility(View.VISIBLE);
			mFloat_Server_ImageContainer.setVisibility(View.VISIBLE);
		}
	}

	public VobileMediaPlayer(Context context) {
		this(context, null);
	}

	public VobileMediaPlayer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VobileMediaPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * In the layout editor nothing is built and mMediaPlayer stays null, which onMeasure checks.
	 * Inflation must come before initView, and initMediaPlayer before initGestureController, which
	 * hands mMediaPlayer to the gesture controller.
	 */
	private void init(final Context context) {
		if (!isInEditMode()) {
			this.mContext = context;
			View.inflate(mContext, R.layout.layout_straw_media_player, this);
			initView();
			initMediaPlayer();
			initGestureController();
			initOrientationSwitcher();
			requestFocus();
			mVideoControllerView = new VideoControllerView(mContext);
			// 添加controller
			mVideoControllerView.setAnchorView(this);
			mVideoControllerView.setMediaPlayer(this);
			player_default_height = getPlayerDefautHeight();
			setListener();
		}
	}

	/**
	 * TitleBarView方法
	 * 
	 * @param layout_id
	 */
	public void setLandScapeTopTitleBar(int layout_id) {
		// The controller is null only in edit mode.
		if (null != mVideoControllerView) {
			mVideoControllerView.makeTitleBarView(layout_id);
		}
	}

	private void initView() {
		pb_buffering = (ProgressBar) findViewById(R.id.id_pb_buffering);
		// 视屏出现的时候一般会有个黑屏，很突兀，这里place
		mBlackView = findViewById(R.id.black_view);
		mLoadingContainer = (RelativeLayout) findViewById(R.id.loadingContainer);
		mCheckNetContainer = (RelativeLayout) findViewById(R.id.id_check_net);
		mLoadingAndRetryContainer = (RelativeLayout) findViewById(R.id.id_loading_retry);
		mRequestingContainer = (LinearLayout) findViewById(R.id.id_requesting);
		mRetryLoadingContainer = (LinearLayout) findViewById(R.id.id_retry_loading);
		mNetTips = (TextView) findViewById(R.id.id_net_tips);
		mHandleNet = (TextView) findViewById(R.id.id_handle_net);
		mRetryRequest = (TextView) findViewById(R.id.id_retry_request);
		mFloat_Server_ImageContainer = (RelativeLayout) findViewById(R.id.float_server_image);
		mFloat_Avd_Img = (ImageView) findViewById(R.id.float_avd_img);
		mIcon_Play = (ImageView) findViewById(R.id.icon_play);
	}

	public void showLoadingContainer() {
		mLoadingContainer.setVisibility(View.VISIBLE);
		mFloat_Server_ImageContainer.setVisibility(View.VISIBLE);
	}

	public void hideLoadingData() {
		mLoadingAndRetryContainer.setVisibility(View.GONE);
	}

	/**
	 * The loading and retry states share one container and switch between its two children.
	 */
	public void showLoadingData() {
		mLoadingAndRetryContainer.setVisibility(View.VISIBLE);
		mRequestingContainer.setVisibility(View.VISIBLE);
		mRetryLoadingContainer.setVisibility(View.GONE);
	}

	/**
	 * 当请求数据失败时
	 */
	public void showRetryLoading() {
		mLoadingAndRetryContainer.setVisibility(View.VISIBLE);
		mRequestingContainer.setVisibility(View.GONE);
		mRetryLoadingContainer.setVisibility(View.VISIBLE);
		// The listener is set again on each call. Retry hides the container and runs the network
		// check again, which ends in continuePlay once the network is usable.
		mRetryRequest.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mLoadingAndRetryContainer.setVisibility(View.GONE);
				checkNetWork();
			}
		});
	}

	/**
	 * There are three outcomes. With no network, a retry prompt is tagged "retry". On a mobile
	 * network, a warning is tagged "continue_play". Otherwise the prompt is hidden and
	 * continuePlay is called at once. The tag is what the mHandleNet click reads.
	 */
	public void checkNetWork() {
		if (!Utils.isNetAvailable(mContext)) {
			mCheckNetContainer.setVisibility(View.VISIBLE);
			mNetTips.setText(R.string.network_not_available);
			mHandleNet.setText(R.string.refresh_retry);
			mHandleNet.setTag("retry");
			return;
		}

		if (Utils.isMobile(mContext)) {
			mCheckNetContainer.setVisibility(View.VISIBLE);
			mNetTips.setText(R.string.is_mobile_network);
			mHandleNet.setText(R.string.continue_play);
			mHandleNet.setTag("continue_play");
			return;
		}
		mCheckNetContainer.setVisibility(View.GONE);
		if (null != mIPlayListener) {
			mIPlayListener.continuePlay();
		}
	}

	public void enableShowControllerView(boolean show) {
		this.mCanShowControllerView = show;
	}

	/**
	 * Always plays entry 0 whatever mCurrentPlayIndex holds. The controller is enabled again but
	 * stays hidden for an ad entry.
	 */
	public void startPlayVideo() {
		if (0 == mVideoInfos.size() || null == mMediaPlayer) {
			return;
		}
		VideoInfo info = mVideoInfos.get(0);
		mMediaPlayer.play(info);
		mFloat_Server_ImageContainer.setVisibility(View.GONE);
		int controllerViewVisibility = info.isAvd() ? View.GONE : View.VISIBLE;
		enableShowControllerView(true);
		showControllerView(controllerViewVisibility);
	}

	public boolean isIsLocalVideo() {
		return mIsLocalVideo;
	}

	public void setIsLocalVideo(boolean isLocalVideo) {
		this.mIsLocalVideo = isLocalVideo;
	}

	private void setListener() {
		mIcon_Play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				// Local videos skip the network prompt.
				if (isIsLocalVideo()) {
					// 本地播放不需要检测网络，直接播放就可以了
					if (null != mIPlayListener) {
						mIPlayListener.continuePlay();
					}
				} else {
					checkNetWork();
				}

			}
		});
		// 中间显示网络不改的地方的点击事件
		mHandleNet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any tag other than "retry", including no tag at all, is treated as continue
				// play.
				String tag = (String) v.getTag();
				if ("retry".equals(tag)) {// 重试
					checkNetWork();
				} else {// 继续播放
					mCheckNetContainer.setVisibility(View.GONE);
					if (null != mIPlayListener) {
						mIPlayListener.continuePlay();
					}
				}
			}
		});
	}

	public void updateFloatVideoImg(String imgUrl) {
		ImageLoader.getInstance().displayImage(imgUrl, mFloat_Avd_Img);
	}

	private void initMediaPlayer() {
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.player_surface);
		// Field initializers run before the constructor body calls init, so mBasePlayerListener is
		// already assigned when it is registered here.
		mMediaPlayer = new SystemMediaPlayerImpl(mContext, surfaceView);
		mMediaPlayer.addPlayerListener(mBasePlayerListener);
	}

	private void initGestureController() {
		mGestureController = new MediaPlayerGestureController(mContext,
				getRootView(),
				new MediaPlayerGestureController.GestureOperationHelper() {
					@Override
					public void onSingleTap() {
						if (!mCanShowControllerView) {
							showControllerView(View.GONE);
							return;
						}
						if (0 == mVideoInfos.size()) {
							show = false;
							showControllerView(View.GONE);
							return;
						}
						int current_index = getCurrentPlayIndex();
						VideoInfo straw_video = mVideoInfos.get(current_index);
						if (straw_video.isAvd()) {
							// 广告时不能显示
							show = false;
							showControllerView(View.GONE);
						} else {
							show = !show;
							int vis_type = show ? View.VISIBLE : View.INVISIBLE;
							showControllerView(vis_type);
						}
					}
				});
		mGestureController.setMediaPlayer(mMediaPlayer);
	}

	/**
	 * Replaces any earlier drawer listener. mContext must be an Activity.
	 */
	public void setDrawerLayout(DrawerLayout drawerLayout) {
		this.mDrawerLayout = drawerLayout;
		mDrawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				// Portrait is applied as soon as it is reported, so only a landscape rotation put
				// off by an open drawer is applied after the drawer closes.
				if (mRequestedOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
						|| mRequestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					return;
				}
				Activity activity = (Activity) mContext;
				activity.setRequestedOrientation(mRequestedOrientation);
			}
		});
	}

	private void initOrientationSwitcher() {
		mScreenOrientationSwitcher = new ScreenOrientationSwitcher(mContext);
		// The switcher is enabled at once and stays on until doDestroy or
		// enableOrientationSwitcher(false).
		enableOrientationSwitcher(true);
		mScreenOrientationSwitcher
				.setChangeListener(new ScreenOrientationSwitcher.OnChangeListener() {
					@Override
					public void onChanged(int requestedOrientation) {
						// Portrait leaves full screen and rotates at once. For landscape with the
						// left drawer open, the drawer closes and the rotation waits for
						// onDrawerClosed. The controller is switched to full screen right away in
						// every landscape case.
						mRequestedOrientation = requestedOrientation;
						if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
							setFullScreen(false);
							Activity activity = (Activity) mContext;
							activity.setRequestedOrientation(requestedOrientation);
						} else {
							// 横屏，先看一下抽屉是否已经打开
							if (mDrawerLayout != null) {
								// 抽屉是打开的，先关闭抽屉，关闭后再设置旋转
								if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
									mDrawerLayout.closeDrawers();
								} else {
									Activity activity = (Activity) mContext;
									activity.setRequestedOrientation(requestedOrientation);
								}
							} else {
								Activity activity = (Activity) mContext;
								activity.setRequestedOrientation(requestedOrientation);
							}
							setFullScreen(true);
						}
					}
				});
	}

	public void showControllerView(int visibility) {
		mVideoControllerView.showMediaController(visibility);
	}

	/**
	 * Stops orientation events first, then releases the player and ends the stall polling.
	 */
	public void doDestroy() {
		Log.e(TAG, "MediaPlayer Will **Destroy**!!");
		enableOrientationSwitcher(false);
		this.mMediaPlayer.doDestroy();
		cancelTraceVideoBuffering();
	}

	public void enableOrientationSwitcher(boolean enable) {
		if (null != mScreenOrientationSwitcher) {
			if (enable) {
				mScreenOrientationSwitcher.enable();
			} else {
				mScreenOrientationSwitcher.disable();
			}
		}
	}

	public int getCurrentPlayIndex() {
		return mCurrentPlayIndex;
	}

	public String getCurrentPlayUrl() {
		// Returns null for an empty playlist.
		if (0 == mVideoInfos.size()) {
			return null;
		}
		return mVideoInfos.get(getCurrentPlayIndex()).getVideoUrl();
	}

	/** 是否仍在缓冲 */
	private boolean isLoading() {
		// Reports false if no player was created, so pause and resume then go on to the player
		// call.
		return null == mMediaPlayer ? false : mMediaPlayer.isLoading();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Every touch is handed to the gesture controller and consumed, so this view keeps getting
		// the rest of each gesture.
		mGestureController.handleTouchEvent(ev);
		return true;
	}

	/** 跟踪视屏是否缓存 */
	private void isVideoBuffering() {
		// Posts a single poll; the handler posts each later one.
		mHandler.sendEmptyMessageDelayed(2, 1000);
	}

	public void cancelTraceVideoBuffering() {
		mHandler.removeMessages(2);// 移除视屏播放卡住的检测
		if (pb_buffering.getVisibility() == View.VISIBLE) {
			pb_buffering.setVisibility(View.GONE);
		}
	}

	public void pauseMedia() {
		// 加载中时不进行暂停
		if (!isLoading()) {
			mMediaPlayer.pause();
		}
	}

	public void resumeMedia() {
		// 加载中时不进行恢复
		if (!isLoading()) {
			mMediaPlayer.resume();
		}
	}

	public void stopMedia() {
		mMediaPlayer.stop();
		cancelTraceVideoBuffering();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The surface is resized from the measured width on every measure pass; the editor
		// preview has no player.
		if (null != mMediaPlayer) {
			mMediaPlayer.updateSurfaceSize(getMeasuredWidth());
		}
	}

	public void playMedia(VideoInfo url, int startMillSeconds) {
		// Plays the given entry directly; mCurrentPlayIndex and the covers stay as they are.
		mMediaPlayer.play(url);
	}

	/**
	 * 播放器状态回调
	 */
	private BaseMediaPlayerListener mBasePlayerListener = new BaseMediaPlayerListener() {
		public void onStopped() {
		}

		public void onReallyPlay() {
			// With more than two entries, reaching the last one (index 2 of 3, say) sleeps 500 ms
			// on the callback thread and then pauses.
			if (mVideoInfos.size() > 2) {

				if (mCurrentPlayIndex == (mVideoInfos.size() - 1)) {
					try {
						Thread.sleep(500L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// 暂停session
					pauseMedia();
				}
			}
		}

		public void onResumed() {
		}

		public void onPlayComplete() {
			// Moves on only while a next entry exists. With 3 entries, index 1 goes on to play
			// index 2, and at index 2 the test 3 <= 2 fails, so playback ends.
			if ((mCurrentPlayIndex + 1) <= (mVideoInfos.size() - 1)) {
				mCurrentPlayIndex++;
				// 播放下一个
				VideoInfo info = mVideoInfos.get(mCurrentPlayIndex);
				mMediaPlayer.play(info);
				mLoadingContainer.setVisibility(View.VISIBLE);
				mFloat_Server_ImageContainer.setVisibility(View.GONE);
				int controllerViewVisibility = info.isAvd() ? View.GONE
						: View.VISIBLE;
				showControllerView(controllerViewVisibility);
			}
		}

		@Override
		public void onPaused() {
		}

		@Override
		public void onLoading() {
		}

		public void onError(int what, String error_discription) {
		}

		public void onLoadFailed() {
		}

		@Override
		public void onVideoSizeChanged(int width, int height) {
		}

		@Override
		public void onStartPlay() {
			// 开始视屏播放，需要加载缓冲，显示黑色视图
			mDuration = 0;
			mBlackView.setVisibility(View.VISIBLE);
			mVideoControllerView.updateProgress();
			cancelTraceVideoBuffering();
			isVideoBuffering();
		}

		@Override
		public void onFinishLoading() {
			mLoadingContainer.setVisibility(View.GONE);
			// The black cover lifts 700 ms after loading ends, through message 1.
			mHandler.sendEmptyMessageDelayed(1, 700);// 延时隐藏黑色视图
			// 获取总时间
			mDuration = mMediaPlayer.getDuration();
			mVideoControllerView.updateProgress();
		}
	};
	

	// MediaPlayerControl方法--begin
	@Override
	public void start() {
		// Start maps to resuming the current video.
		mMediaPlayer.resume();
	}

	@Override
	public void pause() {
		mMediaPlayer.pause();
	}

	@Override
	public int getDuration() {
		// Returns the cached value, which stays 0 until onFinishLoading.
		return mDuration;
	}

	@Override
	public int getCurrentPosition() {
		return mMediaPlayer.getCurrentPosition();
	}

	@Override
	public void seekTo(int pos) {
		mMediaPlayer.seekTo(pos);
	}

	@Override
	public boolean isPlaying() {
		return mMediaPlayer.isPlaying();
	}

	@Override
	public int getBufferPercentage() {
		return mMediaPlayer.getBufferPercent();
	}

	@Override
	public boolean canPause() {
		// Pause and seeking in both directions are always offered to the controller.
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public void toggleFullScreen() {
		// Chooses the direction from the controller's full-screen flag and forces the matching
		// orientation. The view's own size changes only in orientationUpdate.
		Activity activity = (Activity) mContext;
		if (mVideoControllerView.isFullScreen()) {

			setFullScreen(false);
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {

			setFullScreen(true);
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		mVideoControllerView.updateFullScreen();
	}

	@Override
	public void onStopTrackingTouch() {
	}

	@Override
	public void swicth() {
		// Server switching is left to the listener; with none set, the button does nothing.
		if (mISwitchServerListener != null) {
			mISwitchServerListener.switchServer();
		}
	}

	@Override
	public void notifyControllerViewShow() {

	}

	@Override
	public void notifyControllerViewHide() {
	}

	public void showSwitch(boolean should_show_switch_btn) {
		// Both controller calls are skipped when no controller exists, as in edit mode.
		if (mVideoControllerView != null) {
			mVideoControllerView.showSwitchBtn(should_show_switch_btn);
		}
		
	}

	public void setFullScreen(boolean is_full_screen) {
		if (mVideoControllerView != null) {
			mVideoControllerView.setFullScreen(is_full_screen);
		}

	}

	/**
	 * 
	 * @Method:orientationUpdate
	 * @Description: 方向改变
	 */
	public void orientationUpdate(Configuration newConfig) {
		orientationUpdate(newConfig, mTitleBar);
	}

	/**
	 * Stores the title bar so the one-argument overload reuses it. Landscape fills the whole
	 * screen, and any other orientation goes back to player_default_height.
	 */
	public void orientationUpdate(Configuration newConfig, View titleBar) {
		int width = Utils.getScreenWidth(mContext);
		int height = Utils.getScreenHeight(mContext);
		setAppTitleBar(titleBar);
		if (newConfig.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
			switchToFullScreen(titleBar, width, height);
		} else {
			switchToPortrait(titleBar, width);
		}

	}

	/**
	 * 
	 * @Method:switchToPortrait
	 * @Description: 切换到竖屏
	 * @param titleBar
	 * @param width
	 */
	private void switchToPortrait(View titleBar, int width) {
		// Shows the status bar and the title bar, and puts the player below the title bar at the
		// stored portrait height.
		Utils.showStatusBar((Activity) mContext);
		// 竖屏时显示TitleBar
		if (titleBar != null) {
			titleBar.setVisibility(View.VISIBLE);
		}
		if (getParent() instanceof RelativeLayout) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					width, player_default_height);
			if (titleBar != null) {
				params.addRule(RelativeLayout.BELOW, titleBar.getId());
			}
			LogUtil.print("player_default_height---->"
					+ player_default_height);
			setLayoutParams(params);
		} else if (getParent() instanceof LinearLayout) {
			LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(
					width, player_default_height);
			setLayoutParams(ll_params);
		}
	}

	/**
	 * 
	 * @Method:switchToFullScreen
	 * @Description: 切换到全屏
	 * @param titleBar
	 * @param width
	 * @param height
	 */
	private void switchToFullScreen(View titleBar, int width, int height) {
		((Activity) mContext).getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 全屏时隐藏TitleBar
		if (titleBar != null) {
			// FLAG_FULLSCREEN is set on the window, and no BELOW rule is added, so the player
			// covers the title bar's space.
			titleBar.setVisibility(View.GONE);
		}
		if (getParent() instanceof RelativeLayout) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					width, height);
			setLayoutParams(params);
		} else if (getParent() instanceof LinearLayout) {
			LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(
					width, height);
			setLayoutParams(ll_params);
		}
	}

	// 手动点击播放icon时回调
	public interface IPlayListener {
		/**
		 * Called from the play icon, from the continue-play button, and from checkNetWork when the
		 * network is not mobile.
		 */
		public void continuePlay();
	}

	public void setIconPlayListener(IPlayListener listener) {
		this.mIPlayListener = listener;
	}

	// 点击切换servre回调
	public interface ISwitchServerListener {
		/**
		 * Called when the controller's switch button fires swicth.
		 */
		public void switchServer();
	}

	public void setISwitchServerListener(ISwitchServerListener listener) {
		this.mISwitchServerListener = listener;
	}
}
