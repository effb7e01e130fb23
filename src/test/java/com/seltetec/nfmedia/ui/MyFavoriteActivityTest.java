/*
 * Tests the favourites screen against the test server. setUp stores the favourites host under
 * "Favor_Domain", saves three favourites for the user, then opens MyFavoriteActivity and waits
 * until all three are listed. Tests check tapping to play, swipe delete and multi-select delete.
 * The post helper is also used by MyPrizesActivityTest to create server data directly.
 */
package com.seltetec.nfmedia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.seltetec.nfmedia.AppTestSupport;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.db.DBManager;
import com.seltetec.nfmedia.model.VideoEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MyFavoriteActivityTest {

    private MyFavoriteActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        Application app = RuntimeEnvironment.getApplication();
        DBManager db = DBManager.getInstance(app);
        // Favourites are served from their own host, stored under this key, not the main host.
        db.saveValue("Favor_Domain", "http://favor.example");
        String uid = StandInServer.user("13800000000").get("user_id").getAsString();
        db.setUserId(uid);
        for (int i = 1; i <= 3; i++) {
            post("http://favor.example/voteFlow/save_favo", "user_id=" + uid + "&program=" + URLEncoder.encode("节目" + i, "UTF-8")
                    + "&url1=http://main.example/media/fav" + i + ".mp4&pic1=http://main.example/media/fav.png&signal_no=1&offset=" + i);
        }
        activity = Robolectric.buildActivity(MyFavoriteActivity.class, new Intent(app, MyFavoriteActivity.class)).setup().get();
        list = (ListView) activity.findViewById(R.id.listview);
        waitForRows(3);
    }

    /**
     * Sends form as a UTF-8 POST body (setDoOutput makes the request a POST), asserts HTTP 200,
     * and returns the whole response body. The \A delimiter makes Scanner return it as a single
     * token.
     */
    static String post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        assertEquals(200, c.getResponseCode());
        return new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    private void waitForRows(final int n) throws Exception {
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() == n);
    }

    @Test
    public void listShowsFavouritesAndTapPlaysOne() throws Exception {
        // Checks only that all three programs appear, not their order.
        assertTrue(AppTestSupport.texts(list).containsAll(java.util.Arrays.asList("节目3", "节目2", "节目1")));
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), next.getComponent().getClassName());
        // Row 1 maps to the second favourite, and its video URL is passed to the player inside a
        // VideoEntity.
        assertEquals("http://main.example/media/fav2.mp4", ((VideoEntity) next.getSerializableExtra("video_entity")).videoUrl);
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, next).setup().get();
        assertTrue(AppTestSupport.texts(player.getWindow().getDecorView()).contains("节目2"));
    }

    @Test
    public void swipeDeleteRemovesTheRowOnServerAndList() throws Exception {
        // After a swipe delete the row leaves the list; rebuilding the activity then checks that
        // the server also dropped it, since only two rows load.
        list.getChildAt(1).findViewById(R.id.layout_delete).performClick();
        waitForRows(2);
        assertFalse(AppTestSupport.texts(list).contains("节目2"));
        activity = Robolectric.buildActivity(MyFavoriteActivity.class, new Intent(activity, MyFavoriteActivity.class)).setup().get();
        list = (ListView) activity.findViewById(R.id.listview);
        waitForRows(2);
    }

    @Test
    public void multiSelectDeletesCheckedRowsAndNeedsASelection() throws Exception {
        TextView edit = (TextView) activity.findViewById(R.id.id_actionbar_righttxt);
        // The right action-bar text switches on multi-select mode, and its label changes to show
        // that.
        edit.performClick();
        assertEquals("完成", edit.getText().toString());
        TextView delete = (TextView) activity.findViewById(R.id.tv_delete);
        // Delete with nothing checked only shows a toast and removes nothing.
        delete.performClick();
        assertEquals("请选择需要删除的收藏项", AppTestSupport.latestToast());
        ((CheckBox) list.getChildAt(0).findViewById(R.id.chk)).setChecked(true);
        ((CheckBox) list.getChildAt(2).findViewById(R.id.chk)).setChecked(true);
        // The delete label counts the checked rows: two boxes give a count of 2.
        assertEquals("删除(2)", delete.getText().toString());
        delete.performClick();
        waitForRows(1);
        // Checking rows 0 and 2 and deleting them leaves only the middle favourite.
        assertEquals("节目2", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
    }
}
