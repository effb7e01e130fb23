/*
 * Checks the launch screen's decisions: its behavior offline, the config it stores, and when it
 * offers an app update. Update behavior is set through the system properties standin.latestVersion
 * and standin.updateMode, which tearDown clears so one test's values cannot carry into the next.
 * Dialog tests wait until ShadowDialog reports a dialog, then press its btn_no button through
 * clickNot.
 */
package com.seltetec.nfmedia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.seltetec.nfmedia.AppTestSupport;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.app.AppApplication;
import com.seltetec.nfmedia.db.DBManager;
import com.seltetec.nfmedia.service.AdService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        System.clearProperty("standin.latestVersion");
        System.clearProperty("standin.updateMode");
    }

    @Test
    public void offlineShowsNetworkMessageThenMain() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the launch screen shows the connection-failed toast, still starts
        // MainActivity and finishes itself.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity loading = AppTestSupport.launch().get();
        // Confirms Robolectric created the app's own AppApplication class, not a plain
        // Application.
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppApplication);
        assertEquals(loading.getString(R.string.network_connection_failed), AppTestSupport.latestToast());
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(loading.isFinishing());
    }

    @Test
    public void configIsStoredThenMainAndAdService() throws Exception {
        Activity loading = AppTestSupport.launch().get();
        Intent next = AppTestSupport.nextStarted(loading);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Once MainActivity is started, the two hosts from the config response have been written
        // to DBManager.
        DBManager db = DBManager.getInstance(loading);
        assertEquals("http://main.example", db.getMainHost());
        assertEquals("http://java.example", db.getNewHost());
        // AdService is also started, as the next service recorded by the shadow.
        Intent service = shadowOf(loading).getNextStartedService();
        assertEquals(AdService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void newerVersionOffersUpdateAndLaterGoesOn() throws Exception {
        // A latest version of 9.9.9 leads to an update dialog, and MainActivity is not started
        // until the user answers.
        System.setProperty("standin.latestVersion", "9.9.9");
        final Activity loading = AppTestSupport.launch().get();
        Dialog dialog = waitForDialog();
        assertTrue(dialog.isShowing());
        assertEquals(null, shadowOf(loading).getNextStartedActivity());
        // Declining an update that is not forced goes on to MainActivity.
        clickNot(dialog);
        assertEquals(MainActivity.class.getName(),
                shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void declinedForcedUpdateLeavesTheApp() throws Exception {
        System.setProperty("standin.latestVersion", "9.9.9");
        // In FORCE mode the decline button becomes an exit button, and pressing it finishes the
        // launch screen without starting MainActivity.
        System.setProperty("standin.updateMode", "FORCE");
        Activity loading = AppTestSupport.launch().get();
        Dialog dialog = waitForDialog();
        assertEquals("退出应用", ((TextView) dialog.findViewById(R.id.btn_no)).getText().toString());
        clickNot(dialog);
        assertTrue(loading.isFinishing());
        assertEquals(null, shadowOf(loading).getNextStartedActivity());
    }

    @Test
    public void olderOrEqualVersionOffersNoUpdate() throws Exception {
        // With version 0.9 the flow reaches the next screen and no dialog is ever created.
        System.setProperty("standin.latestVersion", "0.9");
        Activity loading = AppTestSupport.launch().get();
        AppTestSupport.nextStarted(loading);
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    private static Dialog waitForDialog() throws Exception {
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getLatestDialog stays null until the activity builds a dialog, so this condition
                // marks the dialog's appearance.
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    private static void clickNot(Dialog dialog) {
        dialog.findViewById(R.id.btn_no).performClick();
    }
}
