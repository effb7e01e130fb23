/*
 * Feeds push payloads and notification opens to the app's receivers through JPushInterface. It
 * checks the notification posted, the screen its content intent opens and the broadcasts sent, as
 * well as the connectivity receiver's service start. setUp stores a user id because a logged-out
 * state gives no notification. Each delivery is followed by idling the main looper so the
 * receivers' work is done before the shadows are inspected.
 */
package com.seltetec.nfmedia.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.seltetec.nfmedia.AppTestSupport;
import com.seltetec.nfmedia.db.DBManager;
import com.seltetec.nfmedia.service.AdService;
import com.seltetec.nfmedia.ui.MainActivity;
import com.seltetec.nfmedia.ui.MainActivityNineGrid;
import com.seltetec.nfmedia.ui.WebPageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

/** Push messages and notifications as the JPush SDK delivers them, and the connectivity receiver. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiversTest {

    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        DBManager.getInstance(app).setUserId("1001");
    }

    @Test
    public void messageWithPageNotifiesAndOpensItsPage() throws Exception {
        // The extras JSON carries icon, page, next and pushId. A non-empty page makes the
        // notification open WebPageActivity, with that page as load_url and pushId as push_id.
        JPushInterface.deliverMessage(app, "新消息", "",
                "{\"icon\":\"\",\"page\":\"http://html.example/push/1.html\",\"next\":\"2\",\"pushId\":\"7\"}");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Notification n = shadowOf(notifications).getAllNotifications().get(0);
        // The saved intent behind the notification's PendingIntent shows which screen a tap opens.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(WebPageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://html.example/push/1.html", open.getStringExtra("load_url"));
        assertEquals("7", open.getStringExtra("push_id"));
        boolean told = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // |= keeps told true once any sent broadcast has this action.
            told |= "com.seltetec.nfmedia.ACTION_PUSH_NOTIFICATION_RECEIVED".equals(sent.getAction());
        }
        assertTrue(told);
    }

    @Test
    public void messageBranches() throws Exception {
        // No page to open: the notification opens the main screen.
        JPushInterface.deliverMessage(app, "新消息", "", "{\"icon\":\"\",\"page\":\"\",\"next\":\"1\",\"pushId\":\"8\"}");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Notification n = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // A message missing a key, or any message while logged out, gives no notification.
        notifications.cancelAll();
        // This message lacks both icon and pushId.
        JPushInterface.deliverMessage(app, "新消息", "", "{\"page\":\"\",\"next\":\"1\"}");
        // An empty user id stands for logged out; a complete message then still gives no
        // notification.
        DBManager.getInstance(app).setUserId("");
        JPushInterface.deliverMessage(app, "新消息", "", "{\"icon\":\"\",\"page\":\"\",\"next\":\"1\",\"pushId\":\"9\"}");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void openedNotificationOpensNineGridWithItsExtras() {
        JPushInterface.openNotification(app, "新消息", "{\"page\":\"p\"}");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivityNineGrid.class.getName(), next.getComponent().getClassName());
        // The extras string is passed on unchanged under EXTRA_JPUSH_EXTRA.
        assertEquals("{\"page\":\"p\"}", next.getStringExtra(NFMediaReceiver.EXTRA_JPUSH_EXTRA));
    }

    @Test
    public void networkUpStartsAdServiceAndDownDoesNot() {
        // Sent with the connectivity manager's network as the shadow sets it up, and a start of
        // AdService is expected.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(AdService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removes the active network. getNextStartedService above already consumed the first
        // start, so null shows that this second broadcast started no service.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
