/*
 * Shows a grid of short videos for one object, plays the chosen one in an embedded player, and
 * lets the user record a new video or share the current one. onCreate reads the record length,
 * list type and object id from the intent, builds the views, then requests the first page. The
 * first non-empty response auto-selects and plays item 0, and later taps on a card replace the
 * selection and restart playback. The selected video's share data drives both the toolbar share
 * button and share().
 */
package com.seltetec.nfmedia.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.adapter.AdapterViewHolder;
import com.seltetec.nfmedia.adapter.RecyclerViewAdapter;
import com.seltetec.nfmedia.base.BaseNetActivity;
import com.seltetec.nfmedia.base.BaseToolBarActivity;
import com.seltetec.nfmedia.model.ResultModel;
import com.seltetec.nfmedia.model.ShareInfo;
import com.seltetec.nfmedia.model.VideoModel;
import com.seltetec.nfmedia.net.callback.ResultCallback;
import com.seltetec.nfmedia.tools.CheckUtil;
import com.seltetec.nfmedia.tools.LogUtil;
import com.seltetec.nfmedia.tools.Utils;
import com.seltetec.nfmedia.video.VideoInfo;
import com.seltetec.nfmedia.video.VobileVideoPlayer;
import com.seltetec.nfmedia.widget.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoListActivity extends BaseNetActivity implements View.OnClickListener {

    /**
     * Record length in seconds, taken from the intent with a default of 18 and shown in the title
     * and the seconds label.
     */
    private int mVideoRecordLength;
    private XRecyclerView mRecyclerView;
    private RecyclerViewAdapter mAdapter;
    private ImageView img_capture;
    /**
     * Data index of the highlighted card. It starts at 0, so the first item is highlighted before
     * any tap.
     */
    private int mSelectIndex = 0;

    private VobileVideoPlayer mVideoPlayer;
    private Configuration mConfig;

    private TextView seconds_view;

    private View layout_capture;
    private View layout_data_container;
    private View mEmptyView;
    /**
     * A value of 2 shows the user's own list, with a different endpoint and no capture area. Any
     * other value shows the public list.
     */
    private int mListType;
    private String mObjectId;
    private VideoModel mSelectedVideo;
    /**
     * Share data of the selected video. It stays null until a video is selected, and the share
     * button and share() do nothing while it is null.
     */
    private VideoModel.ShareDTOEntity mShareDTOEntity;

    /**
     * Cleared after the first non-empty response or an error, so only the first load can
     * auto-select and play a video.
     */
    private boolean mIsFirstLoad = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        showBackBtn();
        mVideoRecordLength = getIntent().getIntExtra("video_recored_length", 18);
        mListType = getIntent().getIntExtra("video_list_type", 1);
        mObjectId = getIntent().getStringExtra("object_id");

        // initView must run before requestData, which reads mAdapter and drives mVideoPlayer.
        initView();

        requestData(1);

        // initView has already made the right toolbar image a share button. For the public list
        // the branch below replaces its icon and listener, so there it opens the user's own list
        // instead of sharing.
        if (mListType == 2) {
            setTitle("我的视频");
            layout_capture.setVisibility(View.GONE);
            mToolbarRightImg.setVisibility(View.VISIBLE);

            // With the capture area hidden, the bottom margin is dropped so the data container
            // fills the space.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout_data_container.getLayoutParams();
            params.bottomMargin = 0;
            layout_data_container.setLayoutParams(params);
        } else {
            setTitle(mVideoRecordLength + "\"大声说");
            mToolbarRightImg.setVisibility(View.VISIBLE);
            mToolbarRightImg.setImageResource(R.drawable.ic_btn_user);
            mToolbarRightImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDBManager.isLogin()) {
                        Intent intent = new Intent(mContext, VideoListActivity.class);
                        intent.putExtra("video_list_type", 2);
                        intent.putExtra("object_id", mObjectId);
                        startActivity(intent);
                    } else {
                        startLoginActivity(true);
                    }
                }
            });
        }
    }

    private void initView() {
        mEmptyView = findViewById(R.id.layout_empty);

        mRecyclerView = (XRecyclerView)findViewById(R.id.id_recycler_view);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                requestData(1);
            }

            @Override
            public void onLoadMore() {
                requestData(0);
            }
        });
        layout_capture = findViewById(R.id.layout_capture);
        img_capture = (ImageView) findViewById(R.id.id_loudspeek_img);
        img_capture.setOnClickListener(this);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        mAdapter = new RecyclerViewAdapter<VideoModel>(R.layout.item_video) {
            @Override
            public void convert(VideoModel model, AdapterViewHolder holder, int position) {
                holder.setImageURI(R.id.img_icon, model.getHeadPhotoUrl());
                holder.setText(R.id.tv_title, model.getNickName());

                // The highlight compares the adapter's position with mSelectIndex, so changing
                // mSelectIndex only shows after the notifyDataSetChanged in the click handler.
                if (position == mSelectIndex) {// 选中状态
                    holder.getView(R.id.layout_card).setBackgroundResource(R.drawable.bg_card_selected);
                } else {// 非选中
                    holder.getView(R.id.layout_card).setBackgroundResource(R.drawable.bg_card);
                }
            }
        };
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                LogUtil.print("mSelectIndex = " + mSelectIndex + ", position=" + position);
                // 点击的不是已经选择的
                if (mSelectIndex != position - 1) {
                    mSelectIndex = position - 1;
                    mAdapter.notifyDataSetChanged();
                    List<VideoModel> list = mAdapter.getDatas();
                    // The bounds check keeps a position that maps past the loaded data from
                    // selecting anything.
                    if (list != null && mSelectIndex < list.size()) {
                        mSelectedVideo = list.get(mSelectIndex);
                        mShareDTOEntity = mSelectedVideo.getShareDTO();
                        startPlay();
                    }
                }
            }
        });
        mRecyclerView.setEmptyView(findViewById(R.id.layout_empty));


        // This listener routes share clicks to onClick. onCreate overrides it for the public list.
        mToolbarRightImg.setImageResource(R.drawable.ic_share);
        mToolbarRightImg.setOnClickListener(this);

        mVideoPlayer = (VobileVideoPlayer)findViewById(R.id.id_lookback_mediaPlayerContainer);
        mVideoPlayer.updateFloatVideoImg(R.drawable.bg_no_video);
        mVideoPlayer.setPlayerHeight();
        // The player's own play icon calls back here, which rebuilds the play list from the
        // current selection.
        mVideoPlayer.setIconPlayListener(new VobileVideoPlayer.IPlayListener() {
            @Override
            public void continuePlay() {
                startPlay();
            }
        });
        mVideoPlayer.showLoadingData();

        layout_data_container = findViewById(R.id.layout_data_container);

        seconds_view = (TextView) findViewById(R.id.id_seconds_txt);
        seconds_view.setText(mVideoRecordLength + "‘’");
    }

    /**
     * Plays only the selected video, as a one-item list. The content id is the network address,
     * and a local path from queryLocalPath is used in its place when one exists. A null selection
     * or an empty content id leaves the player untouched.
     */
    private void startPlay() {
        if (mSelectedVideo != null) {
            String videoUrl = mSelectedVideo.getContentId();
            if (!CheckUtil.isEmpty(videoUrl)) {
                mVideoPlayer.hideLoadingData();
                List<VideoInfo> videos = new ArrayList<>();

                String localPath = queryLocalPath(videoUrl);
                LogUtil.print("localPath:" + localPath + "," + videoUrl);
                // 通过检测，如果本地存在就使用本地的，不存在使用网络的
                VideoInfo info = new VideoInfo();
                if (CheckUtil.isEmpty(localPath)) {
                    info.setVideoUrl(videoUrl);
                } else {
                    info.setVideoUrl(localPath);
                }
                videos.add(info);

                mVideoPlayer.setPlayerList(videos);
                mVideoPlayer.startPlayVideo();
            }
        }
    }

    /**
     * Loads one page of up to 20 videos. Mode 1 replaces the adapter data and mode 0 appends to
     * it. With no network it shows an error and returns before any request is made.
     */
    private void requestData(final int mode) {
        // 检测网络是否可用
        if (!Utils.isNetAvailable(mContext)) {
            showNetworkError();
            completeLoaded(mode);
            mVideoPlayer.hideLoadingData();
            return;
        } else {
            showLoadingDialog();
        }

        List<VideoModel> datas = mAdapter.getDatas();

        HashMap<String, String> params = new HashMap<>();
        params.put("userId", mDBManager.getUserId());
        params.put("mode", String.valueOf(mode)); // 0：向上拉动获取其他数据；1：下拉刷新
        // Paging for load-more uses the id of the last loaded item as the offset. When nothing is
        // loaded yet, the offset is left out.
        if (mode == 0 && datas.size() != 0) {
            params.put("offset", String.valueOf(datas.get(datas.size() - 1).getId())); // 获取的位置
        }
        params.put("limit", String.valueOf(20)); // 分页大小
        params.put("objectId", mObjectId);
        params.put("objectType", "1");
        String url = mDBManager.getNewHost() + "/video/list";
        // The user's own list uses a separate endpoint with the same parameters.
        if (mListType == 2) {
            url = mDBManager.getNewHost() + "/user/videolist";
        }
        buildGet(getBuilder(url, params), new ResultCallback<ResultModel<VideoModel>>() {
            @Override
            public void onError(Request request, Exception e) {
                // An error also ends first-load mode, so a later successful refresh will not
                // auto-play anything.
                mIsFirstLoad = false;
                LogUtil.d("返回结果：Error = " + e);
                showBusy();
                dismissLoadingDialog();
                completeLoaded(mode);
                mVideoPlayer.hideLoadingData();

                checkShowEmpty();
            }

            @Override
            public void onResponse(ResultModel<VideoModel> response) {
                LogUtil.d("返回结果：response = " + response);
                dismissLoadingDialog();
                // Each response must end the pull animation that matches its mode, or the list
                // stays in its loading state.
                completeLoaded(mode);
                mVideoPlayer.hideLoadingData();

                if (response != null) {
                    ArrayList<VideoModel> list = response.getResult();
                    // An empty result leaves the current data as it is, even on a refresh.
                    if (!CheckUtil.isEmpty(list)) {
                        if (mode == 0) {
                            mAdapter.addAll(list);
                        } else {
                            mAdapter.replaceAll(list);
                        }

                        // Only on the first load is item 0 selected, matching the initial
                        // mSelectIndex of 0 so the highlighted card and the playing video agree.
                        if (mIsFirstLoad) {
                            mIsFirstLoad = false;
                            mSelectedVideo = list.get(0);
                            mShareDTOEntity = mSelectedVideo.getShareDTO();
                            startPlay();
                        }
                    }
                } else {
                    showBusy();
                }

                checkShowEmpty();
            }
        });
    }

    /**
     * Runs after every response or error, so the empty view follows the adapter data whether or
     * not the request succeeded.
     */
    private void checkShowEmpty() {
        boolean showEmpty = CheckUtil.isEmpty(mAdapter.getDatas());
        mEmptyView.setVisibility(showEmpty ? View.VISIBLE : View.GONE);
    }

    /**
     * Mode 0 ends the load-more footer. Every other mode ends the pull-to-refresh header.
     */
    private void completeLoaded(int mode) {
        if (mode == 0) {
            mRecyclerView.loadMoreComplete();
        } else {
            mRecyclerView.refreshComplete();
        }
    }

    /**
     * Asks the server whether this user may upload a video for the object. A response code of 0
     * opens the recorder with the object id and record length. Any other code shows the server's
     * message, and a null response or an error shows the busy message.
     */
    private void canUploadVideo() {
        showLoadingDialog();

        Map<String, String> params = new HashMap<>();
        params.put("objectId", mObjectId);
        params.put("objectType", "1");
        params.put("userId", mDBManager.getUserId());

        String url = mDBManager.getNewHost() + "/video/adjust";

        buildPost(getBuilder(url, params), new ResultCallback<ResultModel>() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtil.d("返回结果：Error = " + e);
                dismissLoadingDialog();
                showBusy();
            }

            @Override
            public void onResponse(ResultModel response) {
                LogUtil.d("返回结果：response = " + response);
                dismissLoadingDialog();

                if (response != null) {
                    if (response.getCode() == 0) {
                        Intent intent = new Intent(mContext, VideoRecordActivity.class);
                        intent.putExtra("video_list_type", 1);
                        intent.putExtra("object_id", mObjectId);
                        intent.putExtra("video_recored_length", mVideoRecordLength);
                        startActivity(intent);
                    } else {
                        showToast(response.getMsg());
                    }
                } else {
                    showBusy();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_loudspeek_img:
                // Recording needs a login. Without one, the login screen is started instead of the
                // upload check.
                if (mDBManager.isLogin()) {
                    canUploadVideo();
                } else {
                    startLoginActivity(true);
                }
                break;
            case R.id.id_actionbar_rightimg:

                if (mShareDTOEntity != null) {
                    // Sharing is blocked only when the flag is the string false in any letter
                    // case. Any other value, null included, opens the share dialog.
                    if ("false".equalsIgnoreCase(mShareDTOEntity.getCan_share())) {
                        showToast(mShareDTOEntity.getCannot_share_msg());
                    } else {
                        showShareDialog();
                    }
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Orientation switching is turned on only while the activity is in the foreground. onPause
        // turns it off again and pauses playback.
        mVideoPlayer.enableOrientationSwitcher(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        mVideoPlayer.pauseMedia();
        mVideoPlayer.enableOrientationSwitcher(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player's resources once the activity is destroyed.
        mVideoPlayer.doDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The configuration is kept so onBackPressed can tell whether the screen is in landscape.
        this.mConfig = newConfig;
        updateOrientation(newConfig);
        mVideoPlayer.orientationUpdate(newConfig);
    }

    @Override
    public void onBackPressed() {
        // In landscape, back only forces portrait and stays on this screen. mConfig is null until
        // the first configuration change, so back then exits normally.
        if (mConfig != null && mConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            setRequestedOrientation(orientation);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Landscape hides the toolbar and capture area to give the player more room. Portrait shows
     * the toolbar again, and the capture area except on the user's own list.
     */
    public void updateOrientation(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideToolbar();
            layout_capture.setVisibility(View.GONE);
        } else {
            showToolbar();
            if (mListType != 2) {
                layout_capture.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void share(BaseToolBarActivity.ShareType type) {
        // Does nothing until a video with share data has been selected. The base share runs first,
        // then the chosen platform is turned into the share type stored on the ShareInfo.
        if (mShareDTOEntity != null) {
            super.share(type);

            ShareInfo shareInfo = new ShareInfo(0, mShareDTOEntity.getDesc(), mShareDTOEntity.getLink(),
                    mShareDTOEntity.getThumb(), mShareDTOEntity.getTitle());

            switch (type) {
                case SINA:
                    shareInfo.setShareType(4);
                    break;

                case QQ:
                    shareInfo.setShareType(3);
                    break;

                case WECHAT:
                    shareInfo.setShareType(2);
                    break;

                case PYQ:
                    shareInfo.setShareType(1);
                    break;
            }

            // ShareActivity receives the share info and is started for a result with request code
            // 1077.
            Intent intent = new Intent(mContext, ShareActivity.class);
            intent.putExtra("share_info", shareInfo);
            startActivityForResult(intent, 1077);
        }
    }
}
