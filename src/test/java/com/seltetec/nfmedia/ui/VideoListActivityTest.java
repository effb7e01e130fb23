/*
 * Exercises VideoListActivity in two list types: 1 for a topic's public videos and 2 for the
 * signed-in user's own videos. open builds a list and waits until the grid has more than two
 * items. record walks the speak entry through VideoRecordActivity and an upload, then returns the
 * upload intent. The tests then read the own list's selected video and item order to see those
 * uploads appear. Sign-in state is the user id in DBManager: setUp clears it, and tests set it
 * directly or through TopicDetailsActivityTest.login.
 */
package com.seltetec.nfmedia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.seltetec.nfmedia.AppTestSupport;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.adapter.RecyclerViewAdapter;
import com.seltetec.nfmedia.db.DBManager;
import com.seltetec.nfmedia.model.ShareInfo;
import com.seltetec.nfmedia.model.VideoModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {

    /**
     * The started activity gives DBManager a context. The empty user id leaves each test signed
     * out until it logs in, which is why the first toolbar and speak clicks lead to LoginActivity.
     */
    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        Activity loading = AppTestSupport.launch().get();
        AppTestSupport.nextStarted(loading);
        DBManager.getInstance(loading).setUserId("");
    }

    /** As TopicDetailsActivity's speak entry opens it. */
    private static VideoListActivity open(int type, String topic) throws Exception {
        // The length of 18 given here is the value record later expects on the recorder intent, so
        // the list passes it through unchanged.
        Intent intent = new Intent().putExtra("video_list_type", type).putExtra("object_id", topic)
                .putExtra("video_recored_length", 18);
        final VideoListActivity a = Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
        final RecyclerView grid = (RecyclerView) a.findViewById(R.id.id_recycler_view);
        // Waiting for more than two items ensures that position 2, which
        // recordNeedsLoginThenOpensRecorderAndOwnList clicks, exists before any assertion runs.
        AppTestSupport.waitFor(() -> grid.getAdapter().getItemCount() > 2);
        return a;
    }

    @Test
    public void gridSharesTheChosenVideo() throws Exception {
        VideoListActivity a = open(1, "101");
        RecyclerView grid = (RecyclerView) a.findViewById(R.id.id_recycler_view);
        assertTrue(AppTestSupport.texts(grid).containsAll(java.util.Arrays.asList("球迷小王", "测试用户")));
        a.getToolbarRightImg().performClick(); // the public list's right image opens the own list
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // showShareDialog is called directly. Its sina entry starts ShareActivity with a ShareInfo
        // of share type 4 and the server's page link for the video.
        a.showShareDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.id_share_sina).performClick();
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        ShareInfo info = (ShareInfo) share.getSerializableExtra("share_info");
        assertEquals(4, info.getShareType());
        assertEquals("http://html.example/video/701", info.getLinkUrl());
        // the other topic that opens this list has its own videos
        assertTrue(AppTestSupport.texts(open(1, "102").findViewById(R.id.id_recycler_view)).contains("广州老球迷"));
    }

    @Test
    public void recordNeedsLoginThenOpensRecorderAndOwnList() throws Exception {
        VideoListActivity a = open(1, "101");
        a.findViewById(R.id.id_loudspeek_img).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // After login, the same speak entry leads to VideoRecordActivity instead of LoginActivity,
        // which record relies on.
        TopicDetailsActivityTest.login();
        Intent upload = record(a, "101");
        a.getToolbarRightImg().performClick();
        Intent own = shadowOf(a).getNextStartedActivity();
        assertEquals(2, own.getIntExtra("video_list_type", 0));
        VideoListActivity mine = open(2, "101");
        assertEquals("我的视频", mine.getTitle().toString());
        // mSelectedVideo is read by reflection. On a freshly opened own list it holds the upload
        // just made, whose content id is the media URL plus the upload intent's path_name.
        VideoModel newest = ReflectionHelpers.getField(mine, "mSelectedVideo");
        assertEquals("http://main.example/media/" + upload.getStringExtra("path_name"), newest.getContentId());
        // The own list shares: a video that may not be shared says why.
        RecyclerView grid = (RecyclerView) mine.findViewById(R.id.id_recycler_view);
        // The item at position 2 may not be shared, so the own list's right image shows the
        // refusal toast for it.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        mine.getToolbarRightImg().performClick();
        assertEquals("该视频暂不能分享", AppTestSupport.latestToast());
        // no recording for a topic the server does not know
        VideoListActivity unknown = Robolectric.buildActivity(VideoListActivity.class,
                new Intent().putExtra("video_list_type", 1).putExtra("object_id", "999")).setup().get();
        unknown.findViewById(R.id.id_loudspeek_img).performClick();
        AppTestSupport.waitFor(() -> "话题不存在".equals(AppTestSupport.latestToast()));
    }

    @Test
    public void ownListOfAUserWithoutPhoneHoldsOnlyTheirUploadsNewestFirst() throws Exception {
        // Signs in through third_user_login with a qq openid and user type 3, giving an account
        // not created from a number. Its id goes straight into DBManager.
        String qqUser = JsonParser.parseString(MyFavoriteActivityTest.post("http://main.example/userManage/third_user_login",
                "user_id=qq-openid-3&user_type=3")).getAsJsonObject().get("user_id").getAsString();
        DBManager.getInstance(RuntimeEnvironment.getApplication()).setUserId(qqUser);
        VideoListActivity a = open(1, "102");
        String first = record(a, "102").getStringExtra("path_name");
        // Moving the clock by one second separates the two uploads in time, so the expected order
        // (second first, then first) does not rest on equal times.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        String second = record(a, "102").getStringExtra("path_name");
        VideoListActivity mine = open(2, "102");
        List<String> own = new ArrayList<String>();
        // mAdapter is read by reflection and each item's content id is collected in adapter order.
        // The equality check therefore tests both which uploads are listed and their order.
        for (Object v : ((RecyclerViewAdapter<?>) ReflectionHelpers.getField(mine, "mAdapter")).getDatas())
            own.add(((VideoModel) v).getContentId());
        assertEquals(Arrays.asList("http://main.example/media/" + second, "http://main.example/media/" + first), own);
    }

    /** Records a video for the topic from the list's speak entry and uploads it; the upload's intent. */
    private static Intent record(VideoListActivity a, String topic) throws Exception {
        a.findViewById(R.id.id_loudspeek_img).performClick();
        Intent record = AppTestSupport.nextStarted(a);
        assertEquals(VideoRecordActivity.class.getName(), record.getComponent().getClassName());
        assertEquals(topic, record.getStringExtra("object_id"));
        assertEquals(18, record.getIntExtra("video_recored_length", 0));
        // the recorder's video is uploaded and becomes the user's own
        VideoRecordActivity recorder = Robolectric.buildActivity(VideoRecordActivity.class, record).setup().get();
        // The recorder starts the camera during setup. The camera result carries result code 0,
        // yet the videofullpath extra alone makes the recorder start the upload. Returning
        // AppTestSupport.upload's intent as RESULT_OK then ends in the success toast.
        Intent camera = shadowOf(recorder).getNextStartedActivity();
        shadowOf(recorder).receiveResult(camera, 0, new Intent().putExtra("videofullpath", AppTestSupport.recording()));
        Intent upload = shadowOf(recorder).getNextStartedActivity();
        shadowOf(recorder).receiveResult(upload, Activity.RESULT_OK, AppTestSupport.upload(upload));
        assertEquals("上传成功", AppTestSupport.latestToast());
        return upload;
    }
}
