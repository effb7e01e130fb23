/*
 * Plays back recorded video from up to four camera sources, which the user switches between with
 * four text buttons. On creation it reads the cached config and fires an ad request and a
 * screenshot request at once. The screenshot reply lists source numbers, which are sorted before
 * the show-status request runs. That reply's comma-separated camera names label the buttons and
 * start a video URL request for the first source. Each button carries its index, its source number
 * and, once fetched, its video URL as view tags. When the player asks to continue, a source's URL
 * is merged with that source's ads into a playlist, cached per source and handed to the player.
 */
package com.seltetec.nfmedia.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.base.BaseToolBarActivity;
import com.seltetec.nfmedia.model.AdsModel;
import com.seltetec.nfmedia.model.ConfigModel;
import com.seltetec.nfmedia.model.JudgeShowStatusModel;
import com.seltetec.nfmedia.net.callback.ResultCallback;
import com.seltetec.nfmedia.net.request.OkHttpRequest;
import com.seltetec.nfmedia.tools.CacheHelper;
import com.seltetec.nfmedia.tools.Utils;
import com.seltetec.nfmedia.video.VideoInfo;
import com.seltetec.nfmedia.video.VobileMediaPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LookBackActivity extends BaseToolBarActivity implements View.OnClickListener{

    VobileMediaPlayer mVobileMediaPlayer;
    TextView camera_one, camera_two, camera_three, camera_four;
    LinearLayout serversContainer;

    ConfigModel mConfigModel;
    /**
     * Built in onCreate from the cached config; user_id and user_type go out with the status and
     * ad requests.
     */
    String mTypeBDomain, mJudge_Show_Status_Url, user_id = "", user_type = "";

    JudgeShowStatusModel mJudgeShowStatusModel;

    /**
     * The four camera buttons in on-screen order; list index i matches mServerNoList index i and
     * the button's server_index tag.
     */
    List<TextView> mServersTxt = new ArrayList<>();
    /**
     * Sent as the channel parameter on every image and video request.
     */
    String channel = "51914401-49b9-47e4-833c-2fc50f5b0e38";
    /**
     * One endpoint serves both screenshot (type=image) and video (type=video) requests; it stays
     * null when no config is cached.
     */
    String mImage_Video_Url = null;

    /**
     * Maps each source number to its screenshot URL, used to swap the player's cover image when
     * the user picks a source.
     */
    LinkedHashMap<String, String> mServerNo_ImgUrl_List = new LinkedHashMap<>(); // LinkedMap 会自动保持存储顺序
    /**
     * Source numbers in ascending string order, so "10" sorts before "2"; position i is the number
     * given to button i.
     */
    List<String> mServerNoList = new ArrayList<>();
    /**
     * Finished playlists per source; once a source has an entry, continuePlay plays it without
     * rebuilding.
     */
    Map<String, List<VideoInfo>> mServerNo_Video_List = new HashMap<>();
    /**
     * Filled by requestAds, grouped by each ad's signal_no.
     */
    Map<String, List<AdsModel>> mServerNo_Ads_List = new HashMap<>(); // {2: [{}, {}]}
    Gson mGson = new Gson();
    View line_two, line_three;

    /**
     * Source whose playlist the player uses; null until generateServers or a button click sets it,
     * and continuePlay does nothing while it is null.
     */
    String mCurrentServerNo;
    /**
     * True from the start of requestAds until its reply or error arrives; while true, a playlist
     * without ads is not built, so no source plays before its ads are known.
     */
    boolean isRequestingAds = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lookback);

        initView();
        // Config comes only from the cache; when it is absent no request is made, the buttons stay
        // hidden and only the listeners are set.
        mConfigModel = (ConfigModel) CacheHelper.getAsObject(this, "ConfigModel");

        if (mConfigModel != null) {
            mImage_Video_Url = mConfigModel.getVideoCaptureDomain() +"/mpool/playback3?";
            mTypeBDomain = mConfigModel.getContentInfo().getTYPEBDomain();
            mJudge_Show_Status_Url = mTypeBDomain + "/voteFlow/judge_show_status";

            // Both requests run in parallel, so the ad reply may land before or after the video
            // URLs; isRequestingAds covers that gap.
            requestAds();
            requestServerImage();
        }

        setListener();
    }

    private void initView() {
        showBackBtn();
        setTitle(R.string.lookback);

        mVobileMediaPlayer = (VobileMediaPlayer) findViewById(R.id.id_lookback_mediaPlayerContainer);
        mVobileMediaPlayer.setPlayerHeight();
        mVobileMediaPlayer.setLandScapeTopTitleBar(R.layout.layout_landscape_video_titlebar);

        camera_one = (TextView) findViewById(R.id.id_camera_one);
        camera_two = (TextView) findViewById(R.id.id_camera_two);
        camera_three = (TextView) findViewById(R.id.id_camera_three);
        camera_four = (TextView) findViewById(R.id.id_camera_four);
        serversContainer = (LinearLayout) findViewById(R.id.id_servers);
        line_two = findViewById(R.id.id_line_two);
        line_three = findViewById(R.id.id_line_three);
        // Hidden until the show-status reply supplies at least one camera name.
        serversContainer.setVisibility(View.GONE);

        // Adding in this order ties list index to button position, which generateServers and
        // changeServerColor rely on.
        mServersTxt.add(camera_one);
        mServersTxt.add(camera_two);
        mServersTxt.add(camera_three);
        mServersTxt.add(camera_four);
    }

    private void setListener() {
        // Called by the player when playback should go on. With a playlist already cached for the
        // current source it plays at once; otherwise it finds the button tagged with that source
        // and builds the playlist from its video URL, or refetches the URL if none has arrived.
        mVobileMediaPlayer.setIconPlayListener(new VobileMediaPlayer.IPlayListener() {
            @Override
            public void continuePlay() {
                if (mCurrentServerNo != null) { // 切换过信号源 直接播放
                    if (!mServerNo_Video_List.containsKey(mCurrentServerNo)) { // 没有请求回来视频URL
                        for (TextView txt : mServersTxt) {
                            String no = (String) txt.getTag(R.id.server_no); // 服务器信号源编号
                            if (mCurrentServerNo.equals(no)) {
                                String videoUrl = (String) txt.getTag(R.id.video_url); // 同一个服务器不同编号的 URL 不一样
                                if (videoUrl != null) {
                                    // Only shows the loading state; nothing in this callback
                                    // retries once the ads arrive.
                                    if (isRequestingAds) {
                                        mVobileMediaPlayer.showLoadingData();
                                    } else {
                                        generateVideoList(mCurrentServerNo, videoUrl);
                                        startPlay();
                                    }
                                } else { // 还未从服务器请求回来视频 url, 再请求一次
                                    requestServerVideo(mCurrentServerNo);
                                }
                                break;
                            }
                        }

                    } else {
                        startPlay();
                    }
                }

            }
        });
        // Tags each button with its index so onClick can recolor the right one.
        int j = mServersTxt.size();
        for (int i = 0; i < j; i++) { // server_container 里面可能会有不同数量的子 view
            mServersTxt.get(i).setOnClickListener(this);
            mServersTxt.get(i).setTag(R.id.server_index, i);
        }
    }

    /**
     * Expects mServerNo_Video_List to hold a list for mCurrentServerNo; both callers ensure it,
     * either by checking the key or by building the list first.
     */
    private void startPlay() {
        mVobileMediaPlayer.hideLoadingData();
        List<VideoInfo> videos = mServerNo_Video_List.get(mCurrentServerNo);
        mVobileMediaPlayer.setPlayerList(videos);
        mVobileMediaPlayer.startPlayVideo();
    }

    /**
     * Runs only after the screenshot reply has filled mServerNoList, because the names it returns
     * are matched to those numbers by position.
     */
    private void requestJudgeShowStatus() {
        Map<String ,String> params = new HashMap<>();
        params.put("user_id", user_id);
        params.put("user_type", user_type);

        OkHttpRequest.Builder builder = getBuilder().url(mJudge_Show_Status_Url)
                .params(params);
        buildGet(builder, new ResultCallback<JudgeShowStatusModel>() {
            @Override
            public void onError(Request request, Exception e) {
                mVobileMediaPlayer.hideLoadingData();
            }

            @Override
            public void onResponse(JudgeShowStatusModel response) {

                String cameraName = response.getCameraName(); // 名字之间以逗号间隔 "cameraName": "mz,content"
                String picUrl = response.getTopicPic();
                // The topic picture becomes the player's cover image before any source is chosen.
                mVobileMediaPlayer.updateFloatVideoImg(picUrl); // 更新 视频 截图

                // The literal text "null" also counts as no names.
                if (cameraName != null && !TextUtils.isEmpty(cameraName) && !"null".equalsIgnoreCase(cameraName)) {
                    String[] names = cameraName.split(","); // 获得名字, mServerNoList 获得编号
                    // split drops trailing empty strings, so this branch is hit only when the text
                    // is nothing but commas, e.g. ",," gives zero names.
                    if (names.length == 0) {
                        serversContainer.setVisibility(View.GONE);
                    } else {
                        generateServers(names);
                        serversContainer.setVisibility(View.VISIBLE);
                    }
                } else {
                    serversContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Labels buttons by position: with sorted numbers ["1","2"] and names "mz,content", button one
     * shows mz tagged 1 and button two shows content tagged 2. The first source becomes current
     * and its video URL is requested. More than four names leave the labels untouched, while the
     * highlight and visibility still update.
     */
    private void generateServers(String[] names) {
        int j = names.length;

        for (int i = 0; i < j; i++) {
            if (j <= 4 && i < mServerNoList.size()) {
                mServersTxt.get(i).setText(names[i]);
                mServersTxt.get(i).setTag(R.id.server_no, mServerNoList.get(i));

                if (i == 0) {
                    String no = mServerNoList.get(0);
                    requestServerVideo(no);
                    mCurrentServerNo = no;
                }
            }
        }

        // Highlights the first button, matching the source made current above.
        changeServerColor(0);
        countServers(names.length);
    }

    private void requestServerImage() {
        mVobileMediaPlayer.showLoadingData();
        Map<String ,String> params = new HashMap<>();
        params.put("channel", channel);
        params.put("type", "image");
        // The current time makes each request URL differ from the last.
        params.put("offset", "" + System.currentTimeMillis());

        OkHttpRequest.Builder builder = getBuilder().url(mImage_Video_Url)
                .params(params);
        buildGet(builder, new ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                mVobileMediaPlayer.hideLoadingData();
            }

            @Override
            public void onResponse(String response) {
                // The reply is a JSON object keyed by source number, with a screenshot URL as each
                // value.
                if (!Utils.isEmpty(response)) {
                    try {
                        JSONObject jsobj = new JSONObject(response);
                        Iterator<String> iterator = jsobj.keys();
                        List<String> noes = new ArrayList<>();
                        while(iterator.hasNext()){
                            String server_no = iterator.next();
                            noes.add(server_no);
                        }

                        // JSONObject key order is not fixed, so sorting gives every run the same
                        // button-to-source mapping.
                        Collections.sort(noes); // 对 信号源 进行升序排序

                        int j = noes.size();
                        for (int i = 0; i < j; i++) {
                            String no = noes.get(i);
                            String img_url = jsobj.getString(no);
                            mServerNo_ImgUrl_List.put(no, img_url);
                            mServerNoList.add(no); // {2: url}
                        }
                        requestJudgeShowStatus(); // 先于 server_video 请求完毕
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Fetches one source's stream URL and stores it only as the video_url tag of the button
     * holding that source number; building and playing the playlist is left to continuePlay or a
     * click.
     */
    private void requestServerVideo(final String server_no) {
        mVobileMediaPlayer.showLoadingData();

        Map<String ,String> params = new HashMap<>();
        params.put("channel", channel);
        params.put("type", "video");
        params.put("view", server_no);
        params.put("offset" , "" + System.currentTimeMillis());

        OkHttpRequest.Builder builder = getBuilder().url(mImage_Video_Url)
                .params(params);
        buildGet(builder, new ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                mVobileMediaPlayer.hideLoadingData();
            }

            @Override
            public void onResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsobj = new JSONObject(response);

                        // The reply nests the URL under the source number, e.g. {"2": {"video":
                        // url}} for server_no 2.
                        String video = jsobj.getJSONObject(server_no).getString("video");
                        int j = mServersTxt.size();
                        for (int i = 0; i < j; i++) {
                            String no = (String) mServersTxt.get(i).getTag(R.id.server_no);
                            if (server_no.equals(no)) {
                                mServersTxt.get(i).setTag(R.id.video_url, video);
                                break;
                            }
                        }
                        mVobileMediaPlayer.hideLoadingData();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void requestAds() { // 请求视频广告的
        // Set before the request so callers treat ads as pending until a reply or error clears it.
        isRequestingAds = true;
        OkHttpRequest.Builder builder = getBuilder().url(mTypeBDomain + "/voteFlow/get_ad_video_list")
                .addHeader("Cookie", "user_id=" + user_id + ";user_type=" + user_type);
        buildGet(builder, new ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                isRequestingAds = false;
            }

            @Override
            public void onResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONArray jsArray = new JSONArray(response);

                        // Cleared first so a repeated reply replaces the grouped ads rather than
                        // duplicating them.
                        mServerNo_Ads_List.clear();
                        int j = jsArray.length();
                        for (int i = 0; i < j; i++) {
                            JSONObject jsobj = jsArray.getJSONObject(i);
                            String signal_no = jsobj.getString("signal_no");
                            boolean video_position = jsobj.getBoolean("video_position"); // true 在前面
                            String video_url = jsobj.getString("video_url");
                            AdsModel model = new AdsModel(signal_no, video_position, video_url);

                            // Groups ads by source: two entries with signal_no 2 end up in one
                            // list under key 2.
                            if (!mServerNo_Ads_List.containsKey(signal_no)) {
                                List<AdsModel> list = new ArrayList<>();
                                list.add(model);
                                mServerNo_Ads_List.put(signal_no, list);
                            } else {
                                mServerNo_Ads_List.get(signal_no).add(model);
                            }
                        }
                        mVobileMediaPlayer.hideLoadingData();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Also cleared for empty and unparsable replies, so later playlist building goes
                // ahead without ads.
                isRequestingAds = false;
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateOrientation(newConfig);
        mVobileMediaPlayer.orientationUpdate(newConfig);
    }

    public void updateOrientation(Configuration newConfig) {
        // Landscape hides the toolbar; any other orientation shows it.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideToolbar();
        } else {
            showToolbar();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The player may switch orientation only while this screen is in front; onPause turns that
        // off again.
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
        mVobileMediaPlayer.doDestroy();
        // Replies arriving after destroy then find no buttons to tag.
        mServersTxt.clear();
    }

    /**
     * Handles a source switch: stops the current media, swaps the cover image and makes the source
     * current. It builds the playlist if the URL is known and the ads are either present or
     * settled; otherwise it shows loading and either waits or refetches the URL.
     */
    private void updateServerVideos(String server_no, String video_url) {
        mVobileMediaPlayer.hideLoadingData();
        mVobileMediaPlayer.showLoadingContainer();
        mVobileMediaPlayer.stopMedia();

        if (mServerNo_ImgUrl_List.containsKey(server_no)) {
            mVobileMediaPlayer.updateFloatVideoImg(mServerNo_ImgUrl_List.get(server_no)); // 改变截图
        }
        mCurrentServerNo = server_no;

        if (video_url != null) { // 已经请求回数据
            if (mServerNo_Ads_List.containsKey(server_no)) {
                generateVideoList(server_no, video_url);
            } else { // 没有广告
                // A missing ad entry may only mean the ad reply is still pending, so the playlist
                // is not built yet.
                if (isRequestingAds) { // 正在请求广告
                    mVobileMediaPlayer.showLoadingData();
                    showToast("正在请求广告请稍后");
                } else {
                    generateVideoList(server_no, video_url);
                }
            }
        } else {
            mVobileMediaPlayer.showLoadingData();
            requestServerVideo(server_no); // 重新请求
        }
    }

    @Override
    public void onClick(View v) {
        // The tags come from setListener, generateServers and requestServerVideo; server_no and
        // video_url stay null until those have run for this button.
        Integer pos = (Integer) v.getTag(R.id.server_index);
        String server_no = (String) v.getTag(R.id.server_no);
        String video_url = (String) v.getTag(R.id.video_url);
        if (pos != null) {
            changeServerColor(pos);
        }

        switch (v.getId()) {
            case R.id.id_camera_one:
            case R.id.id_camera_two:
            case R.id.id_camera_three:
            case R.id.id_camera_four:
                updateServerVideos(server_no, video_url);
                break;
        }
    }

    /**
     * Builds the playlist for one source from its content URL and its ads, stores it in
     * mServerNo_Video_List and leaves playing to startPlay.
     */
    private void generateVideoList(String server_no, String video_url) {
        List<AdsModel> ads_list = mServerNo_Ads_List.get(server_no);
        List<AdsModel> current_advs_list = new ArrayList<>();
        List<VideoInfo> video_info_list = new ArrayList<>();

        if (ads_list != null) {
            for (AdsModel adsModel : ads_list) {
                if (adsModel.getSignalNo().equals(server_no)) { // 当前 信号源 的广告
                    current_advs_list.add(adsModel);
                }
            }
        }

        // 排序
        Collections.sort(current_advs_list, new Comparator<AdsModel>() {
            @Override
            public int compare(AdsModel lhs, AdsModel rhs) {
                // The comparator looks only at the left ad's flag, putting ads marked true ahead
                // of those marked false.
                return lhs.getVideoPosition() ? -1 : 1;
            }
        });

        int count = current_advs_list.size();

        // The content clip is flagged false, while every ad entry below is flagged true.
        VideoInfo info = new VideoInfo(video_url, false);

        // One ad marked false gives content, ad, content; two ads give ad, content, ad, content;
        // no ads, or more than two, give the content alone.
        switch (count) {
            case 0:
            default:
                video_info_list.add(info);
                break;
            case 1:
                AdsModel model = current_advs_list.get(0);

                if (model.getVideoPosition()) { // true 在前
                    video_info_list.add(new VideoInfo(model.getVideoUrl(), true));
                    video_info_list.add(info);
                } else { // false 在后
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

        // Overwrites any earlier list for the source, so a later rebuild picks up newly arrived
        // ads.
        mServerNo_Video_List.put(server_no, video_info_list);

        mVobileMediaPlayer.hideLoadingData();
        mVobileMediaPlayer.showLoadingContainer();
    }

    /**
     * Red marks the button at index and every other button gets the light text color; an index out
     * of range leaves all buttons light.
     */
    private void changeServerColor(int index) {
        int j = mServersTxt.size();
        for (int i = 0; i < j; i++) {
            if (i == index) {
                mServersTxt.get(i).setBackgroundColor(getResources().getColor(R.color.red));
            } else {
                mServersTxt.get(i).setBackgroundColor(getResources().getColor(R.color.text_light));
            }
        }
    }

    /**
     * Hides the buttons and separators beyond the name count: with 2 names, button three, button
     * four and line three go; with 4 or more nothing is hidden.
     */
    private void countServers(int size) {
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

    /**
     * Fetches a combined lookback record and reads its first result: key "1" holds ads, key "2"
     * source screenshots and key "3" the show status.
     */
    private void requstCommonLookback(String channel, String user_id, String user_type) {
        OkHttpRequest.Builder builder = getBuilder().url("/common/lookback");
        Map<String, String> params = new HashMap<>();
        params.put("channel", channel);
        params.put("user_id", user_id);
        params.put("user_type", user_type);
        builder.params(params);

        buildGet(builder, new ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                if (!Utils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray result = jsonObject.getJSONArray("result");

                        // An empty result array leaves all state unchanged.
                        if (result.length() == 0) {
                            return;
                        }

                        JSONObject jsObj = result.getJSONObject(0);

                        if (jsObj.has("1")) {
                            JSONArray adsArray = jsObj.getJSONArray("1");
                            if (adsArray.length() != 0) {
                                int j = adsArray.length();
                                mServerNo_Ads_List = new HashMap<String, List<AdsModel>>();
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
                                        mServerNo_ImgUrl_List = new LinkedHashMap<String, String>();
                                        mServerNoList = new ArrayList<String>();
                                        Iterator<String> iterator = jsobj.keys();
                                        List<String> noes = new ArrayList<String>();
                                        while (iterator.hasNext()) {
                                            String server_no = iterator.next();
                                            noes.add(server_no);
                                        }

                                        Collections.sort(noes); // 对 信号源 进行升序排序

                                        int m = noes.size();
                                        for (int n = 0; n < m; n++) {
                                            String no = noes.get(n);
                                            // Here each source entry is an object whose image
                                            // field holds the screenshot URL, unlike the plain
                                            // string value in requestServerImage.
                                            String img_url = jsobj.getJSONObject(no).getString("image");
                                            mServerNo_ImgUrl_List.put(no, img_url);
                                            mServerNoList.add(no); // {2: url}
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
                                        // With several entries, each parse replaces the previous
                                        // one, so the last entry is kept.
                                        mJudgeShowStatusModel = mGson.fromJson(jsobj.toString(), JudgeShowStatusModel.class);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }
}
