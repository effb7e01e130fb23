/*
 * A FrameLayout that plays a list of VideoInfo items through a SystemVideoPlayerImpl and stacks a
 * controller overlay, loading, network-check, retry and switch-button panels over the video
 * surface. The constructor inflates the layout and wires the player, orientation switcher, gesture
 * controller and controller view. Callers then supply a list with setPlayerList and begin with
 * startPlayVideo, and the player listener moves to the next item as each one completes. A Handler
 * hides a black cover after loading and polls the playback position every second to show or hide
 * the buffering spinner. Full-screen changes come from ScreenOrientationSwitcher or
 * toggleFullScreen, and resizing happens in orientationUpdate; the context is cast to Activity in
 * several places, so it must be one.
 */
package com.seltetec.nfmedia.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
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
import com.seltetec.nfmedia.tools.Utils;

import java.util.ArrayList;
import java.util.List;

public class VobileVideoPlayer extends FrameLayout implements
		VideoControllerView.MediaPlayerControl {
	public static final String TAG = "StrawMediaPlayer";
	/**
	 * Portrait size of the player. init sets it to the screen width and a 16:9 height, and
	 * setPlayerHeight overwrites it.
	 */
	public int player_default_width = 0;
	public int player_default_height = 0;
	/**
	 * Margins are applied only in portrait; switchToFullScreen builds layout params without them.
	 */
	public int player_margin_left = 0;
	public int player_margin_right = 0;
	private Context mContext;
	private DrawerLayout mDrawerLayout;
	private SystemVideoPlayerImpl mVideoPlayer;
	// 手势管理器
	private MediaPlayerGestureController mGestureController;
	// 操作视图控制器
	private VideoControllerView mVideoControllerView;
	/**
	 * The playlist, indexed by mCurrentPlayIndex. It is public and can be changed from outside, so
	 * the index is not re-checked against it.
	 */
	public ArrayList<VideoInfo> mVideoInfos = new ArrayList<VideoInfo>();
	/**
	 * Set to 0 by setPlayerList and startPlayVideo and advanced only by onPlayComplete.
	 */
	private int mCurrentPlayIndex = 0;
	/**
	 * Tap toggle state: false means the next single tap shows the controller, true means it hides
	 * it.
	 */
	private boolean show = false;
	private RelativeLayout mVideoContainer;
	private View mBlackView;
	private ImageView mSwitch_Img;
	private ProgressBar pb_buffering;
	private RelativeLayout mLoadingContainer;

	private ScreenOrientationSwitcher mScreenOrientationSwitcher;
	/** 屏幕方向 * */
	private int mRequestedOrientation = -1;
	/**
	 * Duration handed to the controller. It is 0 from onStartPlay until onFinishLoading reads it
	 * from the player.
	 */
	private int mDuration = 0;
	/**
	 * Position seen at the previous one-second poll. An unchanged value while playing is treated
	 * as a stall.
	 */
	private int mLastPlayPosition = 0;
	/** 显示Server * */
	private boolean mShowSwitch = false;
	/** 判断本地视频 **/
	private boolean mIsLocalVideo = false;
	/** 云视频和本地视频显示的图片 **/
	private ImageView mFloat_Avd_Img;

	/** 检测网络 */
	private RelativeLayout mCheckNetContainer;

	/**
	 * 提示
	 */
	private TextView mNetTips;

	/**
	 * 处理网络
	 */
	private TextView mHandleNet;

	/**
	 * Icon Play
	 */
	private ImageView mIcon_Play;
	/**
	 * 获取数据的Loading\重试 Container
	 */
	private RelativeLayout mLoadingAndRetryContainer;
	/**
	 * 正在"获取数据"
	 */
	LinearLayout mRequestingContainer;
	/**
	 * 重试请求
	 */
	private TextView mRetryRequest;
	/**
	 * "网络超时"
	 */
	LinearLayout mRetryLoadingContainer;


	/** 标题的 视图 */
	private View mTitleBar;

	/**
	 * Cover shown while an item loads and hidden once playback is started.
	 */
	private RelativeLayout mFloat_Server_ImageContainer;

	public VobileVideoPlayer(Context context) {
		this(context, null);
	}

	public VobileVideoPlayer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VobileVideoPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void setAppTitleBar(View titleBar) {
		mTitleBar = titleBar;
	}

	/**
	 * Full screen width, no margins, and a 16:9 height.
	 */
	public void setPlayerHeight() {
		setPlayerHeight(0, 0);
	}

	public void setPlayerHeight(int marginLeft, int marginRight) {
		// Example: screen width 1080 with margins 20 and 20 gives width 1040 and height 585.
		int width = Utils.getScreenWidth(mContext) - marginLeft - marginRight;
		int height = getPlayerHeight(width);
		setPlayerHeight(width, height, marginLeft, marginRight);
	}

	private int getPlayerDefautHeight() {
		return getPlayerHeight(Utils.getScreenWidth(mContext));
	}

	private int getPlayerHeight(int width) {
		// width * 9 is an int product, then divided as a float and truncated; e.g. 1080 gives 9720
		// / 16f = 607.5, returned as 607.
		return (int) (width * 9 / (float) 16);
	}

	/**
	 * Stores the size and applies it at once. If the view has no RelativeLayout or LinearLayout
	 * parent yet, nothing is applied until the next switchToPortrait.
	 */
	public void setPlayerHeight(int width, int height, int marginLeft,
			int marginRight) {
		this.player_default_height = height;
		this.player_default_width = width;
		this.player_margin_left = marginLeft;
		this.player_margin_right = marginRight;
		initPlayerPortrait();
	}

	/**
	 * A null list is ignored; an empty list clears the playlist. Playback is not started here, so
	 * startPlayVideo is still needed, and the player is stopped only if it is currently playing.
	 */
	public void setPlayerList(List<VideoInfo> infos) {
		if (infos != null) {
			mVideoInfos.clear();
			mVideoInfos.addAll(infos);
			mCurrentPlayIndex = 0;
			if (mVideoPlayer != null && mVideoPlayer.isPlaying()) {
				mVideoPlayer.stop();
			}
			mLoadingContainer.setVisibility(View.VISIBLE);
			mFloat_Server_ImageContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * In the layout editor every field stays null; onMeasure checks mVideoPlayer for this reason.
	 */
	private void init(Context context) {
		if (isInEditMode()) {
			return;
		}
		mContext = context;
		// The layout must be inflated before initView, because the findViewById lookups need its
		// children.
		inflate(context, R.layout.layout_video_player, this);
		initView();
		initVideoPlayer();
		initOrientationSwitcher();
		initGestureController();
		requestFocus();
		// The controller is anchored to this view and uses it as its MediaPlayerControl, so its
		// buttons reach the player through the overrides below.
		mVideoControllerView = new VideoControllerView(mContext);
		mVideoControllerView.setAnchorView(this);
		mVideoControllerView.setMediaPlayer(this);

		// These defaults are replaced by any later setPlayerHeight call.
		player_default_height = getPlayerDefautHeight();
		player_default_width = Utils.getScreenWidth(mContext);

		setListener();
	}

	public void setLandScapeTopTitleBar(int layout_id) {
		if (mVideoControllerView != null) {
			mVideoControllerView.makeTitleBarView(layout_id);
		}
	}

	private void initView() {
		mVideoContainer = (RelativeLayout) findViewById(R.id.id_videoContainer);
		mSwitch_Img = (ImageView) findViewById(R.id.id_switch_btn);
		pb_buffering = (ProgressBar) findViewById(R.id.id_pb_buffering);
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

	public void showLoadingData() {
		mLoadingAndRetryContainer.setVisibility(View.VISIBLE);
		mRequestingContainer.setVisibility(View.VISIBLE);
		mRetryLoadingContainer.setVisibility(View.GONE);
	}

	/**
	 * The click listener is set again on each call; a retry hides the panel and runs the network
	 * check again.
	 */
	public void showRetryLoading() {
		mLoadingAndRetryContainer.setVisibility(View.VISIBLE);
		mRequestingContainer.setVisibility(View.GONE);
		mRetryLoadingContainer.setVisibility(View.VISIBLE);
		mRetryRequest.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mLoadingAndRetryContainer.setVisibility(View.GONE);
				checkNetWork();
			}
		});
	}

	/**
	 * Has three outcomes. With no network the panel shows with tag "retry". On a mobile network it
	 * shows with tag "continue_play" and waits for the user. Otherwise the panel is hidden and
	 * continuePlay is called at once. The mHandleNet click handler reads the tag.
	 */
	public void checkNetWork() {
		if (!Utils.isNetAvailable(mContext)) {
			mCheckNetContainer.setVisibility(View.VISIBLE);
			mNetTips.setText(R.string.network_not_available);
			mHandleNet.setText(R.string.refresh_retry);
			mHandleNet.setTag("retry");
		} else {
			if (Utils.isMobile(mContext)) {
				mCheckNetContainer.setVisibility(View.VISIBLE);
				mNetTips.setText(R.string.is_mobile_network);
				mHandleNet.setText(R.string.continue_play);
				mHandleNet.setTag("continue_play");
			} else {
				mCheckNetContainer.setVisibility(View.GONE);
				if (mIPlayListener != null) {
					mIPlayListener.continuePlay();
				}
			}
		}
	}

	public void startPlayVideo() {
		if (mVideoInfos.size() == 0 || mVideoPlayer == null) {
			return;
		}
		// Always starts from the first item and resets mCurrentPlayIndex to it; later items are
		// reached through onPlayComplete.
		mCurrentPlayIndex = 0;
		// mLoadingContainer is left visible here and is hidden only when onFinishLoading fires.
		VideoInfo info = mVideoInfos.get(mCurrentPlayIndex);
		mVideoPlayer.play(info);
		mFloat_Server_ImageContainer.setVisibility(View.GONE);
		// Items with isAvd set keep the controller hidden; all others show it.
		showControllerView(info.isAvd ? View.GONE : View.VISIBLE);
	}

	public boolean isIsLocalVideo() {
		return mIsLocalVideo;
	}

	public void setIsLocalVideo(boolean mIsLocalVideo) {
		this.mIsLocalVideo = mIsLocalVideo;
	}

	private void setListener() {
		mIcon_Play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View paramView) {
				// Local videos skip the network check and go straight to the play listener.
				if (isIsLocalVideo()) {
					if (mIPlayListener != null) {
						mIPlayListener.continuePlay();
					}
				} else {
					checkNetWork();
				}
			}
		});

		mHandleNet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any tag other than "retry", including null, counts as the user agreeing to
				// continue.
				String tag = (String) v.getTag();
				if ("retry".equals(tag)) {
					checkNetWork();
				} else {
					mCheckNetContainer.setVisibility(View.GONE);
					if (mIPlayListener != null) {
						mIPlayListener.continuePlay();
					}
				}
			}
		});

		mSwitch_Img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				swicth();
			}
		});
	}

	public void updateFloatVideoImg(String url) {
		ImageLoader.getInstance().displayImage(url, mFloat_Avd_Img);
	}

	public void updateFloatVideoImg(int resId) {
		mFloat_Avd_Img.setImageResource(resId);
	}

	public void updateFloatVideoImg(Bitmap bm) {
		mFloat_Avd_Img.setImageBitmap(bm);
	}

	private void initVideoPlayer() {
		mVideoView = (VobileVideoView) findViewById(R.id.id_video_player);
		mVideoPlayer = new SystemVideoPlayerImpl(mContext, mVideoView);
		mVideoPlayer.addPlayerListener(mBasePlayerListener);
	}

	/**
	 * 初始化手势管理器
	 */
	private void initGestureController() {
		// Touches reach this controller through onTouchEvent. The controller seeks and adjusts
		// mVideoPlayer, while single taps come back through the helper below.
		mGestureController = new MediaPlayerGestureController(mContext,
				getRootView(),
				new MediaPlayerGestureController.GestureOperationHelper() {
					@Override
					public void onSingleTap() {
						// An empty playlist or an isAvd item forces the controller hidden and
						// resets show, so the next tap on a normal item shows it. On normal items
						// the taps alternate: show false gives VISIBLE and sets true, and the next
						// tap gives INVISIBLE.
						if (mVideoInfos.size() != 0) {
							VideoInfo info = mVideoInfos
									.get(getCurrentPlayIndex());
							if (info.isAvd()) {
								show = false;
								showControllerView(View.GONE);
							} else {
								showControllerView(show ? View.INVISIBLE
										: View.VISIBLE);
								show = !show;
							}
						} else {
							show = false;
							showControllerView(View.GONE);
						}
					}
				});
		mGestureController.setMediaPlayer(mVideoPlayer);
	}

	public void setDrawerLayout(DrawerLayout drawerLayout) {
		mDrawerLayout = drawerLayout;
		// Replaces any drawer listener set earlier on this DrawerLayout.
		mDrawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				// 抽屉关闭后，恢复之前请求的非竖屏方向
				if (mRequestedOrientation != -1
						&& mRequestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					Activity activity = (Activity) mContext;
					activity.setRequestedOrientation(mRequestedOrientation);
				}

			}
		});
	}

	private void initOrientationSwitcher() {
		mScreenOrientationSwitcher = new ScreenOrientationSwitcher(mContext);

		enableOrientationSwitcher(true);
		mScreenOrientationSwitcher
				.setChangeListener(new ScreenOrientationSwitcher.OnChangeListener() {
					@Override
					public void onChanged(int requestedOrientation) {
						// The last requested orientation is kept so onDrawerClosed can reapply it.
						mRequestedOrientation = requestedOrientation;
						if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
							setFullScreen(false);
							Activity activity = (Activity) mContext;
							activity.setRequestedOrientation(requestedOrientation);
						} else {
							// With the left drawer open, the drawer is closed first and the
							// landscape request is made later in onDrawerClosed. The controller is
							// switched to full screen in either case.
							if (mDrawerLayout != null) {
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

	public void showControllerView(int visible) {
		mVideoControllerView.showMediaController(visible);
	}

	// 销毁媒体播放器
	public void doDestroy() {
		Log.e(TAG, "MediaPlayer Will **Destroy**!!");
		enableOrientationSwitcher(false);
		mVideoPlayer.doDestroy();
		cancelTraceVideoBuffering();
	}

	public void enableOrientationSwitcher(boolean enable) {
		if (mScreenOrientationSwitcher != null) {
			if (enable)
				mScreenOrientationSwitcher.enable();
			else
				mScreenOrientationSwitcher.disable();
		}
	}

	public int getCurrentPlayIndex() {
		return mCurrentPlayIndex;
	}

	/**
	 * Returns null when the playlist is empty.
	 */
	public String getCurrentPlayUrl() {
		if (mVideoInfos.size() != 0) {
			return mVideoInfos.get(getCurrentPlayIndex()).getVideoUrl();
		}
		return null;
	}

	private boolean isLoading() {
		if (mVideoPlayer == null) {
			return false;
		}
		return mVideoPlayer.isLoading();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mGestureController.handleTouchEvent(ev);
		return true;
	}

	/**
	 * 监听播放状态，观察是否缓冲视频
	 */
	private void isVideoBuffering() {
		// Schedules one poll; the handler schedules the next one, so the chain runs until
		// cancelTraceVideoBuffering removes it.
		mHandler.sendEmptyMessageDelayed(2, 1000);// 延迟1s，判断是否缓冲视频
	}

	private void cancelTraceVideoBuffering() {
		// Called before a new chain starts in onStartPlay, so only one poll chain runs at a time.
		mHandler.removeMessages(2);
	}

	/**
	 * 去隐藏图片
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 1 is posted by onFinishLoading 700 ms after loading ends and lifts the black
			// cover.
			if (msg.what == 1) {
				mBlackView.setVisibility(GONE);
			} else if (msg.what == 2) {
				// 需要注意，播放风火轮动画播放规则
				int currentPosition = getCurrentPosition();

				// Example: at 5000 ms and still 5000 ms one second later while playing, the
				// spinner shows; at 5000 then 6000 it hides. When paused or at position 0 it is
				// always hidden.
				if (isPlaying() && currentPosition != 0) {
					if (mLastPlayPosition == currentPosition) {
						// 网速低，视频卡顿
						if (pb_buffering.getVisibility() == View.GONE) {
							pb_buffering.setVisibility(View.VISIBLE);
						}
					} else {
						// 视频播放流畅
						if (pb_buffering.getVisibility() == View.VISIBLE) {
							pb_buffering.setVisibility(View.GONE); // 关闭风火轮
						}
					}
				} else {
					if (pb_buffering.getVisibility() == View.VISIBLE) {
						pb_buffering.setVisibility(View.GONE); // 关闭风火轮
					}
				}
				// The position is stored before rescheduling, so each tick compares against the
				// tick one second earlier.
				mLastPlayPosition = currentPosition;// 重置
				isVideoBuffering();
			}
		}
	};

	private VobileVideoView mVideoView;

	private BaseMediaPlayerListener mBasePlayerListener = new BaseMediaPlayerListener() {

		@Override
		public void onError(int errorCode, String errorType) {

		}

		@Override
		public void onStartPlay() {
			// Duration is unknown until loading finishes, and the black cover stays up until
			// message 1 arrives.
			mDuration = 0;
			mBlackView.setVisibility(VISIBLE);
			mVideoControllerView.updateProgress();
			cancelTraceVideoBuffering();
			isVideoBuffering();
		}

		@Override
		public void onPlayComplete() {
			// Moves on only if a next item exists. With three items, completing index 2 leaves the
			// player where it is.
			if ((mCurrentPlayIndex + 1) <= mVideoInfos.size() - 1) {
				mCurrentPlayIndex += 1;
				VideoInfo info = mVideoInfos.get(mCurrentPlayIndex);
				mVideoPlayer.play(info);
				// The loading panel stays until onFinishLoading for the new item.
				mLoadingContainer.setVisibility(View.VISIBLE);
				mFloat_Server_ImageContainer.setVisibility(View.GONE);
				showControllerView(info.isAvd ? View.GONE : View.VISIBLE);
			}

		}

		@Override
		public void onLoading() {
		}

		@Override
		public void onFinishLoading() {
			mLoadingContainer.setVisibility(View.GONE);
			// 真正的图片，延迟消失
			Message msg = mHandler.obtainMessage();
			msg.what = 1;
			mHandler.sendMessageDelayed(msg, 700);
			// The duration is read once per item here and cached for getDuration.
			mDuration = mVideoPlayer.getDuration();
			mVideoControllerView.updateProgress();
		}

		@Override
		public void onLoadFailed() {

		}

		@Override
		public void onResumed() {

		}

		@Override
		public void onPaused() {

		}

		@Override
		public void onStopped() {

		}

		@Override
		public void onVideoSizeChanged(int width, int height) {

		}

		@Override
		public void onReallyPlay() {
			// Only for lists of more than two items, when the last item really starts. Example:
			// with three items, index 2 waits 500 ms on the calling thread and then pauses through
			// pauseMedia.
			if (mVideoInfos.size() > 2 && mCurrentPlayIndex == mVideoInfos.size() - 1){
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				pauseMedia();
			}
		}

	};

	/**
	 * Pause and resume are ignored while the player reports it is loading.
	 */
	public void pauseMedia() {
		if (!isLoading()) {
			mVideoPlayer.pause();
		}
	}

	public void resumeMedia() {
		if (!isLoading()) {
			mVideoPlayer.resume();
		}
	}

	public void stopMedia() {
		mVideoPlayer.stop();
		cancelTraceVideoBuffering();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The surface is resized on every measure pass using the measured width; the editor
		// preview has no player.
		if (mVideoPlayer != null) {
			mVideoPlayer.updateSurfaceSize(getMeasuredWidth());
		}
	}

	/**
	 * Plays the given item directly; the playlist and mCurrentPlayIndex are left unchanged.
	 */
	public void playMedia(VideoInfo info, int startMillSeconds) {
		mVideoPlayer.play(info);
	}

	@Override
	public void start() {
		mVideoPlayer.resume();
	}

	@Override
	public void pause() {
		mVideoPlayer.pause();
	}

	@Override
	public int getDuration() {
		// Returns the cached value, which is 0 before the current item finishes loading.
		return mDuration;
	}

	@Override
	public int getCurrentPosition() {
		return mVideoPlayer.getCurrentPosition();
	}

	@Override
	public void seekTo(int pos) {
		mVideoPlayer.seekTo(pos);
	}

	@Override
	public boolean isPlaying() {
		return mVideoPlayer.isPlaying();
	}

	@Override
	public int getBufferPercentage() {
		return mVideoPlayer.getBufferPercent();
	}

	@Override
	public boolean canPause() {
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
		Activity activity = (Activity) mContext;
		// The controller's full-screen flag decides the direction. Leaving full screen records
		// portrait in mRequestedOrientation so onDrawerClosed will not reapply landscape; entering
		// full screen does not update it.
		if (mVideoControllerView.isFullScreen()) {
			setFullScreen(false);
			mRequestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setFullScreen(true);
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// Refreshes the controller's full-screen control after the state change.
		mVideoControllerView.updateFullScreen();
	}

	@Override
	public void onStopTrackingTouch() {
	}

	@Override
	public void swicth() {
		if (mISwitchServerListener != null) {
			mISwitchServerListener.switchServer();
		}
	}

	@Override
	public void notifyControllerViewShow() {
		// While the controller is shown, the standalone switch image is hidden and the
		// controller's own switch button takes its place when switching is enabled.
		mSwitch_Img.setVisibility(View.GONE);
		if (mShowSwitch) {
			mVideoControllerView.updateSwitchBtn(true);
		}
	}

	@Override
	public void notifyControllerViewHide() {
		// When the controller hides, the standalone switch image comes back only if
		// showSwitch(true) was called.
		if (!mShowSwitch) {
			mSwitch_Img.setVisibility(View.GONE);
		} else {
			mSwitch_Img.setVisibility(VISIBLE);
			mVideoControllerView.updateSwitchBtn(false);
		}
	}

	/**
	 * Records the flag that both notify callbacks read, and updates the image and the controller
	 * button to match.
	 */
	public void showSwitch(boolean show) {
		mSwitch_Img.setVisibility(show ? View.VISIBLE : View.GONE);
		mShowSwitch = show;
		if (mVideoControllerView != null) {
			mVideoControllerView.showSwitchBtn(show);
		}
	}

	public void setFullScreen(boolean is_full_screen) {
		if (mVideoControllerView != null) {
			mVideoControllerView.setFullScreen(is_full_screen);
		}
	}

	public void orientationUpdate(Configuration newConfig) {
		// Reuses the title bar given earlier to setAppTitleBar.
		orientationUpdate(newConfig, mTitleBar);// 使用默认的title
	}

	public void orientationUpdate(Configuration newConfig, View titleBar) {
		int width = Utils.getScreenWidth(mContext);
		int height = Utils.getScreenHeight(mContext);
		// The title bar is stored even when null and replaces the earlier one, which affects the
		// BELOW rule in initPlayerPortrait.
		setAppTitleBar(titleBar);
		// Landscape uses the full screen size; any other orientation goes back to the stored
		// portrait size.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			switchToFullScreen(titleBar, width, height);
		} else {
			switchToPortrait(titleBar);
		}
	}

	private void switchToPortrait(View titleBar) {
		Utils.showStatusBar((Activity) mContext);
		if (titleBar != null) {
			titleBar.setVisibility(VISIBLE);
		}
		initPlayerPortrait();
	}

	private void initPlayerPortrait() {
		// A RelativeLayout parent places the player below the title bar by its id. A LinearLayout
		// parent gets only size and margins, and other parents are left unchanged.
		if (getParent() instanceof RelativeLayout) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					player_default_width, player_default_height);
			params.leftMargin = player_margin_left;
			params.rightMargin = player_margin_right;
			if (mTitleBar != null) {
				params.addRule(RelativeLayout.BELOW, mTitleBar.getId());
			}
			setLayoutParams(params);
		} else if (getParent() instanceof LinearLayout) {
			LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(
					player_default_width, player_default_height);
			ll_params.leftMargin = player_margin_left;
			ll_params.rightMargin = player_margin_right;
			setLayoutParams(ll_params);
		}
	}

	private void switchToFullScreen(View titleBar, int width, int height) {
		((Activity) mContext).getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (titleBar != null) {
			titleBar.setVisibility(GONE);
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

	/**
	 * May be null; each caller checks before calling it.
	 */
	private IPlayListener mIPlayListener;

	public void setIconPlayListener(IPlayListener mListener) {
		mIPlayListener = mListener;
	}

	/**
	 * Called when playback may go on after a network check or a play-icon tap; this view does not
	 * start playing on its own.
	 */
	public static interface IPlayListener {
		void continuePlay();
	}

	private ISwitchServerListener mISwitchServerListener;

	public void setISwitchServerListener(
			ISwitchServerListener paramISwitchServerListener) {
		this.mISwitchServerListener = paramISwitchServerListener;
	}

	/**
	 * Called from swicth, which both the standalone switch image and the controller's switch
	 * button reach.
	 */
	public interface ISwitchServerListener {
		void switchServer();
	}
}
