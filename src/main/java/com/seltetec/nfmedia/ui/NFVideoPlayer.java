/*
 * Plays a show's video in one of three modes picked in onCreate from intent extras: a saved
 * favourite, a finished download, or the live channel. In live mode the camera list comes from
 * requestImagesOrVideo, the ad clips per camera from requestAvdsNew, and a tap on play builds
 * playList from ad and main entries that onCompletion steps through. The same screen carries a
 * sliding share menu, a paged comment list, a three-option vote, lottery entry points, favourites
 * and downloads. serverPos, the selected camera's signal number, is the key into every per-camera
 * map. Boolean in-flight flags stop duplicate requests, and comments, votes and uploads wait until
 * the location fields are filled.
 */
package com.seltetec.nfmedia.ui;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.arcsoft.SMCCamera.SMCCameraActivity;
import com.google.gson.Gson;
import com.mozillaonline.providers.DownloadManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.seltetec.common.net.ErrorCode;
import com.seltetec.common.net.HttpNetworkUtils;
import com.seltetec.common.utils.DeviceUtil;
import com.seltetec.common.utils.encrypt.MD5Util;
import com.seltetec.common.widgets.RightSlidingMenu;
import com.seltetec.http.net.AppException;
import com.seltetec.http.net.Request;
import com.seltetec.http.net.RequestManager;
import com.seltetec.http.net.StringCallBack;
import com.seltetec.nfmedia.AppApplication;
import com.seltetec.nfmedia.AppConstants;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.db.DBManager;
import com.seltetec.nfmedia.models.BaseResultModel;
import com.seltetec.nfmedia.models.CommentListEntity;
import com.seltetec.nfmedia.models.ShareEntity;
import com.seltetec.nfmedia.models.ShareList;
import com.seltetec.nfmedia.models.VideoEntity;
import com.seltetec.nfmedia.models.VoteOptionModel;
import com.seltetec.nfmedia.models.VotePageModel;
import com.seltetec.nfmedia.share.ShareActivity;
import com.seltetec.nfmedia.utils.Utils;
import com.seltetec.nfmedia.widgets.CustomVideoView;
import com.seltetec.nfmedia.widgets.LotteryDialog;
import com.seltetec.nfmedia.widgets.NFVideoControllerView;
import com.seltetec.nfmedia.widgets.ptr.PullToRefreshLayout;
import com.seltetec.nfmedia.widgets.ptr.PullableListView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the player controller's MediaPlayerControl by forwarding to mVideoView, and as the
 * MediaPlayer listener that moves the playlist along. It also takes the sliding menu callbacks,
 * handles clicks for every bound view in onClick by view id, and closes itself when the
 * application asks through HandlerCloseActivity.
 */
public class NFVideoPlayer extends ShareActivity implements NFVideoControllerView.MediaPlayerControl,
		MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, RightSlidingMenu.OnSlideListener, View.OnClickListener, AppApplication.HandlerCloseActivity {

	/**
	 * Message code that sendDCMessage posts to mHandler. The other small ints below are request
	 * codes matched in onActivityResult.
	 */
	private static final int HAS_COMPLETED_DOWNLOAD = 3;
	private static final int LAUNCH_UPLOAD = 102;
	private static final int LAUNCH_VIDEO = 100;
	private static final int LAUNCH_VIDEO_GUIDE = 104;
	/**
	 * The recording result is accepted only when resultCode equals this value (0). The platform's
	 * RESULT_OK (-1) is used for the guide and lottery screens instead.
	 */
	private static final int RES_OK = 0;
	private static final int RES_USER_CANCEL = 1;
	/**
	 * Request code given to requestHttpService when an uploaded clip is registered, and matched
	 * again in onHttpResult.
	 */
	private static final int Request_save_video = 4;
	/**
	 * Extra keys for the recording activity: three go into its intent, and SAVE_VIDEO_PATH_KEY is
	 * read back from its result bundle.
	 */
	private static final String SAVE_APP_FONT_PATH = "saveAppFontPath";
	private static final String SAVE_VIDEO_FOLDER_PATH_KEY = "saveVideoFolderPath";
	private static final String SAVE_VIDEO_PATH_KEY = "videofullpath";
	private static final int TYPE_QUALITY_NORMAL = 0;
	private static final String VIDEO_QUALITY_KEY = "videoPreQuailty";
	public static final Integer RECORD_VIDEO_REQUESTCODE = 1000;

	private CustomVideoView mVideoView;
	private NFVideoControllerView mController;
	private FrameLayout mAnchorView;
	private VideoOrientationDetector mOrientationDetector = null;
	/**
	 * isFullScreen mirrors the orientation last requested by this class and is what the controller
	 * reads through isFullScreen().
	 */
	private boolean isFullScreen = false;
	/**
	 * Latch read by VideoOrientationDetector. An upright reading acts only while it is false, and
	 * a landscape reading only while it is true; each flips it, so a held position does not
	 * re-request the orientation on every sensor event.
	 */
	private boolean flag = false;
	private RightSlidingMenu mSlidingMenu;
	private RelativeLayout mPlayerContainer;
	private RelativeLayout mVideoContainer;
	private RelativeLayout mShareContainer;
	private RelativeLayout mTitleBar;
	private RelativeLayout mTopImageLayer;
	private LinearLayout mBottomContainer;
	private LinearLayout mServers;
	private HorizontalScrollView mHSV;
	private ProgressBar mProgressBar;
	private ImageView mShareButton;
	private ImageView mFullImage;
	private ImageView mIcoPlay;
	/**
	 * One label per camera, built by generateServers in imagesMap key order and attached to
	 * mServers by mHandler message 2. An empty list means the strip has not been built yet.
	 */
	private ArrayList<TextView> mServersList = new ArrayList<TextView>();
	private ImageView top_comments_line;
	private ImageButton back;
	/**
	 * Index into playList of the entry playing now. After the last entry completes, onCompletion
	 * leaves it equal to playList.size(), so showController and onConfigurationChanged then read
	 * the entry at index - 1.
	 */
	private int mCurrentIndex = 0;
	private int mCurrentPosition;
	private boolean isCacheVideo = false;
	/**
	 * Set when an entry finishes, so getCurrentPosition reports the full duration. start, seekTo
	 * and moving on to the next entry clear it.
	 */
	private boolean mIsPlayStoped = false;
	/**
	 * Remembers the last showTopImageLayer choice so that a rotation can re-show the cover at the
	 * new size.
	 */
	private boolean mShowFullImage = true;
	private boolean mIsLoading;
	private String mSaveName;
	/**
	 * Ordered ad and main entries for the current playback, rebuilt on each play tap or camera
	 * switch. playLocalVideo appends to it without clearing it first.
	 */
	private ArrayList<PlayEntity> playList = new ArrayList<PlayEntity>();
	/**
	 * downloadEntity and favoEntity are both read from the same "video_entity" extra, so in
	 * download mode favoEntity.signal_no is the download's signal number.
	 */
	VideoEntity downloadEntity;
	String channel;
	String show_id;
	String user_id;
	String user_type;
	VideoEntity favoEntity;
	String timestamp;
	String title;
	String offset;
	/**
	 * Location strings sent with comments, votes and uploaded clips. They stay empty until the
	 * application's location or requestLocation fills them.
	 */
	String country = "";
	String province = "";
	String city = "";
	public boolean mFromFav = false;
	public boolean mFromDownload = false;
	public String mFavVideoUrl = null;
	public String mFavImageUrl = null;
	public String mDownImageUrl;
	private LinearLayout commentsContainer;
	private LinearLayout speekContainer;
	private RelativeLayout voteContainer;
	private View share_layout_1;
	private View share_layout_2;
	private TextView tv_look_video;
	private RelativeLayout rl_pai;
	private ImageView iv_pai;
	private TextView tv_pai_tips;
	private ImageView iv_gifts;
	public ArrayList<CommentListEntity.CommentEntity> comment_list = new ArrayList<CommentListEntity.CommentEntity>();
	private CommentsAdapter mCommentsAdapter;
	/**
	 * Paging cursors for requestCommentList. The first id is the newest comment held and the last
	 * id is the oldest. "0" means nothing has loaded yet.
	 */
	public String mFirst_record_id = "0";
	public String mLast_record_id = "0";
	private PullableListView mPullableListView;
	private PullToRefreshLayout mPullToRefreshLayout;
	private LinearLayout ll_back;
	/**
	 * Signal number of the selected camera, and the key into newAvds, imagesMap, videosMap,
	 * shareMap, shareContentMap and downloadStatusMap. It is null until a camera is known.
	 */
	public String serverPos = null;
	private EditText etComment;
	private LinearLayout ll_etComments;
	private ImageView tv_mySpeek;
	private RadioGroup rg_vote;
	private RadioButton rb_a;
	private RadioButton rb_b;
	private RadioButton rb_c;
	private ImageView iv_speek;
	private EditText et_comment;
	private ImageView btn_comment;
	private TextView btn_clear;
	private TextView voteBtn;
	private TextView tabComments;
	private TextView tabSpeek;
	private TextView tabVote;
	private ImageButton tv_jchtk;
	private TextView tv_progress_1;
	private TextView tv_progress_2;
	private TextView tv_progress_3;
	private ProgressBar progressBar1;
	private ProgressBar progressBar2;
	private ProgressBar progressBar3;
	private TextView tv_progress_v1;
	private TextView tv_progress_v2;
	private TextView tv_progress_v3;
	private ImageView iv_choose_1;
	private ImageView iv_choose_2;
	private ImageView iv_choose_3;
	private TextView vote_title;
	ImageView line_1;
	ImageView line_2;
	/**
	 * True when a favourite's file was found on disk in onCreate. mFavVideoUrl then holds that
	 * local path, and playback reads files instead of streaming.
	 */
	boolean favVideoIsLocal = false;
	String mFavVideoLocalPath = null;
	/**
	 * While true, a failed or empty first image request finishes the activity. The first non-empty
	 * answer clears it.
	 */
	boolean firstRequestServers = false;
	/**
	 * Preferences that map a main video URL to "before,after" local ad clip paths.
	 * DownloadAvdsTask writes the value and playLocalVideo reads it back.
	 */
	SharedPreferences downloadAvdSP = null;
	boolean showVideoNow = true;
	/**
	 * Per-camera labels from the "carmera_name" extra, indexed the same way as the camera strip.
	 */
	String[] c_names = null;
	String wid;
	/**
	 * In-flight flags: each is set before its request and cleared in every callback path, so
	 * repeated taps only show a wait toast.
	 */
	boolean isGetingVideoData = false;
	boolean isGetingVote = false;
	boolean isSendingComment = false;
	boolean isRequestingAvds = false;
	ArrayList<ShareEntity> mlists = new ArrayList<ShareEntity>();
	ShareList mShareListEntity = null;
	private boolean secondLoadSuccess = false;
	/**
	 * Cameras whose ad clip download task has started. A failed task removes its key so the user
	 * can try again.
	 */
	HashMap<String, Boolean> downloadStatusMap = new HashMap<String, Boolean>();
	boolean isSaveFaving = false;
	/**
	 * Ad clips grouped by signal number, filled by requestAvdsNew. A camera with no entry plays
	 * its main video with no ads.
	 */
	HashMap<String, ArrayList<Avd>> newAvds = new HashMap<String, ArrayList<Avd>>();
	/**
	 * Keeps the sorted insertion order from requestImagesOrVideo, so its first key is the lowest
	 * camera and the index matches each label built by generateServers.
	 */
	LinkedHashMap<String, String> imagesMap = new LinkedHashMap<String, String>();
	/**
	 * Main video URL per signal number, fetched lazily for each camera as it is selected.
	 */
	HashMap<String, String> videosMap = new HashMap<String, String>();
	/**
	 * True once the ad request has been answered, even with an empty body. Play and download wait
	 * for it so the playlist is built with the right clips.
	 */
	boolean hasGetAvds = false;
	/**
	 * shareMap holds what requestShareInfo sends; shareContentMap holds the returned title, link,
	 * picture and video id that sharing and downloading use.
	 */
	HashMap<String, ShareEntity> shareMap = new HashMap<String,ShareEntity>();
	/**
	 * Camera keys from the image response, sorted before imagesMap is filled.
	 */
	List<String> serverPosList = new ArrayList<String>();
	boolean mGetComments = false;
	boolean mGetVideoData = false;
	VideoEntity mVideoEntity = null;
	boolean firstRequestVideoData = true;
	/** 投票页面 */
	ScrollView sv_options;
	ScrollView sv_progress;
	private RelativeLayout vote_options;
	private RelativeLayout vote_progress;
	/**
	 * Id of the checked vote option, taken from the radio button's tag. It stays null until the
	 * user picks one, and voteBtn refuses to post without it.
	 */
	public String vote_id;
	boolean mGetVote = false;
	private Dialog mLotteryDialog;
	private boolean show_lottery ; //是否显示大奖 抽奖区块
	private static final int LOTTERY_SINGLE = 1005;
	private static final int LOTTERY_MULTI = 1006;
	/**
	 * Timestamps of lottery chances whose status is "1", filled by handlerLottery and emptied as
	 * the lottery screens report them used.
	 */
	ArrayList<String> timestamp_lists = new ArrayList<String>();
	private boolean isVoting = false;
	HashMap<String,ShareResultEntity> shareContentMap = new HashMap<String, ShareResultEntity>();
	Gson gson = new Gson();
	boolean isRequestingShare = false;
	/**
	 * isRequestingLocation blocks a second lookup. requestLocationSuccess is what comments, votes
	 * and the vote tab check before they send the location.
	 */
	boolean isRequestingLocation = false;
	boolean requestLocationSuccess = false;

	/**
	 * Binds every view this screen uses, sets the initial tab colours, and creates the controller
	 * and the orientation detector.
	 */
	private void initView() {
		
		line_1 = (ImageView) findViewById(R.id.line_1);
		line_2 = (ImageView) findViewById(R.id.line_2);
		line_1.setVisibility(View.GONE);
		line_2.setVisibility(View.GONE);
		ll_etComments = (LinearLayout) findViewById(R.id.ll_etComments);
		ll_etComments.setVisibility(View.VISIBLE);
		iv_gifts = (ImageView) findViewById(R.id.iv_gifts);
		iv_choose_1 = (ImageView) findViewById(R.id.iv_choose_1);
		iv_choose_2 = (ImageView) findViewById(R.id.iv_choose_2);
		iv_choose_3 = (ImageView) findViewById(R.id.iv_choose_3);
		tv_pai_tips = (TextView) findViewById(R.id.tv_pai_tips);
		iv_pai = (ImageView) findViewById(R.id.iv_pai);
		iv_pai.setOnClickListener(this);
		rl_pai = (RelativeLayout) findViewById(R.id.rl_pai);
		tv_look_video = (TextView) findViewById(R.id.tv_look_video);
		
		mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pull_refresh_view);
		mPullableListView = (PullableListView) findViewById(R.id.pull_content_view);

		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		top_comments_line = (ImageView) findViewById(R.id.top_comments_line);
		etComment = (EditText) findViewById(R.id.etComment);
		back = (ImageButton) findViewById(R.id.back);
		mTitleBar = (RelativeLayout) findViewById(R.id.titleBar);
		mTopImageLayer = (RelativeLayout) findViewById(R.id.top_image_layer);
		mPlayerContainer = (RelativeLayout) findViewById(R.id.playerContainer);
		mVideoContainer = (RelativeLayout) findViewById(R.id.videoContainer);
		mShareContainer = (RelativeLayout) findViewById(R.id.shareContainer);
		mAnchorView = (FrameLayout) findViewById(R.id.anchorView);
		mVideoView = (CustomVideoView) findViewById(R.id.videoView);
		mProgressBar = (ProgressBar) findViewById(R.id.pb);
		mShareButton = (ImageView) findViewById(R.id.button_share);
		mFullImage = (ImageView) findViewById(R.id.full_image);
		mIcoPlay = (ImageView) findViewById(R.id.ico_play);
		mHSV = (HorizontalScrollView) findViewById(R.id.hsv);
		mBottomContainer = (LinearLayout) findViewById(R.id.bottomContainer);
		mServers = (LinearLayout) findViewById(R.id.servers);
		tabComments = (TextView) findViewById(R.id.tabComments);
		tabSpeek = (TextView) findViewById(R.id.tabSpeek);
		tabVote = (TextView) findViewById(R.id.tabVote);
		btn_clear = (TextView) findViewById(R.id.btn_clear);
		btn_comment = (ImageView) findViewById(R.id.btn_sendComments);
		et_comment = (EditText) findViewById(R.id.et_comment);

		commentsContainer = (LinearLayout) findViewById(R.id.commentsContainer);
		speekContainer = (LinearLayout) findViewById(R.id.speekContainer);
		voteContainer = (RelativeLayout) findViewById(R.id.voteContainer);
		iv_speek = (ImageView) findViewById(R.id.iv_speek);
		tv_mySpeek = (ImageView) findViewById(R.id.tv_mySpeek);

		iv_speek.setOnClickListener(this);
		tv_mySpeek.setOnClickListener(this);
		back.setOnClickListener(this);

		sv_options = (ScrollView) findViewById(R.id.sv_options);
		sv_progress = (ScrollView) findViewById(R.id.sv_progress);
		vote_options = (RelativeLayout) findViewById(R.id.vote_options);
		vote_progress = (RelativeLayout) findViewById(R.id.vote_progress);
		vote_title = (TextView) findViewById(R.id.vote_title);
		rg_vote = (RadioGroup) findViewById(R.id.rg_vote);
		rb_a = (RadioButton) findViewById(R.id.rb_a);
		rb_b = (RadioButton) findViewById(R.id.rb_b);
		rb_c = (RadioButton) findViewById(R.id.rb_c);
		tv_progress_1 = (TextView) findViewById(R.id.tv_progress_1);
		tv_progress_2 = (TextView) findViewById(R.id.tv_progress_2);
		tv_progress_3 = (TextView) findViewById(R.id.tv_progress_3);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar2 = (ProgressBar) findViewById(R.id.progressBar2);
		progressBar3 = (ProgressBar) findViewById(R.id.progressBar3);
		tv_progress_v1 = (TextView) findViewById(R.id.tv_progress_v1);
		tv_progress_v2 = (TextView) findViewById(R.id.tv_progress_v2);
		tv_progress_v3 = (TextView) findViewById(R.id.tv_progress_v3);
		voteBtn = (TextView) findViewById(R.id.voteBtn);
		voteBtn.setOnClickListener(this);
		tv_jchtk = (ImageButton) findViewById(R.id.tv_jchtk);
		tv_jchtk.setOnClickListener(this);
		rg_vote.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId = group.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) findViewById(radioButtonId);
				vote_id = (String) rb.getTag();
			}
		});

		// Starts with the comments tab highlighted. The vote response may move the highlight to
		// the vote tab.
		tabComments.setBackgroundColor(Color.parseColor("#39414c"));
		tabSpeek.setBackgroundColor(Color.parseColor("#1a2127"));
		tabVote.setBackgroundColor(Color.parseColor("#1a2127"));

		share_layout_1 = findViewById(R.id.share_item_1);
		share_layout_2 = findViewById(R.id.share_item_2);

		mController = new NFVideoControllerView(this, false);
		mOrientationDetector = new VideoOrientationDetector(NFVideoPlayer.this);
		// Rotation is ignored until playVideo enables the detector, so turning the device before
		// playback starts does nothing.
		mOrientationDetector.disable();
	}

	/**
	 * Links the sliding menu to the player and share containers. mShareViewHandler lets the menu
	 * ask this activity to hide it.
	 */
	private void initSlideView() {
		mSlidingMenu = (RightSlidingMenu) findViewById(R.id.layout_slidemenu);
		mSlidingMenu.initView(mPlayerContainer, mShareContainer);
		mSlidingMenu.setListener(this);
		mSlidingMenu.setHandler(mShareViewHandler);
		mSlidingMenu.setAllowSlide(true);
	}

	private void setListener() {
		iv_gifts.setOnClickListener(this);
		mVideoView.setOnErrorListener(this);
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setDrawingCacheEnabled(false);
		mIcoPlay.setOnClickListener(this);
		// Any touch on the video re-shows the controller. Returning false leaves the touch to the
		// view's own handling.
		mVideoView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showController();
				return false;
			}
		});
		setShareItemListener(mShareContainer);
		// Every touch on the share button goes to the sliding menu so it can follow a drag, and
		// lifting the finger opens the menu if it is closed. Returning true keeps the button from
		// handling the touch itself.
		mShareButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent e) {
				mSlidingMenu.onTouchEvent(e);
				switch (e.getAction()) {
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
		tabComments.setOnClickListener(this);
		tabSpeek.setOnClickListener(this);
		tabVote.setOnClickListener(this);
		btn_clear.setOnClickListener(this);
		btn_comment.setOnClickListener(this);
	}

	/**
	 * Walks the view tree under root. Every LinearLayout it finds gets this activity as click
	 * listener, and onClick tells the share items apart by id. A LinearLayout is both registered
	 * and searched further, so nested rows are bound too.
	 */
	public void setShareItemListener(View root) {
		if (root instanceof ViewGroup) {
			int child_count = ((ViewGroup) root).getChildCount();
			for (int i = 0; i < child_count; i++) {
				if (((ViewGroup) root).getChildAt(i) instanceof LinearLayout) {
					((ViewGroup) root).getChildAt(i).setOnClickListener(this);
				}
				setShareItemListener(((ViewGroup) root).getChildAt(i));
			}
		} else {
			return;
		}
	}

	/**
	 * Builds one label per camera in imagesMap key order. Each label is screen width / servers
	 * wide, e.g. 1080 px / 4 = 270 px. Callers pass imagesMap.size() only when it is above zero,
	 * and c_names, if set, must have that many entries.
	 */
	public void generateServers(final int servers) {
		mServersList.clear();
		mServers.removeAllViews();
		// Built on the calling (main) thread: a second reply then sees the list filled and does not
		// build the buttons again.
		new Runnable() {

			@Override
			public void run() {
				Utils.dip2px(NFVideoPlayer.this, 21);
				int rb_padding = Utils.dip2px(NFVideoPlayer.this, 8);
				
				Iterator<String> iterator = imagesMap.keySet().iterator();
				ArrayList<String> list = new ArrayList<String>();
				while(iterator.hasNext()){
					String key = iterator.next();
					list.add(key);
				}
				
				int sc_width = DeviceUtil.getScreenWidth(NFVideoPlayer.this);
				final int tv_width = sc_width / servers;
				for (int i = 0; i < servers; i++) {
					TextView tv = new TextView(NFVideoPlayer.this);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tv_width, LinearLayout.LayoutParams.WRAP_CONTENT);
					tv.setPadding(0, rb_padding, 0, rb_padding);
					tv.setGravity(Gravity.CENTER);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
					if(c_names != null){
						System.out.println("c_name"+i+c_names[i]);
						tv.setText(Html.fromHtml("<font color='#00cd99'>" + c_names[i] + "</font>"));
					}else{
						tv.setText(Html.fromHtml("<font color='#ffffff'>C</font>" + "<font color='#00cd99'>" + String.valueOf(i + 1) + "</font>"));
					}
					
					// The first label starts highlighted, matching the first camera that
					// requestImagesOrVideo selects.
					if (i == 0) {
						tv.setBackgroundColor(Color.parseColor("#38424b"));
					} else {
						tv.setBackgroundColor(Color.parseColor("#1a2226"));
					}
					tv.setLayoutParams(params);
					// The tag "signalNo,index", e.g. "3,1", is split by ServerClickListener into
					// the map key and the label to highlight.
					tv.setTag(list.get(i) + "," + i);
					if (AppApplication.useCustomTypeFace()) {
						tv.setTypeface(AppApplication.TYPE_FACE);
					}
					tv.setOnClickListener(new ServerClickListener());
					mServersList.add(tv);
				}
				// The labels are only created here. Message 2 makes mHandler add them to the strip
				// with separators.
				mHandler.sendEmptyMessage(2);
			}
		}.run();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mVideoView != null && mVideoView.isPlaying()) {
			mVideoView.pause();
		}
		
	}

	public void showBottomViews(boolean show) {
		int visibility = show ? View.VISIBLE : View.GONE;
		mHSV.setVisibility(visibility);
		line_1.setVisibility(visibility);
		line_2.setVisibility(visibility);
		mBottomContainer.setVisibility(visibility);
	}

	/**
	 * Moves to the next playlist entry when one ends. For [ad, main, ad, main], entry 0 ending
	 * plays entry 1. After entry 3 ends the index becomes 4, equal to the size, so nothing more
	 * plays and mIsPlayStoped stays true. Download and local favourite entries are opened as
	 * files, the rest are streamed.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		mIsPlayStoped = true;
		if (!isCacheVideo) {
			if (mCurrentIndex < playList.size()) {
				mCurrentIndex++;
			}
			if (mCurrentIndex < playList.size()) {
				mIsPlayStoped = false;
				if (mFromDownload) {
					playVideo(playList.get(mCurrentIndex).url, true);
				} else {
					if(favVideoIsLocal){
						playVideo(playList.get(mCurrentIndex).url, true);
					}else{
						playVideo(playList.get(mCurrentIndex).url, false);
					}
				}
				showController();
			}
		}
	}

	/**
	 * Starts playback once the source is ready. For a playlist of more than two entries, preparing
	 * the last entry starts it, blocks the main thread for 500 ms and then pauses it, so that
	 * final entry waits for the controller's play button.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.setVolume(0.7f, 0.7f);
		if (!mVideoView.isPlaying()) {
			mVideoView.start();
			mVideoView.requestFocus();
		}
		if (playList.size() > 2 && mCurrentIndex == playList.size() - 1) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mVideoView.pause();
		}
		mProgressBar.setVisibility(View.GONE);
		// Message 1 clears the black background that playVideo set for streaming, 700 ms after
		// preparation.
		mHandler.sendEmptyMessageDelayed(1, 700);
		showController();
	}

	/**
	 * Returning false tells the platform player the error was not handled, so the completion
	 * callback follows and onCompletion moves on to the next entry.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}

	/**
	 * Reads the intent extras and the application globals, then sets up favourite, download or
	 * live mode. Only live mode loads cameras, votes and comments.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videoplayer);
		initView();
		String names = getIntent().getStringExtra("carmera_name");
		System.out.println("names:"+names);
		if(names != null){
			// A value with no comma leaves c_names null, so a single name is ignored and the strip
			// uses default labels.
			if(names.contains(",")){
				c_names = names.split(",");
			}
		}
		wid = getIntent().getStringExtra("wid");
		String showLottery = getIntent().getStringExtra("show_lottery");
		if("1".equals(showLottery)){
			show_lottery  = true;
		}else{
			show_lottery  = false;
		}
		System.out.println("wid:"+wid);
		timestamp = getIntent().getStringExtra("timestamp");
		((AppApplication)getApplication()).setIFHandlerClose(this);
		// Each tab label is HTML whose img src is a drawable resource id. The ImageGetter parses
		// it as an int and scales the drawable to two thirds, e.g. 48x48 becomes 32x32.
		String tab1_str = "<img src=\"2130837725\" /> 评论";
		String tab2_str = "<img src=\"2130837718\" /> 18''大声说";
		String tab3_str = "<img src=\"2130837805\" /> 投票";
		tabComments.setText(Html.fromHtml(tab1_str, new Html.ImageGetter() {  
			  
            public Drawable getDrawable(String source) {  
                Drawable drawable = null;    
                int rId = Integer.parseInt(source);
                drawable = getResources().getDrawable(rId);    
                drawable.setBounds(0, 0, (int)Math.round(drawable.getIntrinsicWidth() / 1.5), (int)Math.round(drawable.getIntrinsicHeight() / 1.5));    
                return drawable;  
            }  
              
        }, null)); 
		tabSpeek.setText(Html.fromHtml(tab2_str, new Html.ImageGetter() {  
			  
	            public Drawable getDrawable(String source) {  
	                Drawable drawable = null;    
	                int rId = Integer.parseInt(source);
	                drawable = getResources().getDrawable(rId);    
	                drawable.setBounds(0, 0, (int)Math.round(drawable.getIntrinsicWidth() / 1.5), (int)Math.round(drawable.getIntrinsicHeight() / 1.5));    
	                return drawable;  
	            }  
	              
	        }, null)); 
		tabVote.setText(Html.fromHtml(tab3_str, new Html.ImageGetter() {  
			  
	            public Drawable getDrawable(String source) {  
	                Drawable drawable = null;    
				
					int rId = Integer.parseInt(source);
					drawable = getResources().getDrawable(rId);    
	                drawable.setBounds(0, 0, (int)Math.round(drawable.getIntrinsicWidth() / 1.5), (int)Math.round(drawable.getIntrinsicHeight() / 1.5));    
	                return drawable;  
	            }  
	              
	        }, null)); 
		tv_pai_tips.setText(Html.fromHtml("点击" + "<font color=\'#02a57e\'>" + "啪"
				+ "</font>" + "字拍摄画面上传" + "<font color=\'#02a57e\'>" + "获取精彩镜头"
				+ "</font>"));
		initSlideView();
		setVerticalShareView2();
		setListener();
		showTopImageLayer(true);
		downloadAvdSP = getSharedPreferences("DownloadAvd", MODE_PRIVATE);
		// The application's saved location is used when present. Otherwise a lookup starts, and
		// comment, vote and upload actions wait for it.
		if(AppApplication.mLoacation != null){
			city = AppApplication.mLoacation.getCity();
			country = AppApplication.mLoacation.getCountry();
			province = AppApplication.mLoacation.getProvince();
			requestLocationSuccess = true;
		}else{
			isRequestingLocation = true;
			requestLocation();
		}
		// The capture action finishes this screen, and the download-complete action announces
		// finished files. It is unregistered in onDestroy.
		receiver = new VideoBroadcastReceiver();

		IntentFilter filter = new IntentFilter("com.seltetec.nfmedia.action.CAPTURE");
		filter.addAction("android.intent.action.VIDEO_DOWNLOAD_COMPLETE");
		registerReceiver(receiver, filter);
		channel = AppApplication.mContentId;
		show_id = AppApplication.mShowId;
		offset = AppApplication.mReferenceOffset;
		title = getIntent().getStringExtra("show_subject");

		showVideoNow = getIntent().getBooleanExtra("show_video_now", true);

		user_id = AppApplication.mUserInfo.userId;
		user_type = String.valueOf(AppApplication.mUserInfo.userType);
		favoEntity = (VideoEntity) getIntent().getSerializableExtra("video_entity");
		mFromFav = getIntent().getBooleanExtra("from_favo", false);
		mFromDownload = getIntent().getBooleanExtra("from_download", false);
		downloadEntity = (VideoEntity) getIntent().getSerializableExtra("video_entity");
		// Favourite mode. queryDownloadStatus returning 2 means the file finished downloading (the
		// same code makes the download button report it as done). The downloader's local_uri row
		// gives its file name.
		if (mFromFav) {
			mFavImageUrl = favoEntity.videoThumb;
			mFavVideoUrl = favoEntity.videoUrl;
			if (queryDownloadStatus(mFavVideoUrl) == 2) {
				Cursor cursor = getCursorByVideoUrl(mFavVideoUrl, NFVideoPlayer.this);
				cursor.moveToFirst();
				int localUriColumnId = cursor.getColumnIndexOrThrow("local_uri");
				String filePath = cursor.getString(localUriColumnId);
				cursor.close();
				// Only the last path segment of local_uri is kept, and it is placed under the
				// external cache directory.
				mFavVideoLocalPath = getExternalCacheDir().getAbsolutePath() + File.separator + filePath.substring(filePath.lastIndexOf("/"));
				// When the file exists, the playlist is built from files right away, using the ad
				// paths stored under the original URL. Otherwise the ads are requested and
				// playback streams.
				if(new File(mFavVideoLocalPath).exists()){
					String strs = downloadAvdSP.getString(mFavVideoUrl, "");
					favVideoIsLocal = true;
					mFavVideoUrl = mFavVideoLocalPath;
					playLocalVideo(strs, mFavVideoUrl);
				}else{
					requestAvdsNew();
				}
			}else{
				requestAvdsNew();
			}
			tv_jchtk.setVisibility(View.GONE);
			// A missing signal number falls back to "0". Both share maps are seeded with this one
			// entry, so sharing and downloading need no share info request in this mode.
			serverPos = favoEntity.signal_no;
			if(serverPos == null){
				serverPos = "0";
			}
			shareMap.clear();
			shareContentMap.clear();
			shareMap.put(serverPos, new ShareEntity(serverPos, favoEntity.share_title, favoEntity.videoThumb,
					mFavVideoUrl, offset));
			shareContentMap.put(serverPos, new ShareResultEntity(serverPos, favoEntity.share_title, favoEntity.share_link, favoEntity.videoThumb, favoEntity.videoId));
			mBottomContainer.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(mFavImageUrl, mFullImage, AppApplication.getDefaultImageOptions());
		} else if (mFromDownload) {
			tv_jchtk.setVisibility(View.GONE);
			mBottomContainer.setVisibility(View.GONE);
			showTopImageLayer(false);
			serverPos = favoEntity.signal_no;
			if(serverPos == null){
				serverPos = "0";
			}
			shareMap.clear();
			shareContentMap.clear();
			shareMap.put(serverPos, new ShareEntity(serverPos, downloadEntity.share_title, downloadEntity.share_thumb,
					downloadEntity.local_path, downloadEntity.favoOffset));
			ShareResultEntity shareEntity = new ShareResultEntity(serverPos, downloadEntity.share_title, downloadEntity.share_link, downloadEntity.videoThumb, downloadEntity.videoId);
			shareContentMap.put(serverPos, shareEntity);
			mIsPlayStoped = false;
			mCurrentIndex = 0;
			String strs =  downloadAvdSP.getString(downloadEntity.videoUrl, "");
			playLocalVideo(strs, downloadEntity.local_path);
			// playLocalVideo has just appended at least the main file, so entry 0 exists.
			playVideo(playList.get(0).url, true);
		} else {
			// Live mode. With show_video_now false the player, share button and menu are turned
			// off and the capture prompt is shown. Otherwise the ads and the camera images are
			// requested together.
			if(!showVideoNow){
				mSlidingMenu.setAllowSlide(false);
				rl_pai.setVisibility(View.VISIBLE);
				showTopImageLayer(false);
				mVideoContainer.setVisibility(View.GONE);
				mShareButton.setVisibility(View.GONE);
			}else{
				firstRequestServers = true;
				requestAvdsNew();
				requestImagesOrVideo(channel, "image", offset, null);
			}
			// The vote page is requested now, with whatever location is known; the fields may
			// still be empty strings while the lookup runs.
			requestVotePageData(show_id, country, province, city);
			mCommentsAdapter = new CommentsAdapter();
			mPullableListView.setAdapter(mCommentsAdapter);
			// Pull down asks for newer comments ("NEW") and pull up for older ones ("OLD"), both
			// from the current paging cursors.
			mPullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

				@Override
				public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
					requestCommentList("NEW", mFirst_record_id, mLast_record_id);
				}

				@Override
				public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
					requestCommentList("OLD", mFirst_record_id, mLast_record_id);
				}
			});
			mPullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					TextView tv = (TextView) view.findViewById(R.id.tv_userComments);
					tv.setMaxLines(Integer.MAX_VALUE);
					tv.setEllipsize(null);
					tv.setText(comment_list.get(position).comment);
					mCommentsAdapter.notifyDataSetChanged();
				}
			});
			// Starts a refresh at once, which calls onRefresh and loads the first page.
			mPullToRefreshLayout.autoRefreshing();
		}
		
		// Reads memory figures only to print them; nothing else uses them.
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		long availMem = mi.availMem;
		boolean lowMem = mi.lowMemory;
		long totalMem = mi.totalMem;
		long hreshold = mi.threshold;
		
		System.out.println("availMem:"+availMem+"  lowMem:"+lowMem+"  totalMem:"+totalMem+"  hreshold:"+hreshold);
		System.out.println("Memory:"+am.getMemoryClass());
	}

	/**
	 * Loads one page of comments. The first "NEW" call (cursors "0") sets both cursors from the
	 * reply. A later "NEW" call prepends the newer items and moves only the first cursor. "OLD"
	 * appends and moves the last cursor. The finish code is 0 for any answered request and 1 for a
	 * network failure.
	 */
	public void requestCommentList(final String fresh_mode, String first_record_id, String last_record_id) {
		 String params = "?fresh_mode="+fresh_mode+"&first_record_id="+first_record_id+"&last_record_id="+last_record_id+"&show_id="+AppApplication.mShowId ;
		Request request = new Request(AppConstants.TYPE_B_HOST + AppConstants.GET_COMMENT_LIST + params);
		request.addHeader("Cookie", "user_id=" + user_id + ";user_type=" + user_type);
		StringCallBack callback = new StringCallBack(){

			@Override
			public void onFailure(AppException result) {
				super.onFailure(result);
				Toast.makeText(getApplicationContext(), "加载失败!", Toast.LENGTH_SHORT).show();
				if("NEW".equals(fresh_mode)){
					mPullToRefreshLayout.refreshFinish(1);
				}else{
					mPullToRefreshLayout.loadmoreFinish(1);
				}
			}

			@Override
			public void onSuccess(String response){
				CommentListEntity listEntity = new CommentListEntity();
				listEntity.parserJson(response);
				boolean status = listEntity.status;
				if(status){
					ArrayList<CommentListEntity.CommentEntity> lists = listEntity.comment_list;
					if(lists.size() != 0 ){
						// The oldest cursor is set on an "OLD" page, or on a "NEW" page only when
						// the list was empty, so a refresh does not lose the position of older
						// paging.
						if(!"NEW".equals(fresh_mode) || comment_list.isEmpty()){
							mLast_record_id = lists.get(lists.size()-1).cid;
						}
						if("NEW".equals(fresh_mode)){
							mFirst_record_id = lists.get(0).cid;
							comment_list.addAll(0, lists);
						}else{
							comment_list.addAll(lists);
						}
						mCommentsAdapter.notifyDataSetChanged();
					}
				}else{
					Toast.makeText(getApplicationContext(), "加载失败!", Toast.LENGTH_SHORT).show();
				}
				
				if("NEW".equals(fresh_mode)){
					mPullToRefreshLayout.refreshFinish(0);
				}else{
					mPullToRefreshLayout.loadmoreFinish(0);
				}
				
			}
		};
		request.setCallback(callback);
		// Every request is tagged with this activity's toString() when it is handed to the shared
		// RequestManager.
		RequestManager.getInstance().execute(toString(), request);
		
	}

	/**
	 * Appends entries for a downloaded video from a stored "before,after" string, where " " marks
	 * a missing ad. "" gives [main]. " ,/c/ad.mp4" gives [main, ad, main]. "/c/ad.mp4, " gives
	 * [ad, main, main]. "/c/a.mp4,/c/b.mp4" gives [a, main, b, main].
	 */
	@SuppressWarnings("deprecation")
	public void playLocalVideo(String strs, String local_video_path) {
		final String[] avds_strs = strs.split(",");
		// The empty string is tested first because splitting "" gives one empty element, not zero.
		if (strs.equals("")) {
			PlayEntity pe0 = new PlayEntity(false, local_video_path);
			playList.add(pe0);
		} else if (avds_strs.length == 2) {
			if (Arrays.asList(avds_strs).contains(" ")) {
				PlayEntity pe0 = null;
				PlayEntity pe1 = null;
				PlayEntity pe2 = null;
				if (avds_strs[0].equals(" ")) {
					pe0 = new PlayEntity(false, local_video_path);
					pe1 = new PlayEntity(true, avds_strs[1]);
					pe2 = new PlayEntity(false, local_video_path);
				} else {
					pe0 = new PlayEntity(true, avds_strs[0]);
					pe1 = new PlayEntity(false, local_video_path);
					pe2 = new PlayEntity(false, local_video_path);
				}

				playList.add(pe0);
				playList.add(pe1);
				playList.add(pe2);
			} else {
				PlayEntity pe0 = new PlayEntity(true, avds_strs[0]);
				PlayEntity pe1 = new PlayEntity(false, local_video_path);
				PlayEntity pe2 = new PlayEntity(true, avds_strs[1]);
				PlayEntity pe3 = new PlayEntity(false, local_video_path);
				playList.add(pe0);
				playList.add(pe1);
				playList.add(pe2);
				playList.add(pe3);
			}
		} else if (avds_strs.length == 0) {
			PlayEntity pe0 = new PlayEntity(false, local_video_path);
			playList.add(pe0);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mVideoView != null) {
			mVideoView.stopPlayback();
		}
		mOrientationDetector.disable();
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}

	/**
	 * Opens url as a file when isCacheVideo is true, or as a stream otherwise. A missing file is
	 * skipped by trying the next entry in turn; if the last entry is missing too, the method
	 * returns without attaching the controller. Afterwards the controller is bound and rotation
	 * tracking starts.
	 */
	@SuppressWarnings("deprecation")
	private void playVideo(String url, boolean isCacheVideo) {
		if (!Utils.isEmpty(url)) {
			if(isCacheVideo){
				if(new File(url).exists()){
					mVideoView.setVideoPath(url);
				}else{
					if(mCurrentIndex >= playList.size()-1){
						return;
					}
					mCurrentIndex ++;
					playVideo(playList.get(mCurrentIndex).url, true);
				}
			}else{
				// Streams get a black background and a spinner until onPrepared hides the spinner
				// and message 1 clears the background.
				mVideoView.setBackgroundColor(Color.BLACK);
				mProgressBar.setVisibility(View.VISIBLE);
				mVideoView.setVideoURI(Uri.parse(url));
			}
			mController.setMediaPlayer(this);
			mController.setAnchorView(mAnchorView);
			mOrientationDetector.enable();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (isFullScreen) {
				NFVideoPlayer.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				isFullScreen = false;
				flag = false;
			} else {
				finish();
			}
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	@Override
	public void onSlide(View view, boolean isslide) {
		if (isslide) {
			mShareButton.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onDisplay(boolean display) {
		if (!display) {
			if (isFullScreen) {
				setHorizentalShareView2();
			} else {
				setVerticalShareView2();
			}
			mShareButton.setVisibility(View.VISIBLE);
			showWhichShare(true);
		}
	}

	/**
	 * INVISIBLE keeps the hidden page's layout space, so the two pages overlap in place.
	 */
	private void showWhichShare(boolean showFirst) {
		share_layout_1.setVisibility(showFirst ? View.VISIBLE : View.INVISIBLE);
		share_layout_2.setVisibility(!showFirst ? View.VISIBLE : View.INVISIBLE);
	}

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
		// Reports the full duration after an entry ends, so the seek bar stays at the end instead
		// of showing a reset position.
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
		if (isFullScreen) {
			NFVideoPlayer.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			isFullScreen = false;
			flag = false;
		} else {
			NFVideoPlayer.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			isFullScreen = true;
			flag = true;
		}
	}

	@Override
	public void toggleShareScreen() {
	}

	@Override
	public void onStopTrackingTouch() {
		showController();
	}

	/**
	 * Called by the Android system when the device configuration changes while
	 * your activity is running.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

			showBottomViews(false);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			mTitleBar.setVisibility(View.GONE);
			if (mShowFullImage) {
				showTopImageLayer(true);
			}
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			mPlayerContainer.setLayoutParams(params);
			FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			mVideoContainer.setLayoutParams(videoParams);
			mVideoView.setLayoutParams(params);
			if (playList.size() != 0) {
				// After the last entry the index equals the size, so the entry that just ended
				// (index - 1) decides.
				if (mCurrentIndex == playList.size()) {
					if (!isCacheVideo && !playList.get(mCurrentIndex - 1).isAvd) {
						mController.show();
					}
				} else {
					if (!isCacheVideo && !playList.get(mCurrentIndex).isAvd) {
						mController.show();
					}
				}
			}
			if (share_layout_1.getVisibility() == View.VISIBLE) {
				setHorizentalShareView2();
			} else {
				setHorizentalShareView();
			}
		} else {
			// Favourite and download modes have no camera strip, so the bottom views stay hidden
			// in portrait.
			if (mFromDownload || mFromFav) {
				showBottomViews(false);
			} else {
				showBottomViews(true);
			}
			Utils.showStatusBar(NFVideoPlayer.this);
			mTitleBar.setVisibility(View.VISIBLE);
			if (mShowFullImage) {
				showTopImageLayer(true);
			}
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.BELOW, R.id.titleBar);
			mPlayerContainer.setLayoutParams(params);
			RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(this, 200));
			videoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			videoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			mVideoView.setLayoutParams(videoParams);
			if (playList.size() != 0) {
				if (mCurrentIndex == playList.size()) {
					if (!isCacheVideo && !playList.get(mCurrentIndex - 1).isAvd) {
						mController.show();
					}
				} else {
					if (!isCacheVideo && !playList.get(mCurrentIndex).isAvd) {
						mController.show();
					}
				}
			}
			if (share_layout_1.getVisibility() == View.VISIBLE) {
				setVerticalShareView2();
			} else {
				setVerticalShareView();
			}
		}
	}

	/**
	 * Shows or hides the cover image over the player and sizes it: full screen in landscape,
	 * screen width by 200 dp in portrait, the same height as the portrait video.
	 */
	private void showTopImageLayer(boolean show) {
		if (!isCacheVideo) {
			mShowFullImage = show;
			if (show) {
				mTopImageLayer.setVisibility(View.VISIBLE);
			}else{
				mTopImageLayer.setVisibility(View.GONE);
			}
			int width = DeviceUtil.getScreenWidth(NFVideoPlayer.this);
			if (NFVideoPlayer.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				int height = DeviceUtil.getScreenHeight(NFVideoPlayer.this);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
				mTopImageLayer.setLayoutParams(params);
				mFullImage.setLayoutParams(params);
			} else {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, Utils.dip2px(NFVideoPlayer.this, 200));
				mTopImageLayer.setLayoutParams(params);
				mFullImage.setLayoutParams(params);
			}
		}
	}

	/**
	 * Hides the controller while an ad entry plays, so seek and pause controls are offered only
	 * over the main video. With an empty playlist nothing changes.
	 */
	private void showController() {
		if (isCacheVideo) {
			mController.show();
		} else if (playList.size() != 0) {
			if (mCurrentIndex == playList.size()) {
				if (!playList.get(mCurrentIndex - 1).isAvd) {
					mController.show();
				} else {
					mController.hide();
				}
			} else {
				if (!playList.get(mCurrentIndex).isAvd) {
					mController.show();
				} else {
					mController.hide();
				}
			}
		}
	}

	/**
	 * The variants without "2" size the second share page with three columns; the "2" variants
	 * size the first page with two. Portrait uses half the screen width and 200 dp of height.
	 */
	private void setVerticalShareView() {
		int screenWidth = DeviceUtil.getScreenWidth(NFVideoPlayer.this);
		int layoutWidth = screenWidth / 2;
		LinearLayout.LayoutParams shareParams = new LinearLayout.LayoutParams(layoutWidth, Utils.dip2px(this, 200));
		mShareContainer.setLayoutParams(shareParams);
		initShareImageView(layoutWidth, DeviceUtil.dip2px(NFVideoPlayer.this, 200), DeviceUtil.dip2px(NFVideoPlayer.this, 18), DeviceUtil.dip2px(
				NFVideoPlayer.this, 12));
	}
	
	private void setVerticalShareView2() {
		int screenWidth = DeviceUtil.getScreenWidth(NFVideoPlayer.this);
		int layoutWidth = screenWidth / 2;
		LinearLayout.LayoutParams shareParams = new LinearLayout.LayoutParams(layoutWidth, Utils.dip2px(this, 200));
		mShareContainer.setLayoutParams(shareParams);
		initShareImageView2(layoutWidth, DeviceUtil.dip2px(NFVideoPlayer.this, 200), DeviceUtil.dip2px(NFVideoPlayer.this, 18), DeviceUtil.dip2px(NFVideoPlayer.this, 12));
	}

	/**
	 * Landscape share panel: half the screen width at full height, with larger label sizes than in
	 * portrait.
	 */
	private void setHorizentalShareView() {
		int screenWidth = DeviceUtil.getScreenWidth(NFVideoPlayer.this);
		int screenHeight = DeviceUtil.getScreenHeight(NFVideoPlayer.this);
		int layoutWidth = screenWidth / 2;
		RelativeLayout.LayoutParams shareParams = new RelativeLayout.LayoutParams(layoutWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
		mShareContainer.setLayoutParams(shareParams);
		initShareImageView(layoutWidth, screenHeight, Utils.dip2px(this, 24), Utils.dip2px(this, 20));
	}
	
	private void setHorizentalShareView2() {
		int screenWidth = DeviceUtil.getScreenWidth(NFVideoPlayer.this);
		int screenHeight = DeviceUtil.getScreenHeight(NFVideoPlayer.this);
		int layoutWidth = screenWidth / 2;
		RelativeLayout.LayoutParams shareParams = new RelativeLayout.LayoutParams(layoutWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
		mShareContainer.setLayoutParams(shareParams);
		initShareImageView2(layoutWidth, screenHeight, Utils.dip2px(this, 24), Utils.dip2px(this, 20));
	}

	/**
	 * Square share button sized to 8% of the height, e.g. 1920 px gives 153 px, placed at the
	 * right edge and centred vertically.
	 */
	private void initShareButtonView(int screenWidth, int screenHeight) {
		int buttonWidth = (int) (screenHeight * 0.08);
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(buttonWidth, buttonWidth);
		buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
		buttonParams.rightMargin = 2;
		mShareButton.setLayoutParams(buttonParams);
	}

	/**
	 * Each image is 30% of the panel width, and the free space is split evenly around three
	 * columns. For width 540: image 162, margin (540 - 486) / 4 = 13, text margin 13.
	 */
	private void initShareImageView(int width, int screenHeight, int textHeight, int textSize) {
		int imageWidth = (int) (width * 0.3);
		int margin = (int) (width * 0.025);
		int ll_margin = (width - imageWidth * 3) / 4;
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(imageWidth, imageWidth);
		Utils.applyImageLayoutParams(this, mShareContainer, imageParams, textHeight, ll_margin);
		Utils.applyTextLayoutParams(this, mShareContainer, textSize, margin);
	}
	
	/**
	 * Same sizing for two columns. For width 540: image 162, margin (540 - 324) / 3 = 72.
	 */
	private void initShareImageView2(int width, int screenHeight, int textHeight, int textSize) {
		int imageWidth = (int) (width * 0.3);
		int margin = (int) (width * 0.025);
		int ll_margin = (width - imageWidth * 2) / 3;
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(imageWidth, imageWidth);
		Utils.applyImageLayoutParams(this, mShareContainer, imageParams, textHeight, ll_margin);
		Utils.applyTextLayoutParams(this, mShareContainer, textSize, margin);
	}

	/**
	 * Shares the selected camera's video. It needs a shareMap entry, which exists once the video
	 * URL is known or when onCreate seeded it, and a shareContentMap entry from requestShareInfo.
	 * When only the second is missing, one share info request starts and the user taps again after
	 * it returns. Every share except copy is then recorded with saveShareVideoTrace.
	 */
	public void shareContent(AppConstants.ShareType type) {
		if (shareMap.containsKey(serverPos)) {
			if(shareContentMap.containsKey(serverPos)){
				ShareResultEntity shareEntity = shareContentMap.get(serverPos);
				boolean needStatistic = true;
				String shareTraceType = "";
				switch (type) {
				case WECHAT:
					shareTraceType = "Wechat_timeline";
					sendWeChat(shareEntity.getTitle(), "", shareEntity.getShare_pic(), shareEntity.getShare_url());
					break;
				case QQ:
					shareTraceType = "qq";
					sendQQ(shareEntity.getTitle(), "", shareEntity.getShare_pic(),shareEntity.getShare_url());
					break;
				case SINA:
					shareTraceType = "Weibo";
					sendWeibo(shareEntity.getShare_pic(), shareEntity.getTitle()+shareEntity.getShare_url());
					break;
				case PYQ:
					shareTraceType = "Wechat_friend";
					sendWeChatPyq(shareEntity.getTitle(), "", shareEntity.getShare_pic(),shareEntity.getShare_url());
					break;
				case MESSAGE:
					shareTraceType = "Sms";
					sendSms(shareEntity.getTitle(), shareEntity.getShare_url());
					break;
				case COPY:
					needStatistic = false;
					Utils.copyToClipboard(NFVideoPlayer.this, shareEntity.getShare_url());
					showToast("已复制");
					break;
				default:
					needStatistic = false;
					break;
				}
				if(needStatistic){
					saveShareVideoTrace(shareEntity.getVideo_id(), shareTraceType);
				}
			}else {
				if(isRequestingShare){
					Toast.makeText(this, "正在请求中请稍后!", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(this, "正在请求中请稍后!", Toast.LENGTH_SHORT).show();
					isRequestingShare = true;
					mlists.clear();
					mlists.add(shareMap.get(serverPos));
					mShareListEntity = new ShareList(mlists);
					requestShareInfo(mShareListEntity);
				}
			}
		} else {
			Toast.makeText(this, "正在请求中请稍后!", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// Play button. For a favourite on disk it restarts the file list from entry 0. Otherwise
		// it waits for the ad list and builds the playlist from the clips of serverPos.
		case R.id.ico_play:
			if (mFromFav) {
				if (favVideoIsLocal) {
					mIsPlayStoped = false;
					showTopImageLayer(false);
					mCurrentIndex = 0;
					playVideo(playList.get(0).url, true);
				}else{
					if(hasGetAvds){
						ArrayList<Avd> avds = newAvds.get(serverPos);
						playList.clear();
						// No ads for this camera: a single main entry, streamed or read from disk
						// according to favVideoIsLocal.
						if (avds == null) {
							playList.add(new PlayEntity(false, mFavVideoUrl));
							playVideo(mFavVideoUrl, favVideoIsLocal);
							mIsPlayStoped = false;
							showTopImageLayer(false);
							mCurrentIndex = 0;
							return;
						}else{
							// With two clips, the first clip's video_position decides the order.
							// true gives [ad0, main, ad1, main]; false gives [ad1, main, ad0,
							// main].
							if (avds.size() == 2) {
								if (avds.get(0).isVideo_position()) {
									playList.add(new PlayEntity(true, avds.get(0).getVideo_url()));
									playList.add(new PlayEntity(false, mFavVideoUrl));
									playList.add(new PlayEntity(true, avds.get(1).getVideo_url()));
									playList.add(new PlayEntity(false, mFavVideoUrl));
								} else {
									playList.add(new PlayEntity(true, avds.get(1).getVideo_url()));
									playList.add(new PlayEntity(false, mFavVideoUrl));
									playList.add(new PlayEntity(true, avds.get(0).getVideo_url()));
									playList.add(new PlayEntity(false, mFavVideoUrl));
								}
								mIsPlayStoped = false;
								showTopImageLayer(false);
								mCurrentIndex = 0;
								playVideo(playList.get(0).url, false);
							} else if (avds.size() == 1) {
								// With one clip, true puts it before the main video. false gives
								// [main, ad, main], so the main video plays again after the clip.
								if(avds.get(0).isVideo_position()){
									playList.add(new PlayEntity(true, avds.get(0).getVideo_url()));
									playList.add(new PlayEntity(false, mFavVideoUrl));
								}else{
									playList.add(new PlayEntity(false, mFavVideoUrl));
									playList.add(new PlayEntity(true, avds.get(0).getVideo_url()));
									playList.add(new PlayEntity(false, mFavVideoUrl));
								}
								mIsPlayStoped = false;
								showTopImageLayer(false);
								mCurrentIndex = 0;
								playVideo(playList.get(0).url, false);
							}
						}
					}else {
						Toast.makeText(this, "请稍等视频正在努力加载中...", Toast.LENGTH_SHORT).show();
						// Re-requests the ads only when no request is running. The user presses
						// play again once they arrive.
						if (!isRequestingAvds) {
							isRequestingAvds = true;
							requestAvdsNew();
						}
					}
				}
			} else if (!mFromDownload) {
				// Live mode needs a selected camera, the ad list and that camera's video URL. A
				// missing URL is fetched, and the user presses play again.
				if (serverPos == null) {
					Toast.makeText(this, "请稍等视频正在努力加载中...", Toast.LENGTH_SHORT).show();
				} else {

					if (hasGetAvds) {
						ArrayList<Avd> avds = newAvds.get(serverPos);
						if (avds == null) {
							if (videosMap.containsKey(serverPos)) {
								playList.clear();
								String videoUrl = videosMap.get(serverPos);
								playList.add(new PlayEntity(false, videoUrl));
								mCurrentIndex = 0;
								playVideo(videoUrl, false);
								mIsPlayStoped = false;
								showTopImageLayer(false);
							} else {
								Toast.makeText(this, "请稍等视频正在努力加载中...", Toast.LENGTH_SHORT).show();
								requestImagesOrVideo(channel, "video", offset, serverPos);
							}
						} else {
							if (videosMap.containsKey(serverPos)) {
								String videoUrl = videosMap.get(serverPos);
								playList.clear();
								if (avds.size() == 2) {
									if (avds.get(0).isVideo_position()) {
										playList.add(new PlayEntity(true, avds.get(0).getVideo_url()));
										playList.add(new PlayEntity(false, videoUrl));
										playList.add(new PlayEntity(true, avds.get(1).getVideo_url()));
										playList.add(new PlayEntity(false, videoUrl));
									} else {
										playList.add(new PlayEntity(true, avds.get(1).getVideo_url()));
										playList.add(new PlayEntity(false, videoUrl));
										playList.add(new PlayEntity(true, avds.get(0).getVideo_url()));
										playList.add(new PlayEntity(false, videoUrl));
									}
									mIsPlayStoped = false;
									showTopImageLayer(false);
									mCurrentIndex = 0;
									playVideo(playList.get(0).url, false);
								} else if (avds.size() == 1) {
									if (avds.get(0).isVideo_position()) {
										playList.add(new PlayEntity(true, avds.get(0).getVideo_url()));
										playList.add(new PlayEntity(false, videoUrl));
									} else {
										playList.add(new PlayEntity(false, videoUrl));
										playList.add(new PlayEntity(true, avds.get(0).getVideo_url()));
										playList.add(new PlayEntity(false, videoUrl));
									}
									mIsPlayStoped = false;
									showTopImageLayer(false);
									mCurrentIndex = 0;
									playVideo(playList.get(0).url, false);
								}
							} else {
								Toast.makeText(this, "请稍等视频正在努力加载中...", Toast.LENGTH_SHORT).show();
								requestImagesOrVideo(channel, "video", offset, serverPos);
							}
						}
					} else {
						Toast.makeText(this, "请稍等视频正在努力加载中...", Toast.LENGTH_SHORT).show();
						if (!isRequestingAvds) {
							isRequestingAvds = true;
							requestAvdsNew();
						}
					}
				}
			}
			break;
		case R.id.tabComments:
			tabComments.setBackgroundColor(Color.parseColor("#39414c"));
			tabSpeek.setBackgroundColor(Color.parseColor("#1a2127"));
			tabVote.setBackgroundColor(Color.parseColor("#1a2127"));
			commentsContainer.setVisibility(View.VISIBLE);
			speekContainer.setVisibility(View.GONE);
			voteContainer.setVisibility(View.GONE);
			break;
		case R.id.tabSpeek:
			tabComments.setBackgroundColor(Color.parseColor("#1a2127"));
			tabSpeek.setBackgroundColor(Color.parseColor("#39414c"));
			tabVote.setBackgroundColor(Color.parseColor("#1a2127"));
			commentsContainer.setVisibility(View.GONE);
			speekContainer.setVisibility(View.VISIBLE);
			voteContainer.setVisibility(View.GONE);
			break;
		case R.id.tabVote:
			tabComments.setBackgroundColor(Color.parseColor("#1a2127"));
			tabSpeek.setBackgroundColor(Color.parseColor("#1a2127"));
			tabVote.setBackgroundColor(Color.parseColor("#39414c"));
			commentsContainer.setVisibility(View.GONE);
			speekContainer.setVisibility(View.GONE);
			voteContainer.setVisibility(View.VISIBLE);
			// The vote page is fetched here only if it has not loaded yet. When the location is
			// still unknown, the lookup starts first and the vote page needs another tap.
			if(isGetingVote){
				Toast.makeText(this, "正在请求中请稍候!", Toast.LENGTH_SHORT).show();
			}else if(!mGetVote){
				if(requestLocationSuccess){
					isGetingVote = true;
					requestVotePageData(show_id, country, province, city);
				}else if(isRequestingLocation){
					Toast.makeText(this, "正在请求中请稍候!", Toast.LENGTH_SHORT).show();
				}else{
					isRequestingLocation = true;
					requestLocation();
				}
			}
			break;
		case R.id.tv_jchtk:
			Intent capture_intent = new Intent(this, CaptureActivity.class);
			startActivity(capture_intent);
			break;
		case R.id.ll_wechat:
			shareContent(AppConstants.ShareType.WECHAT);
			break;
		case R.id.ll_pyq:
			shareContent(AppConstants.ShareType.PYQ);
			break;
		// Download. queryDownloadStatus returns 2 for a finished file and 1 for one in progress.
		// Otherwise downloadStatusMap, external storage, the ad list and the network are checked
		// in turn. With no ads the main video is queued at once; with ads DownloadAvdsTask fetches
		// the clips first and queues the main video when they are saved.
		case R.id.ll_download:
			 if(mFromDownload){
				 Toast.makeText(NFVideoPlayer.this, "已经下载!", Toast.LENGTH_SHORT).show();
			 }else if(mFromFav){
				int download_status = queryDownloadStatus(favoEntity.videoUrl);
				if(download_status == 2){
				 	Toast.makeText(NFVideoPlayer.this, "已经下载!", Toast.LENGTH_SHORT).show();
				 }else if(download_status == 1){
					 Toast.makeText(NFVideoPlayer.this, "视频下载中,请稍候!", Toast.LENGTH_SHORT).show();
				 }else{
					 if(downloadStatusMap.containsKey(serverPos)){
						 Toast.makeText(NFVideoPlayer.this, "视频下载中,请稍候!", Toast.LENGTH_SHORT).show();
					 }else{
						 if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							 showToast("当前存储卡不可用,请检查后再试!");
						 }else{
							if(!hasGetAvds){
								Toast.makeText(this, "请稍等视频正在努力加载中...", Toast.LENGTH_SHORT).show();
							}else{
								if(Utils.isNetworkAvailable(this,true)){
									ArrayList<Avd> avds = newAvds.get(serverPos);
									if(avds == null){
										VideoEntity entity = new VideoEntity();
										// In favourite mode this entry was seeded in onCreate, so
										// the title and link can be read without a request.
										ShareResultEntity shareEntity = shareContentMap.get(serverPos);
										entity.download_title = shareEntity.getTitle();
										entity.favoOffset = offset;
										entity.favoProgram = shareEntity.getTitle();
										entity.share_desc = shareEntity.title+shareEntity.getShare_url();
										entity.share_link = shareEntity.getShare_url();
										entity.share_thumb = shareEntity.getShare_pic();
										entity.share_title = shareEntity.getTitle();
										entity.download_image_url = favoEntity.download_image_url;
										entity.videoUrl = favoEntity.videoUrl;
										entity.videoThumb = favoEntity.videoThumb;
										entity.signal_no = favoEntity.signal_no;

										Toast.makeText(NFVideoPlayer.this,"开始下载视频,请稍候!",Toast.LENGTH_SHORT).show();
										startDownload(entity);
										saveShareVideoTrace(shareEntity.video_id, "download");
									}else{
										Toast.makeText(NFVideoPlayer.this,"开始下载视频,请稍候!",Toast.LENGTH_SHORT).show();
										new DownloadAvdsTask().execute(new String[]{serverPos});
									}
								}
							 }
						 }
					 }
				 }
			 }else{
				 // In live mode the share info must be present before a download can start,
				 // because its title, link and picture fill the stored download metadata; a
				 // missing entry is requested first.
				 int download_status = queryDownloadStatus(videosMap.get(serverPos));
				 if(download_status == 2){
					 Toast.makeText(NFVideoPlayer.this, "已经下载!", Toast.LENGTH_SHORT).show();
				 }else if(download_status == 1){
					 Toast.makeText(NFVideoPlayer.this, "视频下载中,请稍候!", Toast.LENGTH_SHORT).show();
				 }else{
					 if(!shareContentMap.containsKey(serverPos)){
						 if(isRequestingShare){
							 Toast.makeText(NFVideoPlayer.this, "正在获取分享信息请稍后再尝试下载!", Toast.LENGTH_SHORT).show();
						 }else{
							 Toast.makeText(NFVideoPlayer.this, "正在获取分享信息请稍后再尝试下载!", Toast.LENGTH_SHORT).show();
							 isRequestingShare = true;
							 mlists.clear();
							 mlists.add(shareMap.get(serverPos));
							 mShareListEntity = new ShareList(mlists);
							 requestShareInfo(mShareListEntity);
						 }
					}else{
						 if(downloadStatusMap.containsKey(serverPos)){
							 Toast.makeText(NFVideoPlayer.this, "视频下载中,请稍候!", Toast.LENGTH_SHORT).show();
						 }else{
							 if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
								 showToast("当前存储卡不可用,请检查后再试!");
							 }else{
								if(Utils.isNetworkAvailable(this,true)){
									ArrayList<Avd> avds = newAvds.get(serverPos);
									if(avds == null){
										VideoEntity entity = new VideoEntity();
										ShareResultEntity shareEntity = shareContentMap.get(serverPos);
										entity.download_title = shareEntity.getTitle();
										entity.favoOffset = offset;
										entity.favoProgram = shareEntity.getTitle();
										entity.share_desc = shareEntity.title+shareEntity.getShare_url();
										entity.share_link = shareEntity.getShare_url();
										entity.share_thumb = shareEntity.getShare_pic();
										entity.share_title = shareEntity.getTitle();
										entity.download_image_url = imagesMap.get(serverPos);
										entity.videoUrl = videosMap.get(serverPos);
										entity.videoThumb = imagesMap.get(serverPos);
										entity.signal_no = serverPos;
										
										Toast.makeText(NFVideoPlayer.this,"开始下载视频,请稍候!",Toast.LENGTH_SHORT).show();
										startDownload(entity);
										saveShareVideoTrace(shareEntity.video_id, "download");
									}else{
										Toast.makeText(NFVideoPlayer.this,"开始下载视频,请稍候!",Toast.LENGTH_SHORT).show();
										new DownloadAvdsTask().execute(new String[]{serverPos});
									}
								}
							 }
						 }
					}
				 }
			 }
			break;
		case R.id.ll_qq:
			shareContent(AppConstants.ShareType.QQ);
			break;
		case R.id.ll_sina:
			shareContent(AppConstants.ShareType.SINA);
			break;
		case R.id.ll_message:
			shareContent(AppConstants.ShareType.MESSAGE);
			break;
		case R.id.iv_pai:
			Intent pai = new Intent(NFVideoPlayer.this, CaptureActivity.class);
			startActivity(pai);
			break;
		case R.id.iv_gifts:
			openLotteryPage();
			break;
		// Sends a trimmed, non-empty comment once the location is known. The field is cleared
		// before sending, so a failed send loses the text.
		case R.id.btn_sendComments:
			if(isSendingComment){
				Toast.makeText(this, "正在发表评论请稍候再发!", Toast.LENGTH_SHORT).show();
			}else{
				String comment = et_comment.getText().toString().trim();
				if(TextUtils.isEmpty(comment)){
					et_comment.setText("");
					Toast.makeText(this, "评论内容不能为空!", Toast.LENGTH_SHORT).show();
				}else{
					if(requestLocationSuccess){
						et_comment.setText("");
						isSendingComment = true;
						sendComment(show_id, comment, country, province, city);
					}else if(isRequestingLocation){
						Toast.makeText(this, "正在请求中请稍候!", Toast.LENGTH_SHORT).show();
					}else{
						isRequestingLocation = true;
						requestLocation();
					}
				}
			}
			break;
		case R.id.btn_clear:
			et_comment.setText("");
			break;
		case R.id.iv_speek:
			startVideoActivity();
			break;
		// "More" switches to the three-column second page sized for the current orientation.
		// ll_back returns to the first page.
		case R.id.ll_share_more:
			if (isFullScreen) {
				setHorizentalShareView();
			} else {
				setVerticalShareView();
			}
			showWhichShare(false);
			break;
		case R.id.ll_email:
			shareContent(AppConstants.ShareType.COPY);
			break;
		// Favourite. In live mode it needs the selected camera's video URL; without it the URL is
		// fetched and the user taps again.
		case R.id.ll_favo:
			if (mFromFav) {
				Toast.makeText(this, "亲,您已经收藏过了!", Toast.LENGTH_SHORT).show();
			} else if (mFromDownload) {
				Toast.makeText(this, "正在收藏中请稍后!", Toast.LENGTH_SHORT).show();
				saveFavo(downloadEntity.download_title, downloadEntity.favoOffset, downloadEntity.download_image_url, downloadEntity.videoUrl);
			} else {
				if (isSaveFaving) {
					Toast.makeText(this, "正在收藏中请稍后!", Toast.LENGTH_SHORT).show();
				} else {
					 String imageUrl = imagesMap.get(serverPos);
					 String videoUrl = videosMap.get(serverPos);
					if(videoUrl != null ){
						Toast.makeText(this, "正在收藏中请稍后!", Toast.LENGTH_SHORT).show();
						isSaveFaving = true;
						saveFavo(title, offset, imageUrl, videoUrl);
					}else{
						requestImagesOrVideo(channel, "video", offset, serverPos);
					}
				}
			}
			break;
		case R.id.ll_back:
			if (isFullScreen) {
				setHorizentalShareView2();
			} else {
				setVerticalShareView2();
			}
			showWhichShare(true);
			break;
		case R.id.tv_mySpeek:
			Intent intent = new Intent(this, VideoPlayActivityNew.class);
			startActivity(intent);
			break;
		// Posts the checked option once a choice exists and the location is known. isVoting blocks
		// a second post until the reply comes back.
		case R.id.voteBtn:
			if(isVoting){
				Toast.makeText(this, "投票中请稍候!", Toast.LENGTH_SHORT).show();
			}else{
				if(vote_id == null){
					Toast.makeText(this, "请选择后再投票!", Toast.LENGTH_SHORT).show();
				}else{
					if(requestLocationSuccess){
						isVoting = true;
						postVote(show_id, vote_id, country, province, city);
					}else if(isRequestingLocation){
						Toast.makeText(this, "正在请求中请稍候!", Toast.LENGTH_SHORT).show();
					}else{
						isRequestingLocation = true;
						requestLocation();
					}
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Opens the lottery. With one unused chance the single screen gets its timestamp; with several
	 * the select screen gets the whole list; with none nothing opens. The request code tells
	 * onActivityResult how to read the result.
	 */
	private void openLotteryPage() {
		int count = timestamp_lists.size();
		if(count > 0){
			Intent lottery_intent;
			 int requestCode;
			 if(count == 1){
				 lottery_intent = new Intent(this, LotteryActivity.class);
				 lottery_intent.putExtra("timestamp", timestamp_lists.get(0));
				 lottery_intent.putExtra("from_channel", 2);
				 requestCode = LOTTERY_SINGLE;
			 }else{
				 lottery_intent = new Intent(this, LotterySelectActivity.class);
				 lottery_intent.putStringArrayListExtra("timestamps", timestamp_lists);
				 // every listed timestamp is an unused chance (status 1), as the select screen reads them
				 lottery_intent.putIntegerArrayListExtra("lottery_status", new ArrayList<Integer>(Collections.nCopies(count, 1)));
				 lottery_intent.putExtra("from_channel", 2);
				 requestCode = LOTTERY_MULTI;
			 }
			 startActivityForResult(lottery_intent, requestCode);
		}
	}

	/**
	 * Maps a clip URL to a file in the external cache named by its MD5 plus ".mp4". The same URL
	 * always gives the same path, so DownloadAvdsTask can skip clips already saved and the stored
	 * paths still point to them. It returns null if MD5 is unavailable.
	 */
	public String getSavePath(String url) {
		String path = null;
		try {
			path = getExternalCacheDir().getAbsolutePath() + File.separator + MD5Util.getMD5(url) + ".mp4";
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * The first recording goes through the guide screen, whose RESULT_OK then starts recording.
	 * Later recordings start directly.
	 */
	private void startVideoActivity() {
		if (DBManager.getInstance(mContext).isFirstVideo()) {
			Intent intent = new Intent(mContext, CameraGuidePageActivity.class);
			intent.putExtra("start_from", "from_video");
			startActivityForResult(intent, LAUNCH_VIDEO_GUIDE);
		} else {
			startVideoRecordActivity();
		}
	}

	/**
	 * Starts the recorder with the cache folder, normal quality, a font file name and an 18-second
	 * limit; LAUNCH_VIDEO receives the saved path.
	 */
	private void startVideoRecordActivity() {
		Intent intent = new Intent(mContext, SMCCameraActivity.class);
		intent.putExtra(SAVE_VIDEO_FOLDER_PATH_KEY, AppApplication.CATCH_DIR.getAbsolutePath());
		intent.putExtra(VIDEO_QUALITY_KEY, TYPE_QUALITY_NORMAL);
		intent.putExtra(SAVE_APP_FONT_PATH, "MFYueHei_Noncommercial-ExLight.otf");
		intent.putExtra("maxVideoLength", 18);
		startActivityForResult(intent, LAUNCH_VIDEO);
	}

	/**
	 * Drives record, upload and save. A recording is uploaded under a name from UTC time plus a
	 * random part. Upload result 11 registers the clip with the server, 12 reports failure and 22
	 * records again. Lottery results remove the used timestamps and hide the gift icon once none
	 * remain.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case LAUNCH_VIDEO:
			if (resultCode == RES_OK && data != null) {
				Bundle dl = data.getExtras();
				if (dl != null) {
					String path = (String) dl.get(SAVE_VIDEO_PATH_KEY);
					mSaveName = Utils.getUtcTime() + Utils.getRandom() + ".mp4";
					Intent intent = new Intent(mContext, UploadActivity.class);
					intent.putExtra("path", path); // 视频路径
					intent.putExtra("path_name", mSaveName); // 上传后视频名称
					intent.putExtra("user_id", AppApplication.mUserInfo.userId);
					startActivityForResult(intent, LAUNCH_UPLOAD);
				}
			}
			break;
		case LAUNCH_UPLOAD:
			if (data != null) {
				int result = data.getIntExtra("result", -1);
				switch (result) {
				case 12:
					showToast("上传失败!");
					break;
				case 11:
					List<BasicNameValuePair> requestBody = new ArrayList<BasicNameValuePair>();
					requestBody.add(new BasicNameValuePair("show_id", AppApplication.mShowId));
					requestBody.add(new BasicNameValuePair("content_id", mSaveName));
					requestBody.add(new BasicNameValuePair("country", country));
					requestBody.add(new BasicNameValuePair("province", province));
					requestBody.add(new BasicNameValuePair("city", city));
					String host = AppConstants.TYPE_A_HOST;
					String url = "/voteFlow/save_video_id";
					// The program type picks the host and path used to register the clip; TYPE_B
					// uses the other host and path.
					if ("TYPE_B".equals(AppApplication.mProgramType)) {
						host = AppConstants.TYPE_B_HOST;
						url = "/voteFlow/save_video";
					}
					requestHttpService(host, true, url, requestBody, Request_save_video);
					break;
				case 22:
					startVideoActivity();
					break;
				}
			}
			break;
		case LAUNCH_VIDEO_GUIDE:
			if (resultCode == RESULT_OK) {
				startVideoRecordActivity();
			}
			break;
		case LOTTERY_SINGLE:
			if(resultCode == RESULT_OK){
					timestamp_lists.clear();
					iv_gifts.setVisibility(View.GONE);
			}
			break;
		case LOTTERY_MULTI:
			if(resultCode == RESULT_OK){
				// The multi-lottery screen returns the timestamps it used, and each is removed
				// from the pending list.
				ArrayList<String> lists = data.getStringArrayListExtra("timestamps");
				for(String str : lists){
					timestamp_lists.remove(str);
				}
				if(timestamp_lists.size() == 0){
					iv_gifts.setVisibility(View.GONE);
				}
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	/**
	 * Posts a favourite as a form. A null offset is sent as "" and other null values are dropped
	 * by getEntity. The server's message is shown whatever the status, and isSaveFaving is cleared
	 * on every path.
	 */
	public void saveFavo(String title, String offset, String imageUrl, String videoUrl) {
		if (Utils.isNetworkAvailable(this, true)) {
			String s = offset == null ? "" : offset;
			HashMap<String, String> params = new HashMap<String, String>();

			params.put("program", title);
			params.put("offset", s);
			params.put("pic1", imageUrl);
			params.put("url1", videoUrl);
			params.put("signal_no", serverPos);

			Request request = new Request(AppConstants.Favor_Domain + AppConstants.SAVE_FAVO, Request.RequestMethod.POST);
			request.addHeader("Cookie", "user_id=" + user_id + ";user_type=" + user_type);
			HttpEntity entity = null;
			try {
				entity = getEntity(params);
				request.entity = entity;
			} catch (AppException e) {
				e.printStackTrace();
			}
			StringCallBack callback = new StringCallBack() {

				@Override
				public void onFailure(AppException result) {
					super.onFailure(result);
					Toast.makeText(NFVideoPlayer.this, "收藏失败!", Toast.LENGTH_SHORT).show();
					isSaveFaving = false;
				}

				@Override
				public void onSuccess(String response) {
					if (Utils.isEmpty(response)) {
						Toast.makeText(NFVideoPlayer.this, "收藏失败!", Toast.LENGTH_SHORT).show();
						isSaveFaving = false;
					}else{
						try {
							JSONObject jsonObj = new JSONObject(response);
							String status = jsonObj.getString("status");
							String message = jsonObj.getString("message");
							if ("success".equalsIgnoreCase(status)) {
								Toast.makeText(NFVideoPlayer.this, message, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(NFVideoPlayer.this, message, Toast.LENGTH_SHORT).show();
							}
							isSaveFaving = false;
						} catch (JSONException e) {
							e.printStackTrace();
							isSaveFaving = false;
						}
					}
				}
			};
			request.setCallback(callback);
			RequestManager.getInstance().execute(toString(), request);
		}else{
			isSaveFaving = false;
		}
	}

	/**
	 * Loads all ad clips. The reply is a JSON array of objects with signal_no, video_position and
	 * video_url, grouped by signal number in reply order; e.g. two "1" items and one "2" item give
	 * "1" two clips and "2" one. An empty or "null" body still sets hasGetAvds with no clips; a
	 * parse error leaves it unchanged.
	 */
	public void requestAvdsNew() {
		if (!Utils.isNetworkAvailable(this, true)) {
			hasGetAvds = false;
			isRequestingAvds = false;
		} else {
			Request request = new Request(AppConstants.TYPE_B_HOST + AppConstants.GET_ADVS_NEW);
			request.addHeader("Cookie", "user_id=" + user_id + ";user_type=" + user_type);
			StringCallBack callback = new StringCallBack() {

				@Override
				public void onFailure(AppException result) {
					super.onFailure(result);
					hasGetAvds = false;
					isRequestingAvds = false;
				}

				@Override
				public void onSuccess(String response) {
					if (!TextUtils.isEmpty(response) && !"null".equalsIgnoreCase(response)) {
						JSONArray jsonObj;
						try {
							jsonObj = new JSONArray(response);
							newAvds.clear();
							for (int i = 0, j = jsonObj.length(); i < j; i++) {
								JSONObject jo = jsonObj.getJSONObject(i);
								Avd avd = new Avd();
								String signal_no = jo.getString("signal_no");
								boolean position = jo.getBoolean("video_position");
								String url = jo.getString("video_url");
								avd.setSignal_no(signal_no);
								avd.setVideo_position(position);
								avd.setVideo_url(url);
								if (!newAvds.containsKey(signal_no)) {
									ArrayList<Avd> lists = new ArrayList<NFVideoPlayer.Avd>();
									lists.add(avd);
									newAvds.put(signal_no, lists);
								}else{
									newAvds.get(signal_no).add(avd);
								}
							}
							hasGetAvds = true;
							isRequestingAvds = false;
						} catch (JSONException e) {
							e.printStackTrace();
							isRequestingAvds = false;
						}
					} else {
						hasGetAvds = true;
						isRequestingAvds = false;
					}
				}
			};
			request.setCallback(callback);
			RequestManager.getInstance().execute(toString(), request);
		}
	}

	/**
	 * type "image" loads the cover image of every camera; type "video" loads main video URLs for
	 * the camera given in view. After either kind, if the lowest camera still has no video URL, it
	 * becomes serverPos and its video is requested. The camera strip is built only once.
	 */
	public void requestImagesOrVideo(final String channel, final String type, final String offset, String view) {
		if (!Utils.isNetworkAvailable(this, true)) {
			// Without a network only the first request reports it, and it finishes the screen
			// because there are no cameras to show.
			if(firstRequestServers){
				Toast.makeText(this, "无网络，获取失败!", Toast.LENGTH_SHORT).show();
				finish();
				firstRequestServers = false;
			}
		} else {
			String url;
			if ("image".equals(type)) {
				url = AppConstants.Video_Capture_Domain + AppConstants.PLAYBACK3 + "channel=" + channel + "&type=" + type + "&offset=" + offset;
			} else {
				url = AppConstants.Video_Capture_Domain + AppConstants.PLAYBACK3 + "channel=" + channel + "&type=" + type + "&view=" + view + "&offset=" + offset;
			}
			Request request = new Request(url, Request.RequestMethod.GET);
			request.addHeader("Cookie", "user_id=" + user_id + ";user_type=" + user_type);
			final String error = "image".equals(type) ? "获取预览图片失败!" : "获取预览视频失败!";
			StringCallBack callback = new StringCallBack() {

				@Override
				public void onFailure(AppException result) {
					super.onFailure(result);
					Toast.makeText(NFVideoPlayer.this, error, Toast.LENGTH_SHORT).show();
					if(firstRequestServers){
						finish();
						firstRequestServers = false;
					}
				}

				@Override
				public void onSuccess(String response) {
					if (!TextUtils.isEmpty(response) && !"null".equalsIgnoreCase(response)) {
						if(firstRequestServers){
							firstRequestServers = false;
						}
						JSONObject jsonObj;
						try {
							jsonObj = new JSONObject(response);
							Iterator<String> iterator = jsonObj.keys();
							int i = 0;
							while (iterator.hasNext()) {
								String key = iterator.next();
								JSONObject jo = jsonObj.getJSONObject(key);
								String url = jo.getString(type);
								i++;
								if ("image".equals(type)) {
									serverPosList.add(key);
									// Keys are collected until the last one, then sorted as
									// strings before imagesMap is filled. "1", "10", "2" therefore
									// stay in that order, and that order is the strip's order.
									if(i == jsonObj.length() ){
										Collections.sort(serverPosList);
										int m = serverPosList.size();
										for(int n = 0; n< m ; n++){
											String serverNo = serverPosList.get(n);
											JSONObject job = jsonObj.getJSONObject(serverNo);
											String imageUrl = job.getString(type);
											imagesMap.put(serverNo, imageUrl);
											// The first camera's image becomes the cover shown
											// before playback.
											if(n == 0){
												ImageLoader.getInstance().displayImage(imageUrl, mFullImage, AppApplication.getDefaultImageOptions());
											}
										}
									}
								} else {
									videosMap.put(key, url);
									// The first video URL for a camera creates its share entry
									// from the show title and cover image; later replies keep the
									// existing entry.
									if(!shareMap.containsKey(key)){
										ShareEntity entity = new ShareEntity(key, title, imagesMap.get(key), videosMap.get(key), offset);
										shareMap.put(key, entity);
									}
								}
							}
							if(imagesMap.size()>0){
								Iterator<String> it = imagesMap.keySet().iterator();
								if(it.hasNext()){
									String key = it.next();
									if(!videosMap.containsKey(key)){
										serverPos = key;
										requestImagesOrVideo(channel, "video", offset, key);
									}
								}
								if(mServersList.size()==0){
									generateServers(imagesMap.size());
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(NFVideoPlayer.this, error, Toast.LENGTH_SHORT).show();
						if(firstRequestServers){
							finish();
							firstRequestServers = false;
						}
					}
				}
			};
			request.setCallback(callback);
			RequestManager.getInstance().execute(toString(), request);
		}
	}

	private void enableSendComment(boolean enable) {
		et_comment.setEnabled(enable);
		btn_clear.setEnabled(enable);
		btn_comment.setEnabled(enable);
	}

	/**
	 * Posts a comment as a form with the location. A "success" status means it was accepted for
	 * review; any other status text is shown to the user.
	 */
	private void sendComment(String show_id, String comment, String country, String province, String city) {
		if (!Utils.isNetworkAvailable(this, true)) {
			isSendingComment = false;
		} else {
			HttpEntity entity;
			try {
				Request request = new Request(AppConstants.TYPE_B_HOST + AppConstants.SAVE_COMMENT,Request.RequestMethod.POST);
				request.addHeader("Cookie", "user_id=" + user_id + ";user_type=" + user_type);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("show_id", show_id);
				params.put("comment", comment);
				params.put("country", country);
				params.put("province", province);
				params.put("city", city);
				entity = getEntity(params);
				request.entity = entity;
				StringCallBack callback = new StringCallBack(){

					@Override
					public void onFailure(AppException result) {
						super.onFailure(result);
						isSendingComment = false;
						Toast.makeText(NFVideoPlayer.this, "发表评论失败!", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(String response) {
						if (!TextUtils.isEmpty(response) && !"null".equalsIgnoreCase(response)) {
							try {
								JSONObject jo = new JSONObject(response);
								String status = jo.getString("status");
								if(status.equals("success")){
									Toast.makeText(NFVideoPlayer.this, "发表评论成功,等待后台审核!", Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(NFVideoPlayer.this, status, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							isSendingComment = false;
						}else{
							Toast.makeText(NFVideoPlayer.this, "发表评论失败!", Toast.LENGTH_SHORT).show();
							isSendingComment = false;
						}
					}
				};
				request.setCallback(callback);
				RequestManager.getInstance().execute(toString(), request);
			} catch (AppException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads the video data for a show id. The first successful load only stores mVideoEntity. A
	 * later one opens the user's own video player with it when tv_mySpeek is visible.
	 */
	public void requestVideoData(String show_id) {
		if (!Utils.isNetworkAvailable(this, true)) {
			isGetingVideoData = false;
		} else {
				Request request = new Request(AppConstants.TYPE_B_HOST + AppConstants.VIDEO_DATA + show_id);
				request.addHeader("Cookie", "user_id=" + user_id + ";user_type=" + user_type);
				StringCallBack callback = new StringCallBack(){

					@Override
					public void onFailure(AppException result) {
						super.onFailure(result);
						mGetVideoData = false;
						isGetingVideoData = false;
						secondLoadSuccess = false;
					}

					@Override
					public void onSuccess(String response) {
						if (!TextUtils.isEmpty(response) && !"null".equalsIgnoreCase(response)) {
							mVideoEntity = new VideoEntity();
							mVideoEntity.parserJson2Entity(response);
							boolean requestStatus = mVideoEntity.status;
							if (requestStatus) {
								String videoUrl = mVideoEntity.videoUrl;
								mGetVideoData = true;
								if(firstRequestVideoData){
									firstRequestVideoData = false;
									secondLoadSuccess = false;
								}else{
									secondLoadSuccess = true;
									if(tv_mySpeek.getVisibility() == View.VISIBLE){
										Intent intent = new Intent(NFVideoPlayer.this,VideoPlayActivityNew.class);
										intent.putExtra("video_entity", mVideoEntity);
										startActivity(intent);
										secondLoadSuccess = false;
									}
								}
							}else{
								mGetVideoData = false;
								Toast.makeText(NFVideoPlayer.this, "获取失败!", Toast.LENGTH_SHORT).show();
								secondLoadSuccess = false;
							} 
							isGetingVideoData = false;
						}else{
							Toast.makeText(NFVideoPlayer.this, "获取失败!", Toast.LENGTH_SHORT).show();
							mGetVideoData = false;
							secondLoadSuccess = false;
						}
					}
				};
				request.setCallback(callback);
				RequestManager.getInstance().execute(toString(), request);
		}
	}
	/**
	 * Loads the vote page for this show, wid and timestamp. vote_status "0" means the user has not
	 * voted: the options are shown and the vote tab is selected. Any other value shows the
	 * results, marks the user's choice and selects the comments tab. Exactly three options are
	 * read; a shorter list is caught by the IndexOutOfBoundsException handler.
	 */
	private void requestVotePageData(String show_id,String country,String province,String city){
		if(!Utils.isNetworkAvailable(this, true)){
			isGetingVote = false;
		}else{
			String url = AppConstants.TYPE_B_HOST + AppConstants.VOTE_PAGE_DATA+show_id+"&wid="+wid+"&timestamp="+timestamp;
			Request request = new Request(url);
			request.addHeader("Cookie", "user_id=" + user_id + ";user_type=" + user_type);
			StringCallBack callback = new StringCallBack(){

				@Override
				public void onFailure(AppException result) {
					super.onFailure(result);
					mGetVote = false;
					isGetingVote = false;
				}

				@Override
				public void onSuccess(String response) {
					System.out.println("arg0:---->"+response);
					if (!TextUtils.isEmpty(response) && !"null".equalsIgnoreCase(response)) {
						VotePageModel vote = new VotePageModel();
						 vote.parserJson(response);
						 String status = vote.getStatus();
						if("success".equals(status)){
							// Lottery state is updated from every successful vote page, before the
							// tab is chosen.
							handlerLottery(vote);
							if(vote.getVote_status().equals("0")){
								commentsContainer.setVisibility(View.GONE);
								speekContainer.setVisibility(View.GONE);
								voteContainer.setVisibility(View.VISIBLE);
								
								tabComments.setBackgroundColor(Color.parseColor("#1a2127"));
								tabSpeek.setBackgroundColor(Color.parseColor("#1a2127"));
								tabVote.setBackgroundColor(Color.parseColor("#39414c"));
								
								sv_options.setVisibility(View.VISIBLE);
								sv_progress.setVisibility(View.GONE);
								List<VoteOptionModel> lists = vote.getOptionModels();
								if(lists != null && lists.size() != 0){
									try {
										VoteOptionModel entity1 = lists.get(0);
										VoteOptionModel entity2 = lists.get(1);
										VoteOptionModel entity3 = lists.get(2);
										vote_title.setText(vote.getTopic_title());
										rb_a.setText(" " + entity1.getSubject());
										rb_b.setText(" " + entity2.getSubject());
										rb_c.setText(" " + entity3.getSubject());
										rb_a.setTag(entity1.getId());
										rb_b.setTag(entity2.getId());
										rb_c.setTag(entity3.getId());
									} catch (IndexOutOfBoundsException e) {
										System.out.println(e.getMessage());
									}
								}

							}else{
								voteContainer.setVisibility(View.GONE);
								speekContainer.setVisibility(View.GONE);
								commentsContainer.setVisibility(View.VISIBLE);
								
								tabComments.setBackgroundColor(Color.parseColor("#39414c"));
								tabSpeek.setBackgroundColor(Color.parseColor("#1a2127"));
								tabVote.setBackgroundColor(Color.parseColor("#1a2127"));
								
								sv_options.setVisibility(View.GONE);
								sv_progress.setVisibility(View.VISIBLE);
								
								List<VoteOptionModel> lists = vote.getOptionModels();
								if(lists != null && lists.size() != 0){
									try {
										String vote_topic_id = vote.getVote_topic_id();
										vote_title.setText(vote.getTopic_title());
										VoteOptionModel entity1 = lists.get(0);
										VoteOptionModel entity2 = lists.get(1);
										VoteOptionModel entity3 = lists.get(2);
										if(entity1.getId().equals(vote_topic_id)){
											iv_choose_1.setVisibility(View.VISIBLE);
										}else if(entity2.getId().equals(vote_topic_id)){
											iv_choose_2.setVisibility(View.VISIBLE);
										}else if(entity3.getId().equals(vote_topic_id)){
											iv_choose_3.setVisibility(View.VISIBLE);
										}
										tv_progress_1.setText(entity1.getSubject());
										tv_progress_2.setText(entity2.getSubject());
										tv_progress_3.setText(entity3.getSubject());
										// Each option's bar uses the height value from the server
										// as its progress.
										progressBar1.setProgress(entity1.getHeight());
										progressBar2.setProgress(entity2.getHeight());
										progressBar3.setProgress(entity3.getHeight());
										tv_progress_v1.setText(" " + entity1.getCount());
										tv_progress_v2.setText(" " + entity2.getCount());
										tv_progress_v3.setText(" " + entity3.getCount());
									} catch (IndexOutOfBoundsException e) {
										System.out.println(e.getMessage());
									}
								}
							}
							mGetVote = true;
						}else{
							mGetVote = false;
							Toast.makeText(NFVideoPlayer.this, "获取失败!", Toast.LENGTH_SHORT).show();
						}
						isGetingVote = false;
					}else{
						Toast.makeText(NFVideoPlayer.this, "获取失败!", Toast.LENGTH_SHORT).show();
						mGetVote = false;
						isGetingVote = false;
					}
				}};
			request.setCallback(callback);
			RequestManager.getInstance().execute(toString(), request);
		}
	}
	
	/**
	 * Shows the gift icon when lottery_count is above zero and lotteries are enabled, and collects
	 * the unused chances (status "1"). After a vote (vote_status "1"), lottery_tip "0" shows the
	 * server message as a toast; any other value replaces an open LotteryDialog with a new one
	 * whose button opens the lottery.
	 */
	private void handlerLottery(VotePageModel vote) {
		String nums = vote.getLottery_count();
		int count = 0;
		if(!Utils.isEmpty(nums)){
			count = Integer.valueOf(nums);
		}
		if(count > 0 && show_lottery){
			iv_gifts.setVisibility(View.VISIBLE);
			ArrayList<VotePageModel.LotteryStatus> lottery_lists = vote.getLottery_status();
			timestamp_lists.clear();
			for(VotePageModel.LotteryStatus status : lottery_lists){
				if(status.status.equals("1")){
					timestamp_lists.add(status.timestamp);
				}
			}
		}else{
			iv_gifts.setVisibility(View.GONE);
		}
		if(show_lottery && "1".equals(vote.getVote_status())){
			String lottery_tip = vote.getLottery_tip();
			if("0".equals(lottery_tip)){
				Toast.makeText(this, vote.getLottery_msg(), Toast.LENGTH_LONG).show();
			}else{
				if(mLotteryDialog != null){
					if(mLotteryDialog.isShowing()){
						mLotteryDialog.dismiss();
					}
					mLotteryDialog = null;
				}
				mLotteryDialog = new LotteryDialog(mContext, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mLotteryDialog.dismiss();
						openLotteryPage();
					}
				},2);
				mLotteryDialog.show();
			}
		}
		
	}

	/**
	 * Posts the vote with wid, timestamp and location. A "success" reply switches to results and
	 * renders them as requestVotePageData does; "failed" shows a generic error and any other
	 * status is shown as text.
	 */
	private void postVote(String show_id,String topic_id,String country,String province,String city){
		if(Utils.isNetworkAvailable(this, true)){
			Request request = new Request(AppConstants.TYPE_B_HOST + AppConstants.POST_VOTE,Request.RequestMethod.POST);
			request.addHeader("Cookie", "user_id="+user_id+";user_type="+user_type);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("show_id", show_id);
			params.put("topic_id", topic_id);
			params.put("country", country);
			params.put("province", province);
			params.put("city", city);
			params.put("wid", wid);
			params.put("timestamp", timestamp);
			try {
				HttpEntity entity = getEntity(params);
				request.entity = entity;
			} catch (AppException e1) {
				e1.printStackTrace();
			}
			StringCallBack callback = new StringCallBack(){

				@Override
				public void onFailure(AppException result) {
					super.onFailure(result);
					isVoting = false;
					Toast.makeText(NFVideoPlayer.this, "投票失败!", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(String response) {
					System.out.println("postvote:----->"+response);
					if (!TextUtils.isEmpty(response) && !"null".equalsIgnoreCase(response)) {
						VotePageModel voteModel = new VotePageModel();
						voteModel.parserJson(response);
						String status = voteModel.getStatus();
						if("success".equals(status)){
							sv_options.setVisibility(View.GONE);
							sv_progress.setVisibility(View.VISIBLE);
							
							handlerLottery(voteModel);
							String vote_topic_id = voteModel.getVote_topic_id();
							List<VoteOptionModel> lists = voteModel.getOptionModels();
							if(lists != null && lists.size() != 0){
								try {
									VoteOptionModel entity1 = lists.get(0);
									VoteOptionModel entity2 = lists.get(1);
									VoteOptionModel entity3 = lists.get(2);
									if(entity1.getId().equals(vote_topic_id)){
										iv_choose_1.setVisibility(View.VISIBLE);
									}else if(entity2.getId().equals(vote_topic_id)){
										iv_choose_2.setVisibility(View.VISIBLE);
									}else if(entity3.getId().equals(vote_topic_id)){
										iv_choose_3.setVisibility(View.VISIBLE);
									}
									tv_progress_1.setText(entity1.getSubject());
									tv_progress_2.setText(entity2.getSubject());
									tv_progress_3.setText(entity3.getSubject());
									progressBar1.setProgress(entity1.getHeight());
									progressBar2.setProgress(entity2.getHeight());
									progressBar3.setProgress(entity3.getHeight());
									tv_progress_v1.setText(" " + entity1.getCount());
									tv_progress_v2.setText(" " + entity2.getCount());
									tv_progress_v3.setText(" " + entity3.getCount());
								} catch (IndexOutOfBoundsException e) {
									System.out.println(e.getMessage());
								}
							}
						}else if("failed".equals(status)){
							Toast.makeText(NFVideoPlayer.this, "投票失败!", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(NFVideoPlayer.this, status, Toast.LENGTH_SHORT).show();
						}
						isVoting = false;
					}else{
						Toast.makeText(NFVideoPlayer.this, "投票失败!", Toast.LENGTH_SHORT).show();
						isVoting = false;
					}
				}};
			request.setCallback(callback);
			RequestManager.getInstance().execute(toString(), request);
		}else{
			isVoting = false;
		}
	}
	
	/**
	 * Gson turns the ShareList into JSON, and only its "share_list" array is sent, as one form
	 * field. The first item of "out_share_list" is read back into ShareResultEntity by matching
	 * field names and stored under its own signal_no, so a reply for another camera does not fill
	 * serverPos.
	 */
	public void requestShareInfo(ShareList params) {
		if (Utils.isNetworkAvailable(this, true)) {
			Request request = new Request(AppConstants.TYPE_B_HOST + AppConstants.SHARE_VIDEO,Request.RequestMethod.POST);
			String param = gson.toJson(params);
			JSONObject jo;
			try {
				jo = new JSONObject(param);
				String key = jo.getJSONArray("share_list").toString();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("share_list", key);
				HttpEntity entity = getEntity(map);
				request.entity = entity;
			} catch (JSONException e2) {
				e2.printStackTrace();
			} catch (AppException e1) {
				e1.printStackTrace();
			}
			StringCallBack callback = new StringCallBack(){

				@Override
				public void onFailure(AppException result) {
					super.onFailure(result);
					isRequestingShare = false;
					Toast.makeText(NFVideoPlayer.this, "获取分享信息失败!", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(String response) {
					if (Utils.isEmpty(response)) {
						isRequestingShare = false;
						Toast.makeText(NFVideoPlayer.this, "获取分享信息失败!", Toast.LENGTH_SHORT).show();
					}else {
						try {
							JSONObject jsonObj = new JSONObject(response);
							String status = jsonObj.getString("status");
							if ("success".equalsIgnoreCase(status)) {
								JSONObject jo = jsonObj.getJSONArray("out_share_list").getJSONObject(0);
								ShareResultEntity entity = gson.fromJson(jo.toString(), ShareResultEntity.class);
								shareContentMap.put(entity.getSignal_no(), entity);
							} else {
								Toast.makeText(NFVideoPlayer.this, jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						isRequestingShare = false;
					}
				}
			};
			request.addHeader("Cookie", "user_id=" + user_id + ";user_type=" + user_type);
			request.setCallback(callback);
			RequestManager.getInstance().execute(toString(), request);
		}
	}

	/**
	 * Builds a UTF-8 form body and skips null values. The getBytes round trip uses the platform
	 * charset, which is UTF-8 on Android, so values pass through unchanged. An empty map gives an
	 * empty body.
	 */
	public static HttpEntity getEntity(Map<String, String> params) throws AppException {
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		HttpEntity entity = null;
		try {
			if (!params.isEmpty()) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					if (entry.getValue() != null) {
						nameValuePair.add(new BasicNameValuePair(entry.getKey(), new String(entry.getValue().getBytes(), "UTF-8")));
					}
				}
			}
			entity = new UrlEncodedFormEntity(nameValuePair, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}
	/**
	 * Wraps a raw string, such as JSON, as a UTF-8 body with no form encoding.
	 */
	public static HttpEntity getEntity(String jsonStr) {
		StringEntity entity = null;
		try {
			entity = new StringEntity(jsonStr,"UTF-8");
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		return entity;
	}
	@Override
	protected void onHttpResult(int requestCode, String result) {
		BaseResultModel brm = null;
		switch (requestCode) {
		case Request_save_video:
			brm = new BaseResultModel();
			brm = brm.parserJson(result);
			if (brm == null) {
				showParseError(requestCode);
			} else {
				String status = brm.getStatus();
				if ("success".equalsIgnoreCase(status)) {
					mVideoEntity = brm.getVideoEntity();
					boolean requestStatus = mVideoEntity.status;
					if (requestStatus) {
						String content_id = mVideoEntity.videoUrl;
						Utils.isEmpty(content_id);
					}else{
						Toast.makeText(this, "获取失败!", Toast.LENGTH_SHORT).show();
					}
					
				} else {
					showToast(brm.getStatus());
				}
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onHttpResultError(int requestCode, ErrorCode errCode) {
	}

	/**
	 * Queues the main video with the download library, together with its title, thumbnail, share
	 * and favourite metadata so the download list can share or favourite it later. The video id
	 * comes from the share info of serverPos when present.
	 */
	private void startDownload(VideoEntity entity) {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			showToast("当前存储卡不可用,请检查后再试!");
			return;
		}
		if (!Utils.isNetworkAvailable(this, true)) {
			return;
		}
		// The second check is a different Utils overload from the one before it, with no
		// arguments.
		if (!Utils.isNetworkAvailable()) {// 网络处于可用状态,但是联网失败,请检查网络!
			return;
		}
		Uri srcUri = Uri.parse(entity.videoUrl);
		DownloadManager.Request request = new DownloadManager.Request(srcUri);
		request.setDestinationInExternalAPPCacheDir(AppApplication.CATCH_DIR);
		request.setTitle(entity.download_title);
		request.setVideoThumbUrl(entity.videoThumb);
		request.setShareLink(entity.share_link);
		request.setShareTitle(entity.share_title);
		request.setShareThumb(entity.share_thumb);
		request.setDescription(entity.share_desc);
		request.setFavoOffset(Utils.isEmpty(entity.favoOffset) ? "" : entity.favoOffset);
		request.setFavoProgram(entity.favoProgram);
		request.setFavoSignalNo(entity.signal_no);
		request.setIsVideoPortrait("1");
		ShareResultEntity shareEntity = shareContentMap.get(serverPos);
		if(shareEntity != null){
			request.setVideoID(shareEntity.video_id);
		}
		request.setDownLoadFrom("sports");
		mDownloadManager.enqueue(request);
		mIsLoading = true;
	}

	/**
	 * Removes the last "/" from the path before posting it: "/a/b/c.mp4" becomes "/a/bc.mp4".
	 */
	private void sendDCMessage(String local_path) {
		if (!TextUtils.isEmpty(local_path)) {
			int index = local_path.lastIndexOf("/");
			String path = local_path.substring(0, index) + local_path.substring(index + 1);
			Message msg = mHandler.obtainMessage();
			msg.obj = path;
			msg.what = HAS_COMPLETED_DOWNLOAD;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Main-thread handler. Message 1 clears the black streaming background. Message 2 adds each
	 * camera label followed by a 1 px separator, then shows the strip and its divider lines.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mVideoView.setBackgroundColor(Color.TRANSPARENT);
				break;
			case HAS_COMPLETED_DOWNLOAD:
				break;
			case 2:
				int j = mServersList.size();
				for (int i = 0; i < j; i++) {
					ImageView line = new ImageView(NFVideoPlayer.this);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
					line.setLayoutParams(params);
					line.setBackgroundColor(Color.parseColor("#6088ac"));
					mServers.addView(mServersList.get(i));
					if (i < j) {
						mServers.addView(line);
					}
				}
				top_comments_line.setVisibility(View.GONE);
				mHSV.setVisibility(View.VISIBLE);
				line_1.setVisibility(View.VISIBLE);
				line_2.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Hides the sliding menu on any message the menu sends through setHandler.
	 */
	private Handler mShareViewHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg){
			if(mSlidingMenu.isShowing()){
				mSlidingMenu.hide(false);
			}
		}
	};
	public VideoBroadcastReceiver receiver;

	/**
	 * One playlist step. isAvd marks an ad clip, which hides the controller and decides whether it
	 * comes back after a rotation.
	 */
	private class PlayEntity {
		boolean isAvd;
		String url;

		public PlayEntity(boolean isAvd, String url) {
			this.isAvd = isAvd;
			this.url = url;
		}

	}

	/**
	 * One ad clip from requestAvdsNew. video_position true puts the clip at the head of the
	 * playlist.
	 */
	private class Avd{
		public String signal_no;
		public boolean video_position;
		public String video_url;

		public String getSignal_no() {
			return signal_no;
		}

		public void setSignal_no(String signal_no) {
			this.signal_no = signal_no;
		}

		public boolean isVideo_position() {
			return video_position;
		}

		public void setVideo_position(boolean video_position) {
			this.video_position = video_position;
		}

		public String getVideo_url() {
			return video_url;
		}

		public void setVideo_url(String video_url) {
			this.video_url = video_url;
		}

		
	}
	/**
	 * Share data for one camera. Gson fills it from the share response by field name, and onCreate
	 * builds it directly for favourites and downloads.
	 */
	public class ShareResultEntity{
		
		String signal_no;
		String title;
		String share_url;
		String share_pic;
		String video_id;
		
		public ShareResultEntity(String signal_no,String title,String share_url,String share_pic,String video_id) {
			this.signal_no = signal_no;
			this.title = title;
			this.share_url = share_url;
			this.share_pic = share_pic;
			this.video_id = video_id;
		}
		
		public String getSignal_no() {
			return signal_no;
		}
		public void setSignal_no(String signal_no) {
			this.signal_no = signal_no;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getShare_url() {
			return share_url;
		}
		public void setShare_url(String share_url) {
			this.share_url = share_url;
		}
		public String getShare_pic() {
			return share_pic;
		}
		public void setShare_pic(String share_pic) {
			this.share_pic = share_pic;
		}
		public String getVideo_id() {
			return video_id;
		}
		public void setVideo_id(String video_id) {
			this.video_id = video_id;
		}
		
	}
	public class ServerClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String[] strs = ((String) v.getTag()).split(",");
			String key = strs[0];
			String pos = strs[1];

			for (int i = 0; i < mServersList.size(); i++) {
				TextView tv = mServersList.get(i);
				if (i == Integer.parseInt(pos)) {
					tv.setBackgroundColor(Color.parseColor("#38424b"));
				} else {
					tv.setBackgroundColor(Color.parseColor("#1a2127"));
				}
			}
			mCurrentIndex = 0;
			playList.clear();
			serverPos = key;
			mVideoView.stopPlayback();
			mVideoView.setVideoURI(null);
			if(!videosMap.containsKey(serverPos)){
				requestImagesOrVideo(channel, "video", offset, serverPos);
			}
			ImageLoader.getInstance().displayImage(imagesMap.get(key), mFullImage, AppApplication.getDefaultImageOptions()); 
			showTopImageLayer(true);
		}
	}

	/**
	 * Maps device rotation in degrees to an orientation request. Within 10 degrees of 0 (upright)
	 * it goes to portrait, and near 90 or 270 to landscape, each gated by flag. Near 180 it asks
	 * for portrait with no gate. E.g. a reading of 85 with flag true requests landscape and clears
	 * flag, and a later 88 does nothing.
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
			if (orientation != ORIENTATION_UNKNOWN) {
				if (orientation > 350 || orientation < 10) {
					if(!flag){	
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
						isFullScreen = false;
						flag = true;
						mController.updateFullScreen();
					}
				} else if (orientation > 80 && orientation < 100) {
					if (flag) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
						isFullScreen = true;
						flag = false;
						mController.updateFullScreen();
					}
				} else if (orientation > 170 && orientation < 190) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
					isFullScreen = false;
					mController.updateFullScreen();
				} else if (orientation > 260 && orientation < 280) {
					if (flag) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
						isFullScreen = true;
						flag = false;
						mController.updateFullScreen();
					}
				}
			}
			
		}

	}

	/**
	 * Finishes the screen on the capture broadcast. A download-complete broadcast is announced
	 * only if its source URL is this favourite's URL or one of the live cameras' video URLs.
	 */
	private class VideoBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.seltetec.nfmedia.action.CAPTURE".equals(action)) {
				finish();
			}else if("android.intent.action.VIDEO_DOWNLOAD_COMPLETE".equals(action)){
				String uri = intent.getStringExtra("uri");
				String local_path = intent.getStringExtra("local_uri");
				if(mFromFav){
					if(favoEntity.videoUrl.equals(uri)){
						showToast("下载完成！");
						sendDCMessage(local_path);
					}
				}else{
					if(videosMap.values().contains(uri)){
						showToast("下载完成！");
						sendDCMessage(local_path);
					}
				}
			}
		}

	}

	@Override
	public void close() {
		this.finish();
		
	}
	/**
	 * List adapter over comment_list. Rows reuse their inflated views through ViewHolder, and each
	 * shows the avatar, the user text and the comment.
	 */
	public class CommentsAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return comment_list.size();
		}

		@Override
		public Object getItem(int position) {
			return comment_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_item_comment, null);
				holder = new ViewHolder();
				holder.header = (ImageView) convertView.findViewById(R.id.iv_userIcon);
				holder.userName = (TextView) convertView.findViewById(R.id.tv_userName);
				holder.comments = (TextView) convertView.findViewById(R.id.tv_userComments);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			CommentListEntity.CommentEntity entity = comment_list.get(position);
			ImageLoader.getInstance().displayImage(entity.pic_url, holder.header, AppApplication.getDefaultImageOptions());
			holder.userName.setText(entity.desc);
			holder.comments.setText(entity.comment);
			
			return convertView;
		}
		private class ViewHolder{
			TextView comments;
			TextView userName;
			ImageView header;
		}
		
	}
	/**
	 * Parses a status/comment JSON object. A missing status becomes "failed" and a missing comment
	 * "".
	 */
	public class Comment{
		public String comment;
		public String status;
		public Comment parserJson(String jsonStr) {
			JSONObject jsonObj;
			try {
				jsonObj = new JSONObject(jsonStr);
				if (jsonObj.has("status")) {
					status = jsonObj.getString("status");
				}else{
					status = "failed";
				}
				if(jsonObj.has("comment")){
					comment = jsonObj.getString("comment");
				}else{
					comment = "";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}
	}
	/**
	 * Fetches one camera's ad clips before its main video is downloaded. Clips not yet in the
	 * cache are saved to getSavePath, and a failed clip has its partial file deleted and ends the
	 * task with false. On success the "before,after" path string, " " for a missing side, is
	 * stored under the main video URL so playLocalVideo can rebuild the playlist later.
	 */
	public class DownloadAvdsTask extends AsyncTask<String, Void, Boolean>{
		public String pos = null;
		
		@Override
		protected Boolean doInBackground(String... params) {
			pos = params[0];
			downloadStatusMap.put(pos, true);
			ArrayList<Avd> avds = newAvds.get(pos);
			boolean result;
			try {
				for(int i=0;i<avds.size();i++){
					String url = avds.get(i).getVideo_url();
					String save_path = getSavePath(url);
					File temp = new File(save_path);
					if(!temp.exists()){
						 result = HttpNetworkUtils.downloadToFile(NFVideoPlayer.this, url, save_path);
						if(!result){
							if(temp.exists()){
								temp.delete();
							}
							return false;
						}
					}
				}
				StringBuilder sb = new StringBuilder();
				// With one clip, video_position true gives "path, " and false gives " ,path",
				// which matches playLocalVideo's placement of the clip before or after the main
				// video.
				if(avds.size() == 1){
					if(avds.get(0).video_position){
						sb.append(getSavePath(avds.get(0).getVideo_url())).append(",").append(" ");
					}else{
						sb.append(" ").append(",").append(getSavePath(avds.get(0).getVideo_url()));
					}
				}else if(avds.size()==2){
					if(avds.get(0).video_position){
						sb.append(getSavePath(avds.get(0).getVideo_url())).append(",").append(getSavePath(avds.get(1).getVideo_url()));
					}else{
						sb.append(getSavePath(avds.get(1).getVideo_url())).append(",").append(getSavePath(avds.get(0).getVideo_url()));
					}
				}
				SharedPreferences.Editor editor = downloadAvdSP.edit();
				if(mFromFav){
					editor.putString(favoEntity.videoUrl, sb.toString());
				}else{
					editor.putString(videosMap.get(pos), sb.toString());
				}
				editor.commit();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(!result){
				downloadStatusMap.remove(pos);
				Toast.makeText(getApplicationContext(), "视频下载失败,请重新下载!", Toast.LENGTH_SHORT).show();
			}else{
				VideoEntity entity = new VideoEntity();
				ShareResultEntity shareEntity = shareContentMap.get(pos);
				entity.download_title = shareEntity.getTitle();
				entity.favoOffset = offset;
				entity.favoProgram = shareEntity.getTitle();
				entity.share_desc = shareEntity.title+shareEntity.getShare_url();
				entity.share_link = shareEntity.getShare_url();
				entity.share_thumb = shareEntity.getShare_pic();
				entity.share_title = shareEntity.getTitle();
				if(mFromFav){
					entity.download_image_url = favoEntity.download_image_url;
					entity.videoUrl = favoEntity.videoUrl;
					entity.videoThumb = favoEntity.videoThumb;
					entity.signal_no = favoEntity.signal_no;
				}else{
					entity.download_image_url = imagesMap.get(pos);
					entity.videoUrl = videosMap.get(pos);
					entity.videoThumb = imagesMap.get(pos);
					entity.signal_no = pos;
				}

				Toast.makeText(NFVideoPlayer.this,"开始下载视频,请稍候!",Toast.LENGTH_SHORT).show();
				startDownload(entity);
			}
		}
	}


	/**
	 * Looks up country, province and city from a public IP lookup service that answers in JSON.
	 * Any failure clears the in-flight flag, so the next comment, vote or vote tab tap tries
	 * again.
	 */
	private void requestLocation(){
		if(Utils.isNetworkAvailable(this, true)){
			Request request = new Request("http://int.dpool.sina.com.cn/iplookup/iplookup.php?format=json");
			StringCallBack callback = new StringCallBack(){

				@Override
				public void onFailure(AppException result) {
					super.onFailure(result);
					isRequestingLocation = false;
					requestLocationSuccess = false;
				}

				@Override
				public void onSuccess(String response) {
					if (Utils.isEmpty(response)) {
						isRequestingLocation = false;
						requestLocationSuccess = false;
					}else{
						JSONObject jsonObj;
						try {
							jsonObj = new JSONObject(response);
							country = jsonObj.getString("country");
							province = jsonObj.getString("province");
							city = jsonObj.getString("city");
							isRequestingLocation = false;
							requestLocationSuccess = true;
						} catch (JSONException e) {
							e.printStackTrace();
							isRequestingLocation = false;
						}
					}
				}
			};
			request.setCallback(callback);
			RequestManager.getInstance().execute(toString(), request);
		}else{
			isRequestingLocation = false;
		}
	}
}
