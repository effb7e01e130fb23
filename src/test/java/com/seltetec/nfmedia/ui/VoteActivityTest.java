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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VoteActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        AppApplication.mShowId = "301";
        AppApplication.mUserInfo.userId = "u1";
        DBManager.getInstance(RuntimeEnvironment.getApplication()).setFirstVideo();
    }

    /** As MainActivityNineGrid.startVoteActivity starts it. */
    private static Activity start(boolean showResult) {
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
        assertEquals("1", ((TextView) vote.findViewById(R.id.tv_a_num)).getText().toString());

        final Activity again = start(false);
        AppTestSupport.waitFor(again.findViewById(R.id.btn_b)::isEnabled);
        again.findViewById(R.id.btn_b).performClick();
        AppTestSupport.waitFor(() -> "小伙伴们太踊跃啦，请稍后再试".equals(AppTestSupport.latestToast()));
        assertEquals(View.GONE, again.findViewById(R.id.layout_vote_result).getVisibility());
    }

    @Test
    public void recordUploadThenSaveVideoCloses() throws Exception {
        final Activity vote = start(true);
        final View video = vote.findViewById(R.id.btn_video);
        AppTestSupport.waitFor(video::isEnabled);
        video.performClick();
        Intent record = shadowOf(vote).getNextStartedActivity();
        assertEquals(SMCCameraActivity.class.getName(), record.getComponent().getClassName());
        assertEquals(8, record.getIntExtra("maxVideoLength", 0));

        shadowOf(vote).receiveResult(record, 0, new Intent().putExtra("videofullpath", "/sdcard/v.mp4"));
        Intent upload = shadowOf(vote).getNextStartedActivity();
        assertEquals(UploadActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals("/sdcard/v.mp4", upload.getStringExtra("path"));
        assertEquals("u1", upload.getStringExtra("user_id"));

        shadowOf(vote).receiveResult(upload, Activity.RESULT_OK, new Intent().putExtra("result", 12));
        assertEquals("上传失败!", AppTestSupport.latestToast());
        assertTrue(video.isEnabled());
        shadowOf(vote).receiveResult(upload, Activity.RESULT_OK, new Intent().putExtra("result", 11));
        AppTestSupport.waitFor(vote::isFinishing);
    }
}
