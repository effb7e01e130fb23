/*
 * Plays one video passed in the launching intent, from a downloaded file when one exists and
 * otherwise by streaming its URL, and surrounds the player with share and download actions in a
 * sliding side panel. Lifecycle callbacks save and restore the play position, and a sensor-driven
 * orientation listener switches between a portrait layout and a full-screen landscape layout. The
 * activity also serves as the player backend for VideoControllerView, forwarding transport calls
 * to the video view. Broadcasts about finished or deleted downloads update shared flags, which
 * onResume and onPrepared then read to decide whether to resume the local file or restream.
 */
package com.seltetec.nfmedia.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.mozillaonline.providers.DownloadManager;
import com.seltetec.common.net.ErrorCode;
import com.seltetec.common.widgets.RightSlidingMenu;
import com.seltetec.nfmedia.AppApplication;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.models.VideoEntity;
import com.seltetec.nfmedia.share.ShareActivity;
import com.seltetec.nfmedia.utils.Utils;
import com.seltetec.nfmedia.widgets.CustomVideoView;
import com.seltetec.nfmedia.widgets.VideoControllerView;

import java.io.File;

public class VideoPlayLandActivity extends ShareActivity implements
		VideoControllerView.MediaPlayerControl, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, View.OnClickListener,
		MediaPlayer.OnErrorListener, RightSlidingMenu.OnSlideListener {
	/**
	 * Applied to both channels in onPrepared on a normal first prepare, not after a restream
	 * caused by a deleted download.
	 */
	private static final float DEFAULT_VOLUME = 0.7f;
	/**
	 * What values for mVideoHandler, posted 100 ms and 150 ms after prepare.
	 */
	private static final int MESSAGE_HIDE_PROGRESS = 1;
	private static final int MESSAGE_SHOW_SHARE_BUTTON = 2;
	/**
	 * What value for mReceiverHandler, carrying the downloaded file path in obj.
	 */
	private static final int MESSAGE_RECEIVE_DOWNLOADED = 3;
	private VideoEntity mVideoEntity;
	private View mTitleBar;
	private CustomVideoView mVideoView;
	private ProgressBar mProgressBar;
	private RelativeLayout mContentView;
	private LinearLayout mShareView;
	private ImageView mShareButton;
    private FrameLayout fl_video;

	private View layout_share_w;
	private LinearLayout layout_more_1, layout_more_2;
	private LinearLayout ll_pyq, ll_other, ll_sina, ll_copy;
	private LinearLayout layout_download_other;
	private LinearLayout layout_sms_copy;

	private ImageView weChat;
	private ImageView qq;
	private ImageView download;
	private ImageView other;
	private ImageView pyq;
	private ImageView sina;
	private ImageView message;
	private ImageView copy;

	private RightSlidingMenu mSlidingMenu;
	private VideoControllerView controller;
	/**
	 * Created in onCreate but enabled only once playVideo has set a source.
	 */
	private VideoOrientationDetector mOrientationDetector = null;
	/**
	 * Arming flag for the orientation detector: set when the device returns near upright, and
	 * required before a sideways tilt may switch to landscape.
	 */
	private boolean flag = false;
	/**
	 * Reported to the controller through isFullScreen(); toggled by toggleFullScreen and by the
	 * orientation detector.
	 */
	private boolean isFullScreen = false;
	/**
	 * Play position in milliseconds saved by onPause; -1 means nothing was playing, so onResume
	 * skips the seek and start.
	 */
	private int mCurrentPosition = -1;
	/**
	 * True while playback uses a file on storage; cleared when that file is missing or its
	 * download is deleted.
	 */
	private boolean mIsLocalVideo = false;
	/**
	 * Set when a download is queued and cleared by the completion broadcast; blocks a second
	 * download.
	 */
	private boolean mIsLoading = false;
	private int mScreenWidth = 0;
	/**
	 * Holds the portrait height of the video area, not a width; it also sizes the share panel's
	 * height.
	 */
	private int mVideoViewWidth = 0;
	/**
	 * True after playback completes, so getCurrentPosition reports the full duration until start
	 * or seekTo clears it.
	 */
	private boolean mIsPlayStoped = false;
	/**
	 * Set at the end of onCreate so the first onResume after creation skips the resume logic.
	 */
	private boolean mIsStart;
	/**
	 * Set by the delete broadcast; onResume then restreams, and onPrepared seeks to the saved
	 * position and clears it.
	 */
	private boolean mIsDeletedFlag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playvideo);
		// The detector is disabled right away so sensor events cannot change orientation before a
		// video source exists.
		mOrientationDetector = new VideoOrientationDetector(this);
		mOrientationDetector.disable();
		// Created before initIntent because playVideo may call deleteDownload on it while
		// initIntent runs.
		mDownloadManager = new DownloadManager(getContentResolver(),
				getPackageName());
		// Views and the controller must exist before initIntent, since playVideo uses mVideoView,
		// mProgressBar and controller.
		initView();
		initIntent();
		initSlideView();
		setListener();
		setVerticalVideoView();
		setVerticalShareView();
		initReceiver();
		// Marks the first onResume to come as part of creation rather than a return from pause.
		mIsStart = true;
	}

	@Override
	public void finish() {
		// Stopping here covers every exit path, including the finish called from initIntent when
		// no entity was passed.
		stop();
		super.finish();
	}

	private void initView() {
		mTitleBar = findViewById(R.id.layout_title);
		tv_title.setText("视频回放");
		mContentView = (RelativeLayout) findViewById(R.id.layout_content);
		mShareView = (LinearLayout) findViewById(R.id.layout_menu);
		mVideoView = (CustomVideoView) findViewById(R.id.videoView);
		mProgressBar = (ProgressBar) findViewById(R.id.pb);
		fl_video = (FrameLayout) findViewById(R.id.fl_video);
		mShareButton = (ImageView) findViewById(R.id.button_share);
		layout_share_w = findViewById(R.id.layout_share_w);
		layout_more_1 = (LinearLayout) findViewById(R.id.layout_more_1);
		layout_more_2 = (LinearLayout) findViewById(R.id.layout_more_2);
		ll_pyq = (LinearLayout) findViewById(R.id.ll_pyq);
		ll_other = (LinearLayout) findViewById(R.id.ll_other);
		ll_sina = (LinearLayout) findViewById(R.id.ll_sina);
		ll_copy = (LinearLayout) findViewById(R.id.ll_copy);
		layout_download_other = (LinearLayout) findViewById(R.id.layout_download_other);
		layout_sms_copy = (LinearLayout) findViewById(R.id.layout_sms_copy);

		weChat = (ImageView) findViewById(R.id.wechat);
		pyq = (ImageView) findViewById(R.id.pyq);
		download = (ImageView) findViewById(R.id.download);
		other = (ImageView) findViewById(R.id.other);
		qq = (ImageView) findViewById(R.id.qq);
		sina = (ImageView) findViewById(R.id.sina);
		message = (ImageView) findViewById(R.id.message);
		copy = (ImageView) findViewById(R.id.copy);
		// Created here but attached to this activity and fl_video only inside playVideo.
		controller = new VideoControllerView(this, false);
		setVideoViewEvent(mVideoView);
	}

	private void initSlideView() {
		mSlidingMenu = (RightSlidingMenu) findViewById(R.id.layout_slidemenu);
		mSlidingMenu.initView(mContentView, mShareView);
		mSlidingMenu.setListener(this);
		mSlidingMenu.setHandler(mShareViewHandler);
		// Sliding stays off until MESSAGE_SHOW_SHARE_BUTTON enables it, based on the entity's show
		// field.
		mSlidingMenu.setAllowSlide(false);
	}

	private void initIntent() {
		mVideoEntity = (VideoEntity) getIntent().getSerializableExtra(
				"video_entity");
		// Without an entity nothing can play, so the activity closes; onCreate still runs its
		// remaining setup steps afterward.
		if (mVideoEntity == null) {
			finish();
		} else {
			// A non-empty local_path means the caller already has a file; playVideo falls back to
			// streaming if that file is gone.
			mIsLocalVideo = !TextUtils.isEmpty(mVideoEntity.local_path);
			if (mIsLocalVideo) {
				playVideo(mVideoEntity.local_path, true);
			} else if (!TextUtils.isEmpty(mVideoEntity.videoUrl)
					&& !"null".equalsIgnoreCase(mVideoEntity.videoUrl)) {
				// In the status 2 branch the download row is read for its id and local_uri, and
				// the file name after the last slash is joined to the external cache directory.
				if (queryDownloadStatus(mVideoEntity.videoUrl) == 2) {
					Cursor cursor = getCursorByVideoUrl(mVideoEntity.videoUrl,
							this);
					cursor.moveToFirst();
					int idColumnId = cursor.getColumnIndexOrThrow("_id");
					// Storing the row id lets the delete broadcast match this video and lets
					// playVideo delete the row if the file is missing.
					mVideoEntity.id = cursor.getLong(idColumnId);
					int localUriColumnId = cursor
							.getColumnIndexOrThrow("local_uri");
					String filePath = cursor.getString(localUriColumnId);
					// 将本地uri转换为缓存目录下的文件路径
					filePath = getExternalCacheDir().getAbsolutePath()
							+ File.separator
							+ filePath.substring(filePath.lastIndexOf("/"));
					mIsLocalVideo = true;
					mVideoEntity.local_path = filePath;
					playVideo(filePath, true);
					cursor.close();
				} else if (Utils.isNetworkAvailable()) {
					playVideo(mVideoEntity.videoUrl, false);
				}
			}
			// Hidden until MESSAGE_SHOW_SHARE_BUTTON fires after prepare, so the button cannot be
			// used before playback begins.
			mShareButton.setVisibility(View.INVISIBLE);
		}
	}

	private void initReceiver() {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("android.intent.action.VIDEO_DOWNLOAD_COMPLETE");
		mFilter.addAction("com.seltetec.nfmedia.DELETE_DOWNLOADTASK");
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(receiver, mFilter);
	}

	private void setListener() {
		weChat.setOnClickListener(this);
		pyq.setOnClickListener(this);
		download.setOnClickListener(this);
		other.setOnClickListener(this);
		qq.setOnClickListener(this);
		sina.setOnClickListener(this);
		message.setOnClickListener(this);
		copy.setOnClickListener(this);
		mShareButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch is passed to the sliding menu so dragging the button drags the
				// panel; a release opens it if it is not already open.
				mSlidingMenu.onTouchEvent(event);
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					if (!mSlidingMenu.isShowing()) {
						mSlidingMenu.show(false);
					}
					break;
				}
				// Returning true keeps the button receiving the rest of the gesture.
				return true;
			}
		});
	}

	private void setVideoViewEvent(CustomVideoView videoView) {
		videoView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the video shows the controller; returning false leaves the event to
				// the view's own handling.
				controller.show();
				return false;
			}
		});
		videoView.setOnPreparedListener(this);
		videoView.setOnErrorListener(this);
		videoView.setOnCompletionListener(this);
		videoView.setDrawingCacheEnabled(false);// 禁用绘图缓存
	}

	private void startDownload(VideoEntity entity) {
		// Only a mounted external storage is accepted, since the request writes into the external
		// app cache directory.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			showToast("当前存储卡不可用,请检查后再试!");
			return;
		}
		// With no network the method returns silently, leaving mIsLoading false so the user can
		// try again.
		if (Utils.isNetworkAvailable()) {
			Uri srcUri = Uri.parse(entity.videoUrl);
			DownloadManager.Request request = new DownloadManager.Request(
					srcUri);

			request.setDestinationInExternalAPPCacheDir(AppApplication.CATCH_DIR);
			request.setTitle(entity.download_title);
			request.setVideoThumbUrl(entity.download_image_url);
			request.setShareLink(entity.share_link);
			request.setShareTitle(entity.share_title);
			request.setShareThumb(entity.share_thumb);
			request.setDescription(entity.share_desc);
			request.setIsVideoPortrait("0");
			request.setDownLoadFrom("zui_news");
			mDownloadManager.enqueue(request);
			// Cleared only by the VIDEO_DOWNLOAD_COMPLETE broadcast whose uri matches this video's
			// URL.
			mIsLoading = true;
			showToast("开始下载！");
		}
	}

	@Override
	public void onClick(View v) {
		// Each share action first checks canShare and shows the entity's cannot_share_msg when
		// sharing is not allowed.
		switch (v.getId()) {
		case R.id.wechat:
		case R.id.wechat_1:
			if (!mVideoEntity.canShare) {
				showCannotShare();
			} else {
				sendWeChat(mVideoEntity.share_title, mVideoEntity.share_desc,
						mVideoEntity.share_thumb, mVideoEntity.share_link);
			}
			break;
		case R.id.pyq:
		case R.id.pyq_1:
			if (!mVideoEntity.canShare) {
				showCannotShare();
			} else {
				sendWeChatPyq(mVideoEntity.share_title, mVideoEntity.share_desc,
						mVideoEntity.share_thumb, mVideoEntity.share_link);
			}
			break;
		case R.id.download:
		case R.id.download_1:
			// Checks run in order: share permission, a download already running, a local copy
			// already present, then start a new download.
			if (!mVideoEntity.canShare) {
				showCannotShare();
			} else if (mIsLoading) {
				showToast("视频正在下载！");
			} else if (mIsLocalVideo) {
				showToast("视频已经下载！");
			} else {
				startDownload(mVideoEntity);
			}
			break;
		case R.id.other:
			// Switches the panel to its second icon group; onDisplay switches back when the panel
			// closes.
			setShareView(false);
			break;
		case R.id.qq:
		case R.id.qq_1:
			if (!mVideoEntity.canShare) {
				showCannotShare();
			} else {
				sendQQ(mVideoEntity.share_title, mVideoEntity.share_desc,
						mVideoEntity.share_thumb, mVideoEntity.share_link);
			}
			break;
		case R.id.sina:
		case R.id.sina_1:
			if (!mVideoEntity.canShare) {
				showCannotShare();
			} else {
				sendWeibo(mVideoEntity.share_thumb,
						mVideoEntity.share_title + mVideoEntity.share_desc
								+ mVideoEntity.share_link);
			}
			break;
		case R.id.message:
		case R.id.message_1:
			if (!mVideoEntity.canShare) {
				showCannotShare();
			} else {
				sendSms(mVideoEntity.share_title, mVideoEntity.share_link);
			}
			break;
		case R.id.copy:
		case R.id.copy_1:
			if (!mVideoEntity.canShare) {
				showCannotShare();
			} else {
				Utils.copyToClipboard(this, mVideoEntity.share_link);
				showToast("已复制");
			}
			break;

		default:
			break;
		}
	}

	private void showCannotShare() {
		showToast(mVideoEntity.cannot_share_msg);
	}

	/**
	 * Hides the view after stopping so no stale frame stays on screen while the activity closes.
	 */
	private void stop() {
		if (mVideoView != null) {
			mVideoView.stopPlayback();
			mVideoView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onHttpResult(int requestCode, String result) {
	}

	@Override
	protected void onHttpResultError(int requestCode, ErrorCode errCode) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back is consumed here, so the default back handling and onBackPressed are not reached
		// for this key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			stop();
			finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private void playVideo(String videoPath, boolean cache) {
		// Empty paths and the literal text "null" are ignored, so no source is set and the
		// controller is not attached.
		if (!TextUtils.isEmpty(videoPath)
				&& !"null".equalsIgnoreCase(videoPath)) {
			if (cache) {
				// For cached playback a missing file means the download row exists but the file
				// was removed, so playback switches to streaming the entity's URL and the stale
				// row is marked deleted.
				if (new File(videoPath).exists()) {
					mVideoView.setVideoPath(videoPath);
				} else {
					mIsLocalVideo = false;
					mProgressBar.setVisibility(View.VISIBLE);
					mVideoView.setVideoURI(Uri.parse(mVideoEntity.videoUrl));
					// 数据库有记录，但是文件已经被删除
					deleteDownload(mVideoEntity.id);
				}
			} else {
				mProgressBar.setVisibility(View.VISIBLE);
				mVideoView.setVideoURI(Uri.parse(videoPath));
			}
			// Attaching the controller and enabling the orientation detector happen only after a
			// source has been set.
			controller.setMediaPlayer(this);
			controller.setAnchorView(fl_video);
			mOrientationDetector.enable();
		}
	}

    /**
     * 删除本地数据库中已经下载的记录
     * 
     * @param id
     *            下载id
     */
    private void deleteDownload(long id) {
        mDownloadManager.markRowDeleted(id);
    }

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume follows onCreate, where playback already starts through onPrepared, so
		// only later resumes restore state.
		if (mIsStart) {
			mIsStart = false;
		} else {
			if (mVideoView != null) {
				if (mIsLocalVideo) {
					// A local file that vanished while paused is not replayed; nothing restarts in
					// that case.
					if (new File(mVideoEntity.local_path).exists()) {
						if (mCurrentPosition != -1) {
							mVideoView.seekTo(mCurrentPosition);
							mVideoView.start();
						}
					}
				} else {
					// A deleted download means the old source may be gone, so the URL is reloaded
					// and onPrepared resumes from mCurrentPosition.
					if (mIsDeletedFlag) {
						playVideo(mVideoEntity.videoUrl, false);
					} else {
						if (mCurrentPosition != -1) {
							mVideoView.seekTo(mCurrentPosition);
							mVideoView.start();
						}
					}
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
    	// Reset first so a video that was already paused is not restarted by onResume.
    	mCurrentPosition = -1;
    	if (mVideoView != null && mVideoView.isPlaying()) {
    		mCurrentPosition = mVideoView.getCurrentPosition();
    		mVideoView.pause();
    	}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mVideoView != null) {
			mVideoView.stopPlayback();
			// Clearing the saved position keeps a later prepare from seeking to a stale value.
			mCurrentPosition = -1;
		}
		unregisterReceiver(receiver);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// A panel caught mid-slide is hidden before the layout is rebuilt for the new orientation.
		if (mSlidingMenu.isScrolling()) {
			mSlidingMenu.hide(true);
		}
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Landscape hides the title bar, sets the full-screen window flag and stretches the
			// content and video frame to the parent; portrait reverses these steps.
			mTitleBar.setVisibility(View.GONE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			mContentView.setLayoutParams(params);
			fl_video.setLayoutParams(params);
			setFullScreenShareView();
		} else {
			mTitleBar.setVisibility(View.VISIBLE);
			showStatusBar();
			setVerticalVideoView();
			setVerticalShareView();
		}
	}

	private void setVerticalVideoView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		// The portrait video area is as tall as the screen width minus twice dip2px(20); for
		// example a 1080-pixel screen where dip2px(20) is 60 gives 1080 - 120 = 960.
		mVideoViewWidth = screenWidth
				- Utils.dip2px(VideoPlayLandActivity.this, 20) * 2;
		android.widget.RelativeLayout.LayoutParams videoContainerParams = new RelativeLayout.LayoutParams(
				screenWidth, mVideoViewWidth);
		mContentView.setLayoutParams(videoContainerParams);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		params.addRule(RelativeLayout.ALIGN_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_TOP);
		mVideoView.setLayoutParams(params);
	}

	private void setVerticalShareView() {
		mScreenWidth = Utils.getResolution()[0];
		// Integer division happens first: 1080 gives 360 * 2 = 720, and 1000 gives 333 * 2 = 666.
		int layoutWidth = mScreenWidth / 3 * 2;
		LinearLayout.LayoutParams shareParams = new LinearLayout.LayoutParams(
				layoutWidth, mVideoViewWidth);
		mShareView.setLayoutParams(shareParams);
		initShareImageView(layoutWidth, mVideoViewWidth,
				Utils.dip2px(VideoPlayLandActivity.this, 16),
				Utils.dip2px(VideoPlayLandActivity.this, 14));
		// The screen width argument is passed, but only the height affects the button size.
		initShareButtonView(mScreenWidth, mVideoViewWidth);
	}

	private void initShareImageView(int width, int screenHeight,
			int textDefaultSize, int textDefaultSize2) {
		// Icons are square at 30% of the panel width; a 720-pixel panel gives 216-pixel icons.
		int imageWidth = (int) (width * 0.3);
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
				imageWidth, imageWidth);
		weChat.setLayoutParams(imageParams);
		download.setLayoutParams(imageParams);
		pyq.setLayoutParams(imageParams);
		other.setLayoutParams(imageParams);
		qq.setLayoutParams(imageParams);
		message.setLayoutParams(imageParams);
		copy.setLayoutParams(imageParams);
		sina.setLayoutParams(imageParams);
		// Space left after two icons, split three ways: (720 - 2 * 216) / 3 = 96 pixels of left
		// margin.
		int margin = (width - imageWidth * 2) / 3;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = margin;
		ll_pyq.setLayoutParams(layoutParams);
		ll_other.setLayoutParams(layoutParams);
		ll_sina.setLayoutParams(layoutParams);
		ll_copy.setLayoutParams(layoutParams);
		// The smaller size argument is applied as text size; the larger one only enters the
		// vertical margin formula below.
		Utils.applyTextSize(this, layout_share_w, textDefaultSize2);
		// Vertical space after two icon rows and two text heights, split three ways; with height
		// 960, icon 216 and text size 48 this gives (960 - 432 - 96) / 3 = 144.
		margin = (screenHeight - imageWidth * 2 - textDefaultSize * 2) / 3;
		LinearLayout.LayoutParams moreParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		moreParams.topMargin = margin;
		layout_download_other.setLayoutParams(moreParams);
		layout_sms_copy.setLayoutParams(moreParams);
	}

	private void setFullScreenShareView() {
		int[] size = Utils.getResolution();
		mScreenWidth = size[0];
		// Full-screen panel takes half the screen width and the full height, unlike the two-thirds
		// width used in portrait.
		int layoutWidth = mScreenWidth / 2;
		LinearLayout.LayoutParams shareParams = new LinearLayout.LayoutParams(
				layoutWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		mShareView.setLayoutParams(shareParams);
		initShareImageView(layoutWidth, size[1],
				Utils.dip2px(mContext, 18), Utils.dip2px(mContext, 15));
		initShareButtonView(mScreenWidth, size[1]);
	}

	private void initShareButtonView(int screenWidth, int screenHeight) {
		// Square button with a side of 8% of the height, truncated; a height of 960 gives 76
		// pixels.
		int buttonWidth = (int) (screenHeight * 0.08);
		int distance = 2;
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
				buttonWidth, buttonWidth);
		buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
		buttonParams.rightMargin = distance;
		mShareButton.setLayoutParams(buttonParams);
	}

	private void showStatusBar() {
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// Clears only the full-screen bit, leaving other window flags unchanged.
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
	}

	/**
	 * 根据设备方向切换横竖屏
	 */
	private class VideoOrientationDetector extends OrientationEventListener {

		public VideoOrientationDetector(Context context, int rate) {
			super(context, rate);
		}

		public VideoOrientationDetector(Context context) {
			super(context);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			// Angles are in degrees; unknown readings, reported when the device lies flat, are
			// ignored.
			if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
				return;
			}
			// Readings within 10 degrees of upright fall to the else branch, which requests
			// portrait and arms flag.
			if (orientation <= 350 && orientation >= 10) {
				// A sideways tilt near 90 or 270 degrees switches to landscape only when armed,
				// then disarms; for example 5 degrees then 92 degrees gives portrait then
				// landscape, and later readings near 90 change nothing.
				if (orientation > 80 && orientation < 100) {
					if (flag) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
						isFullScreen = true;
						flag = false;
						controller.updateFullScreen();
					}
				} else if (orientation > 170 && orientation < 190) {
					// Near 180 degrees portrait is always requested, whatever flag holds.
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
					isFullScreen = false;
					controller.updateFullScreen();
				} else if (orientation > 260 && orientation < 280) {
					if (flag) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
						isFullScreen = true;
						flag = false;
						controller.updateFullScreen();
					}
				}
			} else if (!flag) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				isFullScreen = false;
				flag = true;
				controller.updateFullScreen();
			}
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// The spinner is hidden so it does not stay up after a failed load; returning false
		// reports the error as not handled by this listener.
		mProgressBar.setVisibility(View.GONE);
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mIsPlayStoped = true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// After a restream caused by a deleted download, playback resumes at the saved position,
		// or 0 if none was saved.
		if (mIsDeletedFlag) {
			mVideoView.seekTo(mCurrentPosition == -1 ? 0 : mCurrentPosition);
			mVideoView.start();
			mIsDeletedFlag = false;
		} else {
			mp.setVolume(DEFAULT_VOLUME, DEFAULT_VOLUME);
			// A normal prepare starts from the beginning only when not already playing.
			if (!mVideoView.isPlaying()) {
				mVideoView.seekTo(0);
				mVideoView.start();
				mVideoView.requestFocus();
			}
		}
		mProgressBar.setVisibility(View.GONE);
		// Delays are in milliseconds, so the controller refresh comes before the share button is
		// shown.
		mVideoHandler.sendEmptyMessageDelayed(MESSAGE_HIDE_PROGRESS,
				PRERARE_SHOW_CONTROLLER_DELAY);
		mVideoHandler.sendEmptyMessageDelayed(MESSAGE_SHOW_SHARE_BUTTON,
				PRERARE_SHOW_SHARE_DELAY);
	}

	private static final int PRERARE_SHOW_CONTROLLER_DELAY = 100;
	private static final int PRERARE_SHOW_SHARE_DELAY = 150;

	private Handler mVideoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MESSAGE_HIDE_PROGRESS) {
				// Calling show again while the controller is already visible refreshes it now that
				// the video has real dimensions.
				if (controller.isShowing()) {
					controller.show();
				}
				// Color 0 is fully transparent, so the video surface shows through.
				mVideoView.setBackgroundColor(0);
			} else if (msg.what == MESSAGE_SHOW_SHARE_BUTTON) {
				// The button and sliding both follow the entity's show field, which is read only
				// after prepare.
				mShareButton.setVisibility(mVideoEntity.show ? View.VISIBLE
						: View.INVISIBLE);
				mSlidingMenu.setAllowSlide(mVideoEntity.show);
			}
		}
	};

	@Override
	public void start() {
		mIsPlayStoped = false;
		mVideoView.start();
	}

	@Override
	public void pause() {
		mVideoView.pause();
	}

	@Override
	public int getDuration() {
		return mVideoView.getDuration();
	}

	@Override
	public int getCurrentPosition() {
		// Reports the full duration after completion so the controller shows the end instead of a
		// position the player may report differently.
		return mIsPlayStoped ? mVideoView.getDuration()
				: mVideoView.getCurrentPosition();
	}

	@Override
	public void seekTo(int pos) {
		mIsPlayStoped = false;
		mVideoView.seekTo(pos);
	}

	@Override
	public boolean isPlaying() {
		return mVideoView.isPlaying();
	}

	@Override
	public int getBufferPercentage() {
		return mVideoView.getBufferPercentage();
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
	public boolean isFullScreen() {
		return isFullScreen;
	}

	@Override
	public void toggleFullScreen() {
		// While the panel is open or sliding, full-screen toggling is ignored.
		if (mSlidingMenu.isShowing() || mSlidingMenu.isScrolling()) {
			return;
		}
		if (mSlidingMenu.isScrolling()) {
			mSlidingMenu.hide(true);
		}
		if (isFullScreen) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			isFullScreen = false;
			// Going to portrait disarms flag so the detector does not jump back to landscape while
			// the device is still held sideways.
			flag = false;
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			isFullScreen = true;
			// Going to landscape arms flag, so the detector keeps landscape even while the device
			// is held upright.
			flag = true;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onDisplay(boolean isDisplay) {
		// When the panel reports it is no longer displayed, the share button returns and the first
		// icon group is restored.
		if (mVideoEntity.show && !isDisplay) {
			mShareButton.setVisibility(View.VISIBLE);
			setShareView(true);
		}
	}

	@Override
	public void onSlide(View view, boolean isslide) {
		// The button is hidden while the panel slides open so it does not overlap the panel.
		if (mVideoEntity.show && isslide) {
			mShareButton.setVisibility(View.INVISIBLE);
		}
	}

	private Handler mShareViewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			{
				// Any message hides an open panel; this handler is given to the sliding menu
				// through setHandler in initSlideView.
				if (mSlidingMenu.isShowing()) {
					mSlidingMenu.hide(false);
				}
			}
		}
	};

	private Handler mReceiverHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MESSAGE_RECEIVE_DOWNLOADED:
				// Only a String path is passed on to the media provider update; other payloads are
				// ignored.
				if (msg.obj != null && (msg.obj instanceof String)) {
					Utils.updateMediaContentProvider((String) msg.obj);
				}
				break;

			default:
				break;
			}
		}
	};

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("android.intent.action.VIDEO_DOWNLOAD_COMPLETE".equals(action)) {
				String uri = intent.getStringExtra("uri");
				// Completion broadcasts for other downloads are ignored by comparing the uri extra
				// with this video's URL.
				if (uri != null && uri.equals(mVideoEntity.videoUrl)) {
					// 下载结束
					showToast("下载完成！");
					mIsLoading = false;
					// A missing id extra yields -1, which the delete branch then never matches
					// because it requires an id above 0.
					mVideoEntity.id = intent.getLongExtra(
							"extra_download_id", -1);
					mVideoEntity.local_path = intent
							.getStringExtra("local_uri");
					mIsLocalVideo = true;
					if (!TextUtils.isEmpty(mVideoEntity.local_path)) {
						// Hands local_uri to the media scan as it is.
						String path = mVideoEntity.local_path;
						Message msg = mReceiverHandler.obtainMessage();
						msg.obj = path;
						msg.what = MESSAGE_RECEIVE_DOWNLOADED;
						mReceiverHandler.sendMessage(msg);
					}
				}
			} else if ("com.seltetec.nfmedia.DELETE_DOWNLOADTASK".equals(action)) {
				// Without a stored download id there is nothing to match, so delete broadcasts are
				// ignored.
				if (mVideoEntity.id <= 0) {
					return;
				}
				long[] ids = intent
						.getLongArrayExtra("delete_ids");
				if (ids == null) {
					return;
				}
				for (long id : ids) {
					if (mVideoEntity.id == id) {
						mVideoEntity.local_path = null;
						mIsLocalVideo = false;
						// The flag is read by onResume to restream and by onPrepared to resume at
						// the saved position.
						mIsDeletedFlag = true;
						break;
					}
				}
			}
		}
	};

	private void setShareView(boolean isVisible) {
		// Exactly one of the two icon groups is visible: true shows the first group, false shows
		// the second.
		layout_more_1.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		layout_more_2.setVisibility(isVisible ? View.GONE : View.VISIBLE);
	}
}
