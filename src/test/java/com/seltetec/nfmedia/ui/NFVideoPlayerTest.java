/*
 * Drives the video player screen end to end against the server started in setUp. The player is
 * reached either from the favourites list or with the intent extras a live show uses. setUp seeds
 * the static AppApplication fields, logs in and posts one favourite for CLIP with signal 1 and
 * offset 100, so the favourites list holds exactly one row. fromFavourites() and live() keep the
 * controller in player, so each test can destroy the activity at its end. The tests cover
 * ad-then-clip playback, sharing, favouring, downloading, comments, camera switching, voting into
 * the lottery screens, and recording into upload.
 */
package com.seltetec.nfmedia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.arcsoft.SMCCamera.SMCCameraActivity;
import com.mozillaonline.providers.DownloadManager;
import com.seltetec.nfmedia.db.DBManager;
import com.seltetec.nfmedia.models.LocationModel;

import com.seltetec.nfmedia.AppApplication;
import com.seltetec.nfmedia.AppTestSupport;
import com.seltetec.nfmedia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NFVideoPlayerTest {

    private static final String CLIP = "http://main.example/media/lookback_1_100.mp4";
    /**
     * Controller of the player under test, kept so each test ends with player.destroy().
     */
    private ActivityController<NFVideoPlayer> player;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        AppApplication.mShowId = "301";
        AppApplication.mContentId = "GDTY";
        AppApplication.mReferenceOffset = "100";
        AppApplication.mLoacation = new LocationModel();
        DBManager.getInstance(RuntimeEnvironment.getApplication()).setFirstVideo();
        String user = MainActivityNineGridTest.login();
        // The favourite is posted straight to the server with the logged-in user's cookie, so the
        // list screen finds it without going through the UI.
        HttpURLConnection c = (HttpURLConnection) new URL("http://favor.example/voteFlow/save_favo").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Cookie", "user_id=" + user);
        OutputStream out = c.getOutputStream();
        // These url1, offset and signal_no values are what later make the shared text contain
        // signal_no=1&offset=100.
        out.write(("program=A&url1=" + CLIP + "&pic1=&offset=100&signal_no=1").getBytes("UTF-8"));
        out.close();
        c.getInputStream().close();
    }

    /** The favourites list starts the player for its first row. */
    private NFVideoPlayer fromFavourites() throws Exception {
        final Activity favo = Robolectric.buildActivity(FavoListActivity.class).setup().get();
        final ListView list = (ListView) favo.findViewById(R.id.lv_favo);
        AppTestSupport.waitFor(() -> list.getChildCount() == 1);
        // The click only records the player intent; that intent is then built into the player with
        // setup().
        list.performItemClick(list.getChildAt(0), 0, 0);
        player = Robolectric.buildActivity(NFVideoPlayer.class, shadowOf(favo).getNextStartedActivity()).setup();
        return player.get();
    }

    /** As MainActivityNineGrid starts a NATIVE_LIVE show (the keys this player reads). */
    private NFVideoPlayer live() {
        // Extra keys are written exactly as the player reads them, carmera_name included; its two
        // comma-separated names become the two camera entries checked later.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NFVideoPlayer.class)
                .putExtra("show_subject", "体育新闻").putExtra("show_lottery", "1").putExtra("timestamp", "1797610000")
                .putExtra("wid", "1").putExtra("carmera_name", "全景,特写").putExtra("show_video_now", true);
        player = Robolectric.buildActivity(NFVideoPlayer.class, intent).setup();
        return player.get();
    }

    /**
     * Returns the latest toast after the click, so the click must raise its toast before
     * returning.
     */
    private static String toastAfter(View v) {
        v.performClick();
        return AppTestSupport.latestToast();
    }

    @Test
    public void favouritePlaysAdThenClipSharesAndDownloads() throws Exception {
        final NFVideoPlayer p = fromFavourites();
        VideoView video = (VideoView) p.findViewById(R.id.videoView);
        // Play is tapped only once hasGetAvds is true, so the ad list is in place and ad1.mp4
        // plays before the clip.
        AppTestSupport.waitFor(() -> p.hasGetAvds);
        p.findViewById(R.id.ico_play).performClick();
        assertEquals("http://main.example/media/ad1.mp4", shadowOf(video).getVideoURIString());
        // Calling the completion listener by hand ends the ad, and the player must then switch to
        // CLIP.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(CLIP, shadowOf(video).getVideoURIString());

        assertEquals("已复制", toastAfter(p.findViewById(R.id.ll_email)));
        ClipboardManager clip = (ClipboardManager) p.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clip.getText().toString().contains("signal_no=1&offset=100"));
        // The favourite saved in setUp makes this favour tap report that the clip is already
        // saved.
        assertEquals("亲,您已经收藏过了!", toastAfter(p.findViewById(R.id.ll_favo)));

        // With storage unmounted the download tap is refused by toast; after remounting, the next
        // tap starts the download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals("当前存储卡不可用,请检查后再试!", toastAfter(p.findViewById(R.id.ll_download)));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals("开始下载视频,请稍候!", toastAfter(p.findViewById(R.id.ll_download)));
        // The second tap below is made only after downloadStatusMap has an entry.
        AppTestSupport.waitFor(() -> !p.downloadStatusMap.isEmpty());
        // A second tap starts no second download: busy, or done if the local download was that quick.
        String again = toastAfter(p.findViewById(R.id.ll_download));
        assertTrue(again, "视频下载中,请稍候!".equals(again) || "已经下载!".equals(again));
        // A DownloadManager on the same content resolver and package queries the download records;
        // exactly one row for CLIP shows the repeated tap added none.
        DownloadManager dm = new DownloadManager(p.getContentResolver(), p.getPackageName());
        AppTestSupport.waitFor(() -> {
            Cursor c = dm.query(new DownloadManager.Query().setFilterByUrl(CLIP));
            try { return c.getCount() == 1; } finally { c.close(); }
        });
        // The played ad must also be on disk, at the path getSavePath derives from its URL.
        assertTrue(new java.io.File(p.getSavePath("http://main.example/media/ad1.mp4")).exists());
        player.destroy();
    }

    @Test
    public void liveCommentsAndCameraSwitch() throws Exception {
        final NFVideoPlayer p = live();
        // An empty comment is refused by toast.
        assertEquals("评论内容不能为空!", toastAfter(p.findViewById(R.id.btn_sendComments)));
        ((TextView) p.findViewById(R.id.et_comment)).setText("好球");
        p.findViewById(R.id.btn_sendComments).performClick();
        AppTestSupport.waitFor(() -> "发表评论成功,等待后台审核!".equals(AppTestSupport.latestToast()));
        ((com.seltetec.nfmedia.widgets.ptr.PullToRefreshLayout) p.findViewById(R.id.pull_refresh_view)).autoRefreshing();
        final ListView comments = (ListView) p.findViewById(R.id.pull_content_view);
        AppTestSupport.waitFor(() -> comments.getAdapter().getCount() == 1);
        assertEquals("好球", ((com.seltetec.nfmedia.models.CommentListEntity.CommentEntity) comments.getAdapter().getItem(0)).comment);

        final LinearLayout servers = (LinearLayout) p.findViewById(R.id.servers);
        // Two camera names give four children, with the names at indexes 0 and 2, so child 2 is
        // the second camera.
        AppTestSupport.waitFor(() -> servers.getChildCount() == 4 && p.hasGetAvds);
        assertEquals(Arrays.asList("全景", "特写"), Arrays.asList(AppTestSupport.texts(servers.getChildAt(0)).get(0),
                AppTestSupport.texts(servers.getChildAt(2)).get(0)));
        servers.getChildAt(2).performClick();
        // Choosing the second camera adds key "2" to videosMap; the play tap then plays signal 2
        // at the same offset, lookback_2_100.
        AppTestSupport.waitFor(() -> p.videosMap.containsKey("2"));
        p.findViewById(R.id.ico_play).performClick();
        assertEquals("http://main.example/media/lookback_2_100.mp4",
                shadowOf((VideoView) p.findViewById(R.id.videoView)).getVideoURIString());
        player.destroy();
    }

    @Test
    public void voteShowsResultAndLotteryLeadsToTheDraw() throws Exception {
        final NFVideoPlayer p = live();
        // The vote is tried only once rb_b carries a tag, that is once the vote options are bound.
        AppTestSupport.waitFor(() -> p.findViewById(R.id.rb_b).getTag() != null);
        // Voting with no option chosen is refused by toast.
        assertEquals("请选择后再投票!", toastAfter(p.findViewById(R.id.voteBtn)));
        p.findViewById(R.id.rb_b).performClick();
        p.findViewById(R.id.voteBtn).performClick();
        AppTestSupport.waitFor(() -> p.findViewById(R.id.sv_progress).getVisibility() == View.VISIBLE);
        // After one vote for option B, its count label reads " 1", with a leading space.
        assertEquals(" 1", ((TextView) p.findViewById(R.id.tv_progress_v2)).getText().toString());
        assertEquals(View.VISIBLE, p.findViewById(R.id.iv_gifts).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_lottery).performClick();
        Intent select = shadowOf(p).getNextStartedActivity();
        assertEquals(LotterySelectActivity.class.getName(), select.getComponent().getClassName());

        Activity sel = Robolectric.buildActivity(LotterySelectActivity.class, select).setup().get();
        // The select screen starts with two draws; one draw through slot 1 leaves one and marks
        // that slot as empty.
        assertEquals("获得2次抽奖机会", ((TextView) sel.findViewById(R.id.tv_lottery_times)).getText().toString());
        sel.findViewById(R.id.img_lottery_1).performClick();
        Intent draw = shadowOf(sel).getNextStartedActivity();
        // The timestamp extra from live() is passed unchanged to the draw screen.
        assertEquals("1797610000", draw.getStringExtra("timestamp"));
        final LotteryActivity lottery = Robolectric.buildActivity(LotteryActivity.class, draw).setup().get();
        final TextView prize = (TextView) lottery.findViewById(R.id.tv_lottery_name);
        AppTestSupport.waitFor(() -> prize.getText().length() > 0);
        lottery.show();
        lottery.findViewById(R.id.tv_ok).performClick();
        Intent link = shadowOf(lottery).getNextStartedActivity();
        // The prize text picks the link target: the points prize leads to UserScoreActivity and
        // any other prize to UserAwardActivity.
        assertEquals(("10积分".equals(prize.getText().toString()) ? UserScoreActivity.class : UserAwardActivity.class).getName(),
                link.getComponent().getClassName());
        lottery.finish();
        // Robolectric does not pass results between activities built this way, so each finished
        // screen's result is delivered by hand.
        shadowOf(sel).receiveResult(draw, shadowOf(lottery).getResultCode(), shadowOf(lottery).getResultIntent());
        assertEquals("获得1次抽奖机会", ((TextView) sel.findViewById(R.id.tv_lottery_times)).getText().toString());
        assertEquals("空空如也", ((TextView) sel.findViewById(R.id.tv_lottery_1)).getText().toString());
        sel.finish();
        shadowOf(p).receiveResult(select, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
        p.findViewById(R.id.iv_gifts).performClick();
        Intent single = shadowOf(p).getNextStartedActivity();
        assertEquals(LotteryActivity.class.getName(), single.getComponent().getClassName());
        // 1797613600 is 3600 more than the 1797610000 passed by live(), so the gift icon opens the
        // draw for a later window.
        assertEquals("1797613600", single.getStringExtra("timestamp"));
        // a window the show has not is refused
        final LotteryActivity none = Robolectric.buildActivity(LotteryActivity.class,
                new Intent(single).putExtra("timestamp", "1111111111")).setup().get();
        AppTestSupport.waitFor(none::isFinishing);
        assertEquals("系统繁忙,请稍后再试!", AppTestSupport.latestToast());
        player.destroy();
    }

    @Test
    public void recordUploadsAndSavesTheClip() throws Exception {
        final NFVideoPlayer p = live();
        p.findViewById(R.id.tabSpeek).performClick();
        p.findViewById(R.id.iv_speek).performClick();
        Intent record = shadowOf(p).getNextStartedActivity();
        assertEquals(SMCCameraActivity.class.getName(), record.getComponent().getClassName());
        // The recorder is started with maxVideoLength set to 18.
        assertEquals(18, record.getIntExtra("maxVideoLength", 0));
        // The recording result's videofullpath is handed on to UploadActivity as its path extra.
        shadowOf(p).receiveResult(record, 0, new Intent().putExtra("videofullpath", "/sdcard/v.mp4"));
        Intent upload = shadowOf(p).getNextStartedActivity();
        assertEquals(UploadActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals("/sdcard/v.mp4", upload.getStringExtra("path"));
        // Result 12 only raises the failure toast, while result 22 starts the camera again.
        shadowOf(p).receiveResult(upload, Activity.RESULT_OK, new Intent().putExtra("result", 12));
        assertEquals("上传失败!", AppTestSupport.latestToast());
        shadowOf(p).receiveResult(upload, Activity.RESULT_OK, new Intent().putExtra("result", 22));
        assertEquals(SMCCameraActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        player.destroy();
    }

}
