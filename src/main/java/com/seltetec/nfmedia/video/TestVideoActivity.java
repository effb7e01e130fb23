/*
 * Demo screen that takes a VobileMediaPlayer from activity_main, links it to the app title bar and
 * a landscape title bar layout, and gives it a two-item playlist. Configuration changes are passed
 * on to the player, leaving the activity pauses it and destroying the activity releases it.
 */
package com.seltetec.nfmedia.video;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.widget.RelativeLayout;

import com.seltetec.nfmedia.R;

import java.io.File;
import java.util.ArrayList;

public class TestVideoActivity extends Activity {

    private VobileMediaPlayer mVobileMediaPlayer;
    private RelativeLayout titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        titleBar = (RelativeLayout) findViewById(R.id.topTitlebar);
        mVobileMediaPlayer = (VobileMediaPlayer) findViewById(R.id.mediaPlayerContainer);
        mVobileMediaPlayer.setAppTitleBar(titleBar);
        mVobileMediaPlayer.setPlayerHeight();
        mVobileMediaPlayer.setLandScapeTopTitleBar(R.layout.layout_landscape_video_titlebar);
        mVobileMediaPlayer.setPlayerList(initDatas());
    }

    /**
     * The first entry is a remote URL marked avd and the second a Test.mp4 file at the root of
     * external storage marked not avd, added in that order.
     */
    private ArrayList<VideoInfo> initDatas() {
        ArrayList<VideoInfo> list = new ArrayList<>();
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.setVideoUrl("http://media.example/sample/clip.mp4");
        videoInfo.setAvd(true);

        VideoInfo videoInfo2 = new VideoInfo();
        File VideoFileUrl = new File(Environment.getExternalStorageDirectory(), "Test.mp4");
        String videoPath = VideoFileUrl.getAbsolutePath();
        videoInfo2.setVideoUrl(videoPath);
        videoInfo2.setAvd(false);

        list.add(videoInfo);
        list.add(videoInfo2);
        return list;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mVobileMediaPlayer.orientationUpdate(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses playback whenever the activity leaves the foreground; onResume does not start it
        // again.
        mVobileMediaPlayer.pauseMedia();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player together with the activity.
        mVobileMediaPlayer.doDestroy();
    }
}
