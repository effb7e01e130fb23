/*
 * Robolectric tests of the live tab in MainActivity: playback gated by network type, full screen
 * and back, praise, comments and look-back after login, and retry while offline. setUp follows the
 * launch flow and clears both the DBManager user id and the cached "UserModel", so every test
 * starts logged out. It keeps the ActivityController so a test can deliver a configuration change.
 * openLiving clicks the living tab and waits for known live text to appear; text and clickText
 * read a TextView by id or click the first view matching a label.
 */
package com.seltetec.nfmedia.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.seltetec.nfmedia.AppTestSupport;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.model.LivingModel;
import com.seltetec.nfmedia.model.UserModel;
import com.seltetec.nfmedia.tools.CacheHelper;
import com.seltetec.nfmedia.db.DBManager;
import com.seltetec.nfmedia.ui.CommentListActivity;
import com.seltetec.nfmedia.ui.TopicDetailsActivityTest;
import com.seltetec.nfmedia.ui.LoginActivity;
import com.seltetec.nfmedia.ui.LookBackVideoActivity;
import com.seltetec.nfmedia.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LivingFragmentTest {

    /**
     * Kept because configurationChange is only available on the controller, not on the activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        Intent next = AppTestSupport.nextStarted(AppTestSupport.launch().get());
        DBManager.getInstance(RuntimeEnvironment.getApplication()).setUserId(null);
        // Both the database user id and the cached UserModel are cleared; the login test sets both
        // back.
        CacheHelper.clear(RuntimeEnvironment.getApplication(), "UserModel");
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        main = controller.get();
    }

    @Test
    public void liveShowPlaysAfterMobileConfirmAndGoesFullScreen() throws Exception {
        openLiving();
        // With the network reported as mobile, pressing play only shows the is_mobile_network tip
        // and sets no video URI until the user confirms.
        main.findViewById(R.id.icon_play).performClick();
        assertEquals(main.getString(R.string.is_mobile_network), text(R.id.id_net_tips));
        VideoView video = (VideoView) main.findViewById(R.id.id_video_player);
        assertEquals(null, shadowOf(video).getVideoURIString());
        main.findViewById(R.id.id_handle_net).performClick();
        assertEquals("http://main.example/media/live.mp4", shadowOf(video).getVideoURIString());
        // Calling the prepared listener by hand with a new MediaPlayer stands for preparation
        // finishing, which must move the shadow into START.
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        // The full-screen control is found by its label, not by an id.
        clickText("全屏");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        // The test delivers a landscape configuration itself, so the activity sees the rotation it
        // requested before back is pressed.
        Configuration land = new Configuration(main.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(land);
        // In full screen, back must return to portrait and leave the activity running instead of
        // finishing it.
        main.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        assertFalse(main.isFinishing());
    }

    @Test
    public void liveCommentsPraiseAndEntriesAfterLogin() throws Exception {
        // A user id is taken from StandInServer.user for this phone number so that server-side
        // praise is tied to a known user.
        String userId = StandInServer.user("13800000000").get("user_id").getAsString();
        DBManager.getInstance(main).setUserId(userId);
        // Setting both the id and the cached UserModel matches the two values cleared in setUp.
        CacheHelper.putObj(main, "UserModel", new UserModel(1, userId, "测试用户", ""));
        openLiving();
        // praiseIcon from TopicDetailsActivityTest gives the drawable resource the praise view
        // shows, so the icon switch to ic_comment_praised can be compared by id.
        assertEquals(R.drawable.ic_comment_praise, TopicDetailsActivityTest.praiseIcon(main.findViewById(R.id.id_ic_praise)));
        main.findViewById(R.id.id_ic_praise).performClick();
        // The praise request completes asynchronously; only after its success toast are the count
        // of 1 and the praised icon checked.
        AppTestSupport.waitFor(() -> "点赞成功!".equals(AppTestSupport.latestToast()));
        assertEquals("1", text(R.id.id_txt_praise_num));
        assertEquals(R.drawable.ic_comment_praised, TopicDetailsActivityTest.praiseIcon(main.findViewById(R.id.id_ic_praise)));

        main.findViewById(R.id.ic_chat_living).performClick();
        Intent comments = shadowOf(main).getNextStartedActivity();
        assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
        // The comment list receives the LivingModel as a serializable extra, and its show id must
        // be 301.
        assertEquals(Integer.valueOf(301), ((LivingModel) comments.getSerializableExtra("LivingModel")).getShowId());
        // Logged in, the switch button opens LookBackVideoActivity; the offline test shows that
        // logged out it opens LoginActivity.
        main.findViewById(R.id.id_switch_btn).performClick();
        assertEquals(LookBackVideoActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineAsksToRetryAndLookBackNeedsLogin() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so that it can be restored later in this test.
        android.net.NetworkInfo mobile = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        main.findViewById(R.id.id_living_container).performClick();
        // Idling the main looper runs the work the click posted, so the loadingfailed text is in
        // place before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.loadingfailed), text(R.id.id_waiting_loading_txt));
        main.findViewById(R.id.icon_play).performClick();
        assertEquals(main.getString(R.string.network_not_available), text(R.id.id_net_tips));

        shadowOf(cm).setActiveNetworkInfo(mobile);
        main.findViewById(R.id.id_handle_net).performClick();
        main.findViewById(R.id.id_handle_net).performClick();
        // After the network is restored, playback is polled for until the live URI is set on the
        // video view.
        AppTestSupport.waitFor(() -> "http://main.example/media/live.mp4".equals(
                shadowOf((VideoView) main.findViewById(R.id.id_video_player)).getVideoURIString()));

        main.findViewById(R.id.id_switch_btn).performClick();
        // setUp left the user logged out, so look-back shows the request_login toast and starts
        // LoginActivity.
        assertEquals(main.getString(R.string.request_login), AppTestSupport.latestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private void openLiving() throws Exception {
        main.findViewById(R.id.id_living_container).performClick();
        // The page counts as loaded once the known live text is anywhere in the window; the centre
        // loading view must then be hidden.
        AppTestSupport.waitFor(() -> AppTestSupport.texts(main.getWindow().getDecorView()).contains("直播画面很清楚"));
        assertEquals(View.GONE, main.findViewById(R.id.id_center_loading).getVisibility());
    }

    private String text(int id) {
        // The cast fails if the id is not a TextView.
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void clickText(String label) {
        java.util.ArrayList<View> found = new java.util.ArrayList<View>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the label, ignoring case; only
        // the first match is clicked, and an empty result throws IndexOutOfBoundsException.
        main.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }
}
