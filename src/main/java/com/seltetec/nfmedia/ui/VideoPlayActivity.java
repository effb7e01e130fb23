/*
 * Plays one news video passed in as a serialized VideoEntity, either from a file on disk or
 * streamed from its URL, and offers share and download actions in a side panel. CustomVideoView
 * does the playback, and VideoControllerView drives it through the MediaPlayerControl methods at
 * the end of the class. Playback callbacks post delayed messages that reveal the controller and
 * the share button. A broadcast receiver keeps the local-file state in step with download
 * completion and deletion. onPause saves mCurrentPosition and onResume uses it, and the share
 * layout is resized whenever the view switches between portrait and full screen.
 */
package com.seltetec.nfmedia.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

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

/**
 * 播放新闻视频的Activity
 */
public class VideoPlayActivity extends ShareActivity implements VideoControllerView.MediaPlayerControl,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, View.OnClickListener,
		MediaPlayer.OnErrorListener, RightSlidingMenu.OnSlideListener {
	
	/**
	 * Message codes: 1 and 2 go to mVideoHandler from onPrepared, and 3 goes to mReceiverHandler
	 * from the download receiver.
	 */
	private static final int MESSAGE_HIDE_PROGRESS 		= 1;
	private static final int MESSAGE_SHOW_SHARE_BUTTON 	= 2;
	private static final int MESSAGE_RECEIVE_DOWNLOADED = 3;
	/**
	 * Millisecond delays passed to sendEmptyMessageDelayed in onPrepared; the share delay is the
	 * larger one, so the controller message is handled first.
	 */
	private static final int PRERARE_SHOW_CONTROLLER_DELAY = 100;
	private static final int PRERARE_SHOW_SHARE_DELAY 	= 150;
	/**
	 * Left and right volume set on the MediaPlayer in onPrepared, but only on the normal path, not
	 * when playback restarts after a deletion.
	 */
	private static final float DEFAULT_VOLUME = 0.7f;
	
	/**
	 * Holds the video content and the share panel; sliding stays disabled until
	 * MESSAGE_SHOW_SHARE_BUTTON enables it according to mVideoEntity.show.
	 */
	private RightSlidingMenu mSlidingMenu	;
	
	private CustomVideoView mVideoView 		;
	private VideoControllerView controller	;
	private RelativeLayout mContentView		;
	private ProgressBar mProgressBar 		;
	private FrameLayout fl_video 			;
	/**
	 * Portrait share grid; changeOrientation shows this one or layout_share_h, never both.
	 */
	private View layout_share_w;
	private View layout_share_h;
	
	private View mTitleBar;
	
	//share button
	private LinearLayout layout_more_1;
	private LinearLayout layout_more_2;
	private ImageView pyq;
	private ImageView weChat;
	private ImageView download;
	private ImageView other;
	private ImageView qq;
	private ImageView sina;
	private ImageView message;
	private ImageView copy;
	private ImageView pyq_1;
	private ImageView weChat_1;
	private ImageView download_1;
	private ImageView qq_1;
	private ImageView sina_1;
	private ImageView message_1;
	private ImageView copy_1;
	private ImageView mShareButton;
	
	private LinearLayout mShareView;
	
	private LinearLayout ll_pyq;
	private LinearLayout ll_other;
	private LinearLayout ll_sina;

	private LinearLayout ll_copy;
	private LinearLayout layout_download_other;
	private LinearLayout layout_sms_copy;
	
	/**
	 * Flipped only in toggleFullScreen and reported to the controller through isFullScreen().
	 */
	private boolean isFullScreen = false;
	/**
	 * Position in milliseconds, saved by onPause only when the video was playing; -1 means
	 * onResume has nothing to seek to.
	 */
	private int mCurrentPosition = -1;
	private VideoEntity mVideoEntity;
	/**
	 * True while playback uses a file on disk. It blocks the download button, and onResume checks
	 * the file before resuming.
	 */
	private boolean mIsLocalVideo = false;
	/**
	 * Set once a download is enqueued and cleared by the matching completion broadcast; while set,
	 * the download button only shows a toast.
	 */
	private boolean mIsLoading = false;
	/**
	 * Makes the first onResume after onCreate return early, because playback then starts from
	 * onPrepared instead of a saved position.
	 */
	private boolean mIsStart;
	
	private int mScreenWidth = 0;
	/**
	 * Portrait container height, computed in setVerticalVideoView and read by
	 * setVerticalShareView, so those two must run in that order.
	 */
	private int mVideoViewWidth = 0;
	/**
	 * Set on completion so getCurrentPosition reports the full duration; start and seekTo clear
	 * it.
	 */
	private boolean mIsPlayStoped = false;
	/**
	 * Set when this video's download record is deleted; onResume then streams again, and
	 * onPrepared resumes at the saved position and clears it.
	 */
	private boolean mIsDeletedFlag;
	
    /**
     * initView must run before initIntent, because playVideo uses the video view, progress bar,
     * controller and fl_video, and initIntent hides mShareButton.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        
        setContentView(R.layout.activity_playvideo);
        
        // Used by startDownload to enqueue requests and by deleteDownload to mark rows deleted.
        mDownloadManager = new DownloadManager(getContentResolver(),getPackageName());        
        
        initView();
        initIntent();
        initSlideView();
        setListener();
        
        setVerticalVideoView();
        setVerticalShareView();
        
        initReceiver();
        
        mIsStart = true;
    }
    
    @Override
    public void finish() {
    	// Playback is stopped and the view hidden before the activity closes.
    	stop();
    	super.finish();
    }
    
    /**
     * Left empty; nothing in this activity reacts to HTTP results.
     */
    @Override
    protected void onHttpResult(int requestCode, String result) {
    }

	@Override
	protected void onHttpResultError(int requestCode, ErrorCode errCode) {
	}
    
    /**
     * Portrait share icons have plain ids and full-screen icons have a _1 suffix; the full-screen
     * set has no "other" icon.
     */
    private void initView() {
    	mTitleBar = findViewById(R.id.layout_title);
    	tv_title.setText("视频回放");
    	mContentView = (RelativeLayout) findViewById(R.id.layout_content);
    	mShareView = (LinearLayout) findViewById(R.id.layout_menu);
    	mVideoView = (CustomVideoView) findViewById(R.id.videoView);
    	mProgressBar = (ProgressBar) findViewById(R.id.pb);
    	fl_video = (FrameLayout) findViewById(R.id.fl_video);
    	mShareButton = (ImageView) findViewById(R.id.button_share);
    	
    	layout_share_w = findViewById(R.id.layout_share_w);//竖屏布局
    	layout_share_h = findViewById(R.id.layout_share_h);//全屏布局
    	
    	//竖屏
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
    	//全屏
    	weChat_1 = (ImageView) findViewById(R.id.wechat_1);
    	pyq_1 = (ImageView) findViewById(R.id.pyq_1);
    	download_1 = (ImageView) findViewById(R.id.download_1);
    	qq_1 = (ImageView) findViewById(R.id.qq_1);
    	sina_1 = (ImageView) findViewById(R.id.sina_1);
    	message_1 = (ImageView) findViewById(R.id.message_1);
    	copy_1 = (ImageView) findViewById(R.id.copy_1);
    	
    	// The controller is created here but is attached to the player and anchored only in
    	// playVideo, and only for a non-empty path.
    	controller = new VideoControllerView(this, false);
    	
    	setVideoViewEvent(mVideoView);
    }
    
    private void initSlideView() {
    	mSlidingMenu = (RightSlidingMenu) findViewById(R.id.layout_slidemenu);
    	mSlidingMenu.initView(mContentView, mShareView);
    	mSlidingMenu.setListener(this);
    	mSlidingMenu.setHandler(mShareViewHandler);
    	// Sliding stays off until the video is prepared; mShareViewHandler is handed to the menu
    	// so the menu can ask for itself to be hidden.
    	mSlidingMenu.setAllowSlide(false);
    }
    
    /**
     * Picks the source: a non-empty local_path plays from disk. Otherwise a usable videoUrl (not
     * empty and not the text "null") is looked up in the download records. With no entity the
     * activity finishes.
     */
    private void initIntent() {
		mVideoEntity = (VideoEntity) getIntent().getSerializableExtra(
				"video_entity");
		if (mVideoEntity == null) {
			finish();
		} else {
			mIsLocalVideo = !TextUtils.isEmpty(mVideoEntity.local_path);
			if (mIsLocalVideo) {
				playVideo(mVideoEntity.local_path, true);
			} else {
				if (!TextUtils.isEmpty(mVideoEntity.videoUrl)
						&& !"null".equalsIgnoreCase(mVideoEntity.videoUrl)) {
					// For a matching download record, the row id and file name are taken from the
					// provider, and playback goes local instead of streaming.
					if (queryDownloadStatus(mVideoEntity.videoUrl) == 2) {
						Cursor cursor = getCursorByVideoUrl(mVideoEntity.videoUrl, this);
						cursor.moveToFirst();
						int idColumnId = cursor
								.getColumnIndexOrThrow("_id");
						mVideoEntity.id = cursor.getLong(idColumnId);

						int localUriColumnId = cursor
								.getColumnIndexOrThrow("local_uri");
						String filePath = cursor.getString(localUriColumnId);
						// Keeps only the part of local_uri from its last '/' onward and appends it
						// to the app's external cache directory path.
						filePath = getExternalCacheDir()
								.getAbsolutePath()
								+ File.separator
								+ filePath.substring(filePath.lastIndexOf("/"));
						// Recording the path and the local flag makes the download button report
						// "already downloaded" and lets onResume check the file.
						mIsLocalVideo = true;
						mVideoEntity.local_path = filePath;
						playVideo(filePath, true);
						cursor.close();
					} else {
						// With no network and no cached copy nothing is loaded, and the progress
						// bar stays hidden.
						if(Utils.isNetworkAvailable()) {
							playVideo(mVideoEntity.videoUrl, false);
						}
					}
				}
			}
			
			// Hidden until onPrepared's delayed message decides its visibility from
			// mVideoEntity.show.
			mShareButton.setVisibility(View.INVISIBLE);
		}
	}
    
    /**
     * Listens for download completion and deletion of download tasks; onDestroy unregisters it.
     */
    private void initReceiver() {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("android.intent.action.VIDEO_DOWNLOAD_COMPLETE");
		mFilter.addAction("com.seltetec.nfmedia.DELETE_DOWNLOADTASK");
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
    	weChat_1.setOnClickListener(this);
    	pyq_1.setOnClickListener(this);
    	download_1.setOnClickListener(this);
    	qq_1.setOnClickListener(this);
    	sina_1.setOnClickListener(this);
    	message_1.setOnClickListener(this);
    	copy_1.setOnClickListener(this);
		
		// Touches on the share button are forwarded to the sliding menu so it can follow a drag; a
		// release opens the menu if it is closed, and every event is consumed.
		mShareButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mSlidingMenu.onTouchEvent(event);
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					if (!mSlidingMenu.isShowing()) {
						mSlidingMenu.show(false);
					}
					break;

				default:
					break;
				}
				return true;
			}
		});
	}
    
    private void setVideoViewEvent(CustomVideoView videoView) {
    	// Any touch shows the controller; returning false lets the event continue to other
    	// handlers.
    	videoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				controller.show();
				return false;
			}
        });
    	videoView.setOnPreparedListener(this);
    	videoView.setOnErrorListener(this);
    	videoView.setOnCompletionListener(this);
    	videoView.setDrawingCacheEnabled(false);
	}
    
    /**
     * Needs mounted external storage, which shows a toast if it is missing, and a network
     * connection; without a network nothing is enqueued and mIsLoading stays false. The request
     * carries the title, thumbnail and share metadata with the file.
     */
    private void startDownload(VideoEntity entity) {
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			showToast("当前存储卡不可用,请检查后再试!");
			return;
		}
		if (Utils.isNetworkAvailable()) {
			Uri srcUri = Uri.parse(entity.videoUrl);
			DownloadManager.Request request = new DownloadManager.Request(srcUri);
			request.setDestinationInExternalAPPCacheDir(AppApplication.CATCH_DIR);
			request.setTitle(entity.download_title);
			request.setVideoThumbUrl(entity.download_image_url);
			request.setShareLink(entity.share_link);
			request.setShareTitle(entity.share_title);
			request.setShareThumb(entity.share_thumb);
			request.setDescription(entity.share_desc);
			request.setIsVideoPortrait("1");
			request.setDownLoadFrom("zui_news");
			mDownloadManager.enqueue(request);
			mIsLoading = true;
			showToast("开始下载！");
		}
	}
    
	/**
	 * Every action except "other" first checks canShare and shows cannot_share_msg when sharing is
	 * not allowed. Download is refused while loading or once the file is local.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wechat:
		case R.id.wechat_1:
			if (!mVideoEntity.canShare) {
				showCannotShare();
			} else {
				sendWeChat(mVideoEntity.share_title, mVideoEntity.share_desc, mVideoEntity.share_thumb, mVideoEntity.share_link);
			}
			break;
		case R.id.pyq:
		case R.id.pyq_1:
			if (!mVideoEntity.canShare) {
				showCannotShare();
			} else {
				sendWeChatPyq(mVideoEntity.share_title, mVideoEntity.share_desc, mVideoEntity.share_thumb, mVideoEntity.share_link);
			}
			break;
		case R.id.download:
		case R.id.download_1:
			if (!mVideoEntity.canShare) {
				showCannotShare();
			} else {
				if (mIsLoading) {
					showToast("视频正在下载！");
				} else if (mIsLocalVideo) {
					showToast("视频已经下载！");
				} else {
					startDownload(mVideoEntity);
				}
			}
			break;
		case R.id.other:
			// Switches the portrait grid to its second page; the full-screen column has no
			// equivalent button.
			setShareView(false);
			break;
		case R.id.qq:
		case R.id.qq_1:
			if (!mVideoEntity.canShare) {
				showCannotShare();
			} else {
				sendQQ(mVideoEntity.share_title, mVideoEntity.share_desc, mVideoEntity.share_thumb, mVideoEntity.share_link);
			}
			break;
		case R.id.sina:
		case R.id.sina_1:
			if (!mVideoEntity.canShare) {
				showCannotShare();
			} else {				
				// Weibo receives one text made of title, description and link joined with no
				// separators.
				sendWeibo(mVideoEntity.share_thumb, mVideoEntity.share_title + mVideoEntity.share_desc + mVideoEntity.share_link);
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
	
	private void showCannotShare(){
		showToast(mVideoEntity.cannot_share_msg);
	}
	
	private void stop() {
		if (mVideoView != null) {
			mVideoView.stopPlayback();
			mVideoView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
        // Back stops playback, finishes and consumes the key; other keys go to the superclass.
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	stop();
        	finish();
        	flag = true;
            break;
        default:
        	flag = super.onKeyDown(keyCode, event);
            break;
        }
        return flag;
    }

	
	/**
	 * 播放视频，本地缓存文件不存在时改为在线播放
	 * @param path 视频路径或地址
	 * @param isCacheVideo 是否为本地缓存视频
	 */
	private void playVideo(String path, boolean isCacheVideo) {
		// An empty path or the text "null" does nothing, so the controller stays unattached. A
		// missing cache file falls back to streaming videoUrl, clears the local flag and marks the
		// download row deleted. The progress bar is shown only when streaming, and onPrepared or
		// onError hides it.
		if (!TextUtils.isEmpty(path) && !"null".equalsIgnoreCase(path)) {
			if (isCacheVideo) {
				if (new File(path).exists()) {
					mVideoView.setVideoPath(path);
				} else {
					mIsLocalVideo = false;
					mProgressBar.setVisibility(View.VISIBLE);
					mVideoView.setVideoURI(Uri.parse(mVideoEntity.videoUrl));
					deleteDownload(mVideoEntity.id);
				}
			} else {
				mProgressBar.setVisibility(View.VISIBLE);
				mVideoView.setVideoURI(Uri.parse(path));
			}
			
			controller.setMediaPlayer(this);
			controller.setAnchorView(fl_video);
		}
	}
	
	private void deleteDownload(long id) {
		mDownloadManager.markRowDeleted(id);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Skips the first resume after creation; playback there begins from onPrepared.
		if (mIsStart) {
			mIsStart = false;
			return;
		}
		
		if (mVideoView == null) {
			return;
		}
		// A local video resumes only if its file still exists and a position was saved. After a
		// deletion the stream is loaded again, and otherwise the saved position is resumed.
		if (mIsLocalVideo) {
			if (new File(mVideoEntity.local_path).exists() && mCurrentPosition != -1) {
				mVideoView.seekTo(mCurrentPosition);
				mVideoView.start();
			}
		} else {
			if (mIsDeletedFlag) {
				playVideo(mVideoEntity.videoUrl, false);
			} else if(mCurrentPosition != -1) {
				mVideoView.seekTo(mCurrentPosition);
				mVideoView.start();
			}
		}
		
	}

	@Override
    protected void onPause() {
        super.onPause();
        // Reset first, so a video that was already paused when the activity left is not started
        // again on resume.
        mCurrentPosition = -1;
        if (mVideoView != null && mVideoView.isPlaying()) {
        	mCurrentPosition = mVideoView.getCurrentPosition();
        	mVideoView.pause();
        }
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops playback and unregisters the receiver registered in onCreate.
		if (mVideoView != null) {
			mVideoView.stopPlayback();
			mCurrentPosition = -1;
		}
		unregisterReceiver(receiver);
	}
	
	/**
	 * Changes only the layout, not the device orientation. Landscape hides the title bar and
	 * portrait grid, sets FLAG_FULLSCREEN and stretches the content and video container to the
	 * parent. Portrait reverses this and recomputes the sizes.
	 */
	private void changeOrientation(int orientation) {
		Window window = getWindow();
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			//全屏
			mTitleBar.setVisibility(View.GONE);
	    	layout_share_w.setVisibility(View.GONE);
	    	layout_share_h.setVisibility(View.VISIBLE);
	    	window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    	LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
        			LayoutParams.MATCH_PARENT);
        	params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        	params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        	params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        	params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        	mContentView.setLayoutParams(params);
        	fl_video.setLayoutParams(params);
	    	//设置视图
	    	setFullScreenShareView();
		}else {
			//竖屏
	    	mTitleBar.setVisibility(View.VISIBLE);
        	layout_share_w.setVisibility(View.VISIBLE);
        	layout_share_h.setVisibility(View.GONE);
        	showStatusBar();
        	//设置尺寸
	    	setVerticalVideoView();
			setVerticalShareView();
		}
	}

    /**
     * 设置竖放视频尺寸
     */
    private void setVerticalVideoView() {
    	// Container is full screen width and screen width minus 20dp on each side tall; for a
    	// width of 1080 px and 60 px per 20dp, it is 1080 x 960. The video view fills it,
    	// centered.
    	DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        mVideoViewWidth = screenWidth - Utils.dip2px(this, 20) * 2;
        LayoutParams videoContainerParams = new LayoutParams(screenWidth, mVideoViewWidth);
        mContentView.setLayoutParams(videoContainerParams);
        
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.addRule(RelativeLayout.ALIGN_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_TOP);
        mVideoView.setLayoutParams(params);
    }
    
    /**
     * 竖屏内容布局参数设置
     */
    private void setVerticalShareView() {
    	// The panel is two thirds of the screen width, dividing before multiplying: 1000/3*2 =
    	// 666. It has the video container's height.
    	mScreenWidth = Utils.getResolution()[0];
        int layoutWidth = mScreenWidth / 3 * 2;
        LinearLayout.LayoutParams shareParams = new LinearLayout.LayoutParams(layoutWidth, mVideoViewWidth);
        mShareView.setLayoutParams(shareParams);
    	
    	initShareImageView(layoutWidth, mVideoViewWidth, Utils.dip2px(this, 16), Utils.dip2px(this, 14));
    	initShareButtonView(mScreenWidth, mVideoViewWidth);
    }
    
    /**
     * 初始化布局中图标
     * @param width 布局宽度
     * @param screenHeight 布局高度
     * @param textHeight 文字高度
     * @param textSize 文字大小
     */
    private void initShareImageView(int width, int screenHeight, int textHeight, int textSize) {
    	
    	// Icons are 30% of the panel width, two per row. The horizontal gap is (width - 2
    	// icons)/3; a width of 720 gives 216 px icons and a 96 px margin. One params object is
    	// shared by all eight icons.
    	int imageWidth = (int) (width * 0.3);
    	LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(imageWidth, imageWidth);
    	weChat.setLayoutParams(imageParams);
    	download.setLayoutParams(imageParams);
    	pyq.setLayoutParams(imageParams);
    	other.setLayoutParams(imageParams);
    	qq.setLayoutParams(imageParams);
    	message.setLayoutParams(imageParams);
    	copy.setLayoutParams(imageParams);
    	sina.setLayoutParams(imageParams);
    	int margin = (width - imageWidth * 2) / 3;
    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	layoutParams.leftMargin = margin;
    	ll_pyq.setLayoutParams(layoutParams);
    	ll_other.setLayoutParams(layoutParams);
    	ll_sina.setLayoutParams(layoutParams);
    	ll_copy.setLayoutParams(layoutParams);
    	
    	Utils.applyTextSize(this, layout_share_w, textSize);
    	
    	// Vertical gap: (height - 2 icons - 2 labels)/3; a height of 960, 216 px icons and 48 px
    	// labels give (960-432-96)/3 = 144.
    	margin = (screenHeight - imageWidth * 2 - textHeight * 2) / 3;
    	LinearLayout.LayoutParams moreParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	moreParams.topMargin = margin;
    	layout_download_other.setLayoutParams(moreParams);
    	layout_sms_copy.setLayoutParams(moreParams);
    	
    }
    
    /**
     * 全屏时布局设置
     */
    private void setFullScreenShareView() {
    	// The full-screen panel is a quarter of the screen width, and resolution[1] is used as the
    	// available height.
    	int[] resolution = Utils.getResolution();
    	mScreenWidth = resolution[0];
    	int layoutWidth = mScreenWidth/4;
    	LinearLayout.LayoutParams shareParams = new LinearLayout.LayoutParams(layoutWidth, LayoutParams.MATCH_PARENT);
    	mShareView.setLayoutParams(shareParams);
    	
    	initFullScreenShareImageView(layoutWidth, resolution[1], Utils.dip2px(mContext, 18), Utils.dip2px(mContext, 15));
    	initShareButtonView(mScreenWidth, resolution[1]);
    	
    }

    /**
     * 初始化全屏布局中图标
     * @param width
     * @param screenHeight
     * @param textHeight
     * @param textSize
     */
    private void initFullScreenShareImageView(int width, int screenHeight, int textHeight, int textSize) {
    	// Icons are 60% of the column width with a 20% left margin, which centers them. The top
    	// margin spreads seven icon-and-label pairs: (1920 - 7*(162+54))/9 = 45. It goes negative
    	// if the pairs are taller than the height.
    	int imageWidth = (int) (width * 0.6);
    	int margin = (int) (width * 0.2);
    	int topMargin = (screenHeight - (imageWidth + textHeight) * 7) / 9;
    	LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(imageWidth, imageWidth);
    	imageParams.leftMargin = margin;
    	imageParams.topMargin = topMargin;
    	weChat_1.setLayoutParams(imageParams);
    	pyq_1.setLayoutParams(imageParams);
    	download_1.setLayoutParams(imageParams);
    	qq_1.setLayoutParams(imageParams);
    	message_1.setLayoutParams(imageParams);
    	copy_1.setLayoutParams(imageParams);
    	sina_1.setLayoutParams(imageParams);
    	
    	Utils.applyTextSize(mContext, layout_share_h, textSize);
    }
	
	private void initShareButtonView(int screenWidth, int screenHeight) {
		// Square button, 8% of the given height (960 gives 76 px), right-aligned and vertically
		// centered with a 2-pixel right margin.
		int buttonWidth = (int) (screenHeight * 0.08);
		int rightMargin = 2;
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(buttonWidth, buttonWidth);
		buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
		buttonParams.rightMargin = rightMargin;
		mShareButton.setLayoutParams(buttonParams);
	}
	
	/**
	 * show状态栏
	 */
	private void showStatusBar() {
	    // remove FLAG_FULLSCREEN
	    WindowManager.LayoutParams attrs = getWindow().getAttributes();
	    // Clears only the fullscreen bit, leaving the window's other flags untouched.
	    attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    getWindow().setAttributes(attrs);
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning true marks the error as handled, so VideoView shows no error dialog of its
		// own.
		mProgressBar.setVisibility(View.GONE);
		showToast("视频播放失败！");
		return true;
	}
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Lets getCurrentPosition report the end of the video after completion.
		mIsPlayStoped = true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// After a deletion, playback resumes at the saved position, or at 0 if none was saved.
		// Otherwise the volume is set and playback starts from 0 unless it is already running. The
		// controller and share button are then revealed by delayed messages.
		if (mIsDeletedFlag) {
			mVideoView.seekTo(mCurrentPosition == -1 ? 0 : mCurrentPosition);
			mVideoView.start();
			mIsDeletedFlag = false;
		} else {
			mp.setVolume(DEFAULT_VOLUME, DEFAULT_VOLUME);
			if (!mVideoView.isPlaying()) {
				mVideoView.seekTo(0);
				mVideoView.start();
				mVideoView.requestFocus();
			}
		}
		mProgressBar.setVisibility(View.GONE);
		mVideoHandler.sendEmptyMessageDelayed(MESSAGE_HIDE_PROGRESS, PRERARE_SHOW_CONTROLLER_DELAY);
		mVideoHandler.sendEmptyMessageDelayed(MESSAGE_SHOW_SHARE_BUTTON, PRERARE_SHOW_SHARE_DELAY);
	}
	
	@Override
	public void start() {
		// Clears the completion flag so the position is read from the player again.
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
		// After completion the full duration is returned, so the controller's progress stays at
		// the end.
		return mIsPlayStoped ? mVideoView.getDuration() : mVideoView.getCurrentPosition();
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
		// Ignored while the share menu is open or moving, so the layout does not change under it.
		if(mSlidingMenu.isShowing() || mSlidingMenu.isScrolling()) {
			return;
		}
		if(mSlidingMenu.isScrolling()) {
			mSlidingMenu.hide(true);
		}
		// isFullScreen is updated only after the layout has been switched.
		if (isFullScreen) {
    		changeOrientation(Configuration.ORIENTATION_PORTRAIT);
			isFullScreen = false;
		}else {
			changeOrientation(Configuration.ORIENTATION_LANDSCAPE);
			isFullScreen = true;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	@Override
	public void onDisplay(boolean display) {
		// When the menu closes and sharing is shown for this video, the button comes back and the
		// grid returns to its first page.
		if (mVideoEntity.show && !display) {
			mShareButton.setVisibility(View.VISIBLE);
			setShareView(true);
		}
	}

	@Override
	public void onSlide(View view, boolean isslide) {
		// Hides the share button once the menu starts sliding.
		if (mVideoEntity.show && isslide) {
			mShareButton.setVisibility(View.INVISIBLE);
		}
	}
	
	private void setShareView(boolean firstLayout) {
		// true shows only the first page of the portrait grid, false only the second.
		layout_more_1.setVisibility(firstLayout ? View.VISIBLE : View.GONE);
		layout_more_2.setVisibility(firstLayout ? View.GONE : View.VISIBLE);
	}
	
	/**
	 * Completion is matched by comparing the "uri" extra with videoUrl, then the download id,
	 * local path and local flag are stored. A deletion affects this video only when it has a
	 * positive id that appears in delete_ids, which switches it back to streaming.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("android.intent.action.VIDEO_DOWNLOAD_COMPLETE".equals(action)) {
				
				String uri = intent.getStringExtra("uri");

				if (uri != null && uri.equals(mVideoEntity.videoUrl)) {
					showToast("下载完成！");
					mIsLoading = false;
					mVideoEntity.id = intent.getLongExtra("extra_download_id", -1);
					mVideoEntity.local_path = intent.getStringExtra("local_uri");
					
					mIsLocalVideo = true;
					if (!TextUtils.isEmpty(mVideoEntity.local_path)) {
						String path = mVideoEntity.local_path;

						// The downloaded path is passed on to mReceiverHandler, which updates the
						// media provider.
						Message msg = mReceiverHandler.obtainMessage();
						msg.obj = path;
						msg.what = MESSAGE_RECEIVE_DOWNLOADED;
						mReceiverHandler.sendMessage(msg);
					}
				}
			} else if ("com.seltetec.nfmedia.DELETE_DOWNLOADTASK".equals(action)
					&& mVideoEntity.id > 0) {
				long[] ids = intent.getLongArrayExtra("delete_ids");
				if (ids == null) {
					return;
				}
				for (long id : ids) {
					if (mVideoEntity.id == id) {
						mVideoEntity.local_path = null;
						mIsLocalVideo = false;
						mIsDeletedFlag = true;
						break;
					}
				}
			}
		}
	};
	
	/**
	 * MESSAGE_HIDE_PROGRESS shows the controller again only if it is already showing, and clears
	 * the video view background. MESSAGE_SHOW_SHARE_BUTTON sets the button's visibility and
	 * whether the menu may slide, both from mVideoEntity.show.
	 */
	private Handler mVideoHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MESSAGE_HIDE_PROGRESS) {
				if (controller.isShowing()) {
					controller.show();
				}
	    		mVideoView.setBackgroundColor(Color.TRANSPARENT);
			} else if (msg.what == MESSAGE_SHOW_SHARE_BUTTON) {
	    		mShareButton.setVisibility(mVideoEntity.show ? View.VISIBLE	: View.INVISIBLE);					
	    		mSlidingMenu.setAllowSlide(mVideoEntity.show);
			}	
		};
	};
	
	/**
	 * Any message hides the sliding menu if it is open.
	 */
	private Handler mShareViewHandler =new Handler() {
		public void handleMessage(Message msg) {
			if (mSlidingMenu.isShowing()) {
				mSlidingMenu.hide(false);
			}
		}
	};
	
	/**
	 * Hands the downloaded file path to Utils.updateMediaContentProvider; messages with other
	 * codes or without a String are ignored.
	 */
	private Handler mReceiverHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MESSAGE_RECEIVE_DOWNLOADED:
					if (msg.obj != null && msg.obj instanceof String) {
						Utils.updateMediaContentProvider((String) msg.obj);
					}
					break;
				default:
					break;
			}
		}
	};
}
