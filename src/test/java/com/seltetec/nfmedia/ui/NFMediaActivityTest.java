/*
 * Checks the two web container screens against the server started in setUp. The full container
 * must load the load_url extra, register SystemPlugin as a JavaScript interface, tag the user
 * agent, and finish when no URL is given. The simple container must fill blanked host constants
 * from the server's entry data before loading, and finish on the exit broadcast. tearDown writes
 * the host constants back because they are static, shared by later tests, and one test clears
 * them.
 */
package com.seltetec.nfmedia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.seltetec.nfmedia.AppConstants;
import com.seltetec.nfmedia.AppTestSupport;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.plugins.SystemPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class NFMediaActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppConstants.MAIN_HOST = "http://main.example";
        AppConstants.TYPE_A_HOST = "http://typea.example";
        AppConstants.TYPE_B_HOST = "http://typeb.example";
    }

    /**
     * Both containers take the page address from the load_url extra; this builds that intent for
     * either class.
     */
    private static Intent page(Class<? extends Activity> cls, String url) {
        return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("load_url", url);
    }

    @Test
    public void webContainerLoadsThePageWithItsPlugins() throws Exception {
        NFMediaActivity a = Robolectric.buildActivity(NFMediaActivity.class,
                page(NFMediaActivity.class, "http://main.example/voteFlow/newest_video_list")).setup().get();
        WebView web = a.getWebView();
        assertEquals("http://main.example/voteFlow/newest_video_list", shadowOf(web).getLastLoadedUrl());
        // The plugin is looked up under the name a new SystemPlugin reports, so the check holds
        // whatever that name is.
        assertTrue(shadowOf(web).getJavascriptInterface(new SystemPlugin(a).name()) instanceof SystemPlugin);
        assertTrue(web.getSettings().getUserAgentString().contains(" NATIVE/"));
        // no url: the screen closes at once
        assertTrue(Robolectric.buildActivity(NFMediaActivity.class).setup().get().isFinishing());
    }

    @Test
    public void simpleContainerBootstrapsHostsFromEntryJson() throws Exception {
        // With these hosts blank, the screen's own bootstrap is the only way they can reach the
        // values asserted below.
        AppConstants.MAIN_HOST = "";
        AppConstants.TYPE_B_HOST = "";
        NFMediaActivitySimple a = Robolectric.buildActivity(NFMediaActivitySimple.class,
                page(NFMediaActivitySimple.class, "http://main.example/help")).setup().get();
        final WebView web = (WebView) a.findViewById(R.id.webview);
        // The URL is checked only once the WebView has recorded a load, since here it arrives
        // after setup() returns.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(web).getLastLoadedUrl() != null;
            }
        });
        assertEquals("http://main.example/help", shadowOf(web).getLastLoadedUrl());
        assertEquals("http://main.example", AppConstants.MAIN_HOST);
        assertEquals("http://typeb.example", AppConstants.TYPE_B_HOST);
        // Favor_Domain was not blanked, yet it must also end up with the value from the entry
        // data.
        assertEquals("http://favor.example", AppConstants.Favor_Domain);
        assertNotNull(shadowOf(web).getJavascriptInterface("sys"));
        // the exit broadcast closes it
        a.sendBroadcast(new Intent("com.seltetec.nfmedia.action.EXIT_APP"));
        AppTestSupport.waitFor(() -> true);
        assertTrue(a.isFinishing());
    }
}
