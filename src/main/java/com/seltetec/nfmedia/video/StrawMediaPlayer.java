/*
 * Embeds a video player in a FrameLayout and runs it over a playlist of VideoInfo items, with a
 * tap-toggled controller overlay, network checks and screen rotation handling. setPlayerList loads
 * the list and shows the loading cover. The play icon runs checkNetWork, which shows a network tip
 * or calls IPlayListener.continuePlay; startPlayVideo then plays the first item. Callbacks from
 * SystemMediaPlayerImpl go through mBasePlayerListener, which hides the loading views, caches the
 * duration and moves on to the next item when one completes. Orientation requests from
 * ScreenOrientationSwitcher or the full-screen button set the Activity orientation, and
 * orientationUpdate resizes the view; these paths cast mContext to Activity, so the view must be
 * created with an Activity context.
 */
package com.seltetec.nfmedia.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.tools.LogUtil;
import com.seltetec.nfmedia.tools.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * VideoControllerView receives this object through setMediaPlayer and drives playback through the
 * MediaPlayerControl methods below, which forward to mMediaPlayer.
 */
public class StrawMediaPlayer extends FrameLayout implements VideoControllerView.MediaPlayerControl{
    public static final String TAG = "StrawMediaPlayer";

    private Context mContext;

    private SystemMediaPlayerImpl mMediaPlayer;
    private MediaPlayerGestureController mGestureController;
    private VideoControllerView mVideoControllerView;
    private ScreenOrientationSwitcher mScreenOrientationSwitcher;
    private DrawerLayout mDrawerLayout;
    private View mTitleBar;

    /**
     * Made visible in onStartPlay and hidden by mHandler 700 ms after onFinishLoading, so it
     * covers the surface while a new video starts.
     */
    private View mBlackView;//play video loading...
    private RelativeLayout mLoadingContainer;
    private RelativeLayout mCheckNetContainer;
    private RelativeLayout mLoadingAndRetryContainer;
    LinearLayout mRequestingContainer;//loading data ,please wait
    LinearLayout mRetryLoadingContainer;//retry loading data

    private TextView mNetTips;
    private TextView mHandleNet;
    private TextView mRetryRequest;

    private RelativeLayout mFloat_Server_ImageContainer;
    private ImageView mFloat_Avd_Img;
    private ImageView mIcon_Play;

    /**
     * Height restored by switchToPortrait; init sets it to a third of the screen height, and
     * setPlayerHeight overwrites it.
     */
    public int player_default_height = 0;//default height to play video
    public ArrayList<VideoInfo> mVideoInfos = new ArrayList<>();
    /**
     * Reset to 0 by setPlayerList and advanced only in onPlayComplete; it selects the item for
     * single taps and for getCurrentPlayUrl.
     */
    private int mCurrentPlayIndex = 0;//current play Video index in playList

    /**
     * Toggled by single taps on non-ad videos and forced to false for ads or an empty list, so the
     * next tap on a normal video shows the controller.
     */
    private boolean show=false;//whether the controller view is shown

    /**
     * -1 means no orientation has been recorded yet; onDrawerClosed checks it before applying a
     * deferred landscape rotation.
     */
    private int mRequestedOrientation = -1;

    /**
     * Cached for getDuration; it is set to 0 in onStartPlay and read from the player in
     * onFinishLoading, so the controller shows no length while a video loads.
     */
    private int mDuration =0;

    public StrawMediaPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public StrawMediaPlayer(Context context) {
        this(context, null);
    }

    public StrawMediaPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setAppTitleBar(View titleBar) {
        mTitleBar = titleBar;
    }

    /**
     * For example, a 1920-pixel-high screen gives a 640-pixel player.
     */
    public void setPlayerHeight(){
        int height = Utils.getScreenHeight(mContext)/3;
        setPlayerHeight(height);
    }

    /**
     * New params are set only when the parent is a RelativeLayout or a LinearLayout, but
     * player_default_height is stored in every case, so a later switchToPortrait still uses it.
     */
    public void setPlayerHeight(int height){

        int width = Utils.getScreenWidth(mContext);
        player_default_height = height;

        if(getParent() instanceof RelativeLayout){
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,height);
            if(mTitleBar!=null)
                params.addRule(RelativeLayout.BELOW,mTitleBar.getId());

            setLayoutParams(params);
        }else if(getParent() instanceof LinearLayout){
            LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(width,height);
            setLayoutParams(ll_params);
        }
    }

    /**
     * A null list is ignored. Otherwise the list is replaced, playback restarts from index 0, and
     * a playing video is stopped before the loading cover is shown again.
     */
    public void setPlayerList(List<VideoInfo> infos){
        if(infos!=null){
            mVideoInfos.clear();
            mVideoInfos.addAll(infos);
            mCurrentPlayIndex = 0;
            if(mMediaPlayer!=null && mMediaPlayer.isPlaying()){
                mMediaPlayer.stop();
            }
            mLoadingContainer.setVisibility(VISIBLE);
            mFloat_Server_ImageContainer.setVisibility(VISIBLE);
        }
    }

    private void init(Context context) {
        // In the layout editor nothing is inflated, so the fields stay null there.
        if (isInEditMode()) return;
        mContext = context;
        // The layout must be inflated into this view before initView and initMediaPlayer look up
        // their children by id.
        View.inflate(context, R.layout.layout_straw_media_player, this);
        initView();
        //init videoPlayer
        initMediaPlayer();
        initGestureController();
        initOrientationSwitcher();

        requestFocus();

        // The controller is created after the player, because its methods reach the player through
        // this view.
        mVideoControllerView = new VideoControllerView(mContext);
        mVideoControllerView.setAnchorView(this);
        mVideoControllerView.setMediaPlayer(this);

        player_default_height = Utils.getScreenHeight(mContext)/3;

        setListener();

    }

    public void setLandScapeTopTitleBar(int layout_id){
        if(mVideoControllerView!=null){
            mVideoControllerView.makeTitleBarView(layout_id);
        }
    }

    private void initView() {
        mBlackView = findViewById(R.id.black_view);
        mLoadingContainer = (RelativeLayout) findViewById(R.id.loadingContainer);
        mCheckNetContainer = (RelativeLayout) findViewById(R.id.id_check_net);
        mLoadingAndRetryContainer = (RelativeLayout) findViewById(R.id.id_loading_retry);
        mRequestingContainer = (LinearLayout) findViewById(R.id.id_requesting);
        mRetryLoadingContainer = (LinearLayout) findViewById(R.id.id_retry_loading);
        mNetTips = (TextView) findViewById(R.id.id_net_tips);
        mHandleNet = (TextView) findViewById(R.id.id_handle_net);
        mRetryRequest = (TextView) findViewById(R.id.id_retry_request);

        mFloat_Server_ImageContainer = (RelativeLayout) findViewById(R.id.float_server_image);
        mFloat_Avd_Img = (ImageView) findViewById(R.id.float_avd_img);
        mIcon_Play = (ImageView) findViewById(R.id.icon_play);
    }

    public void showLoadingContainer(){
        mLoadingContainer.setVisibility(VISIBLE);
        mFloat_Server_ImageContainer.setVisibility(VISIBLE);
    }

    public void hideLoadingData(){
        mLoadingAndRetryContainer.setVisibility(GONE);
    }

    public void showLoadingData(){
        mLoadingAndRetryContainer.setVisibility(VISIBLE);
        mRequestingContainer.setVisibility(VISIBLE);
        mRetryLoadingContainer.setVisibility(GONE);
    }

    public void showRetryLoading(){
        mLoadingAndRetryContainer.setVisibility(VISIBLE);
        mRequestingContainer.setVisibility(GONE);
        mRetryLoadingContainer.setVisibility(VISIBLE);
        // The click listener is replaced on every call. A click hides the retry panel and runs the
        // network check again.
        mRetryRequest.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadingAndRetryContainer.setVisibility(GONE);
                checkNetWork();
            }
        });
    }

    /**
     * Has three outcomes: no network shows the tip with a "retry" tag; a mobile network shows the
     * tip with a "continue_play" tag; otherwise the tip is hidden and the host's continuePlay is
     * called. The tag set here decides what mHandleNet does when clicked.
     */
    public void checkNetWork(){
        if(!Utils.isNetAvailable(mContext)){
            mCheckNetContainer.setVisibility(VISIBLE);
            mNetTips.setText(R.string.network_not_available);
            mHandleNet.setText(R.string.refresh_retry);
            mHandleNet.setTag("retry");
        }else{
            if(Utils.isMobile(mContext)){
                mCheckNetContainer.setVisibility(VISIBLE);
                mNetTips.setText(R.string.is_mobile_network);
                mHandleNet.setText(R.string.continue_play);
                mHandleNet.setTag("continue_play");
            }else{
                mCheckNetContainer.setVisibility(GONE);
                if(mIPlayListener!=null){
                    mIPlayListener.continuePlay();
                }
            }
        }
    }


    /**
     * Always plays item 0 and does nothing on an empty list. The controller is hidden for ad items
     * (isAvd true) and shown for all others.
     */
    public void startPlayVideo(){
        if(mVideoInfos.size() != 0 && mMediaPlayer != null){
            VideoInfo videoInfo = mVideoInfos.get(0);
            mMediaPlayer.play(videoInfo);
            mFloat_Server_ImageContainer.setVisibility(GONE);
            boolean isAvd = videoInfo.isAvd();
            int visibility = isAvd?GONE:VISIBLE;
            showControllerView(visibility);
        }
    }

    private void setListener() {
        mIcon_Play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View paramView) {
                checkNetWork();
            }
        });
        mHandleNet.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the "retry" tag checks the network again; any other tag, including
                // "continue_play", dismisses the tip and continues playback.
                String tag = (String) v.getTag();
                if("retry".equals(tag)){
                    checkNetWork();
                }else{
                    mCheckNetContainer.setVisibility(GONE);
                    if(mIPlayListener!=null){
                        mIPlayListener.continuePlay();
                    }
                }
            }
        });
    }


    /**
     * Receives the player's lifecycle callbacks and keeps the overlays, the cached duration and
     * the playlist position in step with playback.
     */
    private BaseMediaPlayerListener mBasePlayerListener = new BaseMediaPlayerListener() {

        public void onLoading() {
            Toast.makeText(mContext, R.string.qcloud_player_dialog_video_loading, Toast.LENGTH_SHORT).show();
        }
        public void onLoadFailed() {
            Toast.makeText(mContext, R.string.qcloud_player_video_load_time_out, Toast.LENGTH_SHORT).show();
        }
        public void onFinishLoading() {
            mLoadingContainer.setVisibility(View.GONE);
            // The empty message only triggers mHandler, which hides mBlackView once the first
            // frames have had 700 ms to appear.
            mHandler.sendMessageDelayed(mHandler.obtainMessage(), 700);
            mDuration = mMediaPlayer.getDuration();
            // Runs after mDuration is updated, so the controller reads the new length through
            // getDuration.
            mVideoControllerView.updateProgress();
        }
        public void onStartPlay() {
            mDuration =0;
            mBlackView.setVisibility(View.VISIBLE);
            mVideoControllerView.updateProgress();
        }

        // Only with more than two items, and only on the last one, this sleeps 500 ms on the
        // calling thread and then pauses. For example, with 3 items the pause happens at index 2.
        public void onReallyPlay(){
            int size = mVideoInfos.size();
            if(size>2){
                if(mCurrentPlayIndex == size-1){
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    pauseMedia();
                }
            }
        }

        public void onPlayComplete() {
            // For example, with 3 items a completion at index 1 gives 2 <= 2 and plays item 2; a
            // completion at index 2 gives 3 > 2, so nothing plays and the index stays at 2.
            int next_play_index = mCurrentPlayIndex+1;
            if(next_play_index <= mVideoInfos.size()-1){
                mCurrentPlayIndex+=1;
                VideoInfo videoInfo = mVideoInfos.get(mCurrentPlayIndex);
                mMediaPlayer.play(videoInfo);
                // The loading cover is shown again because the next video must load; the cover
                // image stays hidden, as it does after the first play.
                mLoadingContainer.setVisibility(VISIBLE);
                mFloat_Server_ImageContainer.setVisibility(GONE);

                boolean isAvd = videoInfo.isAvd();
                int visibility = isAvd?GONE:VISIBLE;
                showControllerView(visibility);
            }
        }

        @Override
        public void onError(int what, String msg) {

        }

        public void onResumed() {}
        public void onPaused() {}

        public void onStopped() {}
        public void onVideoSizeChanged(int width, int height) {}
    };

    /**
     * Created without an explicit Looper, so it posts to the thread that built the view. Every
     * message hides mBlackView; what the message holds is ignored.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mBlackView.setVisibility(View.GONE);
        }
    };

    public void updateFloatVideoImg(String url) {
        ImageLoader.getInstance().displayImage(url,mFloat_Avd_Img);
    }

    private void initMediaPlayer() {
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.player_surface);
        mMediaPlayer = new SystemMediaPlayerImpl(mContext, surfaceView);
        mMediaPlayer.addPlayerListener(mBasePlayerListener);
    }

    private void initGestureController() {
        mGestureController = new MediaPlayerGestureController(mContext, getRootView(), new MediaPlayerGestureController.GestureOperationHelper() {
            @Override
            public void onSingleTap() {
                // On an ad item a tap only hides the controller. Otherwise taps alternate between
                // VISIBLE and INVISIBLE, based on the state before the tap.
                if(mVideoInfos.size()!=0){
                    int index = getCurrentPlayIndex();
                    VideoInfo videoInfo = mVideoInfos.get(index);
                    boolean isAvd = videoInfo.isAvd();
                    if(isAvd){
                        show=false;
                        showControllerView(View.GONE);
                    }else{
                        int visibility = show?View.INVISIBLE:View.VISIBLE;
                        showControllerView(visibility);
                        show = !show;
                    }
                }else{
                    show=false;
                    showControllerView(View.GONE);
                }
            }
        });

        // The gesture controller acts on the same player instance that this view controls.
        mGestureController.setMediaPlayer(mMediaPlayer);
    }


    public void setDrawerLayout(DrawerLayout drawerLayout) {
        mDrawerLayout = drawerLayout;
        // setDrawerListener replaces any listener already set on the drawer.
        mDrawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Applies a landscape request that onChanged held back while the drawer was open;
                // portrait and the unset value -1 are skipped.
                if (mRequestedOrientation != -1 && mRequestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    Activity activity = (Activity) mContext;
                    activity.setRequestedOrientation(mRequestedOrientation);
                }
            }
        });
    }

    private void initOrientationSwitcher() {
        mScreenOrientationSwitcher = new ScreenOrientationSwitcher(mContext);
        enableOrientationSwitcher(true);
        mScreenOrientationSwitcher.setChangeListener(new ScreenOrientationSwitcher.OnChangeListener() {
            @Override
            public void onChanged(int requestedOrientation) {  // SCREEN_ORIENTATION_LANDSCAPE  SCREEN_ORIENTATION_PORTRAIT
                // Stored before any branch runs, so onDrawerClosed can apply it later.
                mRequestedOrientation = requestedOrientation;

                if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    setFullScreen(false);
                    Activity activity = (Activity) mContext;
                    activity.setRequestedOrientation(requestedOrientation);
                } else {
                    // With the left drawer open, the drawer is closed and the rotation is left to
                    // onDrawerClosed; setFullScreen(true) still runs right away.
                    if (mDrawerLayout != null) {
                        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                            mDrawerLayout.closeDrawers();
                        } else {
                            Activity activity = (Activity) mContext;
                            activity.setRequestedOrientation(requestedOrientation);
                        }
                    } else {
                        Activity activity = (Activity) mContext;
                        activity.setRequestedOrientation(requestedOrientation);
                    }
                    setFullScreen(true);
                }
            }
        });
    }


    public void showControllerView(int visible){
        mVideoControllerView.showMediaController(visible);
    }

    /**
     * Stops the orientation sensor first, so no rotation request reaches the Activity while the
     * player is torn down.
     */
    public void doDestroy() {
        Log.e(TAG, "MediaPlayer Will **Destroy**!!");
        enableOrientationSwitcher(false);
        mMediaPlayer.doDestroy();
    }

    public void enableOrientationSwitcher(boolean enable){
        if (mScreenOrientationSwitcher != null) {
            if(enable) {
                mScreenOrientationSwitcher.enable();
            } else {
                mScreenOrientationSwitcher.disable();
            }
        }
    }

    public int getCurrentPlayIndex() {
        return mCurrentPlayIndex;
    }

    public String getCurrentPlayUrl(){
        // Returns null for an empty list.
        return mVideoInfos.size()!=0?mVideoInfos.get(getCurrentPlayIndex()).getVideoUrl():null;
    }


    private boolean isLoading(){
        // A missing player counts as not loading, so pauseMedia and resumeMedia go ahead.
        return mMediaPlayer == null ? false : mMediaPlayer.isLoading();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Consumes every touch, so views beneath the player never receive it.
        mGestureController.handleTouchEvent(ev);
        return true;
    }

    public void pauseMedia(){
        // Pause and resume are skipped while the player reports loading; the start and pause
        // overrides below call the player directly without this check.
        if(!isLoading()){
            mMediaPlayer.pause();
        }
    }
    public void resumeMedia(){
        if(!isLoading()){
            mMediaPlayer.resume();
        }
    }
    public void stopMedia(){
        mMediaPlayer.stop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mMediaPlayer != null) {
            mMediaPlayer.updateSurfaceSize(getMeasuredWidth());
        }
    }

    public void playMedia(VideoInfo videoInfo, int startMillSeconds){
        mMediaPlayer.play(videoInfo);
    }

    @Override
    public void start() {
        mMediaPlayer.resume();
    }

    @Override
    public void pause() {
        mMediaPlayer.pause();
    }

    @Override
    public int getDuration() {
        // Returns the cached value, which is 0 from onStartPlay until onFinishLoading.
        return mDuration;
    }

    @Override
    public int getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        mMediaPlayer.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return mMediaPlayer.getBufferPercent();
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

    /**
     * Switching to portrait also records the orientation, so a later drawer close does not rotate
     * back; switching to landscape leaves mRequestedOrientation unchanged. updateFullScreen runs
     * last so the button matches the new state.
     */
    @Override
    public void toggleFullScreen() {
        Activity activity = (Activity)mContext;
        if(mVideoControllerView.isFullScreen()){
            setFullScreen(false);
            mRequestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else{
            setFullScreen(true);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        mVideoControllerView.updateFullScreen();
    }

    @Override
    public void onStopTrackingTouch() {
    }

    @Override
    public void swicth() {
        // The controller's switch button ends here; it has no effect unless a listener was set
        // through setISwitchServerListener.
        if(mISwitchServerListener!=null)
            mISwitchServerListener.switchServer();
    }

    public interface ISwitchServerListener{
        public void switchServer();
    }

    @Override
    public void notifyControllerViewShow() {

    }

    @Override
    public void notifyControllerViewHide() {

    }

    public void showSwitch(boolean show){
        if(mVideoControllerView!=null){
            mVideoControllerView.showSwitchBtn(show);
        }
    }

    public void setFullScreen(boolean is_full_screen){
        if(mVideoControllerView!=null)
            mVideoControllerView.setFullScreen(is_full_screen);
    }

    public void orientationUpdate(Configuration newConfig) {
        // Reuses the title bar given to setAppTitleBar or to the last two-argument call.
        orientationUpdate(newConfig,mTitleBar);
    }

    /**
     * Screen size is read at call time, so after a rotation width and height already match the new
     * orientation. The title bar is stored for later one-argument calls.
     */
    public void orientationUpdate(Configuration newConfig,View titleBar) {

        int width = Utils.getScreenWidth(mContext);
        int height = Utils.getScreenHeight(mContext);

        setAppTitleBar(titleBar);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            switchToFullScreen(titleBar,width, height);
        } else {
            switchToPortrait(titleBar,width);
        }
    }

    private void switchToPortrait(View titleBar,int width) {

        Utils.showStatusBar((Activity)mContext);
        if(titleBar!=null)
            titleBar.setVisibility(View.VISIBLE);
        // Restores the stored default height and places the player below the title bar again when
        // the parent is a RelativeLayout.
        if(getParent() instanceof RelativeLayout){
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,player_default_height);
            if(titleBar!=null)
                params.addRule(RelativeLayout.BELOW,titleBar.getId());
            LogUtil.print("player_default_height---->"+player_default_height);
            setLayoutParams(params);
        }else if(getParent() instanceof LinearLayout){
            LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(width,player_default_height);
            setLayoutParams(ll_params);
        }
    }

    private void switchToFullScreen(View titleBar,int width,int height) {
        //隐藏状态栏，并强制全屏
        ((Activity)mContext).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if(titleBar!=null)
            titleBar.setVisibility(View.GONE);
        // Unlike portrait, no BELOW rule is added, because the title bar is hidden and the player
        // fills the whole screen.
        if(getParent() instanceof RelativeLayout){
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,height);
            setLayoutParams(params);
        }else if(getParent() instanceof LinearLayout){
            LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(width,height);
            setLayoutParams(ll_params);
        }
    }

    /**
     * The listener is called from checkNetWork on a non-mobile connection, and from the network
     * tip button when its tag is not "retry".
     */
    public void setIconPlayListener(IPlayListener listener){
        this.mIPlayListener = listener;
    }
    private IPlayListener mIPlayListener;

    public interface IPlayListener{
        void continuePlay();
    }
    private ISwitchServerListener mISwitchServerListener;

    public void setISwitchServerListener(ISwitchServerListener listener){
        this.mISwitchServerListener = listener;
    }
}
