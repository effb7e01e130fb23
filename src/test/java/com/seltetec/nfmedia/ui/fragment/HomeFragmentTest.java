/*
 * Robolectric tests of HomeFragment as the first tab of MainActivity. startMain follows the launch
 * flow to the intent it started and builds MainActivity with that intent; MainTabsTest reuses it.
 * Each test finds the fragment by a tag equal to String.valueOf(R.id.id_home_container) and waits
 * for adapter data to arrive. It then clicks a grid item, triggers load-more through the
 * XRecyclerView listener, or checks the "home" entry in CacheHelper. The second test finally
 * restarts MainActivity with no active network and expects the cached topics and a failure toast.
 */
package com.seltetec.nfmedia.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;

import com.seltetec.nfmedia.AppTestSupport;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.model.ResultModel;
import com.seltetec.nfmedia.model.Topic;
import com.seltetec.nfmedia.tools.CacheHelper;
import com.seltetec.nfmedia.ui.CommentListActivityTest;
import com.seltetec.nfmedia.ui.MainActivity;
import com.seltetec.nfmedia.ui.TopicDetailsActivity;
import com.seltetec.nfmedia.widget.xrecyclerview.XRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
    }

    /** Through LoadingActivity (which stores the config) to MainActivity, whose first tab is Home. */
    static MainActivity startMain() throws Exception {
        // Passing the intent that the launch flow actually started gives MainActivity whatever
        // extras that flow put on it, instead of a bare intent.
        Intent main = AppTestSupport.nextStarted(AppTestSupport.launch().get());
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    @Test
    public void gridShowsTopicsAndTapOpensDetails() throws Exception {
        final MainActivity main = startMain();
        // The fragment is registered under the decimal string of its container's resource id, so a
        // lookup by any other tag returns null.
        final HomeFragment home = (HomeFragment) main.getSupportFragmentManager()
                .findFragmentByTag(String.valueOf(R.id.id_home_container));
        final RecyclerView list = (RecyclerView) home.getView().findViewById(R.id.id_recycler_view);
        // The count is polled because the topics arrive asynchronously; clicking position 1 must
        // open topic 101.
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() > 2);
        assertTrue(AppTestSupport.texts(list).containsAll(Arrays.asList("投票", "今晚谁能赢球？", "来投票说出你的看法", "说说你的主队")));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TopicDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("101", next.getStringExtra("topic_id"));
    }

    @Test
    public void loadMoreAppendsAfterTheLastTopicAndGridIsCached() throws Exception {
        MainActivity main = startMain();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager()
                .findFragmentByTag(String.valueOf(R.id.id_home_container));
        // This is the adapter's own list, so removing from it changes what load-more sees as the
        // last topic.
        final List<Topic> datas = home.getAdapter().getDatas();
        AppTestSupport.waitFor(() -> datas.size() == 2);
        // Leave only the newest topic, so the page after its beginAt is the older one.
        datas.remove(1);
        // onLoadMore is called directly on the listener that CommentListActivityTest.listener
        // takes from the view, without any scrolling.
        CommentListActivityTest.listener((XRecyclerView) home.getView().findViewById(R.id.id_recycler_view)).onLoadMore();
        // The size is back to 2 because load-more appended the older topic 102 after the remaining
        // newest one.
        AppTestSupport.waitFor(() -> datas.size() == 2);
        assertEquals("102", datas.get(1).getTopicId());
        @SuppressWarnings("unchecked")
        ResultModel<Topic> cached = (ResultModel<Topic>) CacheHelper.getAsObject(main, "home");
        assertEquals(2, cached.getResult().size());

        // Offline, the next start shows the cached grid.
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the next MainActivity see the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // This one is built without a launch intent, so its topics can only come from the "home"
        // cache.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment cachedHome = (HomeFragment) again.getSupportFragmentManager()
                .findFragmentByTag(String.valueOf(R.id.id_home_container));
        // Offline, it shows the two cached topics and reports the failure with the
        // network_connection_failed toast.
        assertEquals(2, cachedHome.getAdapter().getDatas().size());
        assertEquals(main.getString(R.string.network_connection_failed), AppTestSupport.latestToast());
    }
}
