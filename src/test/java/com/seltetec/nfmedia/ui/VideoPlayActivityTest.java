/*
 * Covers the player screens VideoPlayActivity, VideoPlayLandActivity and VideoPlayActivityNew,
 * together with the screens that start them: the funny-video list, the timeline and the download
 * list. Most tests take their player intent from fromFunnyGrid. They then assert on the VideoView
 * shadow, which shows a streamed URI or a local path, and on toasts for the download, copy,
 * favourite and share buttons. Every controller is added to opened, whether built by open or by
 * hand, so tearDown can pause, stop and destroy it after each test.
 */
package com.seltetec.nfmedia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.VideoView;

import com.seltetec.common.widgets.RightSlidingMenu;
import com.seltetec.nfmedia.AppApplication;
import com.seltetec.nfmedia.AppTestSupport;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.models.VideoEntity;
import com.seltetec.nfmedia.widgets.ptr.PullToRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {

    /**
     * The funny list's one video streams from this URL. Several tests expect a player to use it
     * whenever no downloaded file exists.
     */
    private static final String FUNNY_URL = "http://main.example/media/funny601.mp4";
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
    }

    /**
     * Runs setup, keeps the controller for tearDown and returns only the activity. A test that
     * must pause and resume builds its own controller and adds it to opened.
     */
    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** The player intent the funny-video grid gives for its one video. */
    private Intent fromFunnyGrid() throws Exception {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), FunnyActivity.class)
                .putExtra(FunnyActivity.EXTRA_URL, "/voteFlow/get_video_list").putExtra(FunnyActivity.EXTRA_TITLE, "最搞笑");
        final Activity funny = open(FunnyActivity.class, it);
        final ListView list = (ListView) funny.findViewById(R.id.list_data);
        AppTestSupport.waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.img1).performClick();
        return shadowOf(funny).getNextStartedActivity();
    }

    private static ShadowVideoView video(Activity a) {
        return shadowOf((VideoView) a.findViewById(R.id.videoView));
    }

    /**
     * Compares the latest toast right after the click, so it only suits buttons whose toast is
     * shown synchronously.
     */
    private static void click(Activity a, int id, String toast) {
        a.findViewById(id).performClick();
        assertEquals(toast, AppTestSupport.latestToast());
    }

    @Test
    public void streamsTheVideoThenDownloadsItAndPlaysTheFile() throws Exception {
        Intent play = fromFunnyGrid();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        final Activity player = open(VideoPlayActivity.class, play);
        assertEquals(FUNNY_URL, video(player).getVideoURIString());
        // Before storage is mounted, the download button only reports the card as unusable. Once
        // mounted, the first click starts the download and a second click during it reports it in
        // progress. After completion, a third click reports it already downloaded.
        click(player, R.id.download, "当前存储卡不可用,请检查后再试!");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        click(player, R.id.copy, "已复制");
        // The copied text is the share page link for video 601, not the stream URL in FUNNY_URL.
        ClipboardManager cm = (ClipboardManager) player.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://html.example/video/601", cm.getPrimaryClip().getItemAt(0).getText().toString());
        click(player, R.id.download, "开始下载！");
        click(player, R.id.download, "视频正在下载！");
        AppTestSupport.waitFor(() -> "下载完成！".equals(AppTestSupport.latestToast()));
        click(player, R.id.download, "视频已经下载！");

        // A second player opened with the same intent plays a local path to a non-empty file, so a
        // finished download is played in place of the stream.
        Activity again = open(VideoPlayActivity.class, play);
        String path = video(again).getVideoPath();
        assertTrue(path, new File(path).length() > 0);
    }

    @Test
    public void shareMenuSlidesInOnTheButtonAndHidesAfterThreeSeconds() throws Exception {
        Activity player = open(VideoPlayActivity.class, fromFunnyGrid());
        VideoView view = (VideoView) player.findViewById(R.id.videoView);
        // onPrepared is called directly with a new MediaPlayer. The looper is then idled 200 ms so
        // tasks posted with short delays after preparing run before the button is checked.
        shadowOf(view).getOnPreparedListener().onPrepared(new android.media.MediaPlayer());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        View button = player.findViewById(R.id.button_share);
        assertEquals(View.VISIBLE, button.getVisibility());
        RightSlidingMenu menu = (RightSlidingMenu) player.findViewById(R.id.layout_slidemenu);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same time and point act as a tap. The menu then slides in and
        // the button turns invisible while the menu shows.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        slideUntil(menu, true);
        assertEquals(View.INVISIBLE, button.getVisibility());
        // Records when the menu finished showing. The 3000 ms check can pass because slideUntil
        // moves the clock 16 ms per task until the menu hides.
        long shown = SystemClock.uptimeMillis();
        slideUntil(menu, false);
        assertTrue(SystemClock.uptimeMillis() - shown >= 3000);
        assertEquals(View.VISIBLE, button.getVisibility());
    }

    /** Runs the menu's frame-by-frame slide (it reposts itself without delay) with the clock moving. */
    private static void slideUntil(RightSlidingMenu menu, boolean showing) {
        // Allows at most 1000 steps of 16 ms, that is 16000 ms of clock. A menu that never reaches
        // the wanted state fails the assertion below instead of looping forever.
        for (int i = 0; i < 1000 && menu.isShowing() != showing; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        }
        assertEquals(showing, menu.isShowing());
    }

    @Test
    public void landscapePlayerRefusesToShareWhenTheVideoMayNotBeShared() throws Exception {
        // The entity from the funny grid is altered before the landscape player opens. Both the
        // download and message buttons must show cannot_share_msg, and neither may start an
        // activity.
        VideoEntity entity = (VideoEntity) fromFunnyGrid().getSerializableExtra("video_entity");
        entity.canShare = false;
        entity.cannot_share_msg = "该视频暂不支持分享";
        entity.isPortrait = false;
        Activity player = open(VideoPlayLandActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoPlayLandActivity.class).putExtra("video_entity", entity));
        assertEquals(FUNNY_URL, video(player).getVideoURIString());
        click(player, R.id.download, "该视频暂不支持分享");
        click(player, R.id.message, "该视频暂不支持分享");
        assertEquals(null, shadowOf(player).getNextStartedActivity());
    }

    @Test
    public void speakGridPlaysTheListedVideosAndSavesAFavourite() throws Exception {
        // mShowId is a static field. With no entity in the intent, the screen lists that show's
        // videos and streams the only one.
        AppApplication.mShowId = "301";
        final Activity speak = open(VideoPlayActivityNew.class, new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivityNew.class));
        final GridView grid = (GridView) speak.findViewById(R.id.pull_content_view);
        AppTestSupport.waitFor(() -> grid.getChildCount() == 1);
        String title = AppTestSupport.texts(speak.getWindow().getDecorView()).toString();
        // The decor view's texts are turned into one string, so a failed check prints every text
        // found.
        assertTrue(title, title.contains("18\"大声说"));
        assertEquals(FUNNY_URL, video(speak).getVideoURIString());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("精彩进球", AppTestSupport.texts(speak.findViewById(R.id.tv_user)).get(0));

        // The first favourite click shows the busy toast at once. The test waits for a different
        // toast and keeps it, then a second click must end in the already-saved toast, which the
        // first result may not be.
        speak.findViewById(R.id.ll_favo).performClick();
        assertEquals("正在收藏中请稍后!", AppTestSupport.latestToast());
        AppTestSupport.waitFor(() -> !"正在收藏中请稍后!".equals(AppTestSupport.latestToast()));
        String saved = AppTestSupport.latestToast();
        speak.findViewById(R.id.ll_favo).performClick();
        AppTestSupport.waitFor(() -> "已经收藏过了".equals(AppTestSupport.latestToast()));
        assertFalse(saved, "已经收藏过了".equals(saved));

        // Loading more keeps the video the user chose playing.
        VideoEntity other = new VideoEntity();
        other.videoUrl = "http://main.example/media/funny602.mp4";
        other.window_desc = "another";
        // mVideoList is extended by reflection and the adapter notified, giving a second cell
        // without a server call. Clicking that cell switches the stream to its URL.
        ReflectionHelpers.<List<VideoEntity>>getField(speak, "mVideoList").add(other);
        ((android.widget.BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
        AppTestSupport.waitFor(() -> grid.getChildCount() == 2);
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        assertEquals(other.videoUrl, video(speak).getVideoURIString());
        PullToRefreshLayout pull = (PullToRefreshLayout) speak.findViewById(R.id.pull_refresh_view);
        // onLoadMore is called on the pull layout's listener directly. Once the third cell
        // appears, the player must still be on the chosen video and show its window_desc.
        ReflectionHelpers.<PullToRefreshLayout.OnRefreshListener>getField(pull, "mListener").onLoadMore(pull);
        AppTestSupport.waitFor(() -> grid.getChildCount() == 3);
        assertEquals(other.videoUrl, video(speak).getVideoURIString());
        assertEquals("another", AppTestSupport.texts(speak.findViewById(R.id.tv_user)).get(0));
    }

    @Test
    public void speakScreenPlaysTheTimelineEntityOrTheLiveShowsList() throws Exception {
        // A timeline row's entity makes the speak screen play that entity and hide the
        // pull-to-refresh grid. With domian and start_from set to from_live, it lists videos
        // instead and streams the one listed.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), TimeLineActivity.class)
                .putExtra("request_url", "http://main.example/voteFlow/newest_video_json");
        Activity line = open(TimeLineActivity.class, it);
        final ListView rows = (ListView) line.findViewById(R.id.lv_data);
        AppTestSupport.waitFor(() -> rows.getChildCount() == 1);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent timeline = shadowOf(line).getNextStartedActivity();
        Activity speak = open(VideoPlayActivityNew.class, timeline);
        assertEquals(((VideoEntity) timeline.getSerializableExtra("video_entity")).videoUrl, video(speak).getVideoURIString());
        assertEquals(View.GONE, speak.findViewById(R.id.pull_refresh_view).getVisibility());

        Activity live = open(VideoPlayActivityNew.class, new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivityNew.class)
                .putExtra("domian", "http://typeb.example/").putExtra("start_from", "from_live"));
        final GridView grid = (GridView) live.findViewById(R.id.pull_content_view);
        AppTestSupport.waitFor(() -> grid.getChildCount() == 1);
        assertEquals(FUNNY_URL, video(live).getVideoURIString());
    }

    @Test
    public void deletingTheDownloadFromTheListMakesTheOpenPlayerStreamAgain() throws Exception {
        // Storage is mounted first so the first download click starts downloading at once.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent play = fromFunnyGrid();
        Activity first = open(VideoPlayActivity.class, play);
        first.findViewById(R.id.download).performClick();
        AppTestSupport.waitFor(() -> "下载完成！".equals(AppTestSupport.latestToast()));
        // Built by hand to keep the controller for pause and resume. After the download it plays a
        // local path.
        ActivityController<VideoPlayActivity> player = Robolectric.buildActivity(VideoPlayActivity.class, play).setup();
        opened.add(player);
        assertTrue(video(player.get()).getVideoPath() != null);
        player.pause();

        final Activity list = open(com.seltetec.nfmedia.downloads.ui.DownloadListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.seltetec.nfmedia.downloads.ui.DownloadListActivity.class));
        // After tv_loaded is clicked the list shows one row. Deleting that row leaves the empty
        // view visible.
        list.findViewById(R.id.tv_loaded).performClick();
        final ListView rows = (ListView) list.findViewById(R.id.lv_data);
        AppTestSupport.waitFor(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).findViewById(R.id.delete).performClick();
        AppTestSupport.waitFor(() -> list.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        // Resuming the paused player after the delete makes it stream FUNNY_URL again, so the
        // player looks for the downloaded file again on resume.
        player.resume();
        assertEquals(FUNNY_URL, video(player.get()).getVideoURIString());
    }
}
