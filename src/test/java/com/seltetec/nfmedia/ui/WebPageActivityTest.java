/*
 * Robolectric tests of WebPageActivity for two launch intents: one carrying push_id and a
 * start_from of "jpush_notification", and one with show_titlebar false. Each test builds the
 * activity with setup() and reads the WebView's shadow for the loaded URL and the registered
 * JavaScript interfaces. It then filters the application's recorded broadcasts for the read-one
 * action. setUp must run first: it starts through AppTestSupport, follows the launch to the
 * activity it started, and logs in through TopicDetailsActivityTest.login(). After finish(), the
 * next started activity shows where each page leads.
 */
package com.seltetec.nfmedia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.seltetec.nfmedia.AppTestSupport;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.plugins.SystemPlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebPageActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        // The launch result goes straight into nextStarted, so the intent that the launch flow
        // started is followed before logging in; startServer has to come before it.
        AppTestSupport.nextStarted(AppTestSupport.launch().get());
        TopicDetailsActivityTest.login();
    }

    @Test
    public void pushPageIsMarkedReadAndLeadsToTheList() throws Exception {
        // As NFMediaJPushReceiver opens it for a notification.
        Intent intent = new Intent().putExtra("load_url", "http://html.example/push/901.html").putExtra("title", "消息")
                .putExtra("push_id", "901").putExtra("start_from", "jpush_notification");
        // setup() takes the activity through create, start and resume, so the URL has already been
        // handed to the WebView when the assertions read the shadow.
        final WebPageActivity a = Robolectric.buildActivity(WebPageActivity.class, intent).setup().get();
        WebView web = (WebView) a.findViewById(R.id.webview);
        assertEquals("http://html.example/push/901.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getJavascriptInterface("sys") instanceof SystemPlugin);
        // This is an identity check: the "App" interface must be this very activity instance, not
        // a copy or a helper object.
        assertTrue(shadowOf(web).getJavascriptInterface("App") == a);
        assertTrue(AppTestSupport.texts(a.getWindow().getDecorView()).contains("消息"));
        // The read broadcast is polled for instead of asserted at once, so it may be sent after
        // setup() returns; only the first matching broadcast's push_id is checked.
        AppTestSupport.waitFor(() -> !readOne(a).isEmpty());
        assertEquals("901", readOne(a).get(0).getStringExtra("push_id"));
        // For a page opened with start_from "jpush_notification", finishing it must start
        // NotificationListActivity.
        a.finish();
        assertEquals(NotificationListActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bridgePageHidesTitlebarAndSendsNoReadCall() throws Exception {
        // As SystemPlugin.openWebView opens it.
        Intent intent = new Intent().putExtra("title", "").putExtra("load_url", "http://html.example/activity.html")
                .putExtra("show_titlebar", false);
        WebPageActivity a = Robolectric.buildActivity(WebPageActivity.class, intent).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.id_tool_bar).getVisibility());
        // Nothing can be polled for when the expected result is that no broadcast arrives, so the
        // test sleeps and runs waitFor once to give any pending work time before checking that the
        // list is empty.
        Thread.sleep(300);
        AppTestSupport.waitFor(() -> true);
        assertTrue(readOne(a).isEmpty());
        a.finish();
        // A null next activity means that finishing a bridge page opens nothing afterwards.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    /**
     * Collects every broadcast the shadow application recorded with the read-one action, in the
     * order they were recorded; it returns an empty list when there are none.
     */
    private static List<Intent> readOne(Activity a) {
        List<Intent> out = new java.util.ArrayList<Intent>();
        for (Intent i : shadowOf(a.getApplication()).getBroadcastIntents()) {
            if ("com.seltetec.nfmedia.ACTION_PUSH_NOTIFICATION_READ_ONE".equals(i.getAction())) out.add(i);
        }
        return out;
    }
}
