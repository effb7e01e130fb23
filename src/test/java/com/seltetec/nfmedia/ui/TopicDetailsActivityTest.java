/*
 * Tests the topic detail screen: vote forms with single and multiple choice, praising the topic
 * and hot comments, and the entries to other screens. setUp starts the server, launches
 * LoadingActivity and takes the screen it starts, which leaves the config stored, then clears the
 * user id so each test starts logged out; login signs in as the server's user. open builds the
 * screen for a topic id, waits for its web page URL, reports the page finished by hand and waits
 * until the comment list shows. Tests must call login before open when the page should load for a
 * signed-in user.
 */
package com.seltetec.nfmedia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seltetec.nfmedia.AppTestSupport;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.db.DBManager;
import com.seltetec.nfmedia.model.ShareInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TopicDetailsActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        // LoadingActivity stores the config the screen takes its server from.
        Activity loading = AppTestSupport.launch().get();
        AppTestSupport.nextStarted(loading);
        DBManager.getInstance(loading).setUserId("");
    }

    static void login() {
        // Uses the user_id that StandInServer holds for the test user, so later requests are made
        // as that user.
        DBManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication())
                .setUserId(StandInServer.user("13800000000").get("user_id").getAsString());
    }

    /** Opens a topic as HomeFragment does and lets its page finish loading. */
    private static TopicDetailsActivity open(String topicId) throws Exception {
        Intent intent = new Intent().putExtra("topic_id", topicId);
        final TopicDetailsActivity a = Robolectric.buildActivity(TopicDetailsActivity.class, intent).setup().get();
        final WebView web = (WebView) a.findViewById(R.id.webview);
        // The page URL is set asynchronously, so the test waits for it before reading it.
        AppTestSupport.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String page = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://html.example/topic/" + topicId + ".html", page);
        // No page is really loaded, so onPageFinished is called by hand; the comment list becomes
        // visible only after it.
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        AppTestSupport.waitFor(() -> a.findViewById(R.id.list_comment).getVisibility() == View.VISIBLE);
        return a;
    }

    private static void check(ListView list, int row) {
        // Clicks the check box of the given option row.
        list.getChildAt(row).findViewById(R.id.checkedView).performClick();
    }

    private static boolean chosen(Activity a, int row) {
        ListView result = (ListView) a.findViewById(R.id.list_progress);
        // A result row is marked as the user's choice when its id_img_choose icon is visible.
        return result.getChildAt(row).findViewById(R.id.id_img_choose).getVisibility() == View.VISIBLE;
    }

    @Test
    public void voteFormCommitsAndShowsResult() throws Exception {
        login();
        final TopicDetailsActivity a = open("101");
        assertEquals(View.VISIBLE, a.findViewById(R.id.id_vote).getVisibility());
        assertEquals("今晚谁能赢球？", ((TextView) a.findViewById(R.id.subject)).getText().toString());
        // Row 1 is the second option; after commit the result list shows it chosen with one vote.
        check((ListView) a.findViewById(R.id.list_vote), 1);
        a.findViewById(R.id.commit).performClick();
        AppTestSupport.waitFor(() -> a.findViewById(R.id.id_vote_result).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.id_vote).getVisibility());
        assertTrue(AppTestSupport.texts(a.findViewById(R.id.list_progress)).contains("1票"));
        assertTrue(chosen(a, 1));
        // The vote also earns a reward, announced in a toast.
        assertEquals("恭喜你获得5个" + a.getString(R.string.lichee_coin), AppTestSupport.latestToast());
        // Opened again, the user's earlier choice shows the result instead of the form.
        Activity again = open("101");
        AppTestSupport.waitFor(() -> again.findViewById(R.id.id_vote_result).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, again.findViewById(R.id.id_vote).getVisibility());
    }

    @Test
    public void multipleChoiceKeepsItsLimitAndEmptyVoteIsRefused() throws Exception {
        login();
        final TopicDetailsActivity a = open("102");
        AppTestSupport.waitFor(() -> a.findViewById(R.id.id_vote).getVisibility() == View.VISIBLE);
        // Committing with nothing checked is refused with a toast and no request.
        a.findViewById(R.id.commit).performClick();
        assertEquals("请先投票!", AppTestSupport.latestToast());
        ListView options = (ListView) a.findViewById(R.id.list_vote);
        check(options, 0);
        check(options, 1);
        check(options, 2); // limit 2: the latest choice (B) gives way
        a.findViewById(R.id.commit).performClick();
        // Commit is disabled at once after the click, before the result arrives, so it cannot be
        // sent twice.
        assertFalse(a.findViewById(R.id.commit).isEnabled());
        AppTestSupport.waitFor(() -> a.findViewById(R.id.id_vote_result).getVisibility() == View.VISIBLE);
        assertTrue(chosen(a, 0));
        assertFalse(chosen(a, 1));
        // Rows 0 and 2 end up chosen and row 1 not, which is the limit-of-2 rule from the checks
        // above.
        assertTrue(chosen(a, 2));
        assertEquals("投票成功!", AppTestSupport.latestToast());
    }

    @Test
    public void praiseNeedsLoginThenCountsOnce() throws Exception {
        final TopicDetailsActivity a = open("101");
        // Logged out, praise opens LoginActivity and shows the login toast.
        a.findViewById(R.id.id_praise).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(a.getString(R.string.request_login), AppTestSupport.latestToast());
        login();
        a.findViewById(R.id.id_praise).performClick();
        // The count rises to 13 and the praise button is then disabled, so the topic can be
        // praised only once.
        AppTestSupport.waitFor(() -> "13".equals(((TextView) a.findViewById(R.id.id_praise_txt)).getText().toString()));
        assertEquals("点赞成功!", AppTestSupport.latestToast());
        assertFalse(a.findViewById(R.id.id_praise).isEnabled());
    }

    @Test
    public void hotCommentPraiseUpdatesItsRow() throws Exception {
        login();
        final TopicDetailsActivity a = open("101");
        final ListView hot = (ListView) a.findViewById(R.id.list_hot_comment);
        // Topic 101 has two hot comments; the first starts with the unpraised icon.
        assertEquals(2, hot.getAdapter().getCount());
        assertEquals("主队必胜！", ((TextView) hot.getChildAt(0).findViewById(R.id.id_txt_comment)).getText().toString());
        assertEquals(R.drawable.ic_comment_praise, praiseIcon(hot.getChildAt(0).findViewById(R.id.id_ic_praise)));
        hot.getChildAt(0).findViewById(R.id.id_ic_praise).performClick();
        // The row's count becomes 5 and its icon switches to the praised one.
        AppTestSupport.waitFor(() -> "5".equals(((TextView) hot.getChildAt(0).findViewById(R.id.id_txt_praise_num)).getText().toString()));
        assertEquals("点赞成功!", AppTestSupport.latestToast());
        assertEquals(R.drawable.ic_comment_praised, praiseIcon(hot.getChildAt(0).findViewById(R.id.id_ic_praise)));
        // A praised comment is not sent again.
        ShadowDialog.reset();
        hot.getChildAt(0).findViewById(R.id.id_ic_praise).performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** The resource a comment row's praise icon shows. */
    public static int praiseIcon(View icon) {
        // Returns the resource id the icon's drawable was created from, which tells the praised
        // icon from the unpraised one.
        return shadowOf(((ImageView) icon).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void entriesOpenTheirScreens() throws Exception {
        login();
        TopicDetailsActivity a = open("101");
        // Topic 101 shows the look-back player container.
        assertEquals(View.VISIBLE, a.findViewById(R.id.id_lookback_mediaPlayerContainer).getVisibility());
        a.findViewById(R.id.id_txt_more_comment).performClick();
        Intent comments = shadowOf(a).getNextStartedActivity();
        assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("101", comments.getStringExtra("topic_id"));
        assertTrue(comments.getBooleanExtra("fromTopic", false));
        a.findViewById(R.id.id_capture_img).performClick();
        assertEquals(CaptureActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The toolbar's right image opens the share dialog; its QQ button starts ShareActivity
        // with share type 3.
        a.getToolbarRightImg().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.id_share_qq).performClick();
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        ShareInfo info = (ShareInfo) share.getSerializableExtra("share_info");
        assertEquals(3, info.getShareType());
        WebView web = (WebView) a.findViewById(R.id.webview);
        // A device reports the shown page as the web view's URL, Robolectric the last script run.
        web.loadUrl("http://html.example/topic/101.html");
        // A link on html.example opens inside the app in WebPageActivity, while a link on another
        // host is handed to ACTION_VIEW.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://html.example/rules.html");
        Intent link = shadowOf(a).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("http://html.example/rules.html", link.getStringExtra("load_url"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://outside.example/page.html");
        Intent outside = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://outside.example/page.html", outside.getDataString());
        // The sports-living entry broadcasts ACTION_OPEN_LIVING and finishes the screen; only the
        // latest broadcast is checked.
        a.findViewById(R.id.id_sportsliving).performClick();
        assertEquals("com.seltetec.nfmedia.ACTION_OPEN_LIVING", shadowOf(a.getApplication()).getBroadcastIntents()
                .get(shadowOf(a.getApplication()).getBroadcastIntents().size() - 1).getAction());
        assertTrue(a.isFinishing());

        TopicDetailsActivity speak = open("102");
        // Topic 102 shows its 8-second length, and the loudspeaker opens VideoListActivity with
        // the topic as object_id, length 8 and list type 1.
        assertEquals("8‘’", ((TextView) speak.findViewById(R.id.id_seconds_txt)).getText().toString());
        speak.findViewById(R.id.id_loudspeek_img).performClick();
        Intent videos = shadowOf(speak).getNextStartedActivity();
        assertEquals(VideoListActivity.class.getName(), videos.getComponent().getClassName());
        assertEquals("102", videos.getStringExtra("object_id"));
        assertEquals(8, videos.getIntExtra("video_recored_length", 0));
        assertEquals(1, videos.getIntExtra("video_list_type", 0));
    }
}
