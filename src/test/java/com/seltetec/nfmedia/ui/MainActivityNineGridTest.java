/*
 * Drives the nine-tile main grid under Robolectric against the server that AppTestSupport starts,
 * checking which screen each action opens. openedFromPush runs a push intent through
 * NFMediaReceiver to get the exact intent the grid is launched with. grid() builds each activity
 * and records its controller so closeGrids can tear them all down after the test. loadedGrid
 * blocks until the tiles and location have arrived, and only then are tiles clicked. setUp leaves
 * the user logged out, so a test that needs a user calls login() before it builds the grid.
 */
package com.seltetec.nfmedia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.seltetec.nfmedia.AppApplication;
import com.seltetec.nfmedia.AppTestSupport;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.db.DBManager;
import com.seltetec.nfmedia.models.ADPicModel;
import com.seltetec.nfmedia.receiver.NFMediaReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityNineGridTest {

    /**
     * Shared by setUp and the broadcast test, which polls it for the nickname fetched from the
     * server.
     */
    private DBManager db;

    @Before
    public void setUp() throws Exception {
        // The server has to be running before DBManager or any activity makes a request.
        AppTestSupport.startServer();
        db = DBManager.getInstance(RuntimeEnvironment.getApplication());
        // Empty id, avatar and nickname clear whatever user an earlier test stored, so each test
        // starts logged out.
        db.setUserId("");
        db.setUserAvatarUrl("");
        db.setUserNickName("");
    }

    /** What NFMediaReceiver starts for an opened push notification. */
    static Intent openedFromPush(String extra) {
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
        push.putExtra(JPushInterface.EXTRA_EXTRA, extra);
        // The receiver is called directly with the application as context, so the intent it starts
        // is recorded on the application's shadow.
        new NFMediaReceiver().onReceive(RuntimeEnvironment.getApplication(), push);
        // getNextStartedActivity removes the intent it returns, so each later read sees only
        // starts that came after this one.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Fails at once if the receiver routed the push anywhere other than the grid.
        assertEquals(MainActivityNineGrid.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Holds every controller that grid() builds, so a test that opens several grids still has each
     * one closed.
     */
    private final java.util.List<org.robolectric.android.controller.ActivityController<MainActivityNineGrid>> grids =
            new java.util.ArrayList<org.robolectric.android.controller.ActivityController<MainActivityNineGrid>>();

    private MainActivityNineGrid grid(Intent intent) {
        // setup() takes the activity through create, start and resume until it is visible, so its
        // views exist when the test reads them.
        grids.add(Robolectric.buildActivity(MainActivityNineGrid.class, intent).setup());
        return grids.get(grids.size() - 1).get();
    }

    /** Closing the grids stops their font servers, so port 8777 is free for the next test. */
    @org.junit.After
    public void closeGrids() {
        for (org.robolectric.android.controller.ActivityController<MainActivityNineGrid> c : grids) {
            // Follows the Android lifecycle order; destroying each grid is what frees port 8777,
            // per the method's doc comment.
            c.pause().stop().destroy();
        }
    }

    static String login() {
        // Registers the phone number with the server and takes the user id the server assigned.
        String id = StandInServer.user("13800000000").get("user_id").getAsString();
        DBManager.getInstance(RuntimeEnvironment.getApplication()).setUserId(id);
        // The id is set both in DBManager and in the static AppApplication.mUserInfo, so code that
        // reads either one sees the logged-in user.
        AppApplication.mUserInfo.userId = id;
        return id;
    }

    private static GridView loadedGrid(Activity grid) throws Exception {
        final GridView gv = (GridView) grid.findViewById(R.id.gridview);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // All three conditions must hold together: nine tiles laid out, a location set on
                // AppApplication, and a link type on the first adapter item. A child count alone
                // would not show that the tile data is bound.
                return gv.getChildCount() == 9 && AppApplication.mLoacation != null
                        && ((ADPicModel) gv.getAdapter().getItem(0)).getLink_type() != null;
            }
        });
        return gv;
    }

    private static Intent clickTile(Activity grid, GridView gv, int index) {
        // The click goes to the tile's img_nine_item view, not to the grid cell.
        gv.getChildAt(index).findViewById(R.id.img_nine_item).performClick();
        // Returns null when the click started nothing; the disabled-tile check below depends on
        // that.
        return shadowOf(grid).getNextStartedActivity();
    }

    @Test
    public void pushUrlOpensWebAndGridTilesOpenTheirScreens() throws Exception {
        // The push extra carries a url, so the grid opens it in NFMediaActivity on launch. That is
        // why the first started intent is the web screen, before any tile is touched.
        Activity grid = grid(openedFromPush("{\"url\":\"http://main.example/help\"}"));
        Intent web = shadowOf(grid).getNextStartedActivity();
        assertEquals(NFMediaActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://main.example/help", web.getStringExtra("load_url"));
        GridView gv = loadedGrid(grid);
        // Confirms that location was resolved before tiles are used; the live tile below depends
        // on it.
        assertEquals("广州", AppApplication.mLoacation.getCity());
        Intent tile = clickTile(grid, gv, 0);
        assertEquals(NFMediaActivitySimple.class.getName(), tile.getComponent().getClassName());
        assertEquals("http://main.example/voteFlow/before_show", tile.getStringExtra("load_url"));
        // a live tile asks the show status, then opens the live look-back
        gv.getChildAt(1).findViewById(R.id.img_nine_item).performClick();
        // This start happens only after the show-status reply, so the intent is read through
        // AppTestSupport.nextStarted and not taken at once.
        Intent live = AppTestSupport.nextStarted(grid);
        assertEquals(LookBackVideoActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("体育新闻", live.getStringExtra("show_subject"));
        // Setting AppApplication.mShowId is a side effect of the show-status request made by the
        // live tile.
        assertEquals("301", AppApplication.mShowId);
        // a tile that needs login opens the login screen; a disabled one is "coming soon"
        assertEquals(LoginActivity.class.getName(), clickTile(grid, gv, 2).getComponent().getClassName());
        assertEquals(null, clickTile(grid, gv, 4));
        assertEquals("敬请期待", AppTestSupport.latestToast());
    }

    @Test
    public void loggedInVoteTileAvatarAndNewestVideo() throws Exception {
        // Logged in before the grid is built, so tile 2 opens VoteActivity here instead of
        // LoginActivity.
        login();
        // A null extra means no url, so no web screen is started ahead of the tile clicks.
        Activity grid = grid(openedFromPush(null));
        GridView gv = loadedGrid(grid);
        gv.getChildAt(2).findViewById(R.id.img_nine_item).performClick();
        Intent vote = AppTestSupport.nextStarted(grid);
        assertEquals(VoteActivity.class.getName(), vote.getComponent().getClassName());
        assertEquals("1", vote.getStringExtra("wid"));
        // show_result false means this user has not voted in the show yet.
        assertFalse(vote.getBooleanExtra("show_result", true));
        // the show has a lottery: once voted, the vote screen offers its draws
        assertEquals("1", vote.getStringExtra("show_lottery"));
        // Robolectric records the start but does not launch VoteActivity, so the test builds it
        // from the recorded intent.
        final Activity voting = Robolectric.buildActivity(VoteActivity.class, vote).setup().get();
        // btn_a becomes enabled only once the vote screen has loaded its data, so the click must
        // wait for it.
        AppTestSupport.waitFor(voting.findViewById(R.id.btn_a)::isEnabled);
        voting.findViewById(R.id.btn_a).performClick();
        AppTestSupport.waitFor(() -> voting.findViewById(R.id.img_award).getVisibility() == View.VISIBLE);
        voting.findViewById(R.id.img_award).performClick();
        assertEquals(LotterySelectActivity.class.getName(), shadowOf(voting).getNextStartedActivity().getComponent().getClassName());
        // the tile again: the show knows this user voted
        gv.getChildAt(2).findViewById(R.id.img_nine_item).performClick();
        // After the vote, the same tile sends show_result true, which shows the grid asked the
        // server again and did not reuse the first answer.
        assertTrue(AppTestSupport.nextStarted(grid).getBooleanExtra("show_result", false));
        grid.findViewById(R.id.img_avatar).performClick();
        assertEquals(UserActivityNew.class.getName(),
                shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
        grid.findViewById(R.id.img_newvideo).performClick();
        assertEquals("http://main.example/voteFlow/newest_video_list",
                shadowOf(grid).getNextStartedActivity().getStringExtra("load_url"));
    }

    @Test
    public void broadcastsOpenScreensAndExit() throws Exception {
        login();
        Activity grid = grid(openedFromPush(null));
        grid.sendBroadcast(new Intent("com.seltetec.nfmedia.action.START_NOTICE"));
        AppTestSupport.waitFor(() -> true);
        assertEquals(NFMediaActivitySimple.class.getName(),
                shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
        grid.sendBroadcast(new Intent("com.seltetec.nfmedia.action.START_LOGIN"));
        AppTestSupport.waitFor(() -> true);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
        // signed in elsewhere: the grid fetches the user
        grid.sendBroadcast(new Intent("com.seltetec.nfmedia.action.USER_ACTION").putExtra("user_action", 4098));
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls until the nickname of the server's user record has been saved locally,
                // which shows the grid fetched the user.
                return "测试用户".equals(db.getUserNickName());
            }
        });
        grid.sendBroadcast(new Intent("com.seltetec.nfmedia.action.EXIT_APP"));
        AppTestSupport.waitFor(() -> true);
        // EXIT_APP makes the grid finish itself.
        assertTrue(grid.isFinishing());
    }

    @Test
    public void fontServerServesTheWebFont() throws Exception {
        Activity grid = grid(openedFromPush(null));
        InputStream asset = grid.getAssets().open("MFYueHei_Noncommercial-ExLight.otf");
        // Fetches the font from the server the grid runs on port 8777 and compares its size with
        // the bundled asset.
        InputStream served = new URL("http://localhost:8777/font.otf").openStream();
        assertEquals(count(asset), count(served));
    }

    private static long count(InputStream in) throws Exception {
        long n = 0;
        // Adds up the bytes read in chunks of up to 8192 until read reports no bytes, then closes
        // the stream. Only lengths are compared, not content.
        for (int r; (r = in.read(new byte[8192])) > 0; ) n += r;
        in.close();
        return n;
    }

    @Test
    public void guideLastPageLoadsTheGridAndCameraGuideStartsCapture() throws Exception {
        GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager);
        // Jumps to page 4, then fakes a drag and a zero-offset scroll on that page; the test
        // expects this to leave the guide for the grid.
        pager.setCurrentItem(4);
        guide.onPageScrollStateChanged(ViewPager.SCROLL_STATE_DRAGGING);
        guide.onPageScrolled(4, 0f, 0);
        assertEquals(MainActivityNineGrid.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
        // Finishing the guide also leaves JPush switched on in DBManager.
        assertTrue(db.isJPushOn());

        Activity grid = grid(openedFromPush(null));
        // start_from "from_shoot" is the extra this test gives the camera guide before it
        // dismisses the notice.
        Intent guideIntent = new Intent(grid, CameraGuidePageActivity.class).putExtra("start_from", "from_shoot");
        Activity cameraGuide = Robolectric.buildActivity(CameraGuidePageActivity.class, guideIntent).setup().get();
        cameraGuide.findViewById(R.id.btn_cancel_notice).performClick();
        AppTestSupport.waitFor(() -> true);
        // The start made by the camera guide is read through the grid's shadow, because
        // Robolectric records started activities in one queue for the whole application.
        assertEquals(CaptureActivity.class.getName(),
                shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
        assertTrue(cameraGuide.isFinishing());
        // Dismissing the camera guide clears the first-shoot flag.
        assertTrue(!db.isFirstShoot());
    }
}
