/*
 * Exercises the downloads.ui DownloadListActivity with clips downloaded into
 * AppApplication.CATCH_DIR, each tagged with a portrait flag, a source, and a share title and
 * link. Each test downloads its clips and waits for them to succeed, then opens the finished tab.
 * Rows are found by the title text they show, and clicking a row returns whatever activity the
 * screen started, or null. The tests check which player each tag combination opens, that a missing
 * file drops its row, and that the row's share sheet sends the share title and link by SMS.
 */
package com.seltetec.nfmedia.downloads.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.mozillaonline.providers.DownloadManager;
import com.seltetec.nfmedia.AppApplication;
import com.seltetec.nfmedia.AppTestSupport;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.models.VideoEntity;
import com.seltetec.nfmedia.ui.NFVideoPlayer;
import com.seltetec.nfmedia.ui.VideoPlayActivity;
import com.seltetec.nfmedia.ui.VideoPlayLandActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownloadListActivityTest {

    private Application app;
    private DownloadManager dm;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        dm = new DownloadManager(app.getContentResolver(), app.getPackageName());
    }

    /** Downloads a clip into the old screens' folder, tagged as the players tag it, and waits for it. */
    private long download(String name, String portrait, String from) throws Exception {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse("http://main.example/media/" + name + ".mp4"));
        request.setDestinationInExternalAPPCacheDir(AppApplication.CATCH_DIR);
        request.setTitle(name);
        request.setShareTitle("分享" + name);
        request.setShareLink("http://html.example/video/" + name);
        request.setIsVideoPortrait(portrait);
        request.setDownLoadFrom(from);
        final long id = dm.enqueue(request);
        AppTestSupport.waitFor(() -> {
            Cursor c = dm.query(new DownloadManager.Query().setFilterById(id));
            boolean done = c.moveToFirst() && c.getInt(c.getColumnIndexOrThrow("status")) == DownloadManager.STATUS_SUCCESSFUL;
            c.close();
            return done;
        });
        return id;
    }

    private DownloadListActivity openFinished(final int rows) throws Exception {
        DownloadListActivity list = Robolectric.buildActivity(DownloadListActivity.class,
                new Intent(app, DownloadListActivity.class)).setup().get();
        list.findViewById(R.id.tv_loaded).performClick();
        final ListView lv = (ListView) list.findViewById(R.id.lv_data);
        // Waits for row views rather than the adapter count, since rows are found and clicked
        // through the list's children.
        AppTestSupport.waitFor(() -> lv.getChildCount() == rows);
        return list;
    }

    private static View row(DownloadListActivity list, String title) {
        ListView lv = (ListView) list.findViewById(R.id.lv_data);
        for (int i = 0; i < lv.getChildCount(); i++) {
            // A row matches when any of its visible texts equals the title; a missing row fails
            // the test with the title as its message.
            if (AppTestSupport.texts(lv.getChildAt(i)).contains(title)) {
                return lv.getChildAt(i);
            }
        }
        throw new AssertionError(title);
    }

    private static Intent play(DownloadListActivity list, String title) {
        ListView lv = (ListView) list.findViewById(R.id.lv_data);
        View row = row(list, title);
        // The position is taken from the row view, so the click reaches the matching adapter item
        // wherever the row sits in the list.
        lv.performItemClick(row, lv.getPositionForView(row), 0);
        // Takes the oldest started intent not yet read, so each click must be matched by one read;
        // null means the click started nothing.
        return shadowOf(list).getNextStartedActivity();
    }

    @Test
    public void finishedDownloadsOpenTheirPlayerAndAGoneFileDropsTheRow() throws Exception {
        download("user701", "1", "zui_news");
        download("user702", "0", "zui_news");
        long sports = download("user703", "1", "sports");
        DownloadListActivity list = openFinished(3);

        // Portrait flag "1" with source zui_news opens the portrait player and "0" opens the
        // landscape one; source sports opens NFVideoPlayer with from_download set.
        Intent portrait = play(list, "user701");
        assertEquals(VideoPlayActivity.class.getName(), portrait.getComponent().getClassName());
        assertTrue(new File(((VideoEntity) portrait.getSerializableExtra("video_entity")).local_path).length() > 0);
        assertEquals(VideoPlayLandActivity.class.getName(), play(list, "user702").getComponent().getClassName());
        Intent nf = play(list, "user703");
        assertEquals(NFVideoPlayer.class.getName(), nf.getComponent().getClassName());
        assertTrue(nf.getBooleanExtra("from_download", false));

        Cursor c = dm.query(new DownloadManager.Query().setFilterById(sports));
        c.moveToFirst();
        new File(c.getString(c.getColumnIndexOrThrow("local_uri"))).delete();
        c.close();
        // Once the sports clip's file is deleted, its click starts nothing, shows the missing-file
        // toast, and the list falls from three rows to two.
        assertEquals(null, play(list, "user703"));
        assertEquals("本地不存在该视频,请重新下载!", AppTestSupport.latestToast());
        final ListView lv = (ListView) list.findViewById(R.id.lv_data);
        AppTestSupport.waitFor(() -> lv.getChildCount() == 2);
    }

    @Test
    public void shareSheetSendsTheRowsLinkBySms() throws Exception {
        download("user701", "1", "zui_news");
        DownloadListActivity list = openFinished(1);
        // The select-all label is spanned text, and its first ImageSpan must have been built from
        // ic_select_all.
        Spanned selectAll = (Spanned) ((Button) list.findViewById(R.id.select_all)).getText();
        ImageSpan icon = selectAll.getSpans(0, selectAll.length(), ImageSpan.class)[0];
        assertEquals(R.drawable.ic_select_all, shadowOf(icon.getDrawable()).getCreatedFromResId());

        row(list, "user701").findViewById(R.id.share).performClick();
        // The share click shows a dialog, taken here as the latest dialog shown.
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.ll_message).performClick();
        Intent sms = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS body is the share title followed directly by the share link with no separator,
        // both as set in download().
        assertEquals("分享user701http://html.example/video/user701", sms.getStringExtra("sms_body"));
    }
}
