/*
 * Shows a replayed broadcast for one channel and lets the user switch between its camera angles.
 * One request to /common/lookback returns three groups of data: ads keyed by signal number, a
 * cover image for each camera (server number), and show information whose camera names become up
 * to four tabs. For the selected camera, /common/video supplies the main clip, which is combined
 * with that camera's ads into the player's playlist. The same playlist is reused for casting,
 * favouriting and downloading. Every per-camera map uses the server number as its key, and
 * mCurrentServerNo chooses which entries are active. requestVideoUrl's type argument (0 favourite,
 * 1 cast, 2 play, 3 download) decides what happens once the video URL arrives.
 */
package com.seltetec.nfmedia.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mozillaonline.providers.DownloadManager;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.adapter.AdapterViewHolder;
import com.seltetec.nfmedia.adapter.RecyclerViewAdapter;
import com.seltetec.nfmedia.adapter.SpacesItemDecoration;
import com.seltetec.nfmedia.app.AppApplication;
import com.seltetec.nfmedia.base.BaseToolBarActivity;
import com.seltetec.nfmedia.db.DBManager;
import com.seltetec.nfmedia.model.AdsModel;
import com.seltetec.nfmedia.model.DownloadItemStatus;
import com.seltetec.nfmedia.model.HighDefinitionImgModel;
import com.seltetec.nfmedia.model.JudgeShowStatusModel;
import com.seltetec.nfmedia.model.OutShareList;
import com.seltetec.nfmedia.model.ShareInfo;
import com.seltetec.nfmedia.model.ShareInfoModel;
import com.seltetec.nfmedia.model.ShareParamsModel;
import com.seltetec.nfmedia.model.Snapshot;
import com.seltetec.nfmedia.net.HttpNetworkUtils;
import com.seltetec.nfmedia.net.callback.ResultCallback;
import com.seltetec.nfmedia.net.request.OkHttpRequest;
import com.seltetec.nfmedia.tools.LogUtil;
import com.seltetec.nfmedia.tools.Utils;
import com.seltetec.nfmedia.video.VideoInfo;
import com.seltetec.nfmedia.video.VobileMediaPlayer;
import com.seltetec.nfmedia.widget.xrecyclerview.XRecyclerView;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回看视频列表
 */
public class LookBackVideoActivity extends BaseToolBarActivity implements View.OnClickListener {
    //切换多机位
    TextView camera_one;
    TextView camera_two;
    TextView camera_three;
    TextView camera_four;
    //多机位容器
    LinearLayout serversContainer;
    /**
     * Separator views between the camera tabs. countServers hides them together with the unused
     * tabs: line_two goes when there is one camera, and line_three when there are one or two.
     */
    View line_two;
    View line_three;

    //多机位标签列表
    List<TextView> mServersTxt = new ArrayList<TextView>();
    /**
     * The player view. Playback, loading indicators, the cover image and orientation switching all
     * go through it, and onDestroy releases it.
     */
    VobileMediaPlayer mVobileMediaPlayer;
    //转屏配置
    Configuration mConfig;
    /**
     * Server number of the selected camera, used as the key into every per-camera map. It stays
     * null until the lookback response builds the tabs, and startPlay takes an empty value as a
     * cue to reload the lookback data.
     */
    String mCurrentServerNo;

    //高清截图列表
    XRecyclerView mRecyclerView;
    //底部图标列表
    ViewGroup shareBtns;
    //投屏，分享，下载，收藏
    ImageView share_screen;
    ImageView share;
    ImageView download;
    ImageView fav;
    //高清图张数
    TextView imgs_txt;

    /**
     * Adapter for the three-column snapshot grid. updateHighDefinitionImgs replaces its items all
     * at once, and the item click handler reads them back.
     */
    RecyclerViewAdapter<Snapshot> mAdapter;

    //请求视频批量参数
    String channel;
    /**
     * Playback time point in milliseconds, taken from the intent extra "offset" and defaulting to
     * the current time. It is sent unchanged as the offset parameter of the video and snapshot
     * requests.
     */
    long offset;
    String mImage_Video_Url = null;
    /**
     * Snapshot endpoint on the capture domain. HighDefinitionImgsTask appends channel, offset,
     * type and view to it.
     */
    String mHigh_Image_Url = null;
    /**
     * Base domain for the share_video request built in requestShareInfo.
     */
    String mTypeBDomain;//共用域名
    String mJudge_Show_Status_Url;
    //多机位列表
    List<String> mServerNoList;
    //Ads列表
    Map<String, List<AdsModel>> mServerNo_Ads_List;
    //探头图片列表
    LinkedHashMap<String, String> mServerNo_ImgUrl_List;
    //探头视频列表
    Map<String, List<VideoInfo>> mServerNo_Video_List = new HashMap<String, List<VideoInfo>>();
    //节目信息模型
    JudgeShowStatusModel mJudgeShowStatusModel;
    //Gson对象
    Gson mGson = new Gson();

    /**
     * A single favourite flag for the whole screen, not one per camera. It becomes true only after
     * a successful save_favo response, and from then on fav clicks just show a toast.
     */
    boolean mFaved = false;

    /**
     * Cached snapshot list. While it holds any items, requestHighDefinitionImgs sends nothing, so
     * camera switches after the first non-empty result keep showing the same grid.
     */
    List<Snapshot> mHighDefinitionImgs = new ArrayList<Snapshot>();

    /**
     * Download guard keyed by server number. isDownloading creates an entry with status true,
     * startDownload later stores the main video URL in it, and every failure path removes it.
     * notifyDownloadCompleted removes it once a finished download's URI matches that URL.
     */
    Map<String, DownloadItemStatus> mDownloadStatus = new HashMap<String, DownloadItemStatus>();

    /**
     * Request code passed through to Utils.playWebUrlToDMR when casting.
     */
    private int ACTIVITY_NORMAL_CHANGE_SUCCESS = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // initView must run before the lookback request is issued, because that request's
        // callbacks use the player and tab views it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lookback);
        initView();
        // With no "offset" extra, the current time becomes the playback point. For example,
        // opening the screen at 1700000000000 ms sends offset=1700000000000.
        offset = getIntent().getLongExtra("offset", System.currentTimeMillis());

        // mConfigModel comes from the base activity. When it is null, no endpoint is built and no
        // data is requested, so the screen stays empty.
        if (mConfigModel != null) {
            channel = mConfigModel.getContentInfo().getTYPEB();
            // Both capture-domain endpoints share the same prefix, and only the playback4 one is
            // used below, by the snapshot task.
            mImage_Video_Url = mConfigModel.getVideoCaptureDomain() + "/mpool/playback3?";
            mHigh_Image_Url = mConfigModel.getVideoCaptureDomain() + "/mpool/playback4";

            mTypeBDomain = mConfigModel.getContentInfo().getTYPEBDomain();
            mJudge_Show_Status_Url = mTypeBDomain + "/voteFlow/judge_show_status";
            // Without a user id the first load is skipped. startPlay retries it later, because
            // mCurrentServerNo is then still empty.
            String user_id = getUserId_2();
            if (user_id != null) {
                requstCommonLookback(channel, user_id, getUserType() + "");
            }
        }
        setListener();

        initAdapter();
    }

    private void setListener() {
        // The player's continue-play callback routes into startPlay, which plays, fetches or
        // reloads depending on what is already cached.
        mVobileMediaPlayer.setIconPlayListener(new VobileMediaPlayer.IPlayListener() {
            @Override
            public void continuePlay() {
                startPlay();
            }
        });

        share_screen.setOnClickListener(this);
        share.setOnClickListener(this);
        download.setOnClickListener(this);
        fav.setOnClickListener(this);
    }

    private void initAdapter() {
        // Each grid cell loads the snapshot URL into the rounded image and uses default_gdty as
        // the placeholder.
        mAdapter = new RecyclerViewAdapter<Snapshot>(R.layout.item_high_definition_img) {

            @Override
            public void convert(Snapshot item, AdapterViewHolder holder, int position) {
                holder.setImageURI(R.id.id_rounded_image, item.getSnapshot(),
                        AppApplication.getCustomImageOptions(R.drawable.default_gdty));
            }
        };
        mAdapter.setOnItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Copies every snapshot URL into an array so PicListActivity can page through all
                // of them, not only the tapped one.
                List<Snapshot> snapshots = mAdapter.getDatas();
                String[] pic_urls = new String[snapshots.size()];
                int j = snapshots.size();
                for (int i = 0; i < j; i++) {
                    String pic_url = snapshots.get(i).getSnapshot();
                    pic_urls[i] = pic_url;
                }
                Intent intent = new Intent(LookBackVideoActivity.this, PicListActivity.class);
                intent.putExtra("imgs", pic_urls);
                // The adapter position is lowered by one before it is passed as
                // current_page_index, so tapping position 3 opens picture index 2.
                intent.putExtra("current_page_index", position - 1);
                startActivity(intent);
            }
        });

        // Refresh and load-more are turned off because the grid is filled by a single snapshot
        // request, not by paging.
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setLoadingMoreEnabled(false);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        SpacesItemDecoration decoration = new SpacesItemDecoration(Utils.dp2px(this, 5));
        mRecyclerView.addItemDecoration(decoration);
        mRecyclerView.setAdapter(mAdapter);

    }

    private void startPlay() {
        // Three cases. If the camera's playlist is cached, it plays at once. If a camera is
        // selected but has no playlist, the URL is fetched with type 2. If no camera is selected
        // yet, the whole lookback data is reloaded.
        if (mServerNo_Video_List.containsKey(mCurrentServerNo)) {
            mVobileMediaPlayer.hideLoadingData();
            List<VideoInfo> videos = mServerNo_Video_List.get(mCurrentServerNo);
            mVobileMediaPlayer.setPlayerList(videos);
            mVobileMediaPlayer.startPlayVideo();
        } else {
            if (!Utils.isEmpty(mCurrentServerNo)) {
                mVobileMediaPlayer.showLoadingData();
                requestVideoUrl(mCurrentServerNo, 2);
            } else {
                String user_id = getUserId_2();
                if (user_id != null) {
                    requstCommonLookback(channel, user_id, getUserType() + "");
                }
            }
        }
    }

    @Override
    protected void share(ShareType type) {
        super.share(type);
        String user_id = getUserId_2();
        if (user_id != null) {
            requestShareInfo(type, false, mCurrentServerNo);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the camera tabs carry these tags, which generateServers sets. For other buttons pos
        // is null, so the tab highlight changes only on a tab click.
        Integer pos = (Integer) v.getTag(R.id.server_index);
        String server_no = (String) v.getTag(R.id.server_no);

        if (pos != null) {
            changeServerColor(pos);
        }
        switch (v.getId()) {
            case R.id.id_share_screen: {
                // A null play URL means nothing is playing, so the cast target comes from the
                // camera's ad list instead.
                String url = mVobileMediaPlayer.getCurrentPlayUrl();
                if (url == null) {
                    List<AdsModel> list = mServerNo_Ads_List != null ? mServerNo_Ads_List.get(mCurrentServerNo) : null;
                    // With exactly one ad, that ad's URL is cast. With two, the one whose
                    // getVideoPosition is true is cast. With no ad list, or any other count, the
                    // main URL is fetched with type 1, and its success handler does the casting.
                    if (list != null && list.size() == 1) {
                        url = list.get(0).getVideoUrl();
                        playWebUrlToDMR(url, mJudgeShowStatusModel.getShowSubject());
                    } else if (list != null && list.size() == 2) {
                        for (AdsModel adsModel : list) {
                            if (adsModel.getVideoPosition()) {
                                url = adsModel.getVideoUrl();
                                playWebUrlToDMR(url, mJudgeShowStatusModel.getShowSubject());
                                break;
                            }
                        }
                    } else {
                        requestVideoUrl(mCurrentServerNo, 1);
                    }
                } else {
                    // Something is playing, so the current play URL is cast directly, with the
                    // show subject as the display name.
                    playWebUrlToDMR(url, mJudgeShowStatusModel.getShowSubject());
                }
            }
            break;
            case R.id.id_share: {
                showShareDialog();
            }
            break;
            case R.id.id_download: {
                // Downloads always target the selected camera. checkDownload validates storage and
                // network before anything is started.
                checkDownload(mCurrentServerNo);
            }
            break;
            case R.id.id_fav: {
                if (mFaved) {
                    showToast("已收藏!");
                } else {
                    String videoUrl = null;
                    // The favourite uses the first non-ad entry of the camera's playlist. If no
                    // playlist exists yet, videoUrl stays null, and addFav then fetches it with
                    // type 0 before calling itself again.
                    if (mServerNo_Video_List.containsKey(mCurrentServerNo)) {
                        List<VideoInfo> videoInfos = mServerNo_Video_List.get(mCurrentServerNo);
                        for (VideoInfo videoInfo : videoInfos) {
                            if (!videoInfo.isAvd()) {
                                videoUrl = videoInfo.getVideoUrl();
                                break;
                            }
                        }
                    }
                    addFav(videoUrl, mCurrentServerNo);
                }
            }
            break;
            case R.id.id_camera_one:
            case R.id.id_camera_two:
            case R.id.id_camera_three:
            case R.id.id_camera_four: {
                // Switching cameras first shows the new camera's cover and stops playback. It then
                // cancels requests for every other camera, because cancelTask receives the same
                // server number that requestVideoUrl sets as the request tag.
                mVobileMediaPlayer.updateFloatVideoImg(mServerNo_ImgUrl_List.get(server_no));
                mVobileMediaPlayer.stopMedia();
                for (String no : mServerNoList) {
                    if (!no.equals(server_no)) {
                        cancelTask(no);
                    }
                }
                // mCurrentServerNo must change before the new requests are sent. A type 2 response
                // is accepted only when its server number matches, so late replies for the camera
                // being left are dropped.
                mCurrentServerNo = server_no;
                mVobileMediaPlayer.showControllerView(View.GONE);
                // When offline, the player only checks the network and disables its controller. No
                // request is sent, but the tab and mCurrentServerNo have already changed.
                if (!Utils.isNetAvailable(this)) {
                    mVobileMediaPlayer.cancelTraceVideoBuffering();
                    mVobileMediaPlayer.checkNetWork();
                    mVobileMediaPlayer.enableShowControllerView(false);
                } else {
                    // Picks the analytics event name for the tab that was clicked, defaulting to
                    // the first seat.
                    String seatNo = "lookback_seat_1";
                    switch (v.getId()) {
                        case R.id.id_camera_one: seatNo = "lookback_seat_1";break;
                        case R.id.id_camera_two: seatNo = "lookback_seat_2";break;
                        case R.id.id_camera_three: seatNo = "lookback_seat_3";break;
                        case R.id.id_camera_four: seatNo = "lookback_seat_4";break;
                    }
                    MobclickAgent.onEvent(mContext, seatNo);
                    mVobileMediaPlayer.showLoadingContainer();
                    mVobileMediaPlayer.showLoadingData();
                    // Uses a cached playlist if there is one, otherwise fetches it. The snapshot
                    // request does nothing once snapshots have loaded.
                    requestVideoUrl(mCurrentServerNo, 2);
                    requestHighDefinitionImgs(mCurrentServerNo);
                    // Keeps the favourite icon in line with the single screen-wide flag after a
                    // switch.
                    if (mFaved) {
                        fav.setImageResource(R.drawable.ic_fav_pressed);
                    } else {
                        fav.setImageResource(R.drawable.ic_fav);
                    }
                }
            }
            break;

        }
    }

    private void checkDownload(String server_no) {
        // Checks run in order: external storage must be mounted, then the network must be up, and
        // only then does the requesting dialog appear.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            showToast("当前存储卡不可用,请检查后再试!");
        } else if (!Utils.isNetAvailable(this)) {
            showToast("当前网络不可用!");
        } else {
            showRequestingDialog();
            if (mServerNo_Video_List.containsKey(server_no)) {
                List<VideoInfo> videoInfos = mServerNo_Video_List.get(server_no);
                String video_url = null;
                for (VideoInfo videoInfo : videoInfos) {
                    if (!videoInfo.isAvd()) {
                        video_url = videoInfo.getVideoUrl();
                        break;
                    }
                }
                // 2: finished, 3: running, 1: failed
                int download_status = Utils.queryDownloadStatus(this, mDownloadManager, video_url);
                // Any status other than 2, 3 or 1 means the download manager has no record for
                // this URL. In that case the isDownloading guard claims the slot, and
                // DownloadAdsTask fetches the ad clips.
                if (download_status == 2) {
                    dismissRequestingDialog();
                    showToast(R.string.string_download_success);
                } else if (download_status == 3) {
                    dismissRequestingDialog();
                    showToast(R.string.string_downloading);
                } else if (download_status == 1) {
                    dismissRequestingDialog();
                    showToast(R.string.string_download_failure);
                } else if (!isDownloading(server_no)) {
                    new DownloadAdsTask().execute(server_no);
                }
            } else {
                // With no playlist yet, a type 3 request builds the playlist without playing it,
                // then starts DownloadAdsTask. isDownloading still claims the slot first, so
                // repeated taps send only one request.
                if (!isDownloading(server_no)) {
                    requestVideoUrl(server_no, 3);
                }
            }
        }
    }

    /**
     * Has a side effect: when no active entry exists, it stores a new entry with status true and
     * no URL before returning false. Two quick calls for the same camera therefore return false
     * and then true, until the entry is removed.
     */
    private boolean isDownloading(String server_no) {
        if (mDownloadStatus.containsKey(server_no)) {
            DownloadItemStatus downloadItemStatus = mDownloadStatus.get(server_no);
            if (downloadItemStatus.getStatus()) {
                showToast(R.string.string_downloading);
                return true;
            }
        }
        mDownloadStatus.put(server_no, new DownloadItemStatus(null, true));

        return false;
    }

    private void startDownload(ShareInfoModel result, String server_no) {
        // Runs only from the download branch of requestShareInfo's success handler, after
        // DownloadAdsTask has stored the ad clips.
        MobclickAgent.onEvent(mContext,"lookback_download");
        dismissRequestingDialog();
        showToast(R.string.string_download_start);
        // Only the first share entry supplies the title, thumbnail and share link for the download
        // record.
        OutShareList outShareList = result.getOutShareList().get(0);
        List<VideoInfo> videoInfos = mServerNo_Video_List.get(server_no);
        String video_url = null;
        for (VideoInfo videoInfo : videoInfos) {
            if (!videoInfo.isAvd()) {
                video_url = videoInfo.getVideoUrl();
                break;
            }
        }
        Uri srcUri = Uri.parse(video_url);
        // Relies on the entry that isDownloading created. Storing the URL here is what lets
        // notifyDownloadCompleted match the finished download to this camera.
        mDownloadStatus.get(server_no).setVideo_url(video_url);
        DownloadManager.Request request = new DownloadManager.Request(srcUri);
        // Saves into the same directory that getFilePath uses for the ad clips.
        request.setDestinationInExternalAPPCacheDir(AppApplication.getmVideoDownloadDir());
        request.setTitle(outShareList.getTitle());
        request.setVideoThumbUrl(outShareList.getSharePic());
        request.setShareLink(outShareList.getShareUrl());
        request.setShareTitle(outShareList.getTitle());
        request.setShareThumb(outShareList.getSharePic());
        request.setDescription("");
        // This local variable hides the offset field, so the request receives an empty favourite
        // offset rather than the playback time point.
        String offset = "";
        request.setFavoOffset(offset);
        request.setFavoSignalNo(server_no);
        request.setIsVideoPortrait("1");
        request.setDownLoadFrom("sports");
        mDownloadManager.enqueue(request);
    }

    @Override
    protected void notifyDownloadCompleted(String uri, String path) {
        // Finds the camera whose stored video URL equals the completed URI and removes its entry,
        // so that camera can be downloaded again. The loop stops right after removing, because
        // continuing to iterate a HashMap key set after removal would throw
        // ConcurrentModificationException.
        Set<String> server_nos = mDownloadStatus.keySet();
        for (String server_no : server_nos) {
            String video_url = mDownloadStatus.get(server_no).getVideo_url();
            if (video_url != null) {
                if (video_url.equals(uri)) {
                    mDownloadStatus.remove(server_no);
                    break;
                }
            }
        }
    }

    /**
     * Runs off the main thread. Each ad clip of the camera is downloaded to a local file named by
     * the MD5 of its URL, and files that already exist are skipped. A "pre,post" string of those
     * paths is saved in DBManager under the main video URL. On success, share details are
     * requested in download mode, which enqueues the main video.
     */
    private class DownloadAdsTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Set in doInBackground and read in onPostExecute, which needs it to clear the guard or to
         * continue the download.
         */
        private String server_no = null;

        @Override
        protected Boolean doInBackground(String... params) {
            server_no = params[0];
            List<AdsModel> adsModelList = mServerNo_Ads_List != null ? mServerNo_Ads_List.get(server_no) : null;
            StringBuilder sb = new StringBuilder();
            if (adsModelList != null) {
                int j = adsModelList.size();
                for (int i = 0; i < j; i++) {
                    AdsModel adsModel = adsModelList.get(i);
                    String url = adsModel.getVideoUrl();
                    String file_path = getFilePath(url);
                    File temp = new File(file_path);
                    // Existing files are reused. If one clip fails, any partial file is deleted
                    // and the whole task reports failure, so no path string is saved.
                    if (!temp.exists()) {
                        boolean result = HttpNetworkUtils.downloadToFile(LookBackVideoActivity.this,
                                url,
                                file_path);
                        if (!result) {
                            if (temp.exists()) {
                                temp.delete();
                            }
                            return false;
                        }
                    }
                }
                int size = adsModelList.size();
                // One ad flagged true gives "path, " (the path, a comma, a space), and one ad
                // flagged false gives " ,path". With two ads, the flagged one comes first: ads A
                // (true) and B (false) give "pathA,pathB". An empty slot is always a single space.
                if (size == 1) {
                    String path = getFilePath(adsModelList.get(0).getVideoUrl());
                    if (adsModelList.get(0).getVideoPosition()) {
                        sb.append(path).append(",").append(" ");
                    } else {
                        sb.append(" ").append(",").append(path);
                    }
                } else if (size == 2) {
                    String path_0 = getFilePath(adsModelList.get(0).getVideoUrl());
                    String path_1 = getFilePath(adsModelList.get(1).getVideoUrl());
                    if (adsModelList.get(0).getVideoPosition()) {
                        sb.append(path_0).append(",").append(path_1);
                    } else {
                        sb.append(path_1).append(",").append(path_0);
                    }
                }
            }
            // The path string is stored only when a playlist exists for the camera. Without one
            // nothing is saved, but the task still returns true.
            List<VideoInfo> videoInfos = mServerNo_Video_List.get(server_no);
            String video_url = null;
            if (videoInfos != null) {
                for (VideoInfo videoInfo : videoInfos) {
                    if (!videoInfo.isAvd()) {
                        video_url = videoInfo.getVideoUrl();
                        break;
                    }
                }
                DBManager.getInstance(LookBackVideoActivity.this).saveValue(video_url, sb.toString());
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // On failure, the requesting dialog is closed and the guard entry removed, so the user
            // can retry.
            if (!result) {
                dismissRequestingDialog();
                showToast(R.string.string_download_failure);
                mDownloadStatus.remove(server_no);
            } else {
                // Success continues in requestShareInfo with from_download true, where
                // startDownload enqueues the main video.
                requestShareInfo(null, true, server_no);
            }
        }
    }

    /**
     * Builds the download directory path plus separator plus the MD5 of the URL plus ".mp4". The
     * result is null if MD5 is not available.
     */
    public String getFilePath(String url) {
        String filepath = null;
        try {
            filepath = AppApplication.getmVideoDownloadDir().getAbsolutePath() + File.separator + Utils.getMD5(url) + ".mp4";
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return filepath;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Orientation switching is enabled only while the screen is in the foreground, and onPause
        // turns it off again along with pausing playback.
        mVobileMediaPlayer.enableOrientationSwitcher(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        mVobileMediaPlayer.pauseMedia();
        mVobileMediaPlayer.enableOrientationSwitcher(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player and clears the tab list, after which the tabs can no longer be
        // highlighted.
        mVobileMediaPlayer.doDestroy();
        mServersTxt.clear();
    }

    private void initView() {
        // The tabs container stays hidden until the lookback response has supplied camera names.
        showBackBtn();
        setTitle(R.string.lookback);
        mVobileMediaPlayer = (VobileMediaPlayer) findViewById(R.id.id_lookback_mediaPlayerContainer);
        mVobileMediaPlayer.setPlayerHeight();
        camera_one = (TextView) findViewById(R.id.id_camera_one);
        camera_two = (TextView) findViewById(R.id.id_camera_two);
        camera_three = (TextView) findViewById(R.id.id_camera_three);
        camera_four = (TextView) findViewById(R.id.id_camera_four);
        serversContainer = (LinearLayout) findViewById(R.id.id_servers);
        line_two = findViewById(R.id.id_line_two);
        line_three = findViewById(R.id.id_line_three);
        serversContainer.setVisibility(View.GONE);

        // The order matters: list index i maps to camera_one through camera_four, which
        // generateServers and changeServerColor both rely on.
        mServersTxt.add(camera_one);
        mServersTxt.add(camera_two);
        mServersTxt.add(camera_three);
        mServersTxt.add(camera_four);
        shareBtns = (ViewGroup) findViewById(R.id.id_share_btns);
        imgs_txt = (TextView) findViewById(R.id.id_imgs_txt);

        share_screen = (ImageView) findViewById(R.id.id_share_screen);
        share = (ImageView) findViewById(R.id.id_share);
        download = (ImageView) findViewById(R.id.id_download);
        fav = (ImageView) findViewById(R.id.id_fav);

        mRecyclerView = (XRecyclerView)findViewById(R.id.id_highdefinition_list);
        // The snapshot count label stays hidden until updateHighDefinitionImgs has items to show.
        imgs_txt.setVisibility(View.GONE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The latest configuration is kept for onBackPressed. The toolbar is hidden in landscape
        // and shown otherwise, and the player adjusts its own layout.
        mConfig = newConfig;
        updateOrientation(newConfig);
        mVobileMediaPlayer.orientationUpdate(newConfig);
    }

    @Override
    public void onBackPressed() {
        // In landscape, back asks for portrait instead of leaving, so the first press only leaves
        // full screen.
        if (mConfig != null && mConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    public void updateOrientation(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideToolbar();
        } else {
            showToolbar();
        }
    }

    private void requestShareInfo(ShareType type, boolean from_download, String server_no) {
        // The share parameters always describe mCurrentServerNo and expect its playlist to exist
        // already. The server_no argument is used only for download bookkeeping and for
        // startDownload.
        String user_id = getUserId(false);
        if (user_id != null) {
            List<VideoInfo> videoInfos = mServerNo_Video_List.get(mCurrentServerNo);
            String videoUrl = null;
            for (VideoInfo videoInfo : videoInfos != null ? videoInfos : new ArrayList<VideoInfo>()) {
                if (!videoInfo.isAvd()) {
                    videoUrl = videoInfo.getVideoUrl();
                    break;
                }
            }
            String time = System.currentTimeMillis() + "";
            ShareParamsModel paramsModel = new ShareParamsModel(mCurrentServerNo,
                    mJudgeShowStatusModel.getShowSubject(),
                    mServerNo_ImgUrl_List.get(mCurrentServerNo),
                    videoUrl,
                    time);
            JSONArray jsonArray = new JSONArray();
            try {
                // Gson serialises the model and org.json parses the result so it can go into the
                // array. If parsing fails, share_list is sent as an empty array.
                JSONObject jsonObject = new JSONObject(mGson.toJson(paramsModel).toString());
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String url = mTypeBDomain + "/voteFlow/share_video";

            OkHttpRequest.Builder builder = getBuilder().
                    url(url).
                    addParams("share_list", jsonArray.toString()).
                    addParams("user_id", user_id);

            // When offline in download mode, the guard entry is released before the call, so a
            // later tap can retry.
            if (!Utils.isNetAvailable(this) && from_download) {
                mDownloadStatus.remove(server_no);
            }
            LogUtil.d("Request:: " + getBuilder().getParams());
            buildPost(builder, true, ShareInfoModel.class, new com.seltetec.nfmedia.service.Callback<ShareInfoModel>() {
                @Override
                public void onNetUnAvailable() {
                    super.onNetUnAvailable();
                    dismissRequestingDialog();
                    if (from_download) {
                        mDownloadStatus.remove(server_no);
                    }
                }

                @Override
                public void onFailed(Request request, Exception e) {
                    dismissRequestingDialog();
                    if (!from_download) {
                        showToast("获取分享信息失败!");
                    } else {
                        showBusy();
                        mDownloadStatus.remove(server_no);
                    }
                }

                @Override
                public void onSuccess(ShareInfoModel result) {
                    // Skips the result once the activity is finishing, so no share screen opens
                    // and no download starts after the user has left.
                    if (!isFinishing()) {
                      OutShareList outShareList = result.getOutShareList().get(0);
                        ShareInfo shareInfo = new ShareInfo(0,
                                "",
                                outShareList.getShareUrl(),
                                outShareList.getSharePic(),
                                outShareList.getTitle());
                        if (!from_download) {
                            String shareTraceType = "";
                            // Maps the share type to a numeric code for ShareInfo and to an
                            // analytics label: QQ gives 3, WECHAT gives 2 with label
                            // Wechat_timeline, PYQ gives 1 with label Wechat_friend, and SINA
                            // gives 4.
                            switch (type) {
                                case QQ:
                                    shareInfo.setShareType(3);
                                    shareTraceType = "qq";
                                    break;
                                case WECHAT:
                                    shareInfo.setShareType(2);
                                    shareTraceType = "Wechat_timeline";
                                    break;
                                case PYQ:
                                    shareInfo.setShareType(1);
                                    shareTraceType = "Wechat_friend";
                                    break;
                                case SINA:
                                    shareInfo.setShareType(4);
                                    shareTraceType = "Weibo";
                                    break;
                            }
                            HashMap<String,String> map = new HashMap<>();
                            map.put("share_type", shareTraceType);
                            MobclickAgent.onEvent(mContext,"lookback_share", map);
                            Intent intent = new Intent(LookBackVideoActivity.this, ShareActivity.class);
                            intent.putExtra("share_info", shareInfo);
                            startActivityForResult(intent, 1077);
                        } else {
                          startDownload(result, server_no);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Works in two phases. Without a video URL, it asks requestVideoUrl with type 0, whose success
     * calls this method again with the URL. With a URL, it posts the favourite.
     */
    private void addFav(final String video_url, final String server_no) {
        String user_id = getUserId_2();
        if (user_id != null) {
            String url = mConfigModel.getFavorDomain() + "/voteFlow/save_favo";
            if (video_url == null) {
                requestVideoUrl(server_no, 0);
            } else {
                MobclickAgent.onEvent(mContext,"lookback_favorite");
                Map<String, String> params = new HashMap<String, String>();
                params.put("program", mJudgeShowStatusModel.getShowSubject());
                // The offset sent here is the time of the request, not the playback time point in
                // the offset field.
                params.put("offset", String.valueOf(System.currentTimeMillis()));
                params.put("pic1", mServerNo_ImgUrl_List.get(server_no));
                params.put("url1", video_url);
                params.put("signal_no", server_no);

                OkHttpRequest.Builder builder = getBuilder().
                        url(url).
                        params(params).
                        addHeader("Cookie", "user_id=" + user_id + ";" + "user_type=" + getUserType());

                buildPost(builder, true, String.class, new com.seltetec.nfmedia.service.Callback<String>() {
                    @Override
                    public void onFailed(Request request, Exception e) {
                        showToast("收藏失败!");
                    }

                    @Override
                    public void onSuccess(String result) {
                        try {
                            // A status of "success", compared without case, sets the pressed icon
                            // and the flag. Any other status restores the normal icon. The
                            // server's message is shown either way, and a malformed reply is
                            // ignored.
                            JSONObject jsonObject = new JSONObject(result);
                            String status = jsonObject.getString("status");
                            if ("success".equalsIgnoreCase(status)) {
                                fav.setImageResource(R.drawable.ic_fav_pressed);
                                mFaved = true;
                            } else {
                                fav.setImageResource(R.drawable.ic_fav);
                            }
                            showToast(jsonObject.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    private void requestHighDefinitionImgs(String server_no) {
        // Nothing is sent once a non-empty snapshot list has been cached.
        if (mHighDefinitionImgs.size() == 0) {
            new HighDefinitionImgsTask().execute(server_no);
        }
    }

    /**
     * Performs a blocking GET on a background thread. The response is a JSON object keyed by
     * camera number, and that camera's object holds the snapshot list.
     */
    private class HighDefinitionImgsTask extends AsyncTask<String, Void, String> {
        private String mServerNo;

        @Override
        protected String doInBackground(String... params) {
            String server_no = params[0];
            // Kept in a field because onPostExecute needs it to select this camera's entry in the
            // response.
            mServerNo = server_no;
            Map<String, String> post_params = new HashMap<String, String>();
            post_params.put("channel", channel);
            post_params.put("offset", offset + "");
            post_params.put("type", "snapshots");
            post_params.put("view", server_no);
            String s = null;
            try {
                s = Utils.submitGetData(mHigh_Image_Url,
                        post_params,
                        "UTF-8");
            } catch (IOException e) {
                e.printStackTrace();
            }
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null or empty response, including one after an IOException, only shows the busy
            // message.
            if (Utils.isEmpty(result)) {
                showBusy();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing camera key or an empty list leaves both the cache and the grid
                    // unchanged, so a later camera switch sends the request again.
                    if (jsonObject.has(mServerNo)) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject(mServerNo);
                        HighDefinitionImgModel response = mGson.fromJson(jsonObject1.toString(), HighDefinitionImgModel.class);
                        if (response != null) {
                            List<Snapshot> list = response.getSnapshots();
                            if (list != null) {
                                if (list.size() != 0) {
                                    mHighDefinitionImgs.clear();
                                    mHighDefinitionImgs.addAll(list);
                                    updateHighDefinitionImgs(list);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    showBusy();
                }
            }
        }
    }

    private void updateHighDefinitionImgs(List<Snapshot> list) {
        imgs_txt.setVisibility(View.VISIBLE);
        // For example, twelve snapshots set the label to the fixed text followed by " (12张)".
        imgs_txt.setText("高清图片" + " (" + list.size() + "张)");
        mAdapter.replaceAll(list);
    }


    private void requstCommonLookback(String channel, String user_id, String user_type) {
        // When offline, only the network error is shown, and the loading indicator is never turned
        // on.
        if (!Utils.isNetAvailable(this)) {
            showNetworkError();
        } else {
            mVobileMediaPlayer.showLoadingData();
            String url = mConfigModel.getJavaDomain() + "/common/lookback";
            OkHttpRequest.Builder builder = getBuilder().url(url);
            Map<String, String> params = new HashMap<String, String>();
            params.put("channel", channel);
            params.put("user_id", user_id);
            params.put("user_type", user_type);
            builder.params(params);
            buildGet(builder, new ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    mVobileMediaPlayer.hideLoadingData();
                    showBusy();
                }

                @Override
                public void onResponse(String response) {
                    if (!Utils.isEmpty(response)) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only the first element of "result" is read. Key "1" holds ads, "2"
                            // holds camera images, and "3" holds the show information.
                            JSONArray result = jsonObject.getJSONArray("result");
                            if (result.length() != 0) {
                                JSONObject jsObj = result.getJSONObject(0);
                                if (jsObj.has("1")) {
                                    JSONArray adsArray = jsObj.getJSONArray("1");
                                    if (adsArray.length() != 0) {
                                        // Ads are grouped into lists by their signal number. The
                                        // map is recreated only when the array is non-empty, so an
                                        // empty array keeps any earlier map.
                                        mServerNo_Ads_List = new HashMap<String, List<AdsModel>>();
                                        int j = adsArray.length();
                                        for (int i = 0; i < j; i++) {
                                            if (!Utils.isEmpty(adsArray.getJSONObject(i).toString())) {
                                                AdsModel adsModel = mGson.fromJson(adsArray.getJSONObject(i).toString(), AdsModel.class);
                                                if (!mServerNo_Ads_List.containsKey(adsModel.getSignalNo())) {
                                                    List<AdsModel> list = new ArrayList<AdsModel>();
                                                    list.add(adsModel);
                                                    mServerNo_Ads_List.put(adsModel.getSignalNo(), list);
                                                } else {
                                                    mServerNo_Ads_List.get(adsModel.getSignalNo()).add(adsModel);
                                                }
                                            }
                                        }
                                    }
                                }
                                if (jsObj.has("2")) {
                                    JSONArray jsonArray = jsObj.getJSONArray("2");
                                    if (jsonArray.length() != 0) {
                                        int j = jsonArray.length();
                                        for (int i = 0; i < j; i++) {
                                            JSONObject jsobj = jsonArray.getJSONObject(i);
                                            if (!Utils.isEmpty(jsobj.toString())) {
                                                // Both collections are recreated for each non-empty
                                                // object in the array, so with several objects the
                                                // last one wins.
                                                mServerNo_ImgUrl_List = new LinkedHashMap<String, String>();
                                                mServerNoList = new ArrayList<String>();
                                                Iterator<String> iterator = jsobj.keys();
                                                List<String> noes = new ArrayList<String>();
                                                while (iterator.hasNext()) {
                                                    String server_no = iterator.next();
                                                    noes.add(server_no);
                                                }
                                                // Server numbers are sorted as strings, so "10"
                                                // comes before "2". The first sorted camera supplies
                                                // the cover image and the first snapshot request.
                                                Collections.sort(noes);
                                                for (int m = 0, n = noes.size(); m < n; m++) {
                                                    String no = noes.get(m);
                                                    String img_url = jsobj.getJSONObject(no).getString("image");
                                                    mServerNo_ImgUrl_List.put(no, img_url);
                                                    mServerNoList.add(no);
                                                    if (m == 0) {
                                                        mVobileMediaPlayer.updateFloatVideoImg(img_url);
                                                        requestHighDefinitionImgs(mServerNoList.get(0));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                if (jsObj.has("3")) {
                                    JSONArray jsonArray = jsObj.getJSONArray("3");
                                    if (jsonArray.length() != 0) {
                                        int j = jsonArray.length();
                                        for (int i = 0; i < j; i++) {
                                            JSONObject jsobj = jsonArray.getJSONObject(i);
                                            if (!Utils.isEmpty(jsobj.toString())) {
                                                // When several objects are present, the last one
                                                // becomes the show information.
                                                mJudgeShowStatusModel = mGson.fromJson(jsobj.toString(), JudgeShowStatusModel.class);
                                            }
                                        }
                                    }
                                }
                            }
                            // Tabs are built only when cameras, images and show information are
                            // all present. Otherwise the loading indicator is cleared and nothing
                            // further happens.
                            if ((mServerNoList == null || mServerNo_ImgUrl_List == null || mJudgeShowStatusModel == null)) {
                                mVobileMediaPlayer.hideLoadingData();
                            } else {
                                // Camera names are comma-separated, so "A,B,C" gives three tabs.
                                // Only a string made entirely of commas, such as ",,", splits into
                                // zero elements.
                                String[] names = mJudgeShowStatusModel.getCameraName().split(",");
                                if (names.length == 0) {
                                    serversContainer.setVisibility(View.GONE);
                                    mVobileMediaPlayer.hideLoadingData();
                                } else {
                                    generateServers(names);
                                    serversContainer.setVisibility(View.VISIBLE);
                                    shareBtns.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (Exception e) {
                            showBusy();
                            mVobileMediaPlayer.hideLoadingData();
                        }
                    } else {
                        showBusy();
                        mVobileMediaPlayer.hideLoadingData();
                    }
                }
            });
        }
    }

    private void requestVideoUrl(final String server_no, final int type) {
        // For type 2 with a cached playlist, no request is sent and the player only switches
        // indicators. Every other combination fetches the URL.
        if (type == 2 && mServerNo_Video_List.containsKey(server_no)) {
            mVobileMediaPlayer.hideLoadingData();
            mVobileMediaPlayer.showLoadingContainer();
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("channel", channel);
            params.put("server_no", server_no);
            params.put("offset", offset + "");
            OkHttpRequest.Builder builder = getBuilder().
                    url(mConfigModel.getJavaDomain() + "/common/video").
                    params(params).
                    tag(server_no);
            buildGet(builder, true, String.class, new com.seltetec.nfmedia.service.Callback<String>() {

                @Override
                public void onNetUnAvailable() {
                    super.onNetUnAvailable();
                    if (type == 3) {
                        dismissRequestingDialog();
                        mDownloadStatus.remove(server_no);
                    }
                }

                @Override
                public void onFailed(Request request, Exception e) {
                    if (type == 0) {
                        showToast("收藏失败,请重试!");
                    } else if (type == 1) {
                        showToast("获取视频地址失败,请重试!");
                    } else if (type == 2) {
                        // This compares references. It holds because callers pass the same String
                        // object that is stored in mCurrentServerNo.
                        if (mCurrentServerNo == server_no) {
                            mVobileMediaPlayer.hideLoadingData();
                            mVobileMediaPlayer.showLoadingContainer();
                        }
                    } else if (type == 3) {
                        dismissRequestingDialog();
                        showBusy();
                        mDownloadStatus.remove(server_no);
                    }
                }

                @Override
                public void onSuccess(String response) {
                    // A playback response for a camera that is no longer selected is dropped
                    // before it is parsed.
                    if (type == 2 && !(mCurrentServerNo == server_no)) {
                        return;
                    }
                    boolean downloadStarted = false;
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray result = jsonObject.getJSONArray("result");
                            if (result.length() != 0) {
                                JSONObject data = result.getJSONObject(0);
                                // Only the first key of the first result object is used, and its
                                // "video" field gives the main clip URL.
                                Iterator<String> iterator = data.keys();
                                if (iterator.hasNext()) {
                                    String key = iterator.next();
                                    JSONObject videoResult = data.getJSONObject(key);
                                    if (videoResult.has("video")) {
                                        String videoUrl = videoResult.getString("video");
                                        if (type == 0) {
                                            addFav(videoUrl, server_no);
                                        } else if (type == 1) {
                                            playWebUrlToDMR(videoUrl, mJudgeShowStatusModel.getShowSubject());
                                        } else if (type == 2) {
                                            generateVideoList(server_no, videoUrl, true);
                                        } else if (type == 3) {
                                            generateVideoList(server_no, videoUrl, false);
                                            new DownloadAdsTask().execute(server_no);
                                            downloadStarted = true;
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            showBusy();
                        }
                    } else {
                        showBusy();
                    }
                    if (type == 3 && !downloadStarted) {
                        dismissRequestingDialog();
                        mDownloadStatus.remove(server_no);
                    }
                }
            });
        }
    }

    private void generateVideoList(String server_no, String video_url, boolean start_play) {

        // Builds the playlist that both playback and downloads use. Entries flagged true are ads,
        // and the entry flagged false is the main clip that the favourite, share and download
        // paths look for.
        List<AdsModel> ads_list = mServerNo_Ads_List != null ? mServerNo_Ads_List.get(server_no) : null;
        List<AdsModel> current_advs_list = new ArrayList<AdsModel>();
        List<VideoInfo> video_info_list = new ArrayList<VideoInfo>();

        if (ads_list != null) {
            for (AdsModel adsModel : ads_list) {
                // The lookup already groups ads by signal number, so this filter keeps every ad in
                // the list.
                if (adsModel.getSignalNo().equals(server_no)) {
                    current_advs_list.add(adsModel);
                }
            }
        }
        // Ads whose getVideoPosition is true are placed before the others.
        Collections.sort(current_advs_list, new Comparator<AdsModel>() {
            @Override
            public int compare(AdsModel lhs, AdsModel rhs) {
                return lhs.getVideoPosition() ? -1 : 1;
            }
        });

        int count = current_advs_list.size();
        VideoInfo info = new VideoInfo(video_url, false);
        // No ads gives [main]. One flagged ad gives [ad, main], and one unflagged ad gives [main,
        // ad, main]. Two ads give [first ad, main, second ad, main]. With three or more ads the
        // list stays empty.
        switch (count) {
            case 0:
            default:
                video_info_list.add(info);
                break;
            case 1:
                AdsModel model = current_advs_list.get(0);
                if (model.getVideoPosition()) {
                    video_info_list.add(new VideoInfo(model.getVideoUrl(), true));
                    video_info_list.add(info);
                } else {
                    video_info_list.add(info);
                    video_info_list.add(new VideoInfo(model.getVideoUrl(), true));
                    video_info_list.add(info);
                }
                break;
            case 2:
                video_info_list.add(new VideoInfo(current_advs_list.get(0).getVideoUrl(), true));
                video_info_list.add(info);
                video_info_list.add(new VideoInfo(current_advs_list.get(1).getVideoUrl(), true));
                video_info_list.add(info);
                break;
        }

        mServerNo_Video_List.put(server_no, video_info_list);
        // When playing, the loading indicator is swapped for the loading container. Download mode
        // only stores the list.
        if (start_play) {
            mVobileMediaPlayer.hideLoadingData();
            mVobileMediaPlayer.showLoadingContainer();
        }
    }

    private void generateServers(String[] names) {
        int j = names.length;
        // When four names or fewer arrive, tab i gets name i, server number i and index i as tags.
        // When more than four arrive, no tab is labelled or wired. mServerNoList must have at
        // least as many entries as there are names.
        for (int i = 0; i < j; i++) {
            if (j <= 4 && i < mServerNoList.size()) {
                mServersTxt.get(i).setText(names[i]);
                mServersTxt.get(i).setTag(R.id.server_no, mServerNoList.get(i));
                mServersTxt.get(i).setTag(R.id.server_index, i);
                mServersTxt.get(i).setOnClickListener(this);
            }
        }
        // The first sorted camera becomes the selection. Its playlist is fetched with type 2, its
        // tab is highlighted, and the unused tabs are hidden.
        if (!mServerNoList.isEmpty()) {
            mCurrentServerNo = mServerNoList.get(0);
            requestVideoUrl(mCurrentServerNo, 2);
        }
        changeServerColor(0);
        countServers(names.length);
    }

    //改变多机位字体颜色
    private void changeServerColor(int index) {
        // Marks the selected tab red and all the others light. The index follows the order in
        // which initView filled mServersTxt.
        for (int i = 0, j = mServersTxt.size(); i < j; i++) {
            if (i == index) {
                mServersTxt.get(i).setTextColor(getResources().getColor(R.color.red));
            } else {
                mServersTxt.get(i).setTextColor(getResources().getColor(R.color.text_light));
            }
        }
    }

    private void countServers(int size) {
        // Four or more cameras leave every tab and separator visible.
        switch (size) {
            case 1:
                line_two.setVisibility(View.GONE);
                line_three.setVisibility(View.GONE);
                camera_two.setVisibility(View.GONE);
                camera_three.setVisibility(View.GONE);
                camera_four.setVisibility(View.GONE);
                break;
            case 2:
                line_three.setVisibility(View.GONE);
                camera_three.setVisibility(View.GONE);
                camera_four.setVisibility(View.GONE);
                break;
            case 3:
                camera_four.setVisibility(View.GONE);
                break;
        }
    }

    private void playWebUrlToDMR(String url, String displayName) {
        // Casting is attempted only when Utils.getArcSoftAppIn reports true. Otherwise a toast
        // asks the user to install the required app.
        if (Utils.getArcSoftAppIn(this)) {
            MobclickAgent.onEvent(mContext,"lookback_dlna");
            Utils.playWebUrlToDMR(this, url, displayName, ACTIVITY_NORMAL_CHANGE_SUCCESS);
        } else {
            showToast("请先安装GRTN遥控器后再试!");
        }
    }

}
