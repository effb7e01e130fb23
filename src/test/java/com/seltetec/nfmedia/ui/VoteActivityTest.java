/*
 * Exercises VoteActivity for show 301 with a user whose id is kept both in
 * AppApplication.mUserInfo and in DBManager. It covers a vote and its result, refusal for an
 * unknown show or user, and recording a video for the show through SMCCameraActivity and
 * UploadActivity. start fixes every extra except show_result. Each test waits for a button to
 * become enabled before clicking it, since that happens only after setup returns.
 */
package com.seltetec.nfmedia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.arcsoft.SMCCamera.SMCCameraActivity;
import com.seltetec.nfmedia.AppApplication;
import com.seltetec.nfmedia.AppTestSupport;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.db.DBManager;
import com.seltetec.nfmedia.models.VideoEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VoteActivityTest {

    private String user;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        AppApplication.mShowId = "301";
        // One id goes to AppApplication.mUserInfo.userId, to DBManager and to user. The upload
        // test compares user with the upload intent's user_id.
        user = AppApplication.mUserInfo.userId = StandInServer.user("13800000000").get("user_id").getAsString();
        DBManager.getInstance(RuntimeEnvironment.getApplication()).setUserId(user);
        DBManager.getInstance(RuntimeEnvironment.getApplication()).setFirstVideo();
    }

    /** As MainActivityNineGrid.startVoteActivity starts it. */
    private static Activity start(boolean showResult) {
        // timestamp and wid are fixed and a new activity is built per call, so two calls in one
        // test vote twice on the same show.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoteActivity.class)
                .putExtra("show_result", showResult).putExtra("show_lottery", "0")
                .putExtra("timestamp", "1797610000").putExtra("wid", "1");
        return Robolectric.buildActivity(VoteActivity.class, intent).setup().get();
    }

    @Test
    public void voteShowsResultAndSecondVoteIsBusy() throws Exception {
        final Activity vote = start(false);
        final View a = vote.findViewById(R.id.btn_a);
        AppTestSupport.waitFor(a::isEnabled);
        assertEquals("主队", ((TextView) vote.findViewById(R.id.tv_a)).getText().toString());
        a.performClick();
        AppTestSupport.waitFor(() -> vote.findViewById(R.id.layout_vote_result).getVisibility() == View.VISIBLE);
        // After voting for A, the A count reads 1. The SMS share body joins the show, the topic
        // and the vote link.
        assertEquals("1", ((TextView) vote.findViewById(R.id.tv_a_num)).getText().toString());
        // a share of the result sends the show and topic with the vote's link
        vote.findViewById(R.id.btn_share_sms).performClick();
        assertEquals("体育新闻：今晚谁能赢球？http://html.example/share/vote/301",
                shadowOf(vote).getNextStartedActivity().getStringExtra("sms_body"));

        // A second vote on the same show, this time for B, gets the busy toast and leaves the
        // result layout hidden.
        final Activity again = start(false);
        AppTestSupport.waitFor(again.findViewById(R.id.btn_b)::isEnabled);
        again.findViewById(R.id.btn_b).performClick();
        AppTestSupport.waitFor(() -> "小伙伴们太踊跃啦，请稍后再试".equals(AppTestSupport.latestToast()));
        assertEquals(View.GONE, again.findViewById(R.id.layout_vote_result).getVisibility());
    }

    @Test
    public void unknownShowOrUserIsRefused() throws Exception {
        AppApplication.mShowId = "999";
        start(false);
        AppTestSupport.waitFor(() -> "没有节目信息或系统错误".equals(AppTestSupport.latestToast()));
        // mShowId is static, so it is set back to 301 before the user case. An id the server did
        // not issue can still open the vote, but clicking gets the busy toast.
        AppApplication.mShowId = "301";
        DBManager.getInstance(RuntimeEnvironment.getApplication()).setUserId("99999");
        final Activity vote = start(false);
        AppTestSupport.waitFor(vote.findViewById(R.id.btn_a)::isEnabled);
        vote.findViewById(R.id.btn_a).performClick();
        AppTestSupport.waitFor(() -> "小伙伴们太踊跃啦，请稍后再试".equals(AppTestSupport.latestToast()));
    }

    @Test
    public void recordUploadSaveThenPlayTheSavedVideo() throws Exception {
        final Activity vote = start(true);
        final View video = vote.findViewById(R.id.btn_video);
        AppTestSupport.waitFor(video::isEnabled);
        video.performClick();
        Intent record = shadowOf(vote).getNextStartedActivity();
        assertEquals(SMCCameraActivity.class.getName(), record.getComponent().getClassName());
        // With show_result true, the video button starts SMCCameraActivity with a maxVideoLength
        // of 8.
        assertEquals(8, record.getIntExtra("maxVideoLength", 0));

        String recorded = AppTestSupport.recording();
        shadowOf(vote).receiveResult(record, 0, new Intent().putExtra("videofullpath", recorded));
        Intent upload = shadowOf(vote).getNextStartedActivity();
        assertEquals(UploadActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals(recorded, upload.getStringExtra("path"));
        assertEquals(user, upload.getStringExtra("user_id"));

        // A result extra of 12 counts as a failed upload: a failure toast shows and the video
        // button stays enabled. Returning AppTestSupport.upload's intent then succeeds, and the
        // vote screen finishes.
        shadowOf(vote).receiveResult(upload, Activity.RESULT_OK, new Intent().putExtra("result", 12));
        assertEquals("上传失败!", AppTestSupport.latestToast());
        assertTrue(video.isEnabled());
        shadowOf(vote).receiveResult(upload, Activity.RESULT_OK, AppTestSupport.upload(upload));
        AppTestSupport.waitFor(vote::isFinishing);

        // the saved video is the user's video of the show: the result plays it
        final Activity again = start(true);
        AppTestSupport.waitFor(again.findViewById(R.id.btn_video)::isEnabled);
        again.findViewById(R.id.btn_video).performClick();
        Intent play = shadowOf(again).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://main.example/media/" + upload.getStringExtra("path_name"),
                ((VideoEntity) play.getSerializableExtra("video_entity")).videoUrl);
    }
}
