/*
 * Plays a live video stream for a channel and surrounds it with a comment list, a vote panel, a
 * scrolling marquee and portrait or landscape layouts. onCreate builds the views, starts a
 * location lookup if none is cached, and calls requestLiveDetailInfo. Its reply fills liveUrl,
 * show_id and api_domain, may load the first comment page, and then calls playVideo. The comment
 * and vote requests build their URLs from show_id and api_domain, so they only work after that
 * reply. Full screen is driven by toggleFullScreen, the back key and an orientation listener that
 * share isFullScreen and flag, while onConfigurationChanged swaps the layout parameters.
 */
package com.seltetec.nfmedia.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Html.ImageGetter;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.seltetec.common.net.ErrorCode;
import com.seltetec.http.net.AppException;
import com.seltetec.http.net.Request;
import com.seltetec.http.net.RequestManager;
import com.seltetec.http.net.StringCallBack;
import com.seltetec.nfmedia.AppApplication;
import com.seltetec.nfmedia.AppConstants;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.db.DBManager;
import com.seltetec.nfmedia.models.CommentListEntity;
import com.seltetec.nfmedia.models.CommentListEntity.CommentEntity;
import com.seltetec.nfmedia.models.VoteOptionModel;
import com.seltetec.nfmedia.models.VotePageModel;
import com.seltetec.nfmedia.utils.Utils;
import com.seltetec.nfmedia.widgets.CustomVideoView;
import com.seltetec.nfmedia.widgets.NFVideoControllerView;
import com.seltetec.nfmedia.widgets.NFVideoControllerView.MediaPlayerControl;
import com.seltetec.nfmedia.widgets.ptr.PullToRefreshLayout;
import com.seltetec.nfmedia.widgets.ptr.PullToRefreshLayout.OnRefreshListener;
import com.seltetec.nfmedia.widgets.ptr.PullableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own MediaPlayerControl for the controller bar, forwarding playback calls to
 * mVideoView. It is also the click, prepared, completion and error listener for its views and
 * player.
 */
public class LivePlayerActivity extends BaseActivity implements
        MediaPlayerControl, OnClickListener, OnErrorListener,
        OnPreparedListener, OnCompletionListener {

    /**
     * Message 1 is posted 700 ms after onPrepared. It clears the black background that playVideo
     * put on the video view while loading, and re-arms the marquee. Any other message is ignored.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mVideoView.setBackgroundColor(Color.TRANSPARENT);
                    marquee();
                    break;
                default:
                    break;
            }
        };
    };

    RelativeLayout mVideoContainer, mTopImageLayer, mVoteContainer,
            mPlayerContainer, mSpeekContainer, mVoteProgress, mShareContainer;
    RelativeLayout mTitleBar;
    ImageButton back, capture;
    FrameLayout mAnchorView;
    ProgressBar mProgressBar, progressBar1, progressBar2, progressBar3;
    NFVideoControllerView mController;
    ImageView mFullImage, mIcoPlay, mSpeek, mShareButton, iv_choose_1,
            iv_choose_2, iv_choose_3;
    /**
     * True once a vote page reply with status success has been shown; while true, selecting the
     * vote tab fetches nothing. isGetingVote is true while a vote request is in flight, so repeat
     * taps only show a toast.
     */
    boolean mGetVote = false;
    boolean isGetingVote = false;
    private View marquee_line;
    ScrollView sv_progress;
    TextView tv_progress_1, tv_progress_2, tv_progress_3, tv_progress_v1,
            tv_progress_v2, tv_progress_v3;
    CustomVideoView mVideoView;
    /**
     * country, province and city come from the cached location or from requestLocation. show_id,
     * api_domain, get_timeline_videos_api_url and marquee_show_flg are filled from the live detail
     * reply, and living_tips from the intent.
     */
    String show_id, living_tips, country, province, city, api_domain,
            get_timeline_videos_api_url, marquee_show_flg;
    TextView tv_marquee;
    TextView tabComments, tabVote, tabSpeek;
    TextView voteResultTitle, voteTopTitle;
    LinearLayout mCommentsContainer, mProgressContainerOne,
            mProgressContainerTwo, mProgressContainerThree, mBottomContainer;
    ArrayList<CommentEntity> comment_list = new ArrayList<CommentEntity>();
    private CommentsAdapter mCommentsAdapter;
    VideoOrientationDetector mOrientationDetector = null;
    /**
     * tab_show_flg is copied from the detail reply; the portrait layout restores the bottom views
     * only when it is true.
     */
    boolean isFullScreen = false, tab_show_flg;

    /**
     * flag is the latch the orientation listener uses: true lets the next landscape tilt switch to
     * landscape, false lets the next upright reading switch back to portrait. The two location
     * flags tell the vote tab whether a lookup is running or has already produced country,
     * province and city.
     */
    boolean flag = false, isRequestingLocation = false,
            requestLocationSuccess = false;

    private String channel;

    private String liveUrl;

    private String user_type;

    private String user_id;

    private boolean mShowFullImage;

    /**
     * Set when playback completes so getCurrentPosition reports the full duration; start, seekTo,
     * the play button and a new detail reply clear it.
     */
    private boolean mIsPlayStoped;

    PullToRefreshLayout mPullToRefreshLayout;
    PullableListView mPullableListView;

    /**
     * Cursor ids sent with every comment request. Both start at "0" for the first NEW load and are
     * moved only by requestCommentList's success callback.
     */
    public String mFirst_record_id = "0";
    public String mLast_record_id = "0";


    /**
     * Looks up every view, shows the comments tab as selected, and renders each tab label from a
     * small HTML string. Must run after setContentView and before setListener, which reads these
     * fields.
     */
    private void initView() {
        sv_progress = (ScrollView) findViewById(R.id.sv_progress);

        findViewById(R.id.comment_line).setVisibility(View.GONE);
        // Each img src is parsed with Integer.parseInt by the ImageGetter below, so it must stay a
        // plain decimal number.
        String tab1_str = "<img src=\"2130837725\" /> 评论";
        String tab2_str = "<img src=\"2130837718\" /> 18''大声说";
        String tab3_str = "<img src=\"2130837805\" /> 投票";

        mTitleBar = (RelativeLayout) findViewById(R.id.titleBar);
        back = (ImageButton) findViewById(R.id.back);
        capture = (ImageButton) findViewById(R.id.tv_pai);
        mPlayerContainer = (RelativeLayout) findViewById(R.id.playerContainer);
        mVideoContainer = (RelativeLayout) findViewById(R.id.videoContainer);
        mTopImageLayer = (RelativeLayout) findViewById(R.id.top_image_layer);
        mSpeekContainer = (RelativeLayout) findViewById(R.id.speekContainer);
        mVoteContainer = (RelativeLayout) findViewById(R.id.voteContainer);
        mVoteProgress = (RelativeLayout) findViewById(R.id.vote_progress);

        mAnchorView = (FrameLayout) findViewById(R.id.anchorView);
        mVideoView = (CustomVideoView) findViewById(R.id.videoView);
        mProgressBar = (ProgressBar) findViewById(R.id.pb);
        progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
        progressBar2 = (ProgressBar) findViewById(R.id.progressBar2);
        progressBar3 = (ProgressBar) findViewById(R.id.progressBar3);

        mFullImage = (ImageView) findViewById(R.id.full_image);
        mIcoPlay = (ImageView) findViewById(R.id.ico_play);
        mSpeek = (ImageView) findViewById(R.id.iv_mySpeek);
        iv_choose_1 = (ImageView) findViewById(R.id.iv_choose_1);
        iv_choose_2 = (ImageView) findViewById(R.id.iv_choose_2);
        iv_choose_3 = (ImageView) findViewById(R.id.iv_choose_3);
        marquee_line = findViewById(R.id.tv_bottom_line);

        tv_marquee = (TextView) findViewById(R.id.tv_marquee);
        // The marquee stays hidden until the detail reply sets marquee_show_flg to true.
        tv_marquee.setVisibility(View.INVISIBLE);

        tabComments = (TextView) findViewById(R.id.tabComments);
        tabSpeek = (TextView) findViewById(R.id.tabSpeek);
        tabVote = (TextView) findViewById(R.id.tabVote);
        // #39414c marks the selected tab and #1a2127 the others; onClick applies the same scheme
        // when a tab is tapped.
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
        // The bottom panel stays hidden until the detail reply enables tabs.
        mBottomContainer.setVisibility(View.INVISIBLE);
        mCommentsContainer = (LinearLayout) findViewById(R.id.commentsContainer);
        mProgressContainerOne = (LinearLayout) findViewById(R.id.ll_pr1);
        mProgressContainerTwo = (LinearLayout) findViewById(R.id.ll_pr2);
        mProgressContainerThree = (LinearLayout) findViewById(R.id.ll_pr3);

        mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pull_refresh_view);
        mPullableListView = (PullableListView) findViewById(R.id.pull_content_view);


        tabComments.setText(Html.fromHtml(tab1_str, new ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                // The source attribute is a drawable resource id. The bounds shrink the drawable
                // to two thirds of its intrinsic size, rounded: a 48 by 36 pixel icon is drawn at
                // 32 by 24.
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

        tabSpeek.setText(Html.fromHtml(tab2_str, new ImageGetter() {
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

        tabVote.setText(Html.fromHtml(tab3_str, new ImageGetter() {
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

        // The controller is attached to the player and anchor only in playVideo. The orientation
        // listener starts disabled and is also enabled there, so rotation follows the sensor only
        // once a stream has been started.
        mController = new NFVideoControllerView(this, false);
        mOrientationDetector = new VideoOrientationDetector(this);
        mOrientationDetector.disable();
    }

    /**
     * The activity handles clicks for the marquee, back, capture, play, speak and the three tabs
     * itself, and onClick dispatches them by view id.
     */
    private void setListener() {
        tv_marquee.setOnClickListener(this);
        back.setOnClickListener(this);
        capture.setOnClickListener(this);
        mIcoPlay.setOnClickListener(this);
        mSpeek.setOnClickListener(this);


        mVideoView.setOnErrorListener(this);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setDrawingCacheEnabled(false);

        // Any touch on the video shows the controller; returning false leaves the event to the
        // video view's own handling.
        mVideoView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mController.show();
                return false;
            }
        });

        tabComments.setOnClickListener(this);
        tabSpeek.setOnClickListener(this);
        tabVote.setOnClickListener(this);
    }

    /**
     * Views must exist before the listeners and the image load. User info is read before
     * requestLiveDetailInfo, so user_id is ready for later vote requests.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_liveplayer);
        initView();

        living_tips = getIntent().getStringExtra("living_tips");
        String living_img_url = getIntent().getStringExtra("living_img");
        ImageLoader.getInstance().displayImage(living_img_url, mFullImage,
                AppApplication.getDefaultImageOptions());
        setListener();
        showTopImageLayer(true);

        // A location already cached on the application is reused and marks the lookup as
        // successful, so the vote tab can request data at once; otherwise a lookup starts here.
        if (AppApplication.mLoacation != null) {
            this.city = AppApplication.mLoacation.getCity();
            this.country = AppApplication.mLoacation.getCountry();
            this.province = AppApplication.mLoacation.getProvince();
            this.requestLocationSuccess = true;
        } else {
            // The flag is set before the lookup starts; requestLocation clears it again when it
            // returns early for lack of network.
            isRequestingLocation = true;
            requestLocation();
        }
        // channel_name is the key for the live detail request. AppApplication.mUserInfo is
        // dereferenced directly, so it must be set before this activity starts.
        channel = getIntent().getStringExtra("channel_name");
        user_type = String.valueOf(AppApplication.mUserInfo.userType);
        user_id = AppApplication.mUserInfo.userId;
        requestLiveDetailInfo();


        mCommentsAdapter = new CommentsAdapter();
        mPullableListView.setAdapter(mCommentsAdapter);

        mPullToRefreshLayout.setOnRefreshListener(new MyListener());


        // Tapping a comment removes the line limit and ellipsis from its text view and sets the
        // full comment text, so a truncated comment expands in place.
        mPullableListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                TextView tv = (TextView) view.findViewById(R.id.tv_userComments);
                tv.setMaxLines(Integer.MAX_VALUE);
                tv.setEllipsize(null);
                tv.setText(comment_list.get(position).comment);
                mCommentsAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * A pull-down refresh asks for NEW comments and a pull-up asks for OLD ones. Both pass the
     * current cursor ids, and requestCommentList's callback ends the refresh or load-more
     * animation.
     */
    class MyListener implements OnRefreshListener {

        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            requestCommentList("NEW", mFirst_record_id, mLast_record_id);
        }

        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
            requestCommentList("OLD", mFirst_record_id, mLast_record_id);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null) {
            if (mVideoView.isPlaying()) {
                mVideoView.pause();
            }
        }
    }

    /**
     * Stops playback to release the player, and disables the orientation listener so it makes no
     * more orientation requests for a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
        mOrientationDetector.disable();
    }


    /**
     * In full screen, back returns to sensor portrait and resets flag instead of leaving;
     * otherwise it finishes. Both cases consume the key, and other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isFullScreen) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                isFullScreen = false;
                flag = false;
            } else {
                finish();
            }
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return (handled);
    }

    /**
     * Hides with GONE rather than INVISIBLE, so the freed space goes to the landscape player;
     * onConfigurationChanged calls it for both orientations.
     */
    public void showBottomViews(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        tv_marquee.setVisibility(visibility);
        mBottomContainer.setVisibility(visibility);
    }

    /**
     * Landscape hides the bottom views and title bar, sets the window full screen and stretches
     * the player and video to fill the parent. Portrait restores the status bar and title bar,
     * puts the player below the title bar and fixes the video at 200 dp high. Both branches end by
     * showing the controller and re-arming the marquee, which may have lost focus.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showBottomViews(false);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mTitleBar.setVisibility(View.GONE);
            if (mShowFullImage) {
                showTopImageLayer(true);
            }

            LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            mPlayerContainer.setLayoutParams(params);

            FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(
                    LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT);
            mVideoContainer.setLayoutParams(videoParams);
            // The video view reuses the same fill-parent RelativeLayout params, aligned to all
            // four edges, as the player container.
            mVideoView.setLayoutParams(params);
            mController.show();
            marquee();
        } else {
            // The bottom views come back only when the detail reply enabled tabs, so a show
            // without tabs keeps just the player.
            if (tab_show_flg) {
                showBottomViews(true);
            }
            Utils.showStatusBar(this);
            mTitleBar.setVisibility(View.VISIBLE);
            if (mShowFullImage) {
                showTopImageLayer(true);
            }

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, R.id.titleBar);
            mPlayerContainer.setLayoutParams(params);

            RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    Utils.dip2px(this, 200));
            videoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            videoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mVideoView.setLayoutParams(videoParams);
            mController.show();
            marquee();
        }
    }


    /**
     * Called by the controller's full-screen button. It requests the sensor form of the target
     * orientation and sets flag to the new isFullScreen. Trace: tapping full screen while upright
     * sets flag true, and the listener's upright branch needs flag false, so the screen stays
     * landscape. Only a landscape tilt clears flag, and then a later upright reading returns to
     * portrait.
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

    @Override
    public void toggleShareScreen() {
    }

    /**
     * Keeps the controller visible after the user releases the seek bar.
     */
    @Override
    public void onStopTrackingTouch() {
        mController.show();
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // The capture button goes to CaptureActivity only for a logged-in user; otherwise it
            // goes to LoginActivity with start_from set to live.
            case R.id.tv_pai:
                if (DBManager.getInstance(this).isLogin()) {
                    intent = new Intent(this, CaptureActivity.class);
                } else {
                    intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("start_from", "live");
                }
                startActivity(intent);
                break;
            // The play button clears the completed state and reloads the stream from liveUrl.
            case R.id.ico_play:
                mIsPlayStoped = false;
                playVideo();
                break;
            case R.id.tv_marquee:
                // get_timeline_videos_api_url is null until the detail reply has arrived.
                Intent timeLineIntent = new Intent(LivePlayerActivity.this, TimeLineActivity.class);
                timeLineIntent
                        .putExtra("request_url", get_timeline_videos_api_url);
                startActivity(timeLineIntent);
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
            // The vote tab fetches once. While a request is in flight a toast is shown and the
            // method returns; after a successful fetch, mGetVote is true and nothing is requested.
            // A fetch needs both a location and show_id. Without a location the tap starts a
            // lookup, or reports one in progress. The lookup does not lead on to the vote request,
            // so the user must tap again. If show_id is still null, the tap only switches panels.
            case R.id.tabVote:
                tabComments.setBackgroundColor(Color.parseColor("#1a2127"));
                tabSpeek.setBackgroundColor(Color.parseColor("#1a2127"));
                tabVote.setBackgroundColor(Color.parseColor("#39414c"));
                mCommentsContainer.setVisibility(View.GONE);
                mSpeekContainer.setVisibility(View.GONE);
                mVoteContainer.setVisibility(View.VISIBLE);
                if (isGetingVote) {
                    Toast.makeText(LivePlayerActivity.this, "正在请求中请稍候!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mGetVote == false) {
                    if (requestLocationSuccess) {
                        if (show_id != null) {
                            // isGetingVote is raised only when a request is actually sent;
                            // requestVotePageData clears it on each of its return paths.
                            isGetingVote = true;
                            requestVotePageData(show_id, country, province, city);
                        }
                    } else {
                        if (isRequestingLocation) {
                            Toast.makeText(LivePlayerActivity.this, "正在请求中请稍候!", Toast.LENGTH_SHORT).show();
                        } else {
                            isRequestingLocation = true;
                            requestLocation();
                        }
                    }
                }
                break;
            case R.id.iv_mySpeek:
                // api_domain is passed under the key domian, and start_from is set to from_live.
                Intent videoIntent = new Intent(LivePlayerActivity.this, VideoPlayActivityNew.class);
                videoIntent.putExtra("domian", api_domain);
                videoIntent.putExtra("start_from", "from_live");
                startActivity(videoIntent);
                break;
        }
    }

    @Override
    protected void onHttpResult(int requestCode, String result) {
    }

    @Override
    protected void onHttpResultError(int requestCode, ErrorCode errCode) {
    }

    private void showTopImageLayer(boolean show) {
    }

    /**
     * Marks playback as finished, so getCurrentPosition reports the full duration to the
     * controller.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        mIsPlayStoped = true;
    }

    /**
     * Sets the volume to 0.7 on both channels and starts playback if it is not already running. It
     * then hides the loading spinner and, 700 ms later through mHandler, removes the black loading
     * background and re-arms the marquee.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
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
     * Returning false reports the error as not handled by this listener.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * Turns sensor angles into orientation requests. It is enabled only by playVideo and uses flag
     * as a latch, so each landscape tilt or return to upright requests the orientation once rather
     * than on every sensor reading.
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
            // orientation为0表示手机垂直向上，为90表示手机向左水平，为180表示垂直向下，为270表示手机向右水平
            if (orientation == -1) {
                // -1 is OrientationEventListener.ORIENTATION_UNKNOWN, reported when the device
                // lies flat, and is ignored.
                return;
            } else if (orientation <= 350 && orientation >= 10) {
                // Readings from 10 to 350 degrees count as tilted. Only the bands 81 to 99, 171 to
                // 189 and 261 to 279 act, and everything between them is ignored, so small wobbles
                // change nothing. Readings below 10 or above 350 count as upright.
                if (orientation > 80 && orientation < 100) {
                    // 水平-左
                    if (flag == true) {
                        // 横屏-左
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        // This switches only while flag is true and then clears it, so a run of
                        // readings around 90 requests landscape once.
                        isFullScreen = true;
                        flag = false;
                        mController.updateFullScreen();
                    }
                } else if (orientation > 170 && orientation < 190) {
                    // 垂直向下
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    // Upside down requests portrait on every reading in this band and leaves flag
                    // untouched.
                    isFullScreen = false;
                    mController.updateFullScreen();
                } else if (orientation > 260 && orientation < 280 && flag == true) {
                    // 横屏-右
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    // Same latch as the left side: the switch happens once, and flag stays false
                    // until the device returns upright.
                    isFullScreen = true;
                    flag = false;
                    mController.updateFullScreen();
                }
            } else if (flag == false) {
                // 竖直
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                // Upright readings switch to portrait once per latch, and setting flag true arms
                // the next landscape tilt. Example from the initial false flag: readings 5, 90, 95
                // and 3 give portrait (flag true), landscape (flag false), nothing, then portrait
                // (flag true).
                isFullScreen = false;
                flag = true;
                mController.updateFullScreen();
            }
        }

    }

    /**
     * Resolves country, province and city through an IP lookup request that returns JSON. Each
     * outcome clears isRequestingLocation. Only a reply containing all three fields sets
     * requestLocationSuccess: a missing field makes getString throw, and that is caught as
     * failure.
     */
    private void requestLocation() {
        if (!Utils.isNetworkAvailable(this, true)) {
            isRequestingLocation = false;
            return;
        }
        Request request = new Request(
                "http://int.dpool.sina.com.cn/iplookup/iplookup.php?format=json");
        StringCallBack callback = new StringCallBack() {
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
                    return;
                }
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
                    requestLocationSuccess = false;
                }
            }
        };
        request.setCallback(callback);
        RequestManager.getInstance().execute(this.toString(), request);
    }

    /**
     * Fetches the vote page for show_id from api_domain. user_id is sent as a cookie, or a single
     * space when it is null.
     */
    private void requestVotePageData(String show_id, String country,
                                     String province, String city) {
        if (!Utils.isNetworkAvailable(this, true)) {
            isGetingVote = false;
            return;
        }

        // Strips one trailing slash so the path constant can be appended: x/ becomes x, while x//
        // only loses its last slash. The field itself is rewritten, so later comment requests also
        // see the trimmed value.
        int lastline = api_domain.lastIndexOf("/");
        if (lastline == api_domain.length() - 1) {
            api_domain = api_domain.substring(0, lastline);
        }
        String url = api_domain + AppConstants.VOTE_PAGE_DATA + show_id;
        Request request = new Request(url);
        request.addHeader("Cookie", "user_id=" + (user_id == null ? " " : user_id));
        StringCallBack callback = new StringCallBack() {
            @Override
            public void onFailure(AppException result) {
                super.onFailure(result);
                mGetVote = false;
                isGetingVote = false;
            }

            @Override
            public void onSuccess(String response) {
                System.out.println("requestVotePageData-->:" + response);
                // An empty body or the literal text null counts as failure and leaves the tab free
                // to fetch again.
                if (TextUtils.isEmpty(response)
                        || "null".equalsIgnoreCase(response)) {
                    Toast.makeText(LivePlayerActivity.this, "获取失败!",
                            Toast.LENGTH_SHORT).show();
                    mGetVote = false;
                    isGetingVote = false;
                    return;
                }
                VotePageModel vote = new VotePageModel();
                vote.parserJson(response);
                String status = vote.getStatus();
                if ("success".equals(status)) {
                    // vote_status 0 hides the result panels; any other value shows them and fills
                    // them from the options.
                    if (vote.getVote_status().equals("0")) {
                        sv_progress.setVisibility(View.GONE);
                        mVoteProgress.setVisibility(View.GONE);
                    } else {
                        sv_progress.setVisibility(View.VISIBLE);
                        mVoteProgress.setVisibility(View.VISIBLE);
                        List<VoteOptionModel> lists = vote.getOptionModels();
                        if (lists != null && lists.size() != 0) {

                            // Only the first three options are shown. All three are fetched before
                            // any row is touched. With fewer than three, lists.get throws, the
                            // exception is caught, and only the topic title has been updated.
                            try {
                                String vote_topic_id = vote.getVote_topic_id();
                                voteTopTitle.setText(vote.getTopic_title());
                                VoteOptionModel entity1 = lists.get(0);
                                VoteOptionModel entity2 = lists.get(1);
                                VoteOptionModel entity3 = lists.get(2);
                                // Options are tested in order, and the first whose id equals
                                // vote_topic_id gets its check mark, so this block turns on at
                                // most one mark.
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
                                // getHeight supplies each bar's progress, and getCount supplies
                                // the vote number shown after a leading space.
                                progressBar1
                                        .setProgress(entity1.getHeight());
                                progressBar2
                                        .setProgress(entity2.getHeight());
                                progressBar3
                                        .setProgress(entity3.getHeight());
                                tv_progress_v1.setText(" "
                                        + entity1.getCount());
                                tv_progress_v2.setText(" "
                                        + entity2.getCount());
                                tv_progress_v3.setText(" "
                                        + entity3.getCount());
                            } catch (IndexOutOfBoundsException e) {
                                System.out.println(e.getMessage());
                            }
                        }
                    }
                    // Any success status counts as loaded, even when vote_status is 0 or the
                    // option list is empty, so the tab will not fetch again in this activity.
                    mGetVote = true;

                } else {
                    mGetVote = false;
                    Toast.makeText(LivePlayerActivity.this, "获取失败!",
                            Toast.LENGTH_SHORT).show();
                }
                isGetingVote = false;
            }
        };
        request.setCallback(callback);
        RequestManager.getInstance().execute(this.toString(), request);
    }

    /**
     * Starts loading liveUrl unless it is empty or the text null. It shows a black background and
     * a spinner until onPrepared, points the controller at this activity and mAnchorView, hides
     * the controller's time display, and enables the orientation listener. Playback itself begins
     * in onPrepared.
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
     * Asks the main host for the channel's live details. On code 0 it stores the stream and show
     * settings, sets up the marquee and tabs, and finally calls playVideo. A non-zero code shows
     * the server's msg, and a reply without a code does nothing.
     */
    public void requestLiveDetailInfo() {
        if (!Utils.isNetworkAvailable(this, true)) {
            return;
        }
        String url = AppConstants.MAIN_HOST + "/voteFlow/get_live_detail_info"
                + "?channel_name=" + channel;
        Request request = new Request(url);
        StringCallBack callback = new StringCallBack() {
            @Override
            public void onFailure(AppException result) {
                super.onFailure(result);
                Toast.makeText(getApplicationContext(), "加载失败!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                System.out.println("requestLiveDetailInfo--->" + response);
                if (TextUtils.isEmpty(response)
                        || "null".equalsIgnoreCase(response)) {
                    Toast.makeText(LivePlayerActivity.this, "获取失败!",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONObject jsonObj;
                try {
                    jsonObj = new JSONObject(response);
                    if (jsonObj.has("code")) {
                        String code = jsonObj.getString("code");
                        if ("0".equals(code)) {
                            if (jsonObj.has("live_url")) {
                                liveUrl = jsonObj.getString("live_url");
                            }
                            // show_id, api_domain, get_timeline_videos_api_url and
                            // marquee_show_flg are read with getString. A missing one throws
                            // JSONException, which skips everything after it, including playVideo.
                            // show_id is also stored in AppApplication and DBManager.
                            show_id = jsonObj.getString("show_id");
                            AppApplication.mShowId = show_id;
                            DBManager.getInstance(mContext).setCommonShowId(show_id);

                            api_domain = jsonObj
                                    .getString("api_domain");
                            get_timeline_videos_api_url = jsonObj
                                    .getString("get_timeline_videos_api_url");
                            marquee_show_flg = jsonObj
                                    .getString("marquee_show_flg");
                            // The marquee text is living_tips followed by a green HTML suffix;
                            // tapping it opens the timeline screen through onClick.
                            if ("true".equals(marquee_show_flg)) {
                                tv_marquee.setVisibility(View.VISIBLE);
                                tv_marquee.setText(Html.fromHtml(living_tips
                                        + " <font color='#02a57e'>点击此处观看最新视频集锦</font>"));
                                marquee();
                            }
                            // With tabs enabled, the bottom panel appears and the first comment
                            // page is requested with both cursor ids still "0". Without tabs, the
                            // line under the marquee is shown only if the marquee is visible. A
                            // reply lacking tab_show_flg leaves tab_show_flg false and the panel
                            // hidden.
                            if (jsonObj.has("tab_show_flg")) {
                                String flg = jsonObj
                                        .getString("tab_show_flg");
                                if ("true".equalsIgnoreCase(flg)) {
                                    tab_show_flg = true;
                                    mBottomContainer.setVisibility(View.VISIBLE);
                                    requestCommentList("NEW", mFirst_record_id, mLast_record_id);
                                } else {
                                    tab_show_flg = false;
                                    if (tv_marquee.getVisibility() == View.VISIBLE) {
                                        marquee_line.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            // Clears any completed state before the new stream starts.
                            mIsPlayStoped = false;

                            playVideo();
                        } else {
                            String errorMsg = jsonObj.getString("msg");
                            Toast.makeText(LivePlayerActivity.this, errorMsg,
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        request.setCallback(callback);
        RequestManager.getInstance().execute(this.toString(), request);
    }


    /**
     * Re-arms the marquee on tv_marquee. A repeat limit of -1 scrolls endlessly. Focus is
     * requested because a TextView marquee only runs while the view is focused or selected. It is
     * called again after playback, seeks and layout changes, which can take focus away.
     */
    private void marquee() {
        tv_marquee.setSingleLine(true);
        tv_marquee.setEllipsize(TruncateAt.MARQUEE);
        tv_marquee.setHorizontallyScrolling(true);

        tv_marquee.setMarqueeRepeatLimit(-1);
        tv_marquee.requestFocus();
    }

    /**
     * Loads one page of comments for show_id from api_domain. fresh_mode is NEW for a pull-down
     * refresh and OLD for load more; both cursor ids are always sent, and the callback decides
     * which ones to move. Without network nothing is sent and no callback runs.
     */
    public void requestCommentList(final String fresh_mode, String first_record_id, String last_record_id) {
        if (Utils.isNetworkAvailable(this, true)) {
            String params = "?fresh_mode=" + fresh_mode + "&first_record_id=" + first_record_id +
                    "&last_record_id=" + last_record_id + "&show_id=" + show_id;
            Request request = new Request(api_domain + AppConstants.GET_COMMENT_LIST + params);
            StringCallBack callback = new StringCallBack() {
                @Override
                public void onFailure(AppException result) {
                    super.onFailure(result);
                    Toast.makeText(getApplicationContext(), "加载失败!", Toast.LENGTH_SHORT).show();
                    // A failed request ends the pull gesture with result 1; the success callback
                    // passes 0 even when status is false.
                    if ("NEW".equals(fresh_mode)) {
                        mPullToRefreshLayout.refreshFinish(1);
                    } else {
                        mPullToRefreshLayout.loadmoreFinish(1);
                    }
                }

                @Override
                public void onSuccess(String response) {
                    CommentListEntity listEntity = new CommentListEntity();
                    listEntity.parserJson(response);
                    if (listEntity.status) {
                        ArrayList<CommentEntity> lists = listEntity.comment_list;
                        if (lists.size() != 0) {
                            // The last record id moves to the tail of an OLD batch, or of the
                            // first batch loaded. A NEW refresh also moves the first id to the
                            // batch head and prepends the batch, so newer comments stay on top. An
                            // empty batch changes neither id.
                            if (!"NEW".equals(fresh_mode) || comment_list.isEmpty()) {
                                mLast_record_id = lists.get(lists.size() - 1).cid;
                            }
                            // Example: a first NEW load returning cids A, B, C sets first to A and
                            // last to C. A later NEW load returning D, E sets first to D and puts
                            // D, E ahead of A. An OLD load returning F appends it after C and sets
                            // last to F.
                            if ("NEW".equals(fresh_mode)) {
                                mFirst_record_id = lists.get(0).cid;
                                comment_list.addAll(0, lists);
                            } else {
                                comment_list.addAll(lists);
                            }
                            mCommentsAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // A reply whose status is false leaves the list and both cursors
                        // unchanged.
                        Toast.makeText(getApplicationContext(), "加载失败!",
                                Toast.LENGTH_SHORT).show();
                    }
                    if ("NEW".equals(fresh_mode)) {
                        mPullToRefreshLayout.refreshFinish(0);
                    } else {
                        mPullToRefreshLayout.loadmoreFinish(0);
                    }
                }
            };
            request.setCallback(callback);
            RequestManager.getInstance().execute(this.toString(), request);
        }
    }


    /**
     * Clears the completed state so position reporting follows the player again.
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
        // After completion it reports the duration, so the controller shows the end; otherwise it
        // reports the live position.
        if (mIsPlayStoped) {
            return mVideoView.getDuration();
        }
        return mVideoView.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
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

    @Override
    public boolean canSeekForward() {
        // Seeking forward is disabled, while pausing and seeking backward are allowed.
        return false;
    }

    @Override
    public boolean isFullScreen() {
        // Reflects isFullScreen, which toggleFullScreen, onKeyDown and the orientation listener
        // keep up to date.
        return isFullScreen;
    }


    /**
     * Reads comment_list directly, so each change to the list must be followed by
     * notifyDataSetChanged, as requestCommentList and the item click do.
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row only when there is no view to recycle, and caches its three child
            // views in a ViewHolder tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(
                        R.layout.layout_item_comment, null);
                holder = new ViewHolder();
                holder.header = (ImageView) convertView
                        .findViewById(R.id.iv_userIcon);
                holder.userName = (TextView) convertView
                        .findViewById(R.id.tv_userName);
                holder.comments = (TextView) convertView
                        .findViewById(R.id.tv_userComments);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The custom font is applied on every bind, including recycled rows.
            if (AppApplication.useCustomTypeFace()) {
                Utils.applyFont(LivePlayerActivity.this, convertView, AppApplication.TYPE_FACE);
            }
            CommentEntity entity = comment_list.get(position);
            ImageLoader.getInstance().displayImage(entity.pic_url, holder.header, AppApplication.getDefaultImageOptions());
            // desc is shown as the user name, and pic_url supplies the avatar loaded above.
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

}
