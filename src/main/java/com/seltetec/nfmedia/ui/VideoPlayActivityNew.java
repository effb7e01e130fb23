/*
 * Plays one video at a time on a screen that can also show a paged grid of more videos, a
 * slide-out share panel and details of a user's participation, depending on how it was started.
 * The start_from extra read in initIntent picks the mode: request the video list from the server,
 * fetch one participation record, or play a video entity passed in the intent straight away. Every
 * playback goes through playVideo, which plays a downloaded local file when the download manager
 * reports one and otherwise streams the URL; onPause and onResume save and restore the position. A
 * broadcast receiver follows download completion and deletion for the current entity. An
 * orientation listener and toggleFullScreen request portrait or landscape, and
 * onConfigurationChanged rebuilds the layout for each.
 */
package com.seltetec.nfmedia.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mozillaonline.providers.DownloadManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.seltetec.common.net.ErrorCode;
import com.seltetec.common.utils.DeviceUtil;
import com.seltetec.common.widgets.RightSlidingMenu;
import com.seltetec.nfmedia.AppApplication;
import com.seltetec.nfmedia.AppConstants;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.models.BaseResultModel;
import com.seltetec.nfmedia.models.CommentListModel;
import com.seltetec.nfmedia.models.MyParticipationDetailModel;
import com.seltetec.nfmedia.models.VideoEntity;
import com.seltetec.nfmedia.models.VideoListResultModel;
import com.seltetec.nfmedia.share.ShareActivity;
import com.seltetec.nfmedia.utils.Utils;
import com.seltetec.nfmedia.widgets.CustomVideoView;
import com.seltetec.nfmedia.widgets.NFVideoControllerView;
import com.seltetec.nfmedia.widgets.ptr.PullToRefreshLayout;
import com.seltetec.nfmedia.widgets.ptr.PullableGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Serves as the player behind the media controller by passing each control call to mVideoView, and
 * listens for prepare, completion and error events, share-item clicks and sliding-menu events.
 */
public class VideoPlayActivityNew extends ShareActivity implements NFVideoControllerView.MediaPlayerControl,
        MediaPlayer.OnPreparedListener, android.media.MediaPlayer.OnCompletionListener, View.OnClickListener,
        MediaPlayer.OnErrorListener, RightSlidingMenu.OnSlideListener {
    /**
     * Request codes passed to requestHttpService; onHttpResult and onHttpResultError branch on
     * them.
     */
    private static final int Request_videolist = 1;
    private static final int Request_savefavo = 2;
    private static final int Request_my_participation = 3;

    /**
     * HIDE_PROGRESS and SHOW_SHARE_BUTTON are handled by mVideoHandler and RECEIVE_DOWNLOADED by
     * mReceiverHandler, so a code only has to be distinct within its own handler.
     */
    private static final int MESSAGE_HIDE_PROGRESS = 1;
    private static final int MESSAGE_SHOW_SHARE_BUTTON = 2;
    private static final int MESSAGE_RECEIVE_DOWNLOADED = 3;
    /**
     * Delays in milliseconds counted from onPrepared: the share button is updated after 150 and
     * the controller after 500.
     */
    private static final int PRERARE_SHOW_CONTROLLER_DELAY = 500;
    private static final int PRERARE_SHOW_SHARE_DELAY = 150;
    /**
     * Applied to both channels in onPrepared, on every path except the restart that follows a
     * deleted download.
     */
    private static final float DEFAULT_VOLUME = 0.7f;
    /**
     * Sent as fresh_mode and kept in mRefreshMode, so the result handler knows whether the page
     * goes in front of the list or at its end.
     */
    private static final String REFRESH_MODE_NEW = "NEW";
    private static final String REFRESH_MODE_OLD = "OLD";

    private PullToRefreshLayout mPullToRefreshView;
    private PullableGridView mPullContentView;
    private VideosAdapter mPullAdapter;
    private RelativeLayout mShareContainer;
    private RelativeLayout mPlayerContainer;
    private RelativeLayout mVideoContainer;
    private CustomVideoView mVideoView;
    private View mTitleBar;
    private ProgressBar mProgressBar;
    private NFVideoControllerView mController;
    private FrameLayout mAnchorView;
    private ImageView mShareButton;
    private RightSlidingMenu mSlidingMenu;
    /**
     * Tracks the orientation most recently requested; toggleFullScreen and the orientation
     * listener change it and the controller reads it through isFullScreen().
     */
    private boolean isFullScreen = false;
    /**
     * Set at the end of onCreate so the onResume that follows creation does not try to resume.
     */
    private boolean mIsStart;
    /**
     * Playback position saved in onPause; -1 means nothing to restore.
     */
    private int mCurrentPosition = -1;
    private boolean mIsLocalVideo = false;
    /**
     * Set when the current entity's download is deleted; onResume then streams again and
     * onPrepared seeks to the saved position and clears it.
     */
    private boolean mIsDeletedFlag;
    /**
     * Set on completion so getCurrentPosition reports the full duration; start and seekTo clear
     * it.
     */
    private boolean mIsPlayStoped = false;
    /**
     * Paging bounds sent with every list request; both start as "0", the first id takes the newest
     * item of each NEW page and the last id takes the oldest item of OLD pages.
     */
    private String mFirst_record_id = "0";
    private String mLast_record_id = "0";
    private String mRefreshMode;
    /**
     * Backs the grid adapter; NEW pages are inserted at index 0 and OLD pages appended.
     */
    private ArrayList<VideoEntity> mVideoList = new ArrayList<VideoEntity>();

    private VideoEntity mVideoEntity;
    /**
     * Gates the orientation listener: the upright case acts only while this is false, the two
     * sideways cases only while it is true.
     */
    private boolean flag = false;// 判断横竖屏标记

    /**
     * Created disabled in onCreate and enabled only when playVideo gives the view a source.
     */
    private OrientationDetector mOrientationDetector = null;
    /**
     * Allows one favourite request at a time; cleared in both the result and the error callback.
     */
    private boolean mIsSavingFavo = false;
    /**
     * Default mode when the intent has no start_from extra.
     */
    private String mFrom = "from_video";
    private View share_layout_1;
    private View share_layout_2;

    private TextView tv_user;
    private View layout_userinfo;
    private View layout_comments;
    private TextView tv_comments;
    private View layout_topic;
    private TextView tv_topic;
    private TextView tv_topic_vote;

    /**
     * Image tags whose src is the drawable's resource id; they are put in front of text passed to
     * setTextAndDrawable.
     */
    private String strTopicVote = "<img src=\"" + R.drawable.ico_voted + "\" /> ";
    private String strTitle = "<img src=\"" + R.drawable.ico_select_black + "\" /> ";

    /**
     * Grid index drawn with the highlight background; getView compares each position with it.
     */
    private int mSelectItem = 0;

    /**
     * Order matters: initView must create the containers and controller before initSlideView and
     * setListener use them, and the orientation detector is built before initIntent, which may
     * already call playVideo and enable it. The adapter and the grid listeners are set up after
     * that.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playvideo_new);
        mOrientationDetector = new OrientationDetector(this);
        mOrientationDetector.disable();

        initView();
        initSlideView();
        setListener();
        initVerticalVideoView();
        setVerticalShareView2();
        initReceiver();
        initIntent();
        // onResume runs right after onCreate, and this flag makes that first call skip the seek
        // and start.
        mIsStart = true;
        mPullAdapter = new VideosAdapter();
        // Pull-down asks for newer videos and pull-up for older ones, both with the current paging
        // bounds.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                requestVideos(REFRESH_MODE_NEW, mFirst_record_id, mLast_record_id);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                requestVideos(REFRESH_MODE_OLD, mFirst_record_id, mLast_record_id);
            }
        });
        mPullContentView.setAdapter(mPullAdapter);
        mPullContentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap moves the highlight, makes the tapped item current and clears the local
                // flag; playVideo then checks again for a downloaded copy.
                mSelectItem = position;
                mPullAdapter.notifyDataSetChanged();
                mVideoEntity = mVideoList.get(position);
                mIsLocalVideo = false;
                tv_user.setText(mVideoEntity.window_desc);
                playVideo();
            }
        });
        // from_timeline is already playing after initIntent, so only panels are hidden; for any
        // other start_from value nothing is requested.
        if ("from_my_participation".equals(mFrom)) {
            mPullToRefreshView.setVisibility(View.GONE);
            layout_userinfo.setVisibility(View.GONE);
            layout_comments.setVisibility(View.VISIBLE);
            layout_topic.setVisibility(View.VISIBLE);
            requestMyPaticipation(getIntent());
        } else if ("from_video".equals(mFrom) || "from_live".equals(mFrom)) {
            showWaitingDialog();
            requestVideos(REFRESH_MODE_NEW, mFirst_record_id, mLast_record_id);
        } else if ("from_timeline".equals(mFrom)) {
            mPullToRefreshView.setVisibility(View.GONE);
            layout_userinfo.setVisibility(View.GONE);
            layout_comments.setVisibility(View.GONE);
            layout_topic.setVisibility(View.GONE);
        }
    }

    /**
     * Only show_type "1" is accepted; any other value, null included, closes the screen before a
     * request is sent. The tid and data_source extras are forwarded, and the reply arrives in
     * onHttpResult under Request_my_participation.
     */
    private void requestMyPaticipation(Intent intent) {
        List<BasicNameValuePair> requestBody = new ArrayList<BasicNameValuePair>();
        String show_type = intent.getStringExtra("show_type");
        if (!"1".equals(show_type)) {
            finish();
            return;
        }
        requestBody.add(new BasicNameValuePair("show_type", String.valueOf(show_type)));
        requestBody.add(new BasicNameValuePair("tid", intent.getStringExtra("tid")));
        requestBody.add(new BasicNameValuePair("date_source", intent.getStringExtra("data_source")));
        requestHttpService(AppConstants.TYPE_A_HOST, false, "/userManage/my_participation_detail", requestBody,
                Request_my_participation, true);
    }

    /**
     * Playback is stopped before the normal finish, so every path that closes the screen halts the
     * video first.
     */
    @Override
    public void finish() {
        stop();
        super.finish();
    }

    /**
     * The controller must exist before setVideoViewEvent, whose touch listener calls
     * mController.show.
     */
    private void initView() {
        mPullToRefreshView = (PullToRefreshLayout) findViewById(R.id.pull_refresh_view);
        mPullContentView = (PullableGridView) findViewById(R.id.pull_content_view);
        mTitleBar = findViewById(R.id.layout_title);
        mPlayerContainer = (RelativeLayout) findViewById(R.id.playerContainer);
        mVideoContainer = (RelativeLayout) findViewById(R.id.videoContainer);
        mShareContainer = (RelativeLayout) findViewById(R.id.shareContainer);
        mVideoView = (CustomVideoView) findViewById(R.id.videoView);
        mProgressBar = (ProgressBar) findViewById(R.id.pb);
        mAnchorView = (FrameLayout) findViewById(R.id.anchorView);

        initShareView();
        mController = new NFVideoControllerView(this, false);
        setVideoViewEvent(mVideoView);

        layout_comments = findViewById(R.id.layout_comments);
        layout_topic = findViewById(R.id.layout_topic);
        layout_userinfo = findViewById(R.id.layout_userinfo);
        tv_comments = (TextView) findViewById(R.id.tv_comments);
        tv_topic = (TextView) findViewById(R.id.tv_topic);
        tv_topic_vote = (TextView) findViewById(R.id.tv_topic_vote);
        tv_user = (TextView) findViewById(R.id.tv_user);
    }

    /**
     * share_item_1 and share_item_2 are the two pages of the share panel; showWhichShare shows one
     * and hides the other.
     */
    private void initShareView() {
        mShareButton = (ImageView) findViewById(R.id.button_share);
        mShareContainer = (RelativeLayout) findViewById(R.id.shareContainer);

        share_layout_1 = findViewById(R.id.share_item_1);
        share_layout_2 = findViewById(R.id.share_item_2);
    }

    /**
     * The menu slides the player container aside to reveal the share container. Sliding stays off
     * until MESSAGE_SHOW_SHARE_BUTTON turns it on for an entity whose show flag is true. The
     * handler lets the menu ask for itself to be hidden.
     */
    private void initSlideView() {
        mSlidingMenu = (RightSlidingMenu) findViewById(R.id.layout_slidemenu);
        mSlidingMenu.initView(mPlayerContainer, mShareContainer);
        mSlidingMenu.setListener(this);
        mSlidingMenu.setHandler(mShareViewHandler);
        mSlidingMenu.setAllowSlide(false);
    }

    /**
     * Keeps the share button hidden until the entity's show flag is known. Sets a title for each
     * mode. For a timeline entity, a missing extra closes the screen; otherwise a local copy found
     * by queryLocalPath is played in place of the stream.
     */
    private void initIntent() {
        Intent intent = getIntent();
        if (intent.hasExtra("start_from"))
            mFrom = intent.getStringExtra("start_from");
        mShareButton.setVisibility(View.INVISIBLE);
        if ("from_my_participation".equals(mFrom)) {
            tv_title.setText("我的参与");
            showTopLine(true);
        } else if ("from_timeline".equals(mFrom)) {
            tv_title.setText("视频回放");
            showTopLine(true);
            mVideoEntity = (VideoEntity) intent.getSerializableExtra("video_entity");
            if (mVideoEntity == null)
                finish();
            else {
                String localPath = queryLocalPath(mVideoEntity.videoUrl);
                if (localPath != null) {
                    mVideoEntity.local_path = localPath;
                    mIsLocalVideo = true;
                    playVideo(mVideoEntity.local_path, true);
                } else
                    playVideo();
                mShareButton.setVisibility(mVideoEntity.show ? View.VISIBLE : View.INVISIBLE);
            }
        } else {
            setTextAndDrawable(tv_title, strTitle + "18\"大声说");
        }
    }

    /**
     * Listens for download completion and download-task deletion; onDestroy unregisters it.
     */
    private void initReceiver() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("android.intent.action.VIDEO_DOWNLOAD_COMPLETE");
        mFilter.addAction("com.seltetec.nfmedia.DELETE_DOWNLOADTASK");
        registerReceiver(receiver, mFilter);
    }

    /**
     * Every touch on the share button is forwarded to the sliding menu so a drag can move it. On
     * release the menu opens if it is not already showing. Returning true consumes the touch, so
     * the button gets no click.
     */
    private void setListener() {

        mShareButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent me) {
                mSlidingMenu.onTouchEvent(me);
                switch (me.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (!mSlidingMenu.isShowing())
                            mSlidingMenu.show(false);
                        break;

                }
                return true;
            }
        });

        setShareItemListener(mShareContainer);
    }

    /**
     * Walks the tree recursively and makes this activity the click listener of every LinearLayout
     * at any depth; onClick then switches on the view id.
     */
    private void setShareItemListener(View root) {
        if (root instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) root;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                if (viewGroup.getChildAt(i) instanceof LinearLayout) {
                    viewGroup.getChildAt(i).setOnClickListener(this);
                }
                setShareItemListener(viewGroup.getChildAt(i));
            }
        }
    }

    /**
     * The touch brings up the controller but returns false, so the video view still handles the
     * event itself.
     */
    private void setVideoViewEvent(CustomVideoView videoView) {
        videoView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mController.show();
                return false;
            }
        });
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setDrawingCacheEnabled(false);
    }

    /**
     * Status 2 means downloaded; any other status leaves local_path as it was. The row's _id
     * becomes the entity id. From local_uri only the part starting at the last '/' is kept: for
     * ".../abc.mp4" the piece "/abc.mp4" is appended to the external cache dir after a separator.
     */
    private void queryLocalInfo(VideoEntity videoEntity) {
        int ret = queryDownloadStatus(videoEntity.videoUrl);
        // 2: already downloaded
        if (ret == 2) {
            Cursor cursor = getCursorByVideoUrl(videoEntity.videoUrl, this);
            if (cursor != null) {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndexOrThrow("_id");
                videoEntity.id = cursor.getLong(columnIndex);

                columnIndex = cursor.getColumnIndexOrThrow("local_uri");

                String mLastPath = cursor.getString(columnIndex);
                mLastPath = getExternalCacheDir().getAbsolutePath() + File.separator
                        + mLastPath.substring(mLastPath.lastIndexOf("/"));

                videoEntity.local_path = mLastPath;
                cursor.close();
            }
        }
    }

    /**
     * Needs mounted external storage, which otherwise gets a toast, and a network, which otherwise
     * does nothing at all. The request carries the title, thumbnail and share metadata, marks the
     * video as portrait, and is queued through mDownloadManager.
     */
    private void startDownload(VideoEntity videoEntity) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            showToast("当前存储卡不可用,请检查后再试!");
        } else {
            if (Utils.isNetworkAvailable()) {
                Uri srcUri = Uri.parse(videoEntity.videoUrl);
                DownloadManager.Request request = new DownloadManager.Request(srcUri);
                request.setDestinationInExternalAPPCacheDir(AppApplication.CATCH_DIR);
                request.setTitle(videoEntity.download_title);
                request.setVideoThumbUrl(videoEntity.download_image_url);
                request.setShareLink(videoEntity.share_link);
                request.setShareTitle(videoEntity.share_title);
                request.setShareThumb(videoEntity.share_thumb);
                request.setDescription(videoEntity.share_desc);
                request.setIsVideoPortrait("1");// 该处为网络下载视频格式（横竖屏）标志赋值
                // 1：竖屏 0：横屏
                request.setVideoID("");
                request.setDownLoadFrom("sports");
                mDownloadManager.enqueue(request);
                showToast("开始下载！");
            }
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.intent.action.VIDEO_DOWNLOAD_COMPLETE".equals(action)) {
                String uri = intent.getStringExtra("uri");
                // Completion broadcasts for other downloads are ignored; only the entity currently
                // shown is marked local. Broadcasts arriving before any entity is set are ignored
                // as well.
                if (mVideoEntity != null && uri != null && uri.equals(mVideoEntity.videoUrl)) {
                    showToast("下载完成！");
                    // Falls back to -1 when the broadcast has no download id.
                    mVideoEntity.id = intent.getLongExtra("extra_download_id", -1);
                    mVideoEntity.local_path = intent.getStringExtra("local_uri");
                    mIsLocalVideo = true;
                    if (!TextUtils.isEmpty(mVideoEntity.local_path)) {
                        // The path is handed as it is to the media provider update on the main
                        // thread.
                        String scanPath = mVideoEntity.local_path;
                        Message msg = mReceiverHandler.obtainMessage();
                        msg.obj = scanPath;
                        msg.what = MESSAGE_RECEIVE_DOWNLOADED;
                        mReceiverHandler.sendMessage(msg);
                    }
                }
            } else if ("com.seltetec.nfmedia.DELETE_DOWNLOADTASK".equals(action)) {
                // Only matters when the current entity has a download id. If it is among the
                // deleted ids, the entity stops counting as local and mIsDeletedFlag makes the
                // next onResume stream it again from the saved position.
                if (mVideoEntity.id > 0) {
                    long[] delete_ids = intent.getLongArrayExtra("delete_ids");
                    for (long id : delete_ids) {
                        if (mVideoEntity.id == id) {
                            mIsLocalVideo = false;
                            mVideoEntity.local_path = null;
                            mIsDeletedFlag = true;
                            break;
                        }
                    }
                }
            }
        }
    };

    /**
     * Every share target and the download item first check canShare and show the entity's refusal
     * message when it is false. ll_share_more and ll_back flip between the two panel pages and lay
     * them out for the current orientation. One target gets title, description and link joined
     * into one text, and ll_email copies the link.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_wechat:
                if (!mVideoEntity.canShare) {
                    showCannotShare();
                    break;
                }
                sendWeChat(mVideoEntity.share_title, mVideoEntity.share_desc, mVideoEntity.share_thumb,
                        mVideoEntity.share_link);
                break;
            case R.id.ll_pyq:
                if (!mVideoEntity.canShare) {
                    showCannotShare();
                    break;
                }
                sendWeChatPyq(mVideoEntity.share_title, mVideoEntity.share_desc, mVideoEntity.share_thumb,
                        mVideoEntity.share_link);
                break;
            case R.id.ll_download:
                if (!mVideoEntity.canShare) {
                    showCannotShare();
                    break;
                }
                // Status 3 is downloading and 2 is downloaded; any other value starts a new
                // download.
                int ret = queryDownloadStatus(mVideoEntity.videoUrl);
                // 3: downloading, 2: already downloaded
                if (ret == 3) {
                    showToast("视频正在下载！");
                } else if (ret == 2) {
                    showToast("视频已经下载！");
                } else
                    startDownload(mVideoEntity);
                break;
            case R.id.ll_qq:
                if (!mVideoEntity.canShare) {
                    showCannotShare();
                    break;
                }
                sendQQ(mVideoEntity.share_title, mVideoEntity.share_desc, mVideoEntity.share_thumb,
                        mVideoEntity.share_link);
                break;
            case R.id.ll_sina:
                if (!mVideoEntity.canShare) {
                    showCannotShare();
                    break;
                }
                sendWeibo(mVideoEntity.share_thumb,
                        mVideoEntity.share_title + mVideoEntity.share_desc + mVideoEntity.share_link);
                break;
            case R.id.ll_message:
                if (!mVideoEntity.canShare) {
                    showCannotShare();
                    break;
                }
                sendSms(mVideoEntity.share_title, mVideoEntity.share_link);
                break;
            case R.id.ll_share_more:
                if (isFullScreen) {
                    setHorizentalShareView();
                } else {
                    setVerticalShareView();
                }
                showWhichShare(false);
                break;
            case R.id.ll_email:
                if (!mVideoEntity.canShare) {
                    showCannotShare();
                    break;
                }
                Utils.copyToClipboard(this, mVideoEntity.share_link);
                showToast("已复制");
                break;
            case R.id.ll_favo:
                // Shows the same waiting toast whether or not a request is already in flight, but
                // sends a new one only when none is pending.
                if (!mIsSavingFavo) {
                    Toast.makeText(this, "正在收藏中请稍后!", Toast.LENGTH_SHORT).show();
                    mIsSavingFavo = true;
                    requestSaveFavo();
                } else
                    Toast.makeText(this, "正在收藏中请稍后!", Toast.LENGTH_SHORT).show();
                break;
            case R.id.ll_back:
                if (isFullScreen) {
                    setHorizentalShareView2();
                } else {
                    setVerticalShareView2();
                }
                showWhichShare(true);
                break;
        }
    }

    private void showCannotShare() {
        showToast(mVideoEntity.cannot_share_msg);
    }

    /**
     * Hides the view as well as stopping it; called from finish and the back key.
     */
    private void stop() {
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mVideoView.setVisibility(View.GONE);
        }
    }

    /**
     * The back key is handled here: playback stops, the screen finishes and the event is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            stop();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Skips entities whose URL is empty or the text "null". queryLocalInfo may fill local_path,
     * and a local file wins; without one the URL streams only when a network is available,
     * otherwise nothing happens.
     */
    private void playVideo() {
        if (!TextUtils.isEmpty(mVideoEntity.videoUrl) && !"null".equalsIgnoreCase(mVideoEntity.videoUrl)) {
            queryLocalInfo(mVideoEntity);
            if (!TextUtils.isEmpty(mVideoEntity.local_path)) {
                mIsLocalVideo = true;
                playVideo(mVideoEntity.local_path, true);
            } else {
                if (Utils.isNetworkAvailable()) {
                    playVideo(mVideoEntity.videoUrl, false);
                }
            }
        }

    }

    /**
     * Stops the current source and paints the view black until MESSAGE_HIDE_PROGRESS makes it
     * transparent. A cached path whose file no longer exists falls back to the entity's remote URL
     * and marks that download row deleted. The controller is attached and orientation tracking
     * enabled only when the path is usable.
     */
    private void playVideo(String path, boolean isCacheVideo) {
        System.out.println(">>mVideoEntity:" + mVideoEntity);
        mVideoView.stopPlayback();
        mVideoView.setBackgroundColor(Color.BLACK);
        if (!TextUtils.isEmpty(path) && !"null".equalsIgnoreCase(path)) {
            if (isCacheVideo) {
                File file = new File(path);
                if (file.exists()) {// 文件不存在播放失败，可能是被手动删除了，需要恢复播放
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
            mController.setMediaPlayer(this);
            mController.setAnchorView(mAnchorView);
            mOrientationDetector.enable();
        }
    }

    /**
     * Marks the download manager row deleted by id.
     */
    private void deleteDownload(long id) {
        mDownloadManager.markRowDeleted(id);
    }

    /**
     * After the first call, a local video resumes only if its file still exists and a position was
     * saved. A remote video whose download was deleted is restarted from its URL, and onPrepared
     * seeks it. Otherwise the saved position, if any, is resumed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mIsStart) {
            mIsStart = false;
        } else if (mVideoView != null) {
            if (mIsLocalVideo) {
                if (new File(mVideoEntity.local_path).exists()) {
                    if (mCurrentPosition != -1) {
                        mVideoView.seekTo(mCurrentPosition);
                        mVideoView.start();
                    }
                }
            } else {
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

    @Override
    protected void onPause() {
        super.onPause();
        // Position is saved only while playing; a paused or stopped video clears it.
        mCurrentPosition = -1;
        if (mVideoView != null && mVideoView.isPlaying()) {
            mCurrentPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
        }
    }

    /**
     * Pairs with onCreate: the detector is disabled and the receiver registered in initReceiver is
     * unregistered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mCurrentPosition = -1;
        }
        mOrientationDetector.disable();
        unregisterReceiver(receiver);
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not go on to call the
     * completion listener.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mProgressBar.setVisibility(View.GONE);
        showToast("视频播放失败！");
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mIsPlayStoped = true;
    }

    /**
     * After a deleted download, playback resumes at the saved position, or 0 when none was saved,
     * and the flag is cleared. Otherwise the volume is set and playback starts from 0 unless it is
     * already running. Both paths hide the spinner and schedule the share-button update at 150 ms
     * and the controller refresh at 500 ms.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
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

    /**
     * The MediaPlayerControl methods below pass straight through to mVideoView; only start and
     * seekTo also clear the completion flag.
     */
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
        // After completion the duration is returned, so the controller's progress stays at the end
        // rather than following the player's position.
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

    /**
     * Pause and seeking in both directions are always offered.
     */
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

    /**
     * A menu caught mid-scroll is hidden first. Only the sensor orientation is requested here; the
     * layout changes when onConfigurationChanged runs. Here flag is given the same value as
     * isFullScreen.
     */
    @Override
    public void toggleFullScreen() {
        if (mSlidingMenu.isScrolling())
            mSlidingMenu.hide(true);
        if (isFullScreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            isFullScreen = false;
            flag = false;
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            isFullScreen = true;
            flag = true;
        }
    }

    /**
     * HIDE_PROGRESS calls show() again on a controller that is already showing and makes the
     * background transparent so the video surface can be seen. SHOW_SHARE_BUTTON shows the share
     * button and allows sliding according to the entity's show flag.
     */
    private Handler mVideoHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == MESSAGE_HIDE_PROGRESS) {
                if (mController.isShowing()) {
                    mController.show();// 显示控制条
                }
                mVideoView.setBackgroundColor(Color.TRANSPARENT);
            } else if (msg.what == MESSAGE_SHOW_SHARE_BUTTON) {
                mShareButton.setVisibility(mVideoEntity.show ? View.VISIBLE : View.INVISIBLE);
                mSlidingMenu.setAllowSlide(mVideoEntity.show);
            }
        };
    };

    /**
     * Any message hides the sliding menu if it is showing.
     */
    private Handler mShareViewHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (mSlidingMenu.isShowing())
                mSlidingMenu.hide(false);
        };
    };

    /**
     * Passes the downloaded path from the broadcast receiver to the media provider update on the
     * main thread; any other message or value is ignored.
     */
    private Handler mReceiverHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MESSAGE_RECEIVE_DOWNLOADED:
                    if (msg.obj != null && msg.obj instanceof String)
                        Utils.updateMediaContentProvider((String) msg.obj);
                    break;
            }
        };
    };

    /**
     * finish also runs stop, so the video halts on this path too.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * When the menu is hidden and the entity may be shared, the panel goes back to its first page,
     * laid out for the current orientation, and the share button shows again.
     */
    @Override
    public void onDisplay(boolean display) {
        if (mVideoEntity.show && !display) {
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
     * The share button is hidden while the menu is open.
     */
    @Override
    public void onSlide(View slideView, boolean isOpen) {
        if (mVideoEntity.show && isOpen) {
            mShareButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * For a non-empty list page the last id moves on OLD pages and on the first page only, and the
     * first id moves on NEW pages. With an empty list, a NEW page with ids 50 down to 39 sets
     * first 50 and last 39. A later NEW page 55 to 51 is inserted at index 0, sets first 55 and
     * shifts the highlight by 5. An OLD page 38 to 27 is appended and sets last 27.
     */
    @Override
    protected void onHttpResult(int requestCode, String result) {
        if (requestCode == Request_videolist) {
            cancelWaittingDialog();
            VideoListResultModel model = Utils.Json2Entity(result, VideoListResultModel.class);
            if (model != null) {
                if ("success".equalsIgnoreCase(model.getStatus())) {
                    String list = model.getVideo_list();
                    ArrayList<VideoEntity> videoList = null;
                    if (!TextUtils.isEmpty(list))
                        videoList = VideoEntity.getVideoList(list);
                    if (videoList != null && videoList.size() > 0) {
                        if (!REFRESH_MODE_NEW.equals(mRefreshMode) || mVideoList.isEmpty()) {
                            mLast_record_id = videoList.get(videoList.size() - 1).vid;
                        }
                        if (REFRESH_MODE_NEW.equals(mRefreshMode)) {
                            mFirst_record_id = videoList.get(0).vid;
                            mVideoList.addAll(0, videoList);
                            // The highlight moves down with the playing item, past the new ones.
                            if (mVideoEntity != null) {
                                mSelectItem += videoList.size();
                            }
                        } else if (REFRESH_MODE_OLD.equals(mRefreshMode)) {
                            mVideoList.addAll(videoList);
                        }
                        // Playback starts only for the very first page with data, using item 0, so
                        // mSelectItem keeps its initial 0 and the highlight matches.
                        mPullAdapter.notifyDataSetChanged();
                        // Only the first page starts playback, with the first list item; later
                        // pages keep the video being watched.
                        if (mVideoEntity == null) {
                            mVideoEntity = mVideoList.get(0);
                            mIsLocalVideo = (queryDownloadStatus(mVideoEntity.videoUrl) == 2);
                            tv_user.setText(mVideoEntity.window_desc);
                            playVideo();
                        }
                    }
                    // Success is reported even when the page held no videos.
                    refreshFinish(true);
                } else {
                    refreshFinish(false);
                    showBusy();
                }
            } else {
                refreshFinish(false);
                showParseError(requestCode);
            }
        } else if (requestCode == Request_savefavo) {
            // Clears the in-flight flag whatever the reply contains.
            mIsSavingFavo = false;
            BaseResultModel model = Utils.Json2Entity(result, BaseResultModel.class);
            if (model == null)
                showParseError(requestCode);
            else {
                showToast(model.getMessage());
            }
        } else if (requestCode == Request_my_participation) {
            MyParticipationDetailModel mModel = Utils.Json2Entity(result, MyParticipationDetailModel.class);
            if (mModel == null)
                showParseError(requestCode);
            else if ("failed".equalsIgnoreCase(mModel.getStatus())) {
                showBusy();
            } else {
                mVideoEntity = VideoEntity.getParticipationVideo(mModel.getVideo_info());
                if (mVideoEntity == null)
                    finish();
                else {
                    mIsLocalVideo = TextUtils.isEmpty(mVideoEntity.local_path) ? false : true;
                    if (mIsLocalVideo)
                        playVideo(mVideoEntity.local_path, true);
                    else
                        playVideo();

                    tv_topic.setText(mModel.getTopic_title());
                    if (!TextUtils.isEmpty(mModel.getSupport_options()))
                        setTextAndDrawable(tv_topic_vote, strTopicVote + mModel.getSupport_options());
                    List<CommentListModel> models = Utils.json2EntityArray(mModel.getComment_list(),
                            CommentListModel.class);
                    if (models != null && models.size() > 0) {
                        StringBuffer comments = new StringBuffer();
                        for (CommentListModel model : models) {
                            comments.append(model.getComment());
                            comments.append("\r\n");
                        }
                        tv_comments.setText(comments.toString());
                    }
                }
            }
        }

    }

    /**
     * A failed list request closes the dialog and the refresh indicator, and a failed favourite
     * request frees the next one; participation errors are not handled.
     */
    @Override
    protected void onHttpResultError(int requestCode, ErrorCode errCode) {
        if (requestCode == Request_videolist) {
            cancelWaittingDialog();
            refreshFinish(false);
        } else if (requestCode == Request_savefavo) {
            mIsSavingFavo = false;
        }
    }

    /**
     * A NEW request ends the pull-down header and any other request ends the load-more footer.
     */
    private void refreshFinish(boolean success) {
        // 0: succeeded, 1: failed
        if (REFRESH_MODE_NEW.equals(mRefreshMode))
            mPullToRefreshView.refreshFinish(success ? 0 : 1);
        else
            mPullToRefreshView.loadmoreFinish(success ? 0 : 1);
    }

    /**
     * 获取视频列表
     * 
     * @param fresh_mode
     *            "NEW":请求最新视频， "OLD"：请求更多视频
     * @param frist_record_id
     *            为表示首条记录
     * @param last_record_id
     *            表示最后一次记录
     **/
    private void requestVideos(String fresh_mode, String frist_record_id, String last_record_id) {
        // Asks for 12 videos per page for the application's show id. mRefreshMode is stored before
        // sending so onHttpResult files the page correctly. In from_live mode the host comes from
        // the intent's "domian" extra with one trailing slash removed, so "host/" becomes "host".
        List<BasicNameValuePair> requestBody = new ArrayList<BasicNameValuePair>();
        requestBody.add(new BasicNameValuePair("fresh_mode", fresh_mode));
        requestBody.add(new BasicNameValuePair("first_record_id", frist_record_id));
        requestBody.add(new BasicNameValuePair("last_record_id", last_record_id));
        requestBody.add(new BasicNameValuePair("show_id", AppApplication.mShowId));
        requestBody.add(new BasicNameValuePair("count", "12"));
        mRefreshMode = fresh_mode;
        String domain = AppConstants.TYPE_B_HOST;
        if ("from_live".equals(mFrom)) {
            domain = getIntent().getStringExtra("domian");
            int lastline = domain.lastIndexOf("/");
            if (lastline == domain.length() - 1)
                domain = domain.substring(0, lastline);
        }
        requestHttpService(domain, false, AppConstants.GET_VIDEO_LIST, requestBody, Request_videolist, false);
    }

    /**
     * Portrait layout for the second share page: the container is half the screen wide and 200 dp
     * tall, so a 1080 px wide screen gives 540 px.
     */
    private void setVerticalShareView() {
        int screenWidth = DeviceUtil.getScreenWidth(this);
        int layoutWidth = screenWidth / 2;
        android.widget.LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(layoutWidth,
                Utils.dip2px(this, 200));
        mShareContainer.setLayoutParams(params2);
        initShareImageView(layoutWidth, DeviceUtil.dip2px(this, 200), DeviceUtil.dip2px(this, 18),
                DeviceUtil.dip2px(this, 12));
    }

    /**
     * Same portrait sizing as above, for the first share page.
     */
    private void setVerticalShareView2() {
        int screenWidth = DeviceUtil.getScreenWidth(this);
        int layoutWidth = screenWidth / 2;
        android.widget.LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(layoutWidth,
                Utils.dip2px(this, 200));
        mShareContainer.setLayoutParams(params2);
        initShareImageView2(layoutWidth, DeviceUtil.dip2px(this, 200), DeviceUtil.dip2px(this, 18),
                DeviceUtil.dip2px(this, 12));
    }

    /**
     * Landscape layouts take half the screen width and the full height, with larger text than in
     * portrait.
     */
    private void setHorizentalShareView() {
        int screenWidth = DeviceUtil.getScreenWidth(this);
        int screenHeight = DeviceUtil.getScreenHeight(this);
        int layoutWidth = screenWidth / 2;
        android.widget.RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(layoutWidth,
                LayoutParams.MATCH_PARENT);
        mShareContainer.setLayoutParams(params2);
        initShareImageView(layoutWidth, screenHeight, Utils.dip2px(this, 24), Utils.dip2px(this, 20));
    }

    private void setHorizentalShareView2() {
        int screenWidth = DeviceUtil.getScreenWidth(this);
        int screenHeight = DeviceUtil.getScreenHeight(this);
        int layoutWidth = screenWidth / 2;
        android.widget.RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(layoutWidth,
                LayoutParams.MATCH_PARENT);
        mShareContainer.setLayoutParams(params2);
        initShareImageView2(layoutWidth, screenHeight, Utils.dip2px(this, 24), Utils.dip2px(this, 20));
    }

    /**
     * Each image is 30% of the container width, three to a row, and the free width is split into
     * four gaps. For width 540: images 162, gaps (540 - 486) / 4 = 13 and text margin 13,
     * fractions truncated.
     */
    private void initShareImageView(int width, int screenHeight, int textHeight, int textSize) {
        int imageWidth = (int) (width * 0.3);
        int margin = (int) (width * 0.025);
        int ll_margin = (width - imageWidth * 3) / 4;
        android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, imageWidth);
        Utils.applyImageLayoutParams(this, mShareContainer, params, textHeight, ll_margin);
        Utils.applyTextLayoutParams(this, mShareContainer, textSize, margin);
    }

    /**
     * Two images to a row, with three gaps: for width 540, images 162 and gaps (540 - 324) / 3 =
     * 72.
     */
    private void initShareImageView2(int width, int screenHeight, int textHeight, int textSize) {
        int imageWidth = (int) (width * 0.3);
        int margin = (int) (width * 0.025);
        int ll_margin = (width - imageWidth * 2) / 3;
        android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, imageWidth);
        Utils.applyImageLayoutParams(this, mShareContainer, params, textHeight, ll_margin);
        Utils.applyTextLayoutParams(this, mShareContainer, textSize, margin);
    }

    /**
     * INVISIBLE keeps the hidden page's space. The landscape and portrait relayouts read
     * share_layout_1's visibility to choose which sizing to use.
     */
    private void showWhichShare(boolean isFirst) {
        share_layout_1.setVisibility(isFirst ? View.VISIBLE : View.INVISIBLE);
        share_layout_2.setVisibility(isFirst ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * In landscape the window goes fullscreen, the title bar and the grid are hidden, and the
     * menu, player and video containers fill the parent. In portrait the status bar, title bar and
     * grid come back and initVerticalVideoView restores the 200 dp player. Both keep the share
     * page currently shown.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 检测屏幕的方向：纵向或横向
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            mTitleBar.setVisibility(View.GONE);
            mPullToRefreshView.setVisibility(View.GONE);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            mSlidingMenu.setLayoutParams(params);
            mPlayerContainer.setLayoutParams(params);

            FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            mVideoContainer.setLayoutParams(videoParams);
            if (share_layout_1.getVisibility() == View.VISIBLE) {
                setHorizentalShareView2();
            } else {
                setHorizentalShareView();
            }
        } else {
            Utils.showStatusBar(VideoPlayActivityNew.this);
            // 清除全屏
            mTitleBar.setVisibility(View.VISIBLE);
            mPullToRefreshView.setVisibility(View.VISIBLE);

            initVerticalVideoView();
            if (share_layout_1.getVisibility() == View.VISIBLE) {
                setVerticalShareView2();
            } else {
                setVerticalShareView();
            }
        }
    }

    /**
     * The menu, which holds the player, is 200 dp tall below layout_topic, and the video view
     * fills it, centred.
     */
    private void initVerticalVideoView() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                Utils.dip2px(this, 200));
        params.addRule(RelativeLayout.BELOW, R.id.layout_topic);
        mSlidingMenu.setLayoutParams(params);
        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoParams.addRule(RelativeLayout.ALIGN_BOTTOM);
        videoParams.addRule(RelativeLayout.ALIGN_TOP);
        mVideoView.setLayoutParams(videoParams);
    }

    /**
     * Applies the same centred, filling video parameters without changing the menu's height.
     */
    private void setVerticalVideoView() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.addRule(RelativeLayout.ALIGN_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_TOP);
        mVideoView.setLayoutParams(params);
    }

    /**
     * A square button 8% of the given height, at the right edge and vertically centred; a height
     * of 1920 gives 153 px.
     */
    private void initShareButtonView(int width, int height) {
        int buttonWidth = (int) (height * 0.08);
        android.widget.RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(buttonWidth,
                buttonWidth);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        buttonParams.rightMargin = 2;
        mShareButton.setLayoutParams(buttonParams);
    }

    /**
     * Reads mVideoList directly, so notifyDataSetChanged must follow every change to the list or
     * to mSelectItem; item ids are positions.
     */
    private class VideosAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mVideoList.size();
        }

        @Override
        public Object getItem(int position) {
            return mVideoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycled rows reuse their ViewHolder. The custom font is applied on every bind, the
         * thumbnail is loaded through ImageLoader, and the background is chosen by comparing the
         * position with mSelectItem.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.gridview_item_video, null);
                holder.layout_item = convertView.findViewById(R.id.layout_item);
                holder.video_thumb = (ImageView) convertView.findViewById(R.id.iv_video_thumb);
                holder.video_desc = (TextView) convertView.findViewById(R.id.tv_video_desc);

                convertView.setTag(holder);
            }

            else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (AppApplication.useCustomTypeFace()) {
                Utils.applyFont(mContext, convertView, AppApplication.TYPE_FACE);
            }
            VideoEntity entity = mVideoList.get(position);
            ImageLoader.getInstance().displayImage(entity.window_pic_url, holder.video_thumb,
                    AppApplication.getDefaultImageOptions());
            holder.video_desc.setText(entity.window_desc);
            if (mSelectItem == position)
                holder.layout_item.setBackgroundResource(R.drawable.item_blue_bg);
            else
                holder.layout_item.setBackgroundResource(R.drawable.item_dark_gray_bg);
            return convertView;
        }

        private class ViewHolder {
            ImageView video_thumb;
            TextView video_desc;
            View layout_item;
        }

    }

    /**
     * Reacts only within 10 degrees of 0, 90, 180 and 270. Upright requests portrait while flag is
     * false, and the sideways bands request landscape while flag is true. The 180 band requests
     * portrait every time without reading or changing flag. Each change asks the controller to
     * refresh its fullscreen state.
     */
    private class OrientationDetector extends OrientationEventListener {
        public OrientationDetector(Context context, int rate) {
            super(context, rate);
        }

        public OrientationDetector(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            if (orientation == android.view.OrientationEventListener.ORIENTATION_UNKNOWN) {
                return;
            } else {

                if (orientation >= 350 || orientation <= 10) { // 攝影機頭部朝上
                    if (!flag) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                        isFullScreen = false;
                        flag = true;
                        mController.updateFullScreen();
                    }
                } else if (orientation > 80 && orientation < 100) { // 攝影機頭部朝左

                    if (flag) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        isFullScreen = true;
                        flag = false;
                        mController.updateFullScreen();
                    }

                } else if (orientation > 170 && orientation < 190) { // 攝影機尾部朝上
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    isFullScreen = false;
                    mController.updateFullScreen();
                } else if (orientation > 260 && orientation < 280) { // 攝影機頭部朝右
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
     * The controller is shown again after a drag on its seek bar ends.
     */
    @Override
    public void onStopTrackingTouch() {
        showController();
    }

    private void showController() {
        mController.show();// 显示控制条
    }

    @Override
    public void toggleShareScreen() {
    }

    /**
     * 收藏视频
     * "program":视频名称;"offset":进度条位置；"pic1":"图片地址"；"url1":"视频地址"
     */
    private void requestSaveFavo() {
        List<BasicNameValuePair> requestBody = new ArrayList<BasicNameValuePair>();
        requestBody.add(new BasicNameValuePair("program", mVideoEntity.download_title));
        requestBody.add(new BasicNameValuePair("offset", ""));
        requestBody.add(new BasicNameValuePair("pic1", mVideoEntity.download_image_url));
        requestBody.add(new BasicNameValuePair("url1", mVideoEntity.videoUrl));
        requestHttpService(AppConstants.Favor_Domain, true, AppConstants.SAVE_FAVO, requestBody, Request_savefavo,
                false);
    }
}
