/*
 * Drives a live-broadcast screen: a poster that starts a stream in a VideoView when tapped, above
 * three tabs for comments, recorded clips and a three-option vote. onCreate builds the views and
 * fetches the live detail JSON by channel name. That callback sets liveUrl, show_id and
 * api_domain, which playing, commenting, voting and the comment list all depend on. Location
 * fields come from AppApplication or from one lookup request and are sent with comments, votes and
 * uploads. Busy flags block repeat requests until a callback clears them, and isFullScreen and
 * flag are shared by toggleFullScreen, the back key and the orientation listener.
 */
package com.seltetec.nfmedia.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import android.widget.VideoView;

import com.arcsoft.SMCCamera.SMCCameraActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.seltetec.common.net.ErrorCode;
import com.seltetec.common.utils.DeviceUtil;
import com.seltetec.http.net.AppException;
import com.seltetec.http.net.Request;
import com.seltetec.http.net.RequestManager;
import com.seltetec.http.net.StringCallBack;
import com.seltetec.nfmedia.AppApplication;
import com.seltetec.nfmedia.AppConstants;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.db.DBManager;
import com.seltetec.nfmedia.models.CommentListEntity;
import com.seltetec.nfmedia.models.LocationModel;
import com.seltetec.nfmedia.models.VoteOptionModel;
import com.seltetec.nfmedia.models.VotePageModel;
import com.seltetec.nfmedia.utils.Utils;
import com.seltetec.nfmedia.widgets.NFVideoControllerView;
import com.seltetec.nfmedia.widgets.ptr.PullToRefreshLayout;
import com.seltetec.nfmedia.widgets.ptr.PullableListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the controller's MediaPlayerControl and as the click and MediaPlayer listener for its
 * own views, so all those callbacks read and write this instance's fields.
 */
public class LivePlayerActivity2 extends BaseActivity implements
		NFVideoControllerView.MediaPlayerControl, View.OnClickListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

	VideoView mVideoView;
	NFVideoControllerView mController; // video controller view
	/**
	 * Marquee text, first taken from the launching intent and then replaced by marquee_title from
	 * the live detail response.
	 */
	String living_tips;
	/**
	 * Set from the detail response's tab_show_flg; onConfigurationChanged reads it so the bottom
	 * views come back in portrait only when tabs are enabled.
	 */
	boolean tab_show_flg;
	/**
	 * Stream address from live_url; playVideo does nothing while it is null, empty or the text
	 * "null".
	 */
	private String liveUrl;
	FrameLayout mAnchorView;
	ImageView mSpeek;
	ImageButton back;
	ImageButton capture;
	/**
	 * Channel name from the intent, appended unencoded to the detail request query.
	 */
	private String channel;
	RelativeLayout mPlayerContainer, mVideoContainer;
	RelativeLayout mTopImageLayer;
	TextView voteTopTitle;
	TextView tabComments, tabSpeek, tabVote;
	LinearLayout mBottomContainer;
	LinearLayout mCommentsContainer;
	RelativeLayout mVoteProgress;
	RelativeLayout mTitleBar;// player title
	PullableListView mPullableListView;
	PullToRefreshLayout mPullToRefreshLayout;

	// Item 3 -----------
	LinearLayout mProgressContainerOne, mProgressContainerTwo, mProgressContainerThree;
	TextView tv_progress_1, tv_progress_v1, tv_progress_2, tv_progress_v2, tv_progress_3,
			tv_progress_v3, voteResultTitle;
	TextView tv_marquee;
	RelativeLayout vote_options;
	private TextView voteBtn;
	ScrollView sv_progress;
	ScrollView sv_options;
	ImageView iv_choose_1, iv_choose_2, iv_choose_3;
	private View marquee_line;

	// item 2----------
	RelativeLayout mSpeekContainer;

	// Item 1 ----------
	LinearLayout mSendCommentContainer;
	ImageView iv_sendComments;
	EditText mCommentArea;
	ImageView iv_speek;
	ProgressBar progressBar1, progressBar2, progressBar3;
	ImageView mFullImage;// show as poster image
	ImageView mIcoPlay, mShareButton;// get startPlay button
	RelativeLayout mShareContainer;
	ProgressBar mProgressBar;// video loading bar
	private CommentsAdapter mCommentsAdapter;
	/**
	 * Backing list for CommentsAdapter: newer pages are inserted at the front and older pages are
	 * appended at the end.
	 */
	ArrayList<CommentListEntity.CommentEntity> comment_list = new ArrayList<CommentListEntity.CommentEntity>();
	/**
	 * Created disabled in initView and enabled only in playVideo, so sensor-driven rotation starts
	 * with playback.
	 */
	VideoOrientationDetector mOrientationDetector = null;
	boolean isFullScreen = false;
	/**
	 * Gates sensor-driven rotation: true lets the detector switch to landscape near 90 or 270
	 * degrees, and false lets it switch to portrait near 0 degrees. Each switch flips it.
	 */
	boolean flag = false;
	/**
	 * All three come from the live detail response and stay null until it succeeds, so any request
	 * built on api_domain must come after that callback.
	 */
	String api_domain, get_timeline_videos_api_url, marquee_show_flg;
	/**
	 * Sent with comments, votes and clip saves; they stay empty until a cached or fetched location
	 * fills them.
	 */
	String country = "", province = "", city = "";
	/**
	 * True while a location lookup is in flight; every path in requestLocation clears it, and
	 * callers check it to avoid a second lookup.
	 */
	boolean isRequestingLocation = false;
	/**
	 * Comments, votes and the vote page are sent only once this is true; until then those taps
	 * start a lookup instead.
	 */
	boolean requestLocationSuccess = false;
	private RadioGroup rg_vote;
	private RadioButton rb_a, rb_b, rb_c;
	private String user_type;
	private String user_id = "";
	// first and last record ids of the loaded comments
	public String mFirst_record_id = "0";
	public String mLast_record_id = "0";

	/**
	 * Option id read from the checked radio button's tag, which requestVotePageData sets; it stays
	 * null until the user picks an option, and the vote button checks for that.
	 */
	public String vote_id;
	/**
	 * Set by the detail callback; until then the vote tab sends no request, and comment or vote
	 * requests would carry null.
	 */
	String show_id;
	/**
	 * Set only when the detail response has code "0" and parses without error; play taps wait on
	 * it.
	 */
	boolean requestLivingInfoSuccess = false;
	/**
	 * Tab last requested by an intent, reapplied once the detail response enables the tabs.
	 */
	private int mTabIndex = 0;
	boolean isSendingComment = false;
	private boolean isVoting = false;
	/**
	 * Message 1 is posted 700 ms after onPrepared. It clears the black background that playVideo
	 * set so the video surface shows, and it reapplies the marquee.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mVideoView.setBackgroundColor(Color.TRANSPARENT);
				marquee();
				break;
			}
		}

	};

	/**
	 * Set on completion. While it is true, getCurrentPosition reports the full duration so the
	 * controller's progress stays at the end; start, seekTo and the play button clear it.
	 */
	private boolean mIsPlayStoped;
	/**
	 * Server msg from a detail response with a nonzero code; once it is set, tapping play only
	 * shows this text.
	 */
	private String mErrorMsg;

	/**
	 * Must run before setListener and selectTab, since both use the views looked up here.
	 */
	private void initView() {
		vote_options = (RelativeLayout) findViewById(R.id.vote_options);
		voteBtn = (TextView) findViewById(R.id.voteBtn);
		sv_options = (ScrollView) findViewById(R.id.sv_options);

		rg_vote = (RadioGroup) findViewById(R.id.rg_vote);
		rb_a = (RadioButton) findViewById(R.id.rb_a);
		rb_b = (RadioButton) findViewById(R.id.rb_b);
		rb_c = (RadioButton) findViewById(R.id.rb_c);

		iv_speek = (ImageView) findViewById(R.id.iv_speek);
		mSendCommentContainer = (LinearLayout) findViewById(R.id.ll_etComments);
		mSendCommentContainer.setVisibility(View.VISIBLE);
		mCommentArea = (EditText) findViewById(R.id.et_comment);
		iv_sendComments = (ImageView) findViewById(R.id.btn_sendComments);

		sv_progress = (ScrollView) findViewById(R.id.sv_progress);

		// Each tab label is HTML with an img tag whose src holds a numeric drawable resource id;
		// the ImageGetters below turn it back into an int with Integer.parseInt.
		String tab1_str = "<img src=\"2130837725\" /> 评论";
		String tab2_str = "<img src=\"2130837718\" /> 18''大声说";
		String tab3_str = "<img src=\"2130837805\" /> 投票";

		mTitleBar = (RelativeLayout) this.findViewById(R.id.titleBar);
		back = (ImageButton) findViewById(R.id.back);
		capture = (ImageButton) findViewById(R.id.tv_pai);
		// The capture button is hidden here even though setListener still gives it a click
		// handler.
		capture.setVisibility(View.GONE);
		mPlayerContainer = (RelativeLayout) findViewById(R.id.playerContainer);
		mVideoContainer = (RelativeLayout) findViewById(R.id.videoContainer);
		mTopImageLayer = (RelativeLayout) findViewById(R.id.top_image_layer);

		mSpeekContainer = (RelativeLayout) findViewById(R.id.speekContainer);
		mVoteContainer = (RelativeLayout) findViewById(R.id.voteContainer);
		mVoteProgress = (RelativeLayout) findViewById(R.id.vote_progress);
		mAnchorView = (FrameLayout) findViewById(R.id.anchorView);
		mVideoView = (VideoView) findViewById(R.id.videoView);
		mProgressBar = (ProgressBar) findViewById(R.id.pb);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar2 = (ProgressBar) findViewById(R.id.progressBar2);
		progressBar3 = (ProgressBar) findViewById(R.id.progressBar3);

		mFullImage = (ImageView) this.findViewById(R.id.full_image);
		mIcoPlay = (ImageView) this.findViewById(R.id.ico_play);
		mSpeek = (ImageView) findViewById(R.id.iv_mySpeek);
		iv_choose_1 = (ImageView) findViewById(R.id.iv_choose_1);
		iv_choose_2 = (ImageView) findViewById(R.id.iv_choose_2);
		iv_choose_3 = (ImageView) findViewById(R.id.iv_choose_3);
		marquee_line = findViewById(R.id.tv_bottom_line);

		tv_marquee = (TextView) findViewById(R.id.tv_marquee);
		// Kept invisible until the detail response sets marquee_show_flg to "true".
		tv_marquee.setVisibility(View.INVISIBLE);
		tabComments = (TextView) findViewById(R.id.tabComments);
		tabSpeek = (TextView) findViewById(R.id.tabSpeek);
		tabVote = (TextView) findViewById(R.id.tabVote);
		// Colour #39414c marks the selected tab and #1a2127 the others; each tab branch in onClick
		// repeats this pattern.
		tabComments.setBackgroundColor(Color.parseColor("#39414c"));
		tabSpeek.setBackgroundColor(Color.parseColor("#1a2127"));
		tabVote.setBackgroundColor(Color.parseColor("#1a2127"));
		voteResultTitle = (TextView) findViewById(R.id.tv_vote_result);
		voteTopTitle = (TextView) findViewById(R.id.vote_title);
		tv_progress_1 = (TextView) findViewById(R.id.tv_progress_1);
		tv_progress_v1 = (TextView) findViewById(R.id.tv_progress_v1);
		tv_progress_2 = (TextView) findViewById(R.id.tv_progress_2);
		tv_progress_v2 = (TextView) findViewById(R.id.tv_progress_v2);
		tv_progress_3 = (TextView) findViewById(R.id.tv_progress_3);
		tv_progress_v3 = (TextView) findViewById(R.id.tv_progress_v3);

		mBottomContainer = (LinearLayout) findViewById(R.id.bottomContainer);
		// Hidden until the detail response sets tab_show_flg; it uses INVISIBLE rather than GONE,
		// so it keeps its space meanwhile.
		mBottomContainer.setVisibility(View.INVISIBLE);
		mCommentsContainer = (LinearLayout) findViewById(R.id.commentsContainer);

		mProgressContainerOne = (LinearLayout) findViewById(R.id.ll_pr1);
		mProgressContainerTwo = (LinearLayout) findViewById(R.id.ll_pr2);
		mProgressContainerThree = (LinearLayout) findViewById(R.id.ll_pr3);
		mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pull_refresh_view);
		mPullableListView = (PullableListView) findViewById(R.id.pull_content_view);
		// Scales the icon to two thirds of its intrinsic size, so a 48x48 drawable gets bounds
		// 0,0,32,32. A src that is not a number would throw NumberFormatException here.
		tabComments.setText(Html.fromHtml(tab1_str, new Html.ImageGetter() {

			@Override
			public Drawable getDrawable(String source) {
				int rId = Integer.parseInt(source);
				Drawable drawable = getResources().getDrawable(rId);
				drawable.setBounds(
						0,
						0,
						(int) Math.round(drawable.getIntrinsicWidth() / 1.5),
						(int) Math.round(drawable.getIntrinsicHeight() / 1.5));
				return drawable;
			}
		}, null));
		tabSpeek.setText(Html.fromHtml(tab2_str, new Html.ImageGetter() {

			@Override
			public Drawable getDrawable(String source) {
				int rId = Integer.parseInt(source);
				Drawable drawable = getResources().getDrawable(rId);
				drawable.setBounds(
						0,
						0,
						(int) Math.round(drawable.getIntrinsicWidth() / 1.5),
						(int) Math.round(drawable.getIntrinsicHeight() / 1.5));
				return drawable;
			}
		}, null));
		tabVote.setText(Html.fromHtml(tab3_str, new Html.ImageGetter() {

			@Override
			public Drawable getDrawable(String source) {
				int rId = Integer.parseInt(source);
				Drawable drawable = getResources().getDrawable(rId);
				drawable.setBounds(
						0,
						0,
						(int) Math.round(drawable.getIntrinsicWidth() / 1.5),
						(int) Math.round(drawable.getIntrinsicHeight() / 1.5));
				return drawable;
			}
		}, null));

		// Created here but not attached until playVideo gives it this activity as its player and
		// mAnchorView as its anchor.
		mController = new NFVideoControllerView(LivePlayerActivity2.this, false);
		mOrientationDetector = new VideoOrientationDetector(LivePlayerActivity2.this);
		mOrientationDetector.disable();
	}

	private void setListener() {
		voteBtn.setOnClickListener(this);
		iv_sendComments.setOnClickListener(this);
		iv_speek.setOnClickListener(this);
		tv_marquee.setOnClickListener(this);
		back.setOnClickListener(this);
		capture.setOnClickListener(this);
		mIcoPlay.setOnClickListener(this);
		mSpeek.setOnClickListener(this);
		mVideoView.setOnErrorListener(this);
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setDrawingCacheEnabled(false);
		// Any touch on the video shows the controller; returning false lets the touch go on to
		// other handlers.
		mVideoView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mController.show();
				return false;
			}
		});
		// Keeps the checked option's id in vote_id; the id comes from the button tag set in
		// requestVotePageData.
		rg_vote.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId = group.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) findViewById(radioButtonId);
				vote_id = (String) rb.getTag();
			}
		});
		tabComments.setOnClickListener(this);
		tabSpeek.setOnClickListener(this);
		tabVote.setOnClickListener(this);
	}

	/**
	 * Lets a relaunch switch tabs without rebuilding the activity; only tab_index is read from the
	 * new intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		int index = intent.getIntExtra("tab_index", 0);
		selectTab(index);
	}

	/**
	 * Switches tabs through performClick, so one onClick branch sets the colours, the visibility
	 * and, for the vote tab, the loading. Any index other than 0 or 1, negatives included, selects
	 * the vote tab.
	 */
	private void selectTab(int index) {
		mTabIndex = index;
		if (index == 0) {
			tabComments.performClick();
		} else if (index == 1) {
			tabSpeek.performClick();
		} else {
			tabVote.performClick();
		}
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_liveplayer);
		initView();
		// No click listeners are set yet, so this selectTab only records mTabIndex; the visible
		// switch happens when the detail callback calls selectTab again.
		int index = getIntent().getIntExtra("tab_index", 0);
		selectTab(index);
		// In portrait the player is 200 dp tall under the title bar; the portrait branch of
		// onConfigurationChanged rebuilds these same parameters.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, Utils.dip2px(this, 200));
		params.addRule(RelativeLayout.BELOW, R.id.titleBar);
		mPlayerContainer.setLayoutParams(params);
		RelativeLayout.LayoutParams params_1 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mAnchorView.setLayoutParams(params_1);

		FrameLayout.LayoutParams vp = new FrameLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mVideoContainer.setLayoutParams(vp);
		RelativeLayout.LayoutParams params_2 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params_2.addRule(RelativeLayout.CENTER_IN_PARENT);
		params_2.addRule(RelativeLayout.ALIGN_BOTTOM);
		params_2.addRule(RelativeLayout.ALIGN_TOP);
		mVideoView.setLayoutParams(params_2);

		living_tips = getIntent().getStringExtra("living_tips");
		String living_img_url = getIntent().getStringExtra("living_img");
		// Without an image URL from the intent the placeholder drawable shows; a successful detail
		// response later loads poster_pic over it.
		if (TextUtils.isEmpty(living_img_url)) {
			mFullImage.setBackgroundResource(R.drawable.imgplaceholder);
		} else {
			ImageLoader.getInstance().displayImage(living_img_url, mFullImage,
					AppApplication.getDefaultImageOptions());
		}
		setListener();
		// Sizes the poster layer for the current orientation and records that it is showing, so
		// rotations resize it too.
		showTopImageLayer(true);
		// Reuses a location cached by an earlier lookup; otherwise one lookup starts here and
		// comments or votes wait for it.
		if (AppApplication.mLoacation != null) {
			city = AppApplication.mLoacation.getCity();
			country = AppApplication.mLoacation.getCountry();
			province = AppApplication.mLoacation.getProvince();
			requestLocationSuccess = true;
		} else {
			isRequestingLocation = true;
			requestLocation();
		}

		channel = getIntent().getStringExtra("channel_name");
		// AppApplication.mUserInfo must be set before this screen starts; onClick reads both
		// values again so a login done elsewhere is picked up.
		user_type = String.valueOf(AppApplication.mUserInfo.userType);
		user_id = AppApplication.mUserInfo.userId;
		requestLiveDetailInfo();
		mCommentsAdapter = new CommentsAdapter();
		mPullableListView.setAdapter(mCommentsAdapter);
		// Pulling down asks for NEW comments, pulling up for OLD ones, and both send the current
		// first and last record ids.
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
		// Removes the line limit and ellipsis on the tapped row's comment view so the whole
		// comment shows.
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
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses only a video that is playing.
		if (mVideoView != null && mVideoView.isPlaying()) {
			mVideoView.pause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// stopPlayback releases the player; disabling the detector stops it from requesting
		// orientations once the activity is gone.
		if (mVideoView != null) {
			mVideoView.stopPlayback();
		}
		mOrientationDetector.disable();
	}

	/**
	 * Left empty, so whatever BaseActivity delivers here is ignored, including the reply to
	 * Request_save_video; the other requests in this class read their replies in their own
	 * StringCallBack.
	 */
	@Override
	protected void onHttpResult(int requestCode, String result) {

	}

	@Override
	protected void onHttpResultError(int requestCode, ErrorCode errCode) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back leaves fullscreen first, with flag false, so the detector goes landscape again only
		// after the device is held upright; a second back press finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isFullScreen) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				isFullScreen = false;
				flag = false;
			} else
				finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Uses GONE rather than INVISIBLE so that in landscape the player takes all the space.
	 */
	public void showBottomViews(boolean show) {
		int vis = show ? View.VISIBLE : View.GONE;
		tv_marquee.setVisibility(vis);
		mBottomContainer.setVisibility(vis);
	}

	/**
	 * 切换横竖屏时调整布局
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape hides the marquee, the tabs and the title bar, sets the window fullscreen and
		// makes the player fill the parent.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			showBottomViews(false);
			getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
			mTitleBar.setVisibility(View.GONE);
			// showTopImageLayer is called again only while the poster is up, to resize it to the
			// new screen size.
			if (mShowFullImage) {
				showTopImageLayer(true);
			}
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			mPlayerContainer.setLayoutParams(params);
			// The player container and the anchor share one params instance, and both fill the
			// parent.
			mAnchorView.setLayoutParams(params);

			FrameLayout.LayoutParams vp = new FrameLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			mVideoContainer.setLayoutParams(vp);

			RelativeLayout.LayoutParams params_1 = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			params_1.addRule(RelativeLayout.CENTER_IN_PARENT);
			mVideoView.setLayoutParams(params_1);
			mController.show();
			marquee();
		} else {
			// In portrait the tabs and marquee come back only when the detail response enabled
			// tabs; otherwise they stay hidden.
			if (tab_show_flg) {
				showBottomViews(true);
			}
			Utils.showStatusBar(this);
			mTitleBar.setVisibility(View.VISIBLE);
			if (mShowFullImage) {
				showTopImageLayer(true);
			}
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, Utils.dip2px(this, 200));
			params.addRule(RelativeLayout.BELOW, R.id.titleBar);
			mPlayerContainer.setLayoutParams(params);
			RelativeLayout.LayoutParams params_1 = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			mAnchorView.setLayoutParams(params_1);

			FrameLayout.LayoutParams vp = new FrameLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			mVideoContainer.setLayoutParams(vp);

			RelativeLayout.LayoutParams params_2 = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			params_2.addRule(RelativeLayout.CENTER_IN_PARENT);
			params_2.addRule(RelativeLayout.ALIGN_BOTTOM);
			params_2.addRule(RelativeLayout.ALIGN_TOP);
			mVideoView.setLayoutParams(params_2);
			mController.show();
			marquee();
		}
	}

	/**
	 * The caller sets isSendingComment before calling, and each reply path below clears it,
	 * including having no network.
	 */
	private void sendComment(String show_id, String comment, String country, String province,
			String city) {
		if (!Utils.isNetworkAvailable(LivePlayerActivity2.this, true)) {
			isSendingComment = false;
		} else {
			try {
				com.seltetec.http.net.Request request = new com.seltetec.http.net.Request(
						api_domain + AppConstants.SAVE_COMMENT, Request.RequestMethod.POST);
				// The user id and type go in a Cookie header built from the values onClick read
				// just before.
				request.addHeader("Cookie", "user_id=" + user_id + ";user_type=" + user_type);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("show_id", show_id);
				params.put("comment", comment);
				params.put("country", country);
				params.put("province", province);
				params.put("city", city);
				request.entity = getEntity(params);

				StringCallBack callback = new StringCallBack() {

					@Override
					public void onFailure(AppException result) {
						super.onFailure(result);
						isSendingComment = false;
						Toast.makeText(LivePlayerActivity2.this, "发表评论失败!", Toast.LENGTH_SHORT)
								.show();

					}

					@Override
					public void onSuccess(String arg0) {
						// An empty body or the literal "null" counts as failure; otherwise a
						// status other than "success" is shown as a toast, and a JSON error still
						// clears the busy flag.
						if (!TextUtils.isEmpty(arg0) && !"null".equalsIgnoreCase(arg0)) {
							try {
								JSONObject obj = new JSONObject(arg0);
								String status = obj.getString("status");
								if (status.equals("success")) {
									Toast.makeText(LivePlayerActivity2.this, "发表评论成功!",
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(LivePlayerActivity2.this, status,
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							isSendingComment = false;
						} else {
							Toast.makeText(LivePlayerActivity2.this, "发表评论失败!",
									Toast.LENGTH_SHORT).show();
							isSendingComment = false;
						}
					}
				};
				request.setCallback(callback);
				// Requests are tagged with this activity's toString() value, the same tag every
				// request in this class uses.
				com.seltetec.http.net.RequestManager.getInstance().execute(toString(), request);
			} catch (AppException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Turns a map into a UTF-8 form body. Entries with null values are skipped, an empty map gives
	 * an empty body, and null is returned only after UnsupportedEncodingException. HashMap order
	 * decides the field order.
	 */
	public static HttpEntity getEntity(Map<String, String> map) throws AppException {
		HttpEntity httpEntity = null;
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		try {
			if (!map.isEmpty()) {
				for (Map.Entry<String, String> entry : map.entrySet()) {
					if (entry.getValue() != null) {
						// Each value is encoded to bytes with the platform default charset and
						// decoded again as UTF-8 before form encoding.
						list.add(new BasicNameValuePair(entry.getKey(), new String(entry
								.getValue().getBytes(), "UTF-8")));
					}
				}
			}
			httpEntity = new UrlEncodedFormEntity(list, "UTF-8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return httpEntity;
	}

	/**
	 * Looked up in initView and toggled by the tab branches of onClick.
	 */
	RelativeLayout mVoteContainer;

	@Override
	public void onClick(View v) {
		// Reads the user again on every click so a login finished in another activity applies at
		// once.
		user_id = AppApplication.mUserInfo.userId;
		user_type = String.valueOf(AppApplication.mUserInfo.userType);
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.tv_pai:

			Intent pai;
			if (DBManager.getInstance(this).isLogin()) {
				pai = new Intent(this, CaptureActivity.class);
			} else {
				pai = new Intent(this, LoginActivity.class);
				pai.putExtra("start_from", "live");
			}
			startActivity(pai);
			break;
		case R.id.ico_play:
			// The server error message comes first and the detail load check second, so a failed
			// show never starts playback.
			if (mErrorMsg != null) {
				Toast.makeText(this, mErrorMsg, Toast.LENGTH_SHORT).show();
				return;
			}

			if (!requestLivingInfoSuccess) {
				Toast.makeText(this, "正在加载中请稍后!", Toast.LENGTH_SHORT).show();
				return;
			}
			mIsPlayStoped = false;
			showTopImageLayer(false);

			playVideo();
			break;
		// Opens the timeline with the URL from the detail response, which is null if that response
		// has not arrived.
		case R.id.tv_marquee:// timeline click
			Intent timeLineIntent = new Intent(this, TimeLineActivity.class);
			timeLineIntent.putExtra("request_url", get_timeline_videos_api_url);
			this.startActivity(timeLineIntent);
			break;
		case R.id.tabComments:
			tabComments.setBackgroundColor(Color.parseColor("#39414c"));
			tabSpeek.setBackgroundColor(Color.parseColor("#1a2127"));
			tabVote.setBackgroundColor(Color.parseColor("#1a2127"));
			mCommentsContainer.setVisibility(View.VISIBLE);
			mSpeekContainer.setVisibility(View.GONE);
			mVoteContainer.setVisibility(View.GONE);
			break;
		case R.id.tabSpeek:
			tabComments.setBackgroundColor(Color.parseColor("#1a2127"));
			tabSpeek.setBackgroundColor(Color.parseColor("#39414c"));
			tabVote.setBackgroundColor(Color.parseColor("#1a2127"));
			mCommentsContainer.setVisibility(View.GONE);
			mSpeekContainer.setVisibility(View.VISIBLE);
			mVoteContainer.setVisibility(View.GONE);
			break;
		// Loads the vote page at most once: after a success mGetVote stays true and later taps
		// only switch the view. With no location yet, the first tap only starts the lookup, and a
		// later tap loads the votes.
		case R.id.tabVote:
			tabComments.setBackgroundColor(Color.parseColor("#1a2127"));
			tabSpeek.setBackgroundColor(Color.parseColor("#1a2127"));
			tabVote.setBackgroundColor(Color.parseColor("#39414c"));
			mCommentsContainer.setVisibility(View.GONE);
			mSpeekContainer.setVisibility(View.GONE);
			mVoteContainer.setVisibility(View.VISIBLE);

			// This return comes after the containers are switched, so the tab still changes while
			// the earlier request is pending.
			if (isGetingVote) {
				Toast.makeText(this, "正在请求中请稍候!", Toast.LENGTH_SHORT).show();
				return;
			}

			if (!mGetVote) {
				if (requestLocationSuccess) {
					if (show_id != null) {
						isGetingVote = true;
						requestVotePageData(show_id, country, province, city);
					}
				} else {
					if (isRequestingLocation) {
						Toast.makeText(this, "正在请求中请稍候!", Toast.LENGTH_SHORT).show();
						return;
					}

					isRequestingLocation = true;
					requestLocation();
				}
			}
			break;
		// The checks run in order: login, a send already in flight, empty text, then location. The
		// text box is cleared only when the comment is actually sent.
		case R.id.btn_sendComments:
			if (TextUtils.isEmpty(user_id)) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				return;
			}

			if (isSendingComment) {
				Toast.makeText(this, "正在发表评论请稍候再发!", Toast.LENGTH_SHORT).show();
				return;
			}
			String comment = mCommentArea.getText().toString().trim();
			if (TextUtils.isEmpty(comment)) {
				Toast.makeText(this, "评论内容不能为空!", Toast.LENGTH_SHORT).show();
				return;
			}
			if (requestLocationSuccess) {
				mCommentArea.setText("");
				isSendingComment = true;
				sendComment(show_id, comment, country, province, city);
			} else {
				if (isRequestingLocation) {
					Toast.makeText(this, "正在请求中请稍候!", Toast.LENGTH_SHORT).show();
					return;
				}

				isRequestingLocation = true;
				requestLocation();
			}
			break;
		case R.id.iv_speek:
			if (TextUtils.isEmpty(user_id)) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				return;
			}
			startVideoActivity();
			break;
		case R.id.iv_mySpeek:
			// Passes api_domain under the extra key "domian", which the receiving activity must
			// read under that same key.
			Intent videoIntent = new Intent(this, VideoPlayActivityNew.class);
			videoIntent.putExtra("domian", api_domain);
			videoIntent.putExtra("start_from", "from_live");
			startActivity(videoIntent);
			break;
		case R.id.voteBtn:
			if (isVoting) {
				Toast.makeText(this, "投票中请稍候!", Toast.LENGTH_SHORT).show();
				return;
			}

			// vote_id is set only through the radio group listener, so it is null until an option
			// is checked.
			String topic_id = vote_id;

			if (topic_id == null) {
				Toast.makeText(this, "请选择后再投票!", Toast.LENGTH_SHORT).show();
				return;
			}

			if (requestLocationSuccess) {
				isVoting = true;
				postVote(show_id, topic_id, country, province, city);
			} else {
				if (isRequestingLocation) {
					Toast.makeText(this, "正在请求中请稍候!", Toast.LENGTH_SHORT).show();
					return;
				}

				isRequestingLocation = true;
				requestLocation();
			}
			break;
		}
	}

	/**
	 * The caller sets isVoting; this method clears it when there is no network, when the user is
	 * not logged in, and in both callbacks.
	 */
	private void postVote(String show_id, String topic_id, String country, String province,
			String city) {
		if (!Utils.isNetworkAvailable(LivePlayerActivity2.this, true)) {
			isVoting = false;
		} else {
			if (TextUtils.isEmpty(user_id)) {
				isVoting = false;
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				com.seltetec.http.net.Request request = new com.seltetec.http.net.Request(
						api_domain + AppConstants.POST_VOTE, Request.RequestMethod.POST);
				request.addHeader("Cookie", "user_id=" + user_id + ";user_type=" + user_type);

				HashMap<String, String> params = new HashMap<String, String>();
				params.put("show_id", show_id);
				params.put("topic_id", topic_id);
				params.put("country", country);
				params.put("province", province);
				params.put("city", city);
				try {
					request.entity = getEntity(params);
				} catch (AppException e1) {
					e1.printStackTrace();
				}

				StringCallBack callback = new StringCallBack() {

					@Override
					public void onFailure(AppException result) {
						super.onFailure(result);
						isVoting = false;
						Toast.makeText(LivePlayerActivity2.this, "投票失败!", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(String arg0) {
						// On "success" the options are hidden and the results shown, and the
						// user's choice is marked by matching vote_topic_id against the option
						// ids.
						if (!TextUtils.isEmpty(arg0) && !"null".equalsIgnoreCase(arg0)) {
							VotePageModel voteModel = new VotePageModel();
							voteModel.parserJson(arg0);

							String status = voteModel.getStatus();

							if ("success".equals(status)) {
								sv_options.setVisibility(View.GONE);
								vote_options.setVisibility(View.GONE);
								rg_vote.setVisibility(View.GONE);

								sv_progress.setVisibility(View.VISIBLE);
								mVoteProgress.setVisibility(View.VISIBLE);

								String vote_topic_id = voteModel.getVote_topic_id();
								List<VoteOptionModel> lists = voteModel.getOptionModels();
								// Exactly the first three options are read. With one or two,
								// lists.get throws before any view is updated, so nothing changes;
								// options beyond the third are ignored.
								if (lists != null && lists.size() != 0) {
									try {
										VoteOptionModel entity1 = lists.get(0);

										VoteOptionModel entity2 = lists.get(1);

										VoteOptionModel entity3 = lists.get(2);

										if (entity1.getId().equals(vote_topic_id)) {
											iv_choose_1.setVisibility(View.VISIBLE);
										} else if (entity2.getId().equals(vote_topic_id)) {
											iv_choose_2.setVisibility(View.VISIBLE);
										} else if (entity3.getId().equals(vote_topic_id)) {
											iv_choose_3.setVisibility(View.VISIBLE);
										}

										tv_progress_1.setText(entity1.getSubject());
										tv_progress_2.setText(entity2.getSubject());
										tv_progress_3.setText(entity3.getSubject());

										// Each option's getHeight value is used as its bar's
										// progress and is read against the bar's maximum from the
										// layout.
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

							} else if ("failed".equals(status)) {
								Toast.makeText(LivePlayerActivity2.this, "投票失败!",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(LivePlayerActivity2.this, status,
										Toast.LENGTH_SHORT).show();
							}

							isVoting = false;
						} else {
							Toast.makeText(LivePlayerActivity2.this, "投票失败!",
									Toast.LENGTH_SHORT).show();
							isVoting = false;
						}
					}
				};
				request.setCallback(callback);
				com.seltetec.http.net.RequestManager.getInstance().execute(toString(), request);
			}
		}
	}

	/**
	 * On the first clip the guide page opens, and its RESULT_OK reply leads to the recorder; after
	 * that the recorder opens directly.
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
	 * Passes the cache folder for the saved clip, the normal quality type, a font file name and a
	 * maxVideoLength of 18.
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
	 * The camera activity's reply is compared with RES_OK, which is 0; the guide's reply is
	 * compared with the platform RESULT_OK instead.
	 */
	private static final int RES_OK = 0;
	private static final int RES_USER_CANCEL = 1;

	private static final String SAVE_VIDEO_PATH_KEY = "videofullpath";
	private static final String SAVE_VIDEO_FOLDER_PATH_KEY = "saveVideoFolderPath";

	private static final String VIDEO_QUALITY_KEY = "videoPreQuailty";

	private static final String SAVE_APP_FONT_PATH = "saveAppFontPath";
	/**
	 * Request codes for the recorder, the upload screen and the guide page, matched in
	 * onActivityResult.
	 */
	private static final int LAUNCH_VIDEO = 100;
	private static final int LAUNCH_UPLOAD = 102;
	private static final int LAUNCH_VIDEO_GUIDE = 104;
	/**
	 * Request code passed to requestHttpService for the save-video call.
	 */
	private static final int Request_save_video = 4;

	/**
	 * Set when recording returns and reused when the upload returns, so the save request names the
	 * same file the upload got.
	 */
	private String mSaveName;

	private static final int TYPE_QUALITY_NORMAL = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The flow goes recorder to upload to save: a clip path from LAUNCH_VIDEO opens the upload
		// screen with a name made from the UTC time, a random part and ".mp4". Its result then
		// decides the next step.
		switch (requestCode) {
		case LAUNCH_VIDEO:
			if ((resultCode == RES_OK) && data != null) {
				Bundle dl = data.getExtras();
				if (dl != null) {
					String path = (String) dl.get(SAVE_VIDEO_PATH_KEY);
					mSaveName = Utils.getUtcTime() + Utils.getRandom() + ".mp4";
					Intent intent = new Intent(mContext, UploadActivity.class);
					intent.putExtra("path", path);
					intent.putExtra("path_name", mSaveName);
					intent.putExtra("user_id", AppApplication.mUserInfo.userId);
					startActivityForResult(intent, LAUNCH_UPLOAD);
				}
			}
			break;

		case LAUNCH_UPLOAD:
			if (data != null) {
				// The result codes are 11 for success, 12 for failure and 22 to record again; a
				// missing extra gives -1, which falls to default and does nothing.
				int result = data.getIntExtra("result", -1);
				switch (result) {
				case 11:// upload succeeded
					List<BasicNameValuePair> requestBody = new ArrayList<BasicNameValuePair>();
					// Uses AppApplication.mShowId, which the detail callback sets together with
					// show_id.
					requestBody.add(new BasicNameValuePair("show_id", AppApplication.mShowId));
					requestBody.add(new BasicNameValuePair("content_id", mSaveName));
					requestBody.add(new BasicNameValuePair("country", country));
					requestBody.add(new BasicNameValuePair("province", province));
					requestBody.add(new BasicNameValuePair("city", city));
					String host = AppConstants.TYPE_A_HOST;
					String url = "/voteFlow/save_video_id";
					// The host and path switch when the program type is exactly "TYPE_B"; every
					// other type uses the type A host.
					if ("TYPE_B".equals(AppApplication.mProgramType)) {
						host = AppConstants.TYPE_B_HOST;
						url = "/voteFlow/save_video";
					}
					requestHttpService(host, true, url, requestBody, Request_save_video);
					break;

				case 12:// upload failed
					showToast("上传失败!");
					break;

				case 22:// record again
					startVideoActivity();
					break;
				default:
					break;
				}

			}
			break;
		case LAUNCH_VIDEO_GUIDE:
			if (resultCode == RESULT_OK) {
				startVideoRecordActivity();
			}
			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	/**
	 * Records mShowFullImage so onConfigurationChanged can resize the poster. In landscape it
	 * covers the whole screen; in portrait it is the screen width and 200 dp tall, matching the
	 * player.
	 */
	private void showTopImageLayer(boolean show) {
		mShowFullImage = show;
		if (show) {
			mTopImageLayer.setVisibility(View.VISIBLE);
		} else {
			mTopImageLayer.setVisibility(View.GONE);
		}

		int width = DeviceUtil.getScreenWidth(this);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			int height = DeviceUtil.getScreenHeight(this);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
			mTopImageLayer.setLayoutParams(params);
			mFullImage.setLayoutParams(params);
		} else {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,
					Utils.dip2px(this, 200));
			mTopImageLayer.setLayoutParams(params);
			mFullImage.setLayoutParams(params);
		}
	}

	/**
	 * True while the poster layer is shown; play sets it false through showTopImageLayer.
	 */
	private boolean mShowFullImage;

	/**
	 * toggle full screen
	 */
	@Override
	public void toggleFullScreen() {
		if (isFullScreen) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			isFullScreen = false;
			flag = false;
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			isFullScreen = true;
			flag = true;
		}
		marquee();
	}

	/**
	 * Part of the controller interface; this screen does nothing for it.
	 */
	@Override
	public void toggleShareScreen() {

	}

	/**
	 * @category MediaPlayer Callback to call when the video is ready to be
	 *           played
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		// Volume is set to 0.7 on both channels; start is skipped if playback is already running,
		// and the spinner is hidden once the stream is ready.
		mp.setVolume(0.7f, 0.7f);
		if (!mVideoView.isPlaying()) {
			mVideoView.start();
			mVideoView.requestFocus();
		}
		mProgressBar.setVisibility(View.GONE);
		mHandler.sendEmptyMessageDelayed(1, 700);
		mController.show();
	}

	/**
	 * @category MediaPlayer Callback to call when the video has finished
	 *           playing its content
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Only marks the end; getCurrentPosition then reports the duration.
		mIsPlayStoped = true;
	}

	/**
	 * @category MediaPlayer Callback to call when an error occurred during
	 *           playback
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false leaves the error unhandled here, so VideoView falls back to its own
		// default error handling.
		return false;
	}

	/**
	 * The caller sets isRequestingLocation, and each outcome clears it. A success stores country,
	 * province and city both here and in AppApplication.mLoacation, so other screens can skip the
	 * lookup.
	 */
	private void requestLocation() {
		if (!Utils.isNetworkAvailable(LivePlayerActivity2.this, true)) {
			isRequestingLocation = false;
		} else {
			// Plain GET to a fixed location lookup URL that returns JSON with country, province
			// and city.
			Request request = new com.seltetec.http.net.Request(
					"http://int.dpool.sina.com.cn/iplookup/iplookup.php?format=json");

			StringCallBack callback = new StringCallBack() {

				@Override
				public void onFailure(AppException result) {
					super.onFailure(result);
					isRequestingLocation = false;
					requestLocationSuccess = false;
				}

				@Override
				public void onSuccess(String arg0) {
					if (Utils.isEmpty(arg0)) {
						isRequestingLocation = false;
						requestLocationSuccess = false;
					} else {
						try {
							JSONObject jsonObj = new JSONObject(arg0);
							// getString throws if any of the three keys is missing, so a partial
							// reply counts as failure, though fields set before the missing key
							// keep their new values.
							country = jsonObj.getString("country");
							province = jsonObj.getString("province");
							city = jsonObj.getString("city");

							if (AppApplication.mLoacation == null) {
								AppApplication.mLoacation = new LocationModel();
							}
							AppApplication.mLoacation.setCity(city);
							AppApplication.mLoacation.setProvince(province);
							AppApplication.mLoacation.setCountry(country);
							isRequestingLocation = false;
							requestLocationSuccess = true;
						} catch (JSONException e) {
							e.printStackTrace();
							isRequestingLocation = false;
							requestLocationSuccess = false;
						}
					}
				}
			};
			request.setCallback(callback);
			com.seltetec.http.net.RequestManager.getInstance().execute(toString(), request);
		}
	}

	/**
	 * True after a vote page loads with status "success"; the vote tab then stops fetching.
	 */
	boolean mGetVote = false;
	/**
	 * True while a vote page request is in flight; each callback path clears it.
	 */
	boolean isGetingVote = false;

	private void requestVotePageData(String show_id, String country, String province, String city) {
		if (!Utils.isNetworkAvailable(LivePlayerActivity2.this, true)) {
			isGetingVote = false;
		} else {
			// Strips one trailing slash from api_domain, which changes the field for later
			// requests too; for example "a/b/" becomes "a/b", while "a/b//" becomes "a/b/".
			int lastline = api_domain.lastIndexOf("/");
			if (lastline == api_domain.length() - 1) {
				api_domain = api_domain.substring(0, lastline);
			}

			String url = api_domain + AppConstants.VOTE_PAGE_DATA + show_id;

			Request request = new Request(url);
			// Only user_id goes in this Cookie, unlike the comment and vote posts, which also send
			// user_type.
			request.addHeader("Cookie", "user_id=" + user_id);
			StringCallBack callback = new StringCallBack() {

				@Override
				public void onFailure(AppException result) {
					super.onFailure(result);
					mGetVote = false;
					isGetingVote = false;
				}

				@Override
				public void onSuccess(String arg0) {
					if (!TextUtils.isEmpty(arg0) && !"null".equalsIgnoreCase(arg0)) {
						VotePageModel vote = new VotePageModel();
						vote.parserJson(arg0);

						String status = vote.getStatus();

						if ("success".equals(status)) {
							// A vote_status of "0" shows the radio options and fills their tags;
							// any other value shows the results with the user's earlier choice
							// marked.
							if (vote.getVote_status().equals("0")) {// 未参加过投票
								sv_progress.setVisibility(View.GONE);
								mVoteProgress.setVisibility(View.GONE);

								sv_options.setVisibility(View.VISIBLE);

								List<VoteOptionModel> lists = vote.getOptionModels();
								if (lists != null && lists.size() != 0) {
									try {
										VoteOptionModel entity1 = lists.get(0);

										VoteOptionModel entity2 = lists.get(1);

										VoteOptionModel entity3 = lists.get(2);

										voteTopTitle.setText(vote.getTopic_title());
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
							} else {
								sv_progress.setVisibility(View.VISIBLE);
								mVoteProgress.setVisibility(View.VISIBLE);

								List<VoteOptionModel> lists = vote.getOptionModels();
								if (lists != null && lists.size() != 0) {
									try {

										String vote_topic_id = vote.getVote_topic_id();
										voteTopTitle.setText(vote.getTopic_title());

										VoteOptionModel entity1 = lists.get(0);

										VoteOptionModel entity2 = lists.get(1);

										VoteOptionModel entity3 = lists.get(2);

										if (entity1.getId().equals(vote_topic_id)) {
											iv_choose_1.setVisibility(View.VISIBLE);
										} else if (entity2.getId().equals(vote_topic_id)) {
											iv_choose_2.setVisibility(View.VISIBLE);
										} else if (entity3.getId().equals(vote_topic_id)) {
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
							}

							// Set only after a "success" status, even if the option list was short
							// and nothing was filled in.
							mGetVote = true;
						} else {
							mGetVote = false;
							Toast.makeText(LivePlayerActivity2.this, "获取失败!", Toast.LENGTH_SHORT)
									.show();
						}
						isGetingVote = false;
					} else {
						Toast.makeText(LivePlayerActivity2.this, "获取失败!", Toast.LENGTH_SHORT)
								.show();
						mGetVote = false;
						isGetingVote = false;
					}
				}
			};
			request.setCallback(callback);
			RequestManager.getInstance().execute(toString(), request);
		}
	}

	/**
	 * Setting the URI starts preparation in the background, which leads to onPrepared. The black
	 * background covers the view until the handler clears it, and the controller is attached and
	 * rotation sensing enabled only here.
	 */
	private void playVideo() {
		if (!TextUtils.isEmpty(liveUrl) && !"null".equalsIgnoreCase(liveUrl)) {
			showTopImageLayer(false);
			mVideoView.setBackgroundColor(Color.BLACK);
			mProgressBar.setVisibility(View.VISIBLE);
			mVideoView.setVideoURI(Uri.parse(liveUrl));
			mController.setMediaPlayer(this);
			mController.setAnchorView(mAnchorView);
			mController.hiddenTime();
			mOrientationDetector.enable();
		}
	}

	/**
	 * With no network no request is sent, so requestLivingInfoSuccess stays false and play taps
	 * keep showing the wait toast.
	 */
	public void requestLiveDetailInfo() {
		if (!Utils.isNetworkAvailable(LivePlayerActivity2.this, true)) {

		} else {

			Request request = new Request(AppConstants.MAIN_HOST
					+ "/voteFlow/get_live_detail_info" + "?channel_name=" + channel);
			StringCallBack callback = new StringCallBack() {

				@Override
				public void onFailure(AppException result) {
					super.onFailure(result);
					Toast.makeText(getApplicationContext(), "加载失败!", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(String arg0) {
					if (!TextUtils.isEmpty(arg0) && !"null".equalsIgnoreCase(arg0)) {
						try {
							JSONObject jsonObj = new JSONObject(arg0);
							// Acts only when "code" is present: "0" fills the show fields, and any
							// other code stores msg as mErrorMsg. A missing required key such as
							// show_id throws, which leaves requestLivingInfoSuccess false.
							if (jsonObj.has("code")) {
								String code = jsonObj.getString("code");

								if ("0".equals(code)) {
									if (jsonObj.has("live_url")) {
										liveUrl = jsonObj.getString("live_url");
									}
									show_id = jsonObj.getString("show_id");
									AppApplication.mShowId = show_id;
									DBManager.getInstance(mContext).setCommonShowId(show_id);
									api_domain = jsonObj.getString("api_domain");

									get_timeline_videos_api_url = jsonObj
											.getString("get_timeline_videos_api_url");

									marquee_show_flg = jsonObj.getString("marquee_show_flg");
									living_tips = jsonObj.getString("marquee_title");

									ImageLoader.getInstance().displayImage(
											jsonObj.getString("poster_pic"), mFullImage,
											AppApplication.getDefaultImageOptions());

									// The marquee flag must be exactly "true", while tab_show_flg
									// is compared ignoring case.
									if ("true".equals(marquee_show_flg)) {
										tv_marquee.setVisibility(View.VISIBLE);
										tv_marquee
												.setText(Html
														.fromHtml(living_tips
																+ " <font color='#02a57e'>点击此处观看最新视频集锦</font>"));
										marquee();
									}

									if (jsonObj.has("tab_show_flg")) {
										String flg = jsonObj.getString("tab_show_flg");
										if ("true".equalsIgnoreCase(flg)) {
											tab_show_flg = true;
											mBottomContainer.setVisibility(View.VISIBLE);
											// The first comment fetch sends both ids as "0", and
											// only then is the remembered tab applied, now that
											// the listeners exist.
											requestCommentList("NEW", mFirst_record_id,
													mLast_record_id);
											selectTab(mTabIndex);
										} else {
											tab_show_flg = false;
											// With tabs off, a separator line shows under the
											// marquee when the marquee is visible.
											if (tv_marquee.getVisibility() == View.VISIBLE) {
												marquee_line.setVisibility(View.VISIBLE);
											}
										}
									}
									requestLivingInfoSuccess = true;
								} else {
									mErrorMsg = jsonObj.getString("msg");
									Toast.makeText(LivePlayerActivity2.this, mErrorMsg,
											Toast.LENGTH_SHORT).show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(LivePlayerActivity2.this, "获取失败!", Toast.LENGTH_SHORT)
								.show();
					}
				}
			};
			request.setCallback(callback);
			RequestManager.getInstance().execute(toString(), request);
		}
	}

	/**
	 * Turns device rotation into orientation requests while a video is loaded, using flag to
	 * decide which way it may switch.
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

			// -1 is OrientationEventListener's unknown value, reported when the device lies flat;
			// it changes nothing.
			if (orientation == -1) {
				return;
			}

			// The bands are 80–100 and 260–280 for landscape (only when flag is true), 170–190 for
			// portrait, and above 350 or below 10 for upright portrait (only when flag is false).
			// Angles between bands change nothing.
			if (orientation <= 350 && orientation >= 10) {
				if (orientation > 80 && orientation < 100) {
					if (flag) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
						isFullScreen = true;
						flag = false;
						mController.updateFullScreen();
					}
				} else if (orientation > 170 && orientation < 190) {

					// Upside-down forces portrait without touching flag.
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
			} else {
				// Upright with flag false returns to portrait and sets flag, arming the next
				// landscape turn; for example, 5 degrees then 90 degrees gives portrait, then
				// landscape.
				if (!flag) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

					isFullScreen = false;
					flag = true;
					mController.updateFullScreen();
				}
			}
		}
	}

	/**
	 * Sets an endless single-line marquee (a repeat limit of -1) and requests focus, because the
	 * marquee scrolls only while the view has focus; callers reapply it after actions that may
	 * move focus.
	 */
	private void marquee() {
		tv_marquee.setSingleLine(true);
		tv_marquee.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		tv_marquee.setHorizontallyScrolling(true);
		tv_marquee.setMarqueeRepeatLimit(-1);
		tv_marquee.requestFocus();
	}

	public void requestCommentList(String fresh_mode, String first_record_id,
			String last_record_id) {
		if (!Utils.isNetworkAvailable(LivePlayerActivity2.this, true)) {

		} else {
			// show_id, the ids and the mode are joined into the query unencoded, and api_domain
			// must already be set by the detail response.
			String params = "?fresh_mode=" + fresh_mode + "&first_record_id=" + first_record_id
					+ "&last_record_id=" + last_record_id + "&show_id=" + show_id;

			Request request = new Request(api_domain + AppConstants.GET_COMMENT_LIST + params);
			StringCallBack callback = new StringCallBack() {

				@Override
				public void onFailure(AppException result) {
					super.onFailure(result);
					Toast.makeText(getApplicationContext(), "加载失败!", Toast.LENGTH_SHORT).show();
					// A network failure ends the pull that matches the mode with result 1; a
					// parsed reply ends it with 0 even when its status is false.
					if ("NEW".equals(fresh_mode)) {
						mPullToRefreshLayout.refreshFinish(1);
					} else {
						mPullToRefreshLayout.loadmoreFinish(1);
					}
				}

				@Override
				public void onSuccess(String arg0) {
					CommentListEntity listEntity = new CommentListEntity();
					listEntity.parserJson(arg0);
					if (listEntity.status) {
						ArrayList<CommentListEntity.CommentEntity> lists = listEntity.comment_list;
						if (lists.size() != 0) {
							// For example, the first NEW page [30..21] sets last to 21 and first
							// to 30. A later NEW page [35..31] sets first to 35 and goes in front.
							// An OLD page [20..11] sets last to 11 and is appended.
							if (comment_list.isEmpty() || !"NEW".equals(fresh_mode)) {
								mLast_record_id = lists.get(lists.size() - 1).cid;
							}
							if ("NEW".equals(fresh_mode)) {
								mFirst_record_id = lists.get(0).cid;
								comment_list.addAll(0, lists);
							} else {
								comment_list.addAll(lists);
							}
							mCommentsAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(getApplicationContext(), "加载失败!", Toast.LENGTH_SHORT).show();
					}
					if ("NEW".equals(fresh_mode)) {
						mPullToRefreshLayout.refreshFinish(0);
					} else {
						mPullToRefreshLayout.loadmoreFinish(0);
					}

				}
			};
			request.setCallback(callback);
			RequestManager.getInstance().execute(toString(), request);
		}
	}

	/**
	 * Reads comment_list directly, so notifyDataSetChanged must follow each change to that list.
	 */
	public class CommentsAdapter extends BaseAdapter {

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
			// Ids are positions, so they shift when newer comments are inserted at the front.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates a row and its holder only when there is no view to recycle; recycled rows
			// reuse the holder in their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(LivePlayerActivity2.this.getApplicationContext())
						.inflate(R.layout.layout_item_comment, null);
				holder = new ViewHolder();
				holder.header = (ImageView) convertView.findViewById(R.id.iv_userIcon);
				holder.userName = (TextView) convertView.findViewById(R.id.tv_userName);
				holder.comments = (TextView) convertView.findViewById(R.id.tv_userComments);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The custom font is applied on every bind, recycled rows included.
			if (AppApplication.useCustomTypeFace()) {
				Utils.applyFont(LivePlayerActivity2.this, convertView, AppApplication.TYPE_FACE);
			}
			CommentListEntity.CommentEntity entity = comment_list.get(position);
			ImageLoader.getInstance().displayImage(entity.pic_url, holder.header,
					AppApplication.getDefaultImageOptions());
			holder.userName.setText(entity.desc);
			holder.comments.setText(entity.comment);
			return convertView;
		}

		private class ViewHolder {
			ImageView header;
			TextView userName;
			TextView comments;
		}
	}

	/**
	 * Called by the controller; clears the end marker so the position shown tracks playback again.
	 */
	@Override
	public void start() {
		mIsPlayStoped = false;
		mVideoView.start();
		marquee();
	}

	@Override
	public void pause() {
		mVideoView.pause();
		marquee();
	}

	@Override
	public int getDuration() {
		return mVideoView.getDuration();
	}

	@Override
	public int getCurrentPosition() {
		// After completion this reports the duration so the progress stays at the end.
		return mIsPlayStoped ? mVideoView.getDuration() : mVideoView.getCurrentPosition();
	}

	@Override
	public void seekTo(int pos) {
		// Seeking clears the end marker so the position shown follows the new place in the video.
		mIsPlayStoped = false;
		mVideoView.seekTo(pos);
		marquee();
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

	/**
	 * The controller is told backward seeking is allowed but forward seeking is not.
	 */
	@Override
	public boolean canSeekForward() {
		return false;
	}

	/**
	 * Reports the field that toggleFullScreen, the back key and the detector keep up to date.
	 */
	@Override
	public boolean isFullScreen() {
		return isFullScreen;
	}

	/**
	 * Shows the controller again after the user lets go of the seek bar.
	 */
	@Override
	public void onStopTrackingTouch() {
		mController.show();
	}
}
