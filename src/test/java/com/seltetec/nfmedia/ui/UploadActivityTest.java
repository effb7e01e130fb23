/*
 * Drives UploadActivity under Robolectric with an intent carrying a file path, a file name and a
 * user id. It checks the outcome through the bytes StandInServer.ftpFile reports for that user and
 * name, the result extra set on finishing, the retry layout's visibility, and the toast shown when
 * no path is given. Each test builds the activity through start and then polls with
 * AppTestSupport.waitFor, because the results appear after setup returns.
 */
package com.seltetec.nfmedia.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.seltetec.nfmedia.AppTestSupport;
import com.seltetec.nfmedia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UploadActivityTest {

    private File video;
    private String userId;

    /**
     * AppTestSupport.startServer is called before anything else. userId is then read from the JSON
     * object that StandInServer.user returns for that number, and video points at the file
     * AppTestSupport.recording names.
     */
    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        userId = StandInServer.user("13800000000").get("user_id").getAsString();
        video = new File(AppTestSupport.recording());
    }

    /**
     * Reads userId when called, so a test that reassigns userId before calling start uploads under
     * that id. path may be null.
     */
    private Activity start(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadActivity.class)
                .putExtra("path", path).putExtra("path_name", "v1.mp4").putExtra("user_id", userId);
        return Robolectric.buildActivity(UploadActivity.class, intent).setup().get();
    }

    @Test
    public void signedConfigThenFtpUploadReturnsOk() throws Exception {
        final Activity upload = start(video.getPath());
        AppTestSupport.waitFor(upload::isFinishing);
        assertArrayEquals("recorded mp4".getBytes("UTF-8"), StandInServer.ftpFile(userId, "v1.mp4"));
        Intent result = shadowOf(upload).getResultIntent();
        assertEquals(UploadActivity.UPLOAD_RESULT_OK, result.getIntExtra(UploadActivity.EXTRA_RESULT, 0));
    }

    @Test
    public void noSdCardShowsRetryAndRetryUploads() throws Exception {
        // With storage reported as removed, the upload stops at the retry layout and no file
        // appears on the server. Storage is set back to mounted before the retry click, so the
        // second attempt can finish.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_REMOVED);
        final Activity upload = start(video.getPath());
        final View retry = upload.findViewById(R.id.layout_retry);
        AppTestSupport.waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(null, StandInServer.ftpFile(userId, "v1.mp4"));
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        upload.findViewById(R.id.btn_retry).performClick();
        AppTestSupport.waitFor(upload::isFinishing);
        assertTrue(StandInServer.ftpFile(userId, "v1.mp4") != null);
    }

    @Test
    public void unknownUserGetsNoUploadAccess() throws Exception {
        userId = "99999";
        final Activity upload = start(video.getPath());
        AppTestSupport.waitFor(() -> upload.findViewById(R.id.layout_retry).getVisibility() == View.VISIBLE);
        assertFalse(upload.isFinishing());
    }

    @Test
    public void noPathClosesWithMessage() {
        // A null path fails at once, so the toast and finishing are asserted right after setup
        // with no waiting.
        Activity upload = start(null);
        assertEquals("视频异常，上传失败", AppTestSupport.latestToast());
        assertTrue(upload.isFinishing());
    }
}
