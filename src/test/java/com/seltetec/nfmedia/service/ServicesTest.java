/*
 * Exercises two app services under Robolectric against the local test server started before each
 * test. The first test runs AdService's intent handler directly and polls until
 * AdService.showAvdPage reports the ad ready. It then checks the display seconds and picture URL
 * stored in DBManager, builds SplashAdActivity and advances the main looper by those seconds to
 * see it hand off to MainActivity. The second test creates HttpDService, which answers on
 * localhost port 8777, sends it a malformed and then a well-formed /open request, and destroys the
 * service in a finally block even when an assertion fails.
 */
package com.seltetec.nfmedia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.seltetec.nfmedia.AppTestSupport;
import com.seltetec.nfmedia.db.DBManager;
import com.seltetec.nfmedia.ui.MainActivity;
import com.seltetec.nfmedia.ui.SplashAdActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // The server has to be up before any setting is read or any request is issued through the
        // app.
        AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void adServiceStoresTheAdAndSplashShowsItForItsSeconds() throws Exception {
        final DBManager db = DBManager.getInstance(app);
        // Reset the stored ad state first, so the assertions can only pass if the service writes
        // it: the active flag is false, all three picture URLs are empty, and the main host is set
        // so the expected picture URL is built from it.
        db.setMainHost("http://main.example");
        db.setAvdActiveFlg("false");
        db.setAvdPicUrls("", "", "");
        // onHandleIntent is called directly on the created service rather than through
        // startService, so the request is issued from the test.
        Robolectric.buildIntentService(AdService.class).create().get().onHandleIntent(new Intent());
        // waitFor keeps polling the callable until it returns true.
        AppTestSupport.waitFor(() -> AdService.showAvdPage(app));
        assertEquals(3, db.getAvdShowSeconds().intValue());
        assertEquals("http://main.example/media/ad_large.png", db.getAvdPic1Url());

        Activity splash = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
        // Nothing has been started yet, because the main looper's clock has not moved past the
        // display time.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        // Moving the main looper forward by exactly the 3 stored seconds lets the delayed hand-off
        // to MainActivity run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void localHttpServiceAnswersAndOpensMain() throws Exception {
        ServiceController<HttpDService> service = Robolectric.buildService(HttpDService.class).create();
        try {
            try {
                // A stray percent sign gets no answer, and the service goes on serving.
                java.net.URLConnection stray = new URL("http://localhost:8777/open?rate=100%").openConnection();
                // The read timeout keeps the stray request from blocking forever; any IOException,
                // a timeout included, counts as the expected outcome.
                stray.setReadTimeout(5000);
                stray.getInputStream().close();
            } catch (java.io.IOException expected) {
            }
            java.net.URLConnection open = new URL("http://localhost:8777/open").openConnection();
            open.setReadTimeout(5000);
            InputStream in = open.getInputStream();
            // The "\\A" delimiter makes Scanner return the whole stream as a single token.
            String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            in.close();
            assertEquals("正在运行啪啦啪啦...", body);
            // The MainActivity start is polled for instead of checked once, since it need not have
            // happened when the body arrives.
            AppTestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            assertEquals(MainActivity.class.getName(),
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        } finally {
            service.destroy();
        }
    }
}
