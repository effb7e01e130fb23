/*
 * Plays one video from the intent, preferring a local file over its URL, and offers sharing from
 * the toolbar's right icon. Playback starts only when the player calls continuePlay, which builds
 * a one-item list from the resolved path. Lifecycle and configuration changes are forwarded to the
 * player, and Back first returns from landscape to portrait.
 */
package com.seltetec.nfmedia.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.base.BaseNetActivity;
import com.seltetec.nfmedia.base.BaseToolBarActivity;
import com.seltetec.nfmedia.model.ShareInfo;
import com.seltetec.nfmedia.model.VideoEntity;
import com.seltetec.nfmedia.video.VideoInfo;
import com.seltetec.nfmedia.video.VobileVideoPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays one video handed over as "video_entity" (model.VideoEntity) by the favourites and the
 * download list: its local file when there is one, otherwise its URL; shares it when allowed.
 */
public class VideoPlayerActivity extends BaseNetActivity {

    private VobileVideoPlayer mVideoPlayer;
    private VideoEntity mVideoEntity;
    private Configuration mConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        mVideoEntity = (VideoEntity) getIntent().getSerializableExtra("video_entity");
        // Without an entity every later step would dereference null, so the screen closes before
        // any view is set up.
        if (mVideoEntity == null) {
            finish();
            return;
        }
        showBackBtn();
        // Falls back to the share title when the video has no title of its own.
        setTitle(TextUtils.isEmpty(mVideoEntity.video_title) ? mVideoEntity.share_title : mVideoEntity.video_title);

        mToolbarRightImg.setVisibility(View.VISIBLE);
        mToolbarRightImg.setImageResource(R.drawable.ic_share);
        mToolbarRightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoEntity.canShare) {
                    showShareDialog();
                } else {
                    showToast(mVideoEntity.cannot_share_msg);
                }
            }
        });

        mVideoPlayer = (VobileVideoPlayer) findViewById(R.id.mediaPlayerContainer);
        mVideoPlayer.setPlayerHeight();
        // A path counts as local when it is non-empty and does not start with "http"; a local_path
        // file is local, while a videoUrl fallback starting with http is streamed.
        mVideoPlayer.setIsLocalVideo(!TextUtils.isEmpty(getVideoPath()) && !getVideoPath().startsWith("http"));
        mVideoPlayer.setIconPlayListener(new VobileVideoPlayer.IPlayListener() {
            @Override
            public void continuePlay() {
                // The path is resolved again at each play request, not once in onCreate.
                List<VideoInfo> videos = new ArrayList<>();
                videos.add(new VideoInfo(getVideoPath(), false));
                mVideoPlayer.setPlayerList(videos);
                mVideoPlayer.startPlayVideo();
            }
        });
    }

    /**
     * Resolution order: the entity's local_path, then whatever queryLocalPath finds for videoUrl,
     * then videoUrl itself.
     */
    private String getVideoPath() {
        if (!TextUtils.isEmpty(mVideoEntity.local_path)) {
            return mVideoEntity.local_path;
        }
        String localPath = queryLocalPath(mVideoEntity.videoUrl);
        return TextUtils.isEmpty(localPath) ? mVideoEntity.videoUrl : localPath;
    }

    @Override
    protected void share(BaseToolBarActivity.ShareType type) {
        super.share(type);
        ShareInfo shareInfo = new ShareInfo(0, mVideoEntity.share_desc, mVideoEntity.share_link,
                mVideoEntity.share_thumb, mVideoEntity.share_title);
        // Each ShareType gets the numeric type ShareActivity receives: SINA 4, QQ 3, WECHAT 2, PYQ
        // 1; any other type keeps the 0 passed to the constructor.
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
        Intent intent = new Intent(mContext, ShareActivity.class);
        intent.putExtra("share_info", shareInfo);
        startActivityForResult(intent, 1077);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mVideoPlayer != null) {
            mVideoPlayer.enableOrientationSwitcher(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The orientation switcher is disabled while the screen is hidden, and onResume enables it
        // again.
        if (mVideoPlayer != null) {
            mVideoPlayer.pauseMedia();
            mVideoPlayer.enableOrientationSwitcher(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mVideoPlayer != null) {
            mVideoPlayer.doDestroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mConfig = newConfig;
        // mConfig is remembered for onBackPressed; the player adjusts itself and the toolbar to
        // the new orientation.
        mVideoPlayer.orientationUpdate(newConfig, mToolbar);
    }

    @Override
    public void onBackPressed() {
        // In landscape, Back only forces portrait, and a second Back leaves. mConfig stays null
        // until the first configuration change, so Back exits at once before then.
        if (mConfig != null && mConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }
}
