/*
 * Runs the live channel screen: a video player on top and a comment list below. onViewCreated
 * fetches the live show details, and the response stores the stream URL, show model and any server
 * error. The play listener decides between playing, waiting, refetching or showing that error,
 * using the flags isRequesting, mRequestSuccess, mIsPlayClick and errorMsg. Playback only starts
 * after the user has tapped play. A successful response also creates LivingCommentFragment and
 * maps its loading callbacks onto the placeholder views of this layout.
 */
package com.seltetec.nfmedia.ui.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.base.BaseFragment;
import com.seltetec.nfmedia.db.DBManager;
import com.seltetec.nfmedia.model.LivingModel;
import com.seltetec.nfmedia.net.callback.ResultCallback;
import com.seltetec.nfmedia.net.request.OkHttpRequest;
import com.seltetec.nfmedia.tools.LogUtil;
import com.seltetec.nfmedia.tools.Utils;
import com.seltetec.nfmedia.ui.CommentListActivity;
import com.seltetec.nfmedia.ui.LookBackVideoActivity;
import com.seltetec.nfmedia.ui.MainActivity;
import com.seltetec.nfmedia.ui.PicListActivity;
import com.seltetec.nfmedia.video.VideoInfo;
import com.seltetec.nfmedia.video.VobileVideoPlayer;

import java.io.File;
import java.util.ArrayList;

public class LivingFragment extends BaseFragment{
    private VobileVideoPlayer mStrawVideoPlayer;
    private RelativeLayout comments_container;
    /**
     * Set by any parsed response, including one that carries a server error; cleared by a network
     * error.
     */
    private boolean mRequestSuccess = false;
    private String mLivingUrl;
    /**
     * The latest configuration from onConfigurationChanged, read by isFullScreen.
     */
    private Configuration mConfig;
    private OkHttpRequest mRequest;
    /**
     * True while the show request is in flight, so a play tap waits instead of sending a second
     * request.
     */
    private boolean isRequesting = false;
    /**
     * Set on the first play tap and never cleared, so a later response starts playback by itself.
     */
    private boolean mIsPlayClick = false;
    private LivingCommentFragment mFragment;
    private LivingModel mLivingModel;
    private RelativeLayout center_loading;
    private ImageView waiting_loading;
    //评论区加载状态及异常提示
    private TextView failed_txt;
    /**
     * Server message for a response with code "1". While it is set, play and the playback switch
     * show this message instead of acting.
     */
    private String errorMsg = null;
    private ImageView chat_living;

    public static BaseFragment getInstance(){
        LivingFragment fragment = new LivingFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateToolbarTitle(R.string.living);
    }

    @Override
    public String getFragmentName() {
        return "LivingFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_living,null);
    }

    @Override
    public void fetchData() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        center_loading  = (RelativeLayout) view.findViewById(R.id.id_center_loading);
        comments_container  = (RelativeLayout) view.findViewById(R.id.id_comments_container);
        failed_txt  = (TextView) view.findViewById(R.id.id_waiting_loading_txt);
        waiting_loading = (ImageView) view.findViewById(R.id.ic_waiting_loading);
        chat_living  = (ImageView) view.findViewById(R.id.ic_chat_living);
        mStrawVideoPlayer = (VobileVideoPlayer) view.findViewById(R.id.mediaPlayerContainer);
        // Assumes the host activity is MainActivity; any other host throws a ClassCastException
        // here.
        mStrawVideoPlayer.setDrawerLayout(((MainActivity)getActivity()).mDrawerLayout);
        mStrawVideoPlayer.setPlayerHeight();
        mStrawVideoPlayer.showSwitch(true);
        setListener();
        // Without a network connection no request is made and only the failure text is shown; a
        // play tap later triggers the request.
        if(Utils.isNetAvailable(getActivity())) {
            requestLivingData();
        }else {
            failed_txt.setText(R.string.loadingfailed);
        }
        showOrHideTitlebar(true);
    }

    private void setListener() {
        // Four cases. If the data is ready, play. If a request is running, show the spinner, and
        // the response calls startPlay. If there is no successful response yet, request again. If
        // the server sent an error, toast it. A successful response with a null URL and no error
        // matches none of these, so nothing happens.
        mStrawVideoPlayer.setIconPlayListener(new VobileVideoPlayer.IPlayListener() {
            @Override
            public void continuePlay() {
                mIsPlayClick = true;
                if(!isRequesting && mRequestSuccess && mLivingUrl != null && errorMsg == null) {
                    startPlay();
                }else if(isRequesting){
                    mStrawVideoPlayer.showLoadingData();
                }else if(!isRequesting && !mRequestSuccess){
                    requestLivingData();
                    mStrawVideoPlayer.showLoadingData();
                }else if(!isRequesting && mRequestSuccess && errorMsg != null){
                    showToast(errorMsg);
                }
            }
        });

        chat_living.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mLivingModel is null until a response arrives, so an early tap sends a null
                // extra.
                Intent intent = new Intent(getActivity(),CommentListActivity.class);
                intent.putExtra("LivingModel",mLivingModel);
                startActivity(intent);
            }
        });

        mStrawVideoPlayer.setISwitchServerListener(new VobileVideoPlayer.ISwitchServerListener() {
            @Override
            public void switchServer() {
                // Forces portrait before leaving the player, so that it does not stay in
                // landscape.
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // Playback view requires a login; otherwise a toast is shown and the login screen
                // opens.
                if(DBManager.getInstance(getActivity()).isLogin()) {
                    if(errorMsg != null){
                        showToast(errorMsg);
                    }else {
                        if(getActivity() != null){
                            MobclickAgent.onEvent(getActivity(), "live_playback");
                        }
                        Intent intent = new Intent(getActivity(), LookBackVideoActivity.class);
                        startActivity(intent);
                    }
                }else {
                    showToast(R.string.request_login);
                    startLoginActivity();
                }
            }
        });
    }

    /**
     * Does nothing unless the user has tapped play, so a response that arrives first does not
     * start the video. Plays a one-item list whose ad flag is off.
     */
    private void startPlay(){
        if(mIsPlayClick) {
            mStrawVideoPlayer.hideLoadingData();
            ArrayList<VideoInfo> lists = new ArrayList<>();
            VideoInfo info1 = new VideoInfo();
            LogUtil.print("mLivingUrl-->" + mLivingUrl);
            info1.setVideoUrl(mLivingUrl);
            info1.setAvd(false);
            lists.add(info1);
            mStrawVideoPlayer.setPlayerList(lists);
            mStrawVideoPlayer.startPlayVideo();
            if (getActivity() != null) {
                MobclickAgent.onEvent(getActivity(), "live_play");
            }
        }
    }

    private ArrayList<VideoInfo> initDatas() {
        ArrayList<VideoInfo> lists = new ArrayList<>();
        VideoInfo info1 = new VideoInfo();
        info1.setVideoUrl("http://video.example/sample/kfc.mp4");
        info1.setAvd(true);
        VideoInfo info2 = new VideoInfo();
        String path = new File(Environment.getExternalStorageDirectory(),"Test.mp4").getAbsolutePath();
        info2.setVideoUrl(path);
        info2.setAvd(false);
        lists.add(info1);
        lists.add(info2);
        return lists;
    }

    private void requestLivingData(){
        // Without a config only the failure text is shown and isRequesting stays false, so the
        // next play tap tries again.
        if(mConfigModel == null){
            failed_txt.setText(R.string.loading_failed);
        } else {
            isRequesting = true;
            OkHttpRequest.Builder builder = getBuilder()
                    .url(mConfigModel.getWebsiteDomain() + "/voteFlow/get_live_detail_info?channel_name=GDTY");
            mRequest = buildGet(builder, new ResultCallback<LivingModel>() {
                @Override
                public void onError(Request request, Exception e) {
                    mRequestSuccess = false;
                    isRequesting = false;
                    // The retry control is only shown when the user is waiting to play.
                    if(mIsPlayClick) {
                        mStrawVideoPlayer.showRetryLoading();
                    }
                }

                @Override
                public void onResponse(LivingModel response) {
                    String code = response.getCode();
                    mLivingModel = response;
                    mLivingUrl = response.getLiveUrl();
                    LogUtil.print("LivingModel-->"+response.toString());
                    mStrawVideoPlayer.updateFloatVideoImg(response.getPosterPic());
                    // Marked successful even when code is "1", so continuePlay then takes the
                    // error branch instead of refetching.
                    mRequestSuccess = true;
                    isRequesting = false;
                    // Code "1" hides the comment area and skips playback; any other code plays and
                    // attaches the comment list.
                    if ("1".equals(code)) {
                        errorMsg = response.getMsg();
                        showToast(errorMsg);
                        comments_container.setVisibility(View.GONE);
                    }else {
                        startPlay();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("LivingModel", response);
                        mFragment = LivingCommentFragment.getInstance(bundle);

                        // The comment list's loading states drive the shared placeholder
                        // (center_loading, failed_txt, waiting_loading).
                        mFragment.setLoadingListener(new LivingCommentFragment.LoadingListener() {
                            @Override
                            public void onLoadingFailed() {
                                failed_txt.setText(R.string.loading_failed);
                                // After a failure the text becomes a retry button; the other
                                // states remove the click handler so a stale retry cannot fire.
                                failed_txt.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mFragment.retryLoading();
                                    }
                                });
                                center_loading.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onEmptyLoading() {
                                waiting_loading.setImageResource(R.drawable.ic_sofa);
                                failed_txt.setText(R.string.no_comments);
                                failed_txt.setOnClickListener(null);
                                center_loading.setVisibility(View.VISIBLE);
                                // The empty state hides the whole comment container, looked up
                                // through the activity's views.
                                getActivity().findViewById(R.id.id_living_comment_list).setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoading() {
                                failed_txt.setText(R.string.isLoading);
                                failed_txt.setOnClickListener(null);
                                center_loading.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingSuccess() {
                                center_loading.setVisibility(View.GONE);
                            }
                        });
                        getChildFragmentManager()
                                .beginTransaction()
                                .replace(R.id.id_living_comment_list, mFragment)
                                .commitAllowingStateLoss();
                    }
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mConfig = newConfig;
        mStrawVideoPlayer.orientationUpdate(newConfig);
    }

    public boolean isFullScreen(){
        // Stays false until the first configuration change, even if the screen is already in
        // landscape.
        return (mConfig != null && mConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Orientation switching is only active while the fragment is resumed.
        mStrawVideoPlayer.enableOrientationSwitcher(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing stops the media and turns off orientation switching, so a background rotation
        // has no effect.
        mStrawVideoPlayer.pauseMedia();
        mStrawVideoPlayer.enableOrientationSwitcher(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mStrawVideoPlayer.doDestroy();
        // Only the last request is cancelled; a callback that is already queued still runs.
        if(mRequest != null){
            mRequest.cancel();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The title and title bar are restored each time the fragment is shown again after being
        // hidden.
        if(!hidden){
            updateToolbarTitle(R.string.living);
            showOrHideTitlebar(true);
        }
    }

    /**
     * Opens the picture list with a fixed array of four image URLs passed under "imgs".
     */
    public void openLookback() {
        Intent intent = new Intent(getActivity(),PicListActivity.class);
        String[] imgs = { "http://img.my.csdn.net/uploads/201309/01/1378037235_9280.jpg",
                "http://img.my.csdn.net/uploads/201309/01/1378037234_3539.jpg",
                "http://img.my.csdn.net/uploads/201309/01/1378037234_6318.jpg",
                "http://img.my.csdn.net/uploads/201309/01/1378037194_2965.jpg"};
        intent.putExtra("imgs",imgs);
        startActivity(intent);
    }
}
