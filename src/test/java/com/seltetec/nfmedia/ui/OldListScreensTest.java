/*
 * Covers several older list and form screens against the server started in setUp, with a logged-in
 * userId. The favourites test saves two entries through saveFavo, opens one in NFVideoPlayer, then
 * deletes the second in edit mode. Other tests open a video from the funny grid and from the
 * timeline, and post and view a text comment. They also check that NotMatchActivity calls the
 * close handler registered on AppApplication before starting CaptureActivity, and that
 * NoticeActivity swaps a tab's background on click. loaded() gates each list, which is read only
 * after it shows the expected number of rows.
 */
package com.seltetec.nfmedia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.seltetec.nfmedia.AppApplication;
import com.seltetec.nfmedia.AppTestSupport;
import com.seltetec.nfmedia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class OldListScreensTest {

    /**
     * Logged-in user id, sent as the user_id cookie by saveFavo.
     */
    private String userId;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        userId = MainActivityNineGridTest.login();
    }

    /**
     * Gates on the number of row views equalling rows; only rows laid out count, so it fits short
     * lists like these.
     */
    private static ListView loaded(Activity a, int id, final int rows) throws Exception {
        final ListView list = (ListView) a.findViewById(id);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() == rows;
            }
        });
        return list;
    }

    /**
     * Posts a favourite straight to the server with the user's cookie, signal 1 and offset 1, so
     * the list has entries before its screen opens.
     */
    private void saveFavo(String title, String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://favor.example/voteFlow/save_favo").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Cookie", "user_id=" + userId);
        OutputStream out = c.getOutputStream();
        out.write(("program=" + title + "&url1=" + url + "&pic1=&offset=1&signal_no=1").getBytes("UTF-8"));
        out.close();
        c.getInputStream().close();
    }

    @Test
    public void favouritesListPlaysAndDeletesTheSelected() throws Exception {
        saveFavo("A", "http://main.example/media/a.mp4");
        saveFavo("B", "http://main.example/media/b.mp4");
        Activity favo = Robolectric.buildActivity(FavoListActivity.class).setup().get();
        ListView list = loaded(favo, R.id.lv_favo, 2);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent play = shadowOf(favo).getNextStartedActivity();
        assertEquals(NFVideoPlayer.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getBooleanExtra("from_favo", false));
        favo.findViewById(R.id.btn_edit).performClick();
        // Delete with nothing checked only raises a toast, and the list keeps both rows.
        favo.findViewById(R.id.btn_delete).performClick();
        assertEquals("请选择需要删除的收藏项", AppTestSupport.latestToast());
        // The first row's text is kept to show that the delete removed the checked second row and
        // not the first.
        String kept = AppTestSupport.texts(list.getChildAt(0)).get(0);
        list.getChildAt(1).findViewById(R.id.chk_favo).performClick();
        favo.findViewById(R.id.btn_delete).performClick();
        // Waiting for one row proves the checked entry is gone.
        loaded(favo, R.id.lv_favo, 1);
        assertEquals(kept, AppTestSupport.texts(list).get(0));
    }

    @Test
    public void funnyGridOpensTheVideo() throws Exception {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), FunnyActivity.class)
                .putExtra(FunnyActivity.EXTRA_URL, "/voteFlow/get_video_list").putExtra(FunnyActivity.EXTRA_TITLE, "最搞笑");
        Activity funny = Robolectric.buildActivity(FunnyActivity.class, it).setup().get();
        ListView list = loaded(funny, R.id.list_data, 1);
        assertEquals("精彩进球", AppTestSupport.texts(list).get(0));
        list.getChildAt(0).findViewById(R.id.img1).performClick();
        Intent play = shadowOf(funny).getNextStartedActivity();
        // startsWith also accepts any class whose name begins with VideoPlayActivity's name.
        assertTrue(play.getComponent().getClassName().startsWith(VideoPlayActivity.class.getName()));
    }

    @Test
    public void timeLineListsNewestVideosAndOpensOne() throws Exception {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), TimeLineActivity.class)
                .putExtra("request_url", "http://main.example/voteFlow/newest_video_json");
        Activity line = Robolectric.buildActivity(TimeLineActivity.class, it).setup().get();
        ListView list = loaded(line, R.id.lv_data, 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent play = shadowOf(line).getNextStartedActivity();
        assertEquals(VideoPlayActivityNew.class.getName(), play.getComponent().getClassName());
        // The timeline marks the start with start_from set to from_timeline.
        assertEquals("from_timeline", play.getStringExtra("start_from"));
    }

    @Test
    public void textCommentIsPostedOrShownReadOnly() throws Exception {
        AppApplication.mShowId = "301";
        Activity comment = Robolectric.buildActivity(TextCommentActivity.class).setup().get();
        EditText et = (EditText) comment.findViewById(R.id.et_content);
        comment.findViewById(R.id.btn_edit).performClick();
        assertEquals("请输入评论内容", AppTestSupport.latestToast());
        StringBuilder tooLong = new StringBuilder();
        // A string of 76 copies of one character is refused with the length toast, while the
        // four-character comment that follows goes through.
        for (int i = 0; i < 76; i++) tooLong.append("长");
        et.setText(tooLong);
        comment.findViewById(R.id.btn_edit).performClick();
        assertEquals("评论内容最大不超过150个字符", AppTestSupport.latestToast());
        et.setText("主队加油");
        comment.findViewById(R.id.btn_edit).performClick();
        final Activity c = comment;
        // A successful post finishes the screen, with EXTRA_RESULT true in its result intent.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return c.isFinishing();
            }
        });
        assertTrue(shadowOf(comment).getResultIntent().getBooleanExtra(TextCommentActivity.EXTRA_RESULT, false));

        // With EXTRA_COMMENT set, the screen only shows the text: the field is disabled and the
        // edit button is hidden.
        Intent view = new Intent(RuntimeEnvironment.getApplication(), TextCommentActivity.class)
                .putExtra(TextCommentActivity.EXTRA_COMMENT, "主队加油");
        Activity readOnly = Robolectric.buildActivity(TextCommentActivity.class, view).setup().get();
        assertTrue(!readOnly.findViewById(R.id.et_content).isEnabled());
        assertTrue(!readOnly.findViewById(R.id.btn_edit).isShown());
    }

    @Test
    public void notMatchClosesTheRegisteredScreenAndRecapturesNoticeSwitchesTabs() throws Exception {
        // A one-element array lets the anonymous handler record the call, since captured locals
        // must be effectively final.
        final boolean[] closed = new boolean[1];
        ((AppApplication) RuntimeEnvironment.getApplication()).setIFHandlerClose(new AppApplication.HandlerCloseActivity() {
            @Override
            public void close() {
                closed[0] = true;
            }
        });
        Activity notMatch = Robolectric.buildActivity(NotMatchActivity.class).setup().get();
        // The capture tap must call the registered close handler, start CaptureActivity and finish
        // this screen.
        notMatch.findViewById(R.id.iv_capture).performClick();
        assertTrue(closed[0]);
        assertEquals(CaptureActivity.class.getName(),
                shadowOf(notMatch).getNextStartedActivity().getComponent().getClassName());
        assertTrue(notMatch.isFinishing());

        Activity notice = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        notice.findViewById(R.id.btn_tab_right).performClick();
        // getCreatedFromResId gives the resource the background was inflated from;
        // ic_btn_right_pressed shows the right tab selected.
        assertEquals(R.drawable.ic_btn_right_pressed,
                shadowOf(notice.findViewById(R.id.btn_tab_right).getBackground()).getCreatedFromResId());
    }
}
