/*
 * Both tests start MainActivity through HomeFragmentTest.startMain and switch tabs by clicking the
 * tab container views. The Discover test waits for a ListView with two rows, checks that row 1
 * starts nothing and that row 0 opens topic 101. The Points test first sets the user id to an
 * empty string and expects the login screen with a request_login toast. It then sets the id of a
 * user from StandInServer and expects the WebView to load a URL ending in that user id and a
 * 32-character hex token, with a SystemPlugin registered as "sys".
 */
package com.seltetec.nfmedia.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.seltetec.nfmedia.AppTestSupport;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.db.DBManager;
import com.seltetec.nfmedia.plugins.SystemPlugin;
import com.seltetec.nfmedia.ui.LoginActivity;
import com.seltetec.nfmedia.ui.MainActivity;
import com.seltetec.nfmedia.ui.TopicDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The Discover and Points tabs of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
    }

    @Test
    public void discoverListsShowsAndOpensTopics() throws Exception {
        final MainActivity main = HomeFragmentTest.startMain();
        main.findViewById(R.id.id_discover_container).performClick();
        // The list view is looked up again on every poll because it can be absent until the
        // Discover tab has built its view.
        AppTestSupport.waitFor(() -> main.findViewById(R.id.listview) != null
                && ((ListView) main.findViewById(R.id.listview)).getChildCount() == 2);
        ListView list = (ListView) main.findViewById(R.id.listview);
        assertTrue(AppTestSupport.texts(list).containsAll(java.util.Arrays.asList("今晚19:00", "广东体育", "体育新闻", "明晚21:00")));
        // This drains any activity started earlier, so the following getNextStartedActivity calls
        // reflect only the two item clicks.
        shadowOf(main).getNextStartedActivity();
        list.performItemClick(list.getChildAt(1), 1, 1);
        // The second row must start no activity at all.
        assertNull(shadowOf(main).getNextStartedActivity());
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TopicDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("101", next.getStringExtra("topic_id"));
    }

    @Test
    public void pointsPageLoadsWithTokenAndNeedsLogin() throws Exception {
        final MainActivity main = HomeFragmentTest.startMain();
        DBManager db = DBManager.getInstance(main);
        db.setUserId("");
        main.findViewById(R.id.id_points_container).performClick();
        // With the empty id set above, the tab does not open; it starts LoginActivity and shows
        // the request_login toast.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(main.getString(R.string.request_login), AppTestSupport.latestToast());

        String userId = StandInServer.user("13800000000").get("user_id").getAsString();
        db.setUserId(userId);
        main.findViewById(R.id.id_points_container).performClick();
        // Both conditions are polled because the web view may not exist yet, and even once it
        // does, its URL is loaded later.
        AppTestSupport.waitFor(() -> main.findViewById(R.id.webview) != null
                && shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl() != null);
        WebView web = (WebView) main.findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        // The URL is passed as the assertion message so that a failure shows the full address.
        assertTrue(url, url.startsWith("http://point.example?AppKey=standin-app-key&Nonce="));
        // The user id is inserted into the pattern as it is, and the token must be exactly 32
        // lowercase hex characters at the very end of the URL.
        assertTrue(url, url.matches(".*&userId=" + userId + "&token=[0-9a-f]{32}$"));
        assertTrue(shadowOf(web).getJavascriptInterface("sys") instanceof SystemPlugin);
    }
}
