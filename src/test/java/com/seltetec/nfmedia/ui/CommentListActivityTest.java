/*
 * Drives CommentListActivity under Robolectric against the server started by AppTestSupport,
 * reading comment texts from the RecyclerView's child rows. Each test first passes through the
 * launch screen and starts logged out, because setUp stores an empty user id in DBManager. open
 * returns only after at least one comment row is bound, so assertions never see a list still
 * waiting on its request. Two helpers read private fields by reflection: the XRecyclerView loading
 * listener, so load-more can be called directly, and the activity's adapter, so its backing list
 * can be edited.
 */
package com.seltetec.nfmedia.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.seltetec.nfmedia.AppTestSupport;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.db.DBManager;
import com.seltetec.nfmedia.model.CommentModel;
import com.seltetec.nfmedia.model.LivingModel;
import com.seltetec.nfmedia.widget.xrecyclerview.XRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommentListActivityTest {

    @Before
    public void setUp() throws Exception {
        // The launch activity must start and hand over to the next screen first, so app config is
        // loaded before any comment screen opens.
        AppTestSupport.startServer();
        Activity loading = AppTestSupport.launch().get();
        AppTestSupport.nextStarted(loading);
        // An empty user id makes a valid comment open the login screen, which
        // topicCommentsPostAndPraise relies on.
        DBManager.getInstance(loading).setUserId("");
    }

    /** The list's pull and scroll listener, as XRecyclerView calls it. */
    public static XRecyclerView.LoadingListener listener(XRecyclerView list) throws Exception {
        // Reading the private listener lets tests call onLoadMore without scrolling; if
        // XRecyclerView renames this field, the lookup throws NoSuchFieldException.
        Field f = XRecyclerView.class.getDeclaredField("mLoadingListener");
        f.setAccessible(true);
        return (XRecyclerView.LoadingListener) f.get(list);
    }

    private static List<String> comments(Activity a) {
        List<String> out = new ArrayList<String>();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.id_comment_list);
        // Only attached children are read, so the result holds the rows currently laid out, in
        // display order, not the full adapter data; rows without a comment text view are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.id_txt_comment);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    private static CommentListActivity open(Intent intent) throws Exception {
        final CommentListActivity a = Robolectric.buildActivity(CommentListActivity.class, intent).setup().get();
        // The wait needs a non-empty list, so open suits only screens expected to show comments; a
        // screen that shows none never meets the condition.
        AppTestSupport.waitFor(() -> !comments(a).isEmpty());
        return a;
    }

    @Test
    public void topicCommentsPostAndPraise() throws Exception {
        final CommentListActivity a = open(new Intent().putExtra("topic_id", "101").putExtra("fromTopic", true));
        assertEquals("[我看好平局, 主队必胜！]", comments(a).toString());
        EditText input = (EditText) a.findViewById(R.id.id_et_comment);
        // Whitespace-only input is rejected with a toast before any login check, so this case is
        // tested while still logged out.
        input.setText("   ");
        a.findViewById(R.id.id_send_comments).performClick();
        assertEquals("评论内容不能为空!", AppTestSupport.latestToast());
        input.setText("好球！");
        a.findViewById(R.id.id_send_comments).performClick();
        // A valid comment sent while logged out starts LoginActivity instead of posting.
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        TopicDetailsActivityTest.login();
        // The text typed before login is still in the field, so this second click posts it.
        a.findViewById(R.id.id_send_comments).performClick();
        // The new comment is placed at the top, making three rows, and the input is then cleared.
        AppTestSupport.waitFor(() -> comments(a).size() == 3);
        assertEquals("好球！", comments(a).get(0));
        assertEquals("", input.getText().toString());
        assertEquals("发送评论成功!", AppTestSupport.latestToast());

        final RecyclerView list = (RecyclerView) a.findViewById(R.id.id_comment_list);
        // Position 2 is the last of the three rows; its icon starts unpraised, and after the click
        // its count text reaches 2 and the icon becomes the praised drawable.
        assertEquals(R.drawable.ic_comment_praise, TopicDetailsActivityTest.praiseIcon(list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.id_ic_praise)));
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.id_ic_praise).performClick();
        AppTestSupport.waitFor(() -> "2".equals(((TextView) list.findViewHolderForAdapterPosition(2).itemView
                .findViewById(R.id.id_txt_praise_num)).getText().toString()));
        assertEquals("点赞成功!", AppTestSupport.latestToast());
        assertEquals(R.drawable.ic_comment_praised, TopicDetailsActivityTest.praiseIcon(list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.id_ic_praise)));
    }

    @Test
    public void loadMorePagesAfterTheLastComment() throws Exception {
        final CommentListActivity a = open(new Intent().putExtra("topic_id", "101").putExtra("fromTopic", true));
        XRecyclerView list = (XRecyclerView) a.findViewById(R.id.id_comment_list);
        // Leave only the newest comment, so the next page (after its id) is the older one.
        @SuppressWarnings("unchecked")
        List<CommentModel> datas = ((com.seltetec.nfmedia.adapter.RecyclerViewAdapter<CommentModel>)
                getAdapter(a)).getDatas();
        // The list is changed in place through getDatas, so the next load-more request sees only
        // the one remaining comment.
        datas.remove(1);
        // The first load-more appends one older comment, id 501, after the remaining one.
        listener(list).onLoadMore();
        AppTestSupport.waitFor(() -> datas.size() == 2);
        assertEquals(501, datas.get(1).getCommentId());
        // A second load-more finds nothing further; the sleep and the two idle waits give any
        // response time to arrive, and a size of 2 shows nothing was appended.
        listener(list).onLoadMore();
        AppTestSupport.waitFor(() -> true);
        Thread.sleep(300);
        AppTestSupport.waitFor(() -> true);
        assertEquals(2, datas.size());
    }

    private static Object getAdapter(CommentListActivity a) throws Exception {
        // mAdapter is private in the activity; the caller's cast assumes it is a
        // RecyclerViewAdapter of CommentModel.
        Field f = CommentListActivity.class.getDeclaredField("mAdapter");
        f.setAccessible(true);
        return f.get(a);
    }

    @Test
    public void showCommentsNeedTheLivingModel() throws Exception {
        LivingModel living = new LivingModel();
        // A show's comments are keyed by the LivingModel extra's show id, here 301, instead of a
        // topic_id.
        living.setShowId(301);
        CommentListActivity a = open(new Intent().putExtra("LivingModel", living));
        assertEquals("[直播画面很清楚]", comments(a).toString());
        // With neither extra the screen shows the loading-failed text; it is built directly
        // instead of through open, because no comment row ever appears.
        CommentListActivity none = Robolectric.buildActivity(CommentListActivity.class, new Intent()).setup().get();
        assertEquals(none.getString(R.string.loading_failed),
                ((TextView) none.findViewById(R.id.id_waiting_loading_txt)).getText().toString());
    }
}
