/*
 * Tests the picture viewer, which pages through a list of image URLs, downloads the shown picture
 * and shares it. setUp starts the server, clears the user id so every test begins logged out, and
 * opens the viewer on the second of three pictures. The download test walks through the refusals
 * for storage and network before a successful save, the media scan and the refusal of a repeat
 * download; the share test covers the login gate and the two kinds of thumbnail.
 */
package com.seltetec.nfmedia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.seltetec.nfmedia.AppTestSupport;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.db.DBManager;
import com.seltetec.nfmedia.model.ShareInfo;
import com.seltetec.nfmedia.service.ScanMediaService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PicListActivityTest {

    private static final String[] IMGS = {"http://main.example/media/snap_1_1.png",
            "http://main.example/media/snap_1_2.png", "http://main.example/media/snap_1_3.png"};
    private PicListActivity activity;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        DBManager.getInstance(RuntimeEnvironment.getApplication()).setUserId(null);
        // current_page_index counts from zero, so 1 opens the second picture.
        activity = Robolectric.buildActivity(PicListActivity.class,
                new Intent().putExtra("imgs", IMGS).putExtra("current_page_index", 1)).setup().get();
    }

    @Test
    public void pagesThenDownloadsPictureIntoMediaStore() throws Exception {
        // The counter is the page index plus one over the number of pictures: index 1 of 3 shows
        // "2/3张", and after moving to index 2 it shows "3/3张".
        assertEquals("2/3张", text(R.id.id_txt_pagenum));
        ((ViewPager) activity.findViewById(R.id.id_vp_imgs)).setCurrentItem(2);
        assertEquals("3/3张", text(R.id.id_txt_pagenum));

        // External storage is not yet reported mounted here, so the first download is refused with
        // the storage toast.
        activity.findViewById(R.id.id_download_img).performClick();
        assertEquals("当前存储卡不可用,请检查后再试!", AppTestSupport.latestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be put back once the no-network case has been
        // checked.
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.findViewById(R.id.id_download_img).performClick();
        assertEquals("当前网络不可用!", AppTestSupport.latestToast());
        shadowOf(cm).setActiveNetworkInfo(network);

        activity.findViewById(R.id.id_download_img).performClick();
        AppTestSupport.waitFor(() -> "下载成功!".equals(AppTestSupport.latestToast()));
        // getFilePath gives the local path for a picture URL, and the file must exist there once
        // the download succeeds.
        String path = activity.getFilePath(IMGS[2]);
        assertTrue(new File(path).exists());
        // A finished download starts ScanMediaService; running that service by hand with the same
        // intent must hand the saved path to the media scanner.
        Intent scan = shadowOf(activity).getNextStartedService();
        assertEquals(ScanMediaService.class.getName(), scan.getComponent().getClassName());
        Robolectric.buildIntentService(ScanMediaService.class, scan).create().handleIntent();
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
        // With the file already on disk, a second download is refused with a toast.
        activity.findViewById(R.id.id_download_img).performClick();
        assertEquals("已经下载过了!", AppTestSupport.latestToast());
    }

    @Test
    public void shareNeedsLoginThenOpensShareScreen() throws Exception {
        // Logged out, a share opens LoginActivity instead of the share screen.
        share(R.id.id_share_wechat);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        DBManager.getInstance(activity).setUserId("1001");
        share(R.id.id_share_wechat);
        ShareInfo info = (ShareInfo) shadowOf(activity).getNextStartedActivity().getSerializableExtra("share_info");
        // Type 2 shares the picture's remote URL as the thumbnail.
        assertEquals(2, info.getShareType());
        assertEquals(IMGS[1], info.getThumbUrl());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        share(R.id.id_share_qq);
        Intent qq = AppTestSupport.nextStarted(activity);
        info = (ShareInfo) qq.getSerializableExtra("share_info");
        // Type 3, with storage mounted, uses the local file path as the thumbnail, and that file
        // must exist.
        assertEquals(3, info.getShareType());
        assertEquals(activity.getFilePath(IMGS[1]), info.getThumbUrl());
        assertTrue(new File(info.getThumbUrl()).exists());
    }

    /**
     * Opens the share dialog, then clicks the target button inside it.
     */
    private void share(int target) {
        activity.findViewById(R.id.id_share_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(target).performClick();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
