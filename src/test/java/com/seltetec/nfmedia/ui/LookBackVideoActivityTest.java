/*
 * Tests LookBackVideoActivity, opened with an offset extra, covering ad-then-clip playback, camera
 * switching, pictures, favourites, downloads, sharing and casting. A ShadowMediaPlayer create
 * listener captures every MediaPlayer the activity creates in players, and each data source gets
 * media info with a 1000 ms duration, so tests can read data sources and fire completion by hand.
 * setUp passes through the launch screen; open then sets or clears the user id, builds the
 * activity and, when logged in, waits until the server list and picture count show and the retry
 * view hides. idle drains the main looper so posted playback steps run.
 */
package com.seltetec.nfmedia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mozillaonline.providers.DownloadManager;
import com.seltetec.nfmedia.AppTestSupport;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.db.DBManager;
import com.seltetec.nfmedia.model.ShareInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LookBackVideoActivityTest {

    /**
     * Passed as the offset extra; the clip and snapshot URLs the tests expect embed this value, so
     * they are built from it.
     */
    private static final long OFFSET = 1797610000000L;
    /**
     * The first camera's clip URL, expected after the ad finishes and used to query the download.
     */
    private static final String CLIP_1 = "http://main.example/media/lookback_1_" + OFFSET + ".mp4";
    /**
     * Filled by the create listener in creation order; index 0 is the first player the activity
     * makes.
     */
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
    private ActivityController<LookBackVideoActivity> controller;
    private LookBackVideoActivity activity;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        // Giving every source a fixed 1000 ms duration with no preparation delay lets the shadow
        // player accept any URL the activity sets.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Passing through the launch screen first has app config stored before the replay screen
        // opens.
        AppTestSupport.nextStarted(AppTestSupport.launch().get());
    }

    @Test
    public void playsAdThenClipAndSwitchesCamera() throws Exception {
        open(true);
        assertEquals("全景", text(R.id.id_camera_one));
        assertEquals("特写", text(R.id.id_camera_two));
        // Both icon_play and id_handle_net must be clicked before playback starts.
        activity.findViewById(R.id.icon_play).performClick();
        activity.findViewById(R.id.id_handle_net).performClick();
        idle();
        MediaPlayer player = players.get(0);
        // The same player first plays the ad URL and, once its completion listener fires, the clip
        // URL.
        assertEquals(DataSource.toDataSource("http://main.example/media/ad1.mp4"), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        shadowOf(player).invokeCompletionListener();
        idle();
        assertEquals(DataSource.toDataSource(CLIP_1), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());

        activity.findViewById(R.id.id_camera_two).performClick();
        // Switching to the second camera stops playback; the loading retry view hiding marks the
        // new camera's data as ready.
        assertFalse(player.isPlaying());
        AppTestSupport.waitFor(() -> activity.findViewById(R.id.id_loading_retry).getVisibility() == View.GONE);
        activity.findViewById(R.id.icon_play).performClick();
        activity.findViewById(R.id.id_handle_net).performClick();
        idle();
        assertTrue(player.isPlaying());
        // The player now uses the second camera's clip URL, and that camera's label is shown in
        // red.
        assertEquals(DataSource.toDataSource("http://main.example/media/lookback_2_" + OFFSET + ".mp4"),
                shadowOf(player).getDataSource());
        assertEquals(activity.getResources().getColor(R.color.red),
                ((TextView) activity.findViewById(R.id.id_camera_two)).getCurrentTextColor());
    }

    @Test
    public void closingTheScreenStopsTheControlsPolling() throws Exception {
        open(true);
        activity.findViewById(R.id.icon_play).performClick();
        activity.findViewById(R.id.id_handle_net).performClick();
        idle();
        shadowOf(players.get(0)).invokeCompletionListener();
        idle();
        // The controller view and its handler are private, so they are read by reflection;
        // renaming mVobileMediaPlayer, mVideoControllerView, mHandler or mProgressRunnable breaks
        // this test.
        Object controls = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mVobileMediaPlayer"), "mVideoControllerView");
        android.os.Handler handler = ReflectionHelpers.getField(controls, "mHandler");
        Runnable progress = ReflectionHelpers.getField(controls, "mProgressRunnable");
        // The progress runnable is scheduled while the clip plays; destroying the activity must
        // remove it from the handler.
        assertTrue(handler.hasCallbacks(progress));
        controller.pause().stop().destroy();
        assertFalse(handler.hasCallbacks(progress));
    }

    @Test
    public void snapshotOpensPictureListAtItsIndex() throws Exception {
        open(true);
        assertEquals("高清图片 (4张)", text(R.id.id_imgs_txt));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.id_highdefinition_list);
        // Measuring and laying out creates the child views, so getChildAt(3) returns a row that
        // can be clicked.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(3).performClick();
        Intent pics = shadowOf(activity).getNextStartedActivity();
        assertEquals(PicListActivity.class.getName(), pics.getComponent().getClassName());
        assertEquals(4, pics.getStringArrayExtra("imgs").length);
        assertEquals("http://main.example/media/snap_1_" + OFFSET + ".png", pics.getStringArrayExtra("imgs")[0]);
        // Clicking child 3 opens the four pictures at page index 2, so the page index differs from
        // the child position.
        assertEquals(2, pics.getIntExtra("current_page_index", -1));
    }

    @Test
    public void favouriteIsSavedOnce() throws Exception {
        open(true);
        activity.findViewById(R.id.id_fav).performClick();
        AppTestSupport.waitFor(() -> "收藏成功".equals(AppTestSupport.latestToast()));
        // The second click shows the already-saved toast at once, with no wait for a request.
        activity.findViewById(R.id.id_fav).performClick();
        assertEquals("已收藏!", AppTestSupport.latestToast());
    }

    @Test
    public void downloadFetchesAdsThenEnqueuesClip() throws Exception {
        open(true);
        activity.findViewById(R.id.id_download).performClick();
        // External storage is not yet marked mounted, so the first download only reports the
        // storage error.
        assertEquals("当前存储卡不可用,请检查后再试!", AppTestSupport.latestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity.findViewById(R.id.id_download).performClick();
        AppTestSupport.waitFor(() -> activity.getString(R.string.string_download_start).equals(AppTestSupport.latestToast()));
        // The ad file is saved locally at getFilePath, and the clip is queued in the download
        // manager, one entry for its URL.
        assertTrue(new java.io.File(activity.getFilePath("http://main.example/media/ad1.mp4")).exists());
        DownloadManager dm = new DownloadManager(activity.getContentResolver(), activity.getPackageName());
        Cursor cursor = dm.query(new DownloadManager.Query().setFilterByUrl(CLIP_1));
        assertEquals(1, cursor.getCount());
        cursor.close();
        // The test waits until queryDownloadStatus returns 2 for the clip, after which another
        // click shows the download-success string.
        AppTestSupport.waitFor(() -> com.seltetec.nfmedia.tools.Utils.queryDownloadStatus(activity, dm, CLIP_1) == 2);
        activity.findViewById(R.id.id_download).performClick();
        assertEquals(activity.getString(R.string.string_download_success), AppTestSupport.latestToast());
    }

    @Test
    public void shareOpensShareScreenWithClipLink() throws Exception {
        open(true);
        activity.findViewById(R.id.id_share).performClick();
        // The share dialog's wechat button leads to ShareActivity with a ShareInfo of share type 2
        // whose link contains signal_no=1.
        ShadowDialog.getLatestDialog().findViewById(R.id.id_share_wechat).performClick();
        Intent share = AppTestSupport.nextStarted(activity);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        ShareInfo info = (ShareInfo) share.getSerializableExtra("share_info");
        assertEquals(2, info.getShareType());
        assertTrue(info.getLinkUrl().contains("signal_no=1"));
    }

    @Test
    public void castNeedsPlayerAppThenSendsClip() throws Exception {
        open(true);
        activity.findViewById(R.id.id_share_screen).performClick();
        // With no activity able to view an http video, casting only shows a toast.
        assertEquals("请先安装GRTN遥控器后再试!", AppTestSupport.latestToast());
        ComponentName dmr = new ComponentName("com.example.dmr", "com.example.dmr.Play");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(dmr);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("http");
        filter.addDataType("video/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(dmr, filter);
        activity.findViewById(R.id.id_share_screen).performClick();
        // The cast intent is started for a result; its data is the ad URL, and its title extra is
        // checked.
        Intent cast = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, cast.getAction());
        assertEquals("http://main.example/media/ad1.mp4", cast.getDataString());
        assertEquals("体育新闻", cast.getStringExtra(Intent.EXTRA_TITLE));
    }

    @Test
    public void notLoggedInOpensLoginAndOfflineSwitchChecksNetwork() throws Exception {
        open(false);
        // Logged out, opening starts login and the server list stays hidden; open skips its wait
        // in this case.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, activity.findViewById(R.id.id_servers).getVisibility());

        // Storing a user id afterwards, without reopening, is enough for play to load the servers.
        DBManager.getInstance(activity).setUserId(StandInServer.user("13800000000").get("user_id").getAsString());
        activity.findViewById(R.id.icon_play).performClick();
        activity.findViewById(R.id.id_handle_net).performClick();
        AppTestSupport.waitFor(() -> activity.findViewById(R.id.id_servers).getVisibility() == View.VISIBLE);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no network and storage mounted, the camera switch shows the network-unavailable tip
        // and download reports no network instead of the storage error.
        shadowOf(cm).setActiveNetworkInfo(null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity.findViewById(R.id.id_camera_two).performClick();
        assertEquals(activity.getString(R.string.network_not_available), text(R.id.id_net_tips));
        activity.findViewById(R.id.id_download).performClick();
        assertEquals("当前网络不可用!", AppTestSupport.latestToast());
    }

    private void open(boolean loggedIn) throws Exception {
        // When logged out a null user id is stored, not an empty string.
        DBManager.getInstance(RuntimeEnvironment.getApplication()).setUserId(
                loggedIn ? StandInServer.user("13800000000").get("user_id").getAsString() : null);
        controller = Robolectric.buildActivity(LookBackVideoActivity.class,
                new Intent().putExtra("offset", OFFSET)).setup();
        activity = controller.get();
        if (loggedIn) {
            // These three views settle only after the replay data loads; the logged-out path never
            // shows the servers, so it cannot wait on them.
            AppTestSupport.waitFor(() -> activity.findViewById(R.id.id_servers).getVisibility() == View.VISIBLE
                    && activity.findViewById(R.id.id_imgs_txt).getVisibility() == View.VISIBLE
                    && activity.findViewById(R.id.id_loading_retry).getVisibility() == View.GONE);
        }
    }

    private static void idle() {
        // Runs every task queued on the main looper, including ones posted by player callbacks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
