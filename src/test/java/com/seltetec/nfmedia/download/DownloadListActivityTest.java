/*
 * Checks DownloadListActivity against real rows in the app's download provider. Downloads are
 * enqueued through a DownloadManager over the app's content resolver, and their status is polled
 * from the same provider. The screen is then built on its default tab or on its finished tab. The
 * tests play a finished download and drop its row once the file is gone, pause and restart
 * everything on the running tab while a local socket holds a download open, and delete all
 * finished rows in edit mode. Each screen is waited on until its list has laid out the expected
 * rows, because clicks go to the list's child views.
 */
package com.seltetec.nfmedia.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ListView;

import com.mozillaonline.providers.DownloadManager;
import com.seltetec.nfmedia.AppTestSupport;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.app.AppApplication;
import com.seltetec.nfmedia.model.VideoEntity;
import com.seltetec.nfmedia.ui.VideoPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadListActivityTest {

    private Application app;
    private DownloadManager dm;
    private DownloadListActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        dm = new DownloadManager(app.getContentResolver(), app.getPackageName());
    }

    /** Enqueues a download as the look-back player does. */
    private long enqueue(String url, String title) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDestinationInExternalAPPCacheDir(AppApplication.getmVideoDownloadDir());
        request.setTitle(title);
        request.setShareLink("http://html.example/share/" + title);
        request.setDescription("");
        request.setIsVideoPortrait("1");
        request.setDownLoadFrom("sports");
        return dm.enqueue(request);
    }

    private int status(long id) {
        Cursor c = dm.query(new DownloadManager.Query().setFilterById(id));
        // -1 means no row has that id; tests use it to check that a download was removed, not just
        // given another status.
        int s = c.moveToFirst() ? c.getInt(c.getColumnIndexOrThrow("status")) : -1;
        c.close();
        return s;
    }

    private void waitStatus(final long id, final int s) throws Exception {
        AppTestSupport.waitFor(() -> status(id) == s);
    }

    private void open(boolean doneTab) {
        // Builds a new activity on each call, so one test can look at both tabs. Without doneTab
        // the screen stays on its opening tab, which the first test shows lists no finished
        // downloads.
        activity = Robolectric.buildActivity(DownloadListActivity.class, new Intent(app, DownloadListActivity.class)).setup().get();
        list = (ListView) activity.findViewById(R.id.lv_data);
        if (doneTab) {
            activity.findViewById(R.id.tv_loaded).performClick();
        }
    }

    private void waitForRows(final int n) throws Exception {
        // For a non-empty list the row views must exist, not just the adapter count, since tests
        // click getChildAt. An empty list is instead shown by the empty-state layout being
        // visible.
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() == n
                && (n == 0 ? activity.findViewById(R.id.layout_empty).getVisibility() == android.view.View.VISIBLE : list.getChildCount() == n));
    }

    @Test
    public void finishedDownloadPlaysFromItsFileAndGoneFileDropsTheRow() throws Exception {
        long id = enqueue("http://main.example/media/user701.mp4", "片段1");
        waitStatus(id, DownloadManager.STATUS_SUCCESSFUL);
        open(false);
        // The finished download is absent from the opening tab and appears once the finished tab
        // is chosen.
        waitForRows(0);
        open(true);
        waitForRows(1);
        assertTrue(AppTestSupport.texts(list).contains("片段1"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), next.getComponent().getClassName());
        // The player receives the file's path inside the serialized VideoEntity, and the check
        // confirms that this file holds the downloaded bytes.
        File file = new File(((VideoEntity) next.getSerializableExtra("video_entity")).local_path);
        assertTrue(file.length() > 0);

        // With the file gone, the same click starts no player, shows the missing-file toast,
        // deletes the provider row and empties the list.
        file.delete();
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("本地不存在该视频,请重新下载!", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals(-1, status(id));
        waitForRows(0);
    }

    @Test
    public void pauseAllAndStartAllOnTheRunningTab() throws Exception {
        // Port 0 takes any free port. The accept thread keeps every connection open without
        // answering, so the download stays running for the pause and start buttons. Closing the
        // socket in finally makes accept throw, which ends that thread.
        ServerSocket hanging = new ServerSocket(0);
        List<java.net.Socket> held = new ArrayList<java.net.Socket>();
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    held.add(hanging.accept());
                }
            } catch (Exception ignored) {
            }
        });
        accept.start();
        try {
            long id = enqueue("http://localhost:" + hanging.getLocalPort() + "/slow.mp4", "慢速");
            waitStatus(id, DownloadManager.STATUS_RUNNING);
            open(false);
            waitForRows(1);
            assertTrue(AppTestSupport.texts(list).contains("正在下载"));
            activity.findViewById(R.id.control_all_pause).performClick();
            // The status is read right after the click with no wait, so the pause must reach the
            // provider within the click; only the row's text is waited for.
            assertEquals(DownloadManager.STATUS_PAUSED, status(id));
            AppTestSupport.waitFor(() -> AppTestSupport.texts(list).contains("已暂停"));
            activity.findViewById(R.id.control_all_start).performClick();
            // Either pending or running is accepted, because the download may already have been
            // picked up again when the status is read.
            assertTrue(status(id) == DownloadManager.STATUS_PENDING || status(id) == DownloadManager.STATUS_RUNNING);
        } finally {
            hanging.close();
            for (java.net.Socket s : held) {
                s.close();
            }
        }
    }

    @Test
    public void editSelectAllDeletesRowsAndFiles() throws Exception {
        long a = enqueue("http://main.example/media/user701.mp4", "片段1");
        long b = enqueue("http://main.example/media/user702.mp4", "片段2");
        waitStatus(a, DownloadManager.STATUS_SUCCESSFUL);
        waitStatus(b, DownloadManager.STATUS_SUCCESSFUL);
        Cursor c = dm.query(new DownloadManager.Query().setFilterById(a));
        c.moveToFirst();
        // local_uri is used as a plain file path so the test can later confirm that deleting the
        // row also removed its file.
        File file = new File(c.getString(c.getColumnIndexOrThrow("local_uri")));
        c.close();
        open(true);
        waitForRows(2);
        // Before edit mode is entered, the delete button leaves the row in place.
        activity.findViewById(R.id.delete_all).performClick();
        assertEquals(DownloadManager.STATUS_SUCCESSFUL, status(a));
        activity.findViewById(R.id.id_actionbar_righttxt).performClick();
        activity.findViewById(R.id.select_all).performClick();
        activity.findViewById(R.id.delete_all).performClick();
        assertEquals(-1, status(a));
        assertEquals(-1, status(b));
        waitForRows(0);
        assertFalse(file.exists());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast carries both deleted ids, so the array length is 2.
        assertEquals(2, sent.get(sent.size() - 1).getLongArrayExtra("delete_ids").length);
    }
}
