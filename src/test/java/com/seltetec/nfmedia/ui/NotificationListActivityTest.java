/*
 * Checks paging and read state on the notification list. setUp writes 25 push messages, ids 901 to
 * 925, into a copy of the server's data file and points StandInServer at it through the
 * standin.data property. It also sets the host and user in DBManager. tearDown clears the property
 * and resets the server, so later tests get the usual data. The test pages the list from 20 items
 * to 25, opens one message from its row and another as a web page, checks that each is marked
 * read, and checks that leaving the list sends the read-all broadcast.
 */
package com.seltetec.nfmedia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.seltetec.nfmedia.AppTestSupport;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.adapter.RecyclerViewAdapter;
import com.seltetec.nfmedia.db.DBManager;
import com.seltetec.nfmedia.model.NotificationMessageModel;
import com.seltetec.nfmedia.widget.xrecyclerview.XRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationListActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray pushes = new JsonArray();
        // Ids run 901 to 925, each with a matching message text and page URL.
        for (int i = 1; i <= 25; i++) {
            JsonObject m = new JsonObject();
            m.addProperty("pushId", 900 + i);
            m.addProperty("message", "消息" + i);
            m.addProperty("pushH5Url", "http://html.example/push/" + (900 + i) + ".html");
            pushes.add(m);
        }
        data.add("pushes", pushes);
        File file = new File("target/pushes-data.json");
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("standin.data", file.getPath());
        // reset comes after the property is set, so the server picks up the new data file.
        StandInServer.reset();
        DBManager db = DBManager.getInstance(RuntimeEnvironment.getApplication());
        db.setNewHost("http://java.example");
        // The user id is read from what StandInServer.user returns for that phone number.
        db.setUserId(StandInServer.user("13800000000").get("user_id").getAsString());
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("standin.data");
        StandInServer.reset();
    }

    @Test
    public void pagesAndFollowsReadState() throws Exception {
        NotificationListActivity activity = Robolectric.buildActivity(NotificationListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NotificationListActivity.class)).setup().get();
        final XRecyclerView recycler = (XRecyclerView) activity.findViewById(R.id.id_recycler_view);
        // datas is the adapter's own list, so the waits below see items as they are appended.
        final List<NotificationMessageModel> datas = ((RecyclerViewAdapter<NotificationMessageModel>) getAdapter(activity)).getDatas();
        AppTestSupport.waitFor(() -> datas.size() == 20);
        // Newest first: the first page holds 925 down to 906 and the second adds 905 down to 901,
        // so index 24 is 901.
        assertEquals(925, datas.get(0).getPushId());
        recycler.scrollToPosition(recycler.getAdapter().getItemCount() - 1);
        AppTestSupport.waitFor(() -> true);
        // Scrolling to the last item and reporting the idle state is what triggers the second
        // page.
        recycler.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        AppTestSupport.waitFor(() -> datas.size() == 25);
        assertEquals(901, datas.get(24).getPushId());

        recycler.scrollToPosition(0);
        AppTestSupport.waitFor(() -> true);
        // Layout position 1 holds datas.get(0), id 925, as the push_id of the page it opens
        // confirms.
        View row = recycler.findViewHolderForLayoutPosition(1).itemView;
        assertEquals(View.VISIBLE, row.findViewById(R.id.image_red_dot).getVisibility());
        row.performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals("925", page.getStringExtra("push_id"));
        // The click itself marks the item read.
        assertEquals("1", datas.get(0).getIsRead());

        // Opening WebPageActivity directly with push_id 922 must mark index 3 (925 minus 3) read
        // in the list, while index 4 (921) stays unread.
        Intent other = new Intent(activity, WebPageActivity.class).putExtra("load_url", datas.get(3).getPushH5Url())
                .putExtra("title", "消息").putExtra("push_id", "922");
        Robolectric.buildActivity(WebPageActivity.class, other).setup();
        AppTestSupport.waitFor(() -> "1".equals(datas.get(3).getIsRead()));
        assertEquals("0", datas.get(4).getIsRead());

        // Leaving the list must send the read-all broadcast, so it is the last broadcast sent.
        activity.pressBack();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.seltetec.nfmedia.ACTION_PUSH_NOTIFICATION_READ_ALL", sent.get(sent.size() - 1).getAction());
    }

    /**
     * mAdapter is private, so it is read through reflection; if the field is renamed, this throws
     * NoSuchFieldException.
     */
    private static RecyclerViewAdapter<?> getAdapter(NotificationListActivity activity) throws Exception {
        java.lang.reflect.Field f = NotificationListActivity.class.getDeclaredField("mAdapter");
        f.setAccessible(true);
        return (RecyclerViewAdapter<?>) f.get(activity);
    }
}
