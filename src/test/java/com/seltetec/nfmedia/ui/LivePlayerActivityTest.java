/*
 * Exercises the two live player activities under Robolectric: posting comments, voting, and
 * recording and uploading a clip. setUp clears the static fields in AppApplication (location, show
 * id, user id) and calls setFirstVideo on DBManager, so each test starts logged out with no show
 * loaded. start builds an activity with the channel_name and tab_index extras, keeps its
 * controller for tearDown, and waits until show id 301 and a location are set and the bottom
 * container is visible, which marks the detail load as finished. Tests that post call login first,
 * which writes the same user id into both AppApplication and DBManager.
 */
package com.seltetec.nfmedia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.arcsoft.SMCCamera.SMCCameraActivity;
import com.seltetec.nfmedia.AppApplication;
import com.seltetec.nfmedia.AppTestSupport;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.db.DBManager;
import com.seltetec.nfmedia.widgets.ptr.PullToRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** The old live players, started with the extras they read (channel_name, tab_index); nothing in the tree starts them. */
@RunWith(RobolectricTestRunner.class)
public class LivePlayerActivityTest {

    /**
     * Holds the controller of every activity built by start, so tearDown can pause, stop and
     * destroy each one and none keeps running into the next test.
     */
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        // start waits for mLoacation and mShowId to be set, so they are cleared here to make that
        // wait reflect the new activity's own load.
        AppApplication.mLoacation = null;
        AppApplication.mShowId = null;
        AppApplication.mUserInfo.userId = "";
        DBManager.getInstance(RuntimeEnvironment.getApplication()).setFirstVideo();
    }

    @After
    public void tearDown() {
        for (ActivityController<? extends Activity> c : started) c.pause().stop().destroy();
    }

    private static String login() {
        // Gets the user id the server holds for this phone number and stores it in both places the
        // activities read it from.
        AppApplication.mUserInfo.userId = StandInServer.user("13800000000").get("user_id").getAsString();
        DBManager.getInstance(RuntimeEnvironment.getApplication()).setUserId(AppApplication.mUserInfo.userId);
        return AppApplication.mUserInfo.userId;
    }

    private <T extends Activity> T start(Class<T> cls, int tab) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls)
                .putExtra("channel_name", "GDTY").putExtra("tab_index", tab);
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(c);
        final T live = c.get();
        // All three conditions must hold, so no control is clicked before the show detail has been
        // applied.
        AppTestSupport.waitFor(() -> "301".equals(AppApplication.mShowId) && AppApplication.mLoacation != null
                && live.findViewById(R.id.bottomContainer).getVisibility() == View.VISIBLE);
        return live;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void liveDetailCommentAndVote() throws Exception {
        login();
        final LivePlayerActivity2 live = start(LivePlayerActivity2.class, 0);
        assertTrue(text(live, R.id.tv_marquee).startsWith("今晚19:00体育新闻"));
        live.findViewById(R.id.ico_play).performClick();
        // Tapping play hides the cover image layer.
        assertEquals(View.GONE, live.findViewById(R.id.top_image_layer).getVisibility());

        ((EditText) live.findViewById(R.id.et_comment)).setText("主队加油");
        live.findViewById(R.id.btn_sendComments).performClick();
        // Posting is asynchronous, so the test waits for the success toast, then forces a
        // pull-to-refresh to reload the list.
        AppTestSupport.waitFor(() -> "发表评论成功!".equals(AppTestSupport.latestToast()));
        ((PullToRefreshLayout) live.findViewById(R.id.pull_refresh_view)).autoRefreshing();
        final ListView comments = (ListView) live.findViewById(R.id.pull_content_view);
        AppTestSupport.waitFor(() -> comments.getAdapter().getCount() == 1);
        // getView is called with a null convertView, so the first row is inflated fresh and its
        // comment text can be read.
        assertEquals("主队加油", ((LivePlayerActivity2.CommentsAdapter) comments.getAdapter()).getView(0, null, comments)
                .<TextView>findViewById(R.id.tv_userComments).getText().toString());

        live.findViewById(R.id.tabVote).performClick();
        final RadioButton b = (RadioButton) live.findViewById(R.id.rb_b);
        // The option labels come from the server; the comparison includes their leading space.
        AppTestSupport.waitFor(() -> " 客队".contentEquals(b.getText()));
        b.setChecked(true);
        live.findViewById(R.id.voteBtn).performClick();
        // Voting for option b shows the progress view, a count of 1 for the second option and its
        // chosen mark.
        AppTestSupport.waitFor(() -> live.findViewById(R.id.vote_progress).getVisibility() == View.VISIBLE);
        assertEquals(" 1", text(live, R.id.tv_progress_v2));
        assertEquals(View.VISIBLE, live.findViewById(R.id.iv_choose_2).getVisibility());
    }

    @Test
    public void speakRecordsEighteenSecondsUploadsAndSavesTheVideo() throws Exception {
        String user = login();
        LivePlayerActivity2 live = start(LivePlayerActivity2.class, 1);
        live.findViewById(R.id.iv_speek).performClick();
        Intent record = shadowOf(live).getNextStartedActivity();
        assertEquals(SMCCameraActivity.class.getName(), record.getComponent().getClassName());
        // The speak button starts the camera activity with a maximum length of 18 passed in
        // maxVideoLength.
        assertEquals(18, record.getIntExtra("maxVideoLength", 0));

        String recorded = AppTestSupport.recording();
        // The camera result is delivered with result code 0, and the activity still reads
        // videofullpath and passes that path on to UploadActivity along with the user id.
        shadowOf(live).receiveResult(record, 0, new Intent().putExtra("videofullpath", recorded));
        final Intent upload = shadowOf(live).getNextStartedActivity();
        assertEquals(UploadActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals(recorded, upload.getStringExtra("path"));
        assertEquals(user, upload.getStringExtra("user_id"));
        // The poll below repeats the request until the saved videos for show 301 and this user
        // include the uploaded path_name.
        shadowOf(live).receiveResult(upload, Activity.RESULT_OK, AppTestSupport.upload(upload));
        // saved as the user's video of the show
        AppTestSupport.waitFor(() -> MyFavoriteActivityTest.post("http://typeb.example/voteFlow/get_video_data", "show_id=301&user_id=" + user)
                .contains("/media/" + upload.getStringExtra("path_name")));
        // An OK result whose result extra is 12 is handled as a failure and shows the
        // upload-failed toast.
        shadowOf(live).receiveResult(upload, Activity.RESULT_OK, new Intent().putExtra("result", 12));
        assertEquals("上传失败!", AppTestSupport.latestToast());
    }

    @Test
    public void loginEmptyCommentNoChoiceAndNewTab() throws Exception {
        LivePlayerActivity2 live = start(LivePlayerActivity2.class, 0);
        live.findViewById(R.id.btn_sendComments).performClick();
        // Sending while logged out opens login before the comment text is checked.
        assertEquals(LoginActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
        login();
        live.findViewById(R.id.btn_sendComments).performClick();
        // Once logged in, an empty comment and a vote with no option chosen each only show a
        // toast.
        assertEquals("评论内容不能为空!", AppTestSupport.latestToast());
        live.findViewById(R.id.voteBtn).performClick();
        assertEquals("请选择后再投票!", AppTestSupport.latestToast());
        // started again with another tab, the screen switches to it
        live.onNewIntent(new Intent().putExtra("tab_index", 2));
        assertEquals(View.VISIBLE, live.findViewById(R.id.voteContainer).getVisibility());
        assertEquals(View.GONE, live.findViewById(R.id.commentsContainer).getVisibility());
    }

    @Test
    public void firstLivePlayerLoadsDetailAndVotePage() throws Exception {
        login();
        // A location is set before start here, so start's wait on mLoacation holds without the
        // activity filling it.
        AppApplication.mLoacation = new com.seltetec.nfmedia.models.LocationModel();
        final LivePlayerActivity live = start(LivePlayerActivity.class, 0);
        assertTrue(text(live, R.id.tv_marquee).endsWith("点击此处观看最新视频集锦"));
        live.findViewById(R.id.tabVote).performClick();
        // this first version only shows the vote result page; not voted yet, the result stays hidden
        AppTestSupport.waitFor(() -> live.mGetVote);
        assertEquals(View.GONE, live.findViewById(R.id.vote_progress).getVisibility());
    }
}
