/*
 * Tests the SMCCameraActivity video capture screen. setUp reports storage mounted and registers
 * two cameras, facing 0 and 1. A recording made past the minimum length goes to SMCPlayerActivity,
 * and keeping it there returns the video path to the camera, which finishes with that path.
 * Stopping too early, or starting without storage, shows a dialog and starts nothing. The screen
 * is opened with the same extras in every test; only the save folder changes.
 */
package com.seltetec.nfmedia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.arcsoft.SMCCamera.SMCCameraActivity;
import com.arcsoft.SMCCamera.SMCPlayerActivity;
import com.seltetec.nfmedia.AppApplication;
import com.seltetec.nfmedia.AppTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SMCCameraActivityTest {

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // One camera is registered for each facing value, 0 and 1.
        for (int i = 0; i < 2; i++) {
            android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
            info.facing = i;
            org.robolectric.shadows.ShadowCamera.addCameraInfo(i, info);
        }
    }

    /** As VoteActivity.startVideoRecordActivity starts it. */
    private static Activity start() {
        // Saves into AppApplication.CATCH_DIR unless a folder is given.
        return start(AppApplication.CATCH_DIR.getAbsolutePath());
    }

    private static Activity start(String folder) {
        // maxVideoLength is 8, and the save folder is passed as an absolute path.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SMCCameraActivity.class)
                .putExtra("saveVideoFolderPath", folder)
                .putExtra("videoPreQuailty", 0)
                .putExtra("saveAppFontPath", "MFYueHei_Noncommercial-ExLight.otf")
                .putExtra("maxVideoLength", 8);
        return Robolectric.buildActivity(SMCCameraActivity.class, intent).setup().get();
    }

    private static View capture(Activity camera) {
        // The capture button is found by its resource name in the app's package.
        return camera.findViewById(camera.getResources().getIdentifier("smc_button_capture", "id", camera.getPackageName()));
    }

    /** Recording starts on a background task; the 3-second minimum counts from then. */
    private static void waitRecording(final Activity camera) throws Exception {
        // isRecording is private, so it is read by reflection; the wait ends once recording has
        // really begun.
        final java.lang.reflect.Field recording = SMCCameraActivity.class.getDeclaredField("isRecording");
        recording.setAccessible(true);
        AppTestSupport.waitFor(() -> recording.getBoolean(camera));
    }

    @Test
    public void recordThenKeepReturnsThePath() throws Exception {
        String path = recordAndKeep(start());
        // The kept video lies under CATCH_DIR and ends in ".mp4".
        assertTrue(path, path.startsWith(AppApplication.CATCH_DIR.getAbsolutePath()) && path.endsWith(".mp4"));
        // A folder whose name begins with "temp" keeps its name in the kept video's path.
        String folder = new java.io.File(AppApplication.CATCH_DIR, "temporary").getAbsolutePath();
        path = recordAndKeep(start(folder));
        assertEquals(folder, new java.io.File(path).getParent());
    }

    /** Records past the minimum, keeps the video in the player and returns the path given back. */
    private static String recordAndKeep(Activity camera) throws Exception {
        capture(camera).performClick();
        waitRecording(camera);
        // 3100 ms is just past the 3-second minimum, counted from the moment isRecording became
        // true.
        Thread.sleep(3100);
        capture(camera).performClick();
        Intent play = shadowOf(camera).getNextStartedActivity();
        assertEquals(SMCPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The player is given the recorded video as its data URI.
        assertNotNull(play.getData());

        Activity player = Robolectric.buildActivity(SMCPlayerActivity.class, play).setup().get();
        player.findViewById(player.getResources().getIdentifier("smc_BtnShare", "id", player.getPackageName())).performClick();
        assertTrue(player.isFinishing());
        // Hands the player's result code and intent to the camera as onActivityResult, after which
        // the camera finishes with videofullpath in its result.
        shadowOf(camera).receiveResult(play, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        assertTrue(camera.isFinishing());
        return shadowOf(camera).getResultIntent().getStringExtra("videofullpath");
    }

    @Test
    public void tooShortOrNoSdCardShowsDialog() throws Exception {
        Activity camera = start();
        capture(camera).performClick();
        waitRecording(camera);
        // Stopping right after recording starts falls short of the minimum, so a dialog shows and
        // the player is not started.
        capture(camera).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(camera).getNextStartedActivity());

        // With storage removed, the very first click shows the dialog.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Activity other = start();
        capture(other).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(other).getNextStartedActivity());
    }
}
