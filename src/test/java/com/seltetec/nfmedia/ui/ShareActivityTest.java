/*
 * Tests ShareActivity, which logs in, shares or logs out through WeChat, QQ and Weibo and also
 * opens SMS and email composers. The extra it is started with (share_info, login_type or
 * logout_type) chooses the task, and the type number chooses the service: 2 WeChat, 3 QQ, 4 Weibo,
 * 5 SMS, 6 email. A client counts as installed once its package is registered with the shadow
 * package manager. When the screen finishes, share_result is -201 on success, -202 on failure and
 * -200 when the client is missing. WeChat replies arrive through WXEntryActivity and Weibo share
 * replies through onNewIntent; QQ and Weibo login finish without a separate reply. System
 * properties set in a test make a reply cancel or fail.
 */
package com.seltetec.nfmedia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.seltetec.nfmedia.AppTestSupport;
import com.seltetec.nfmedia.model.ShareInfo;
import com.seltetec.nfmedia.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    private static final String THUMB = "http://main.example/media/avatar.png";

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        // These static handlers outlive a single activity, so they are reset to null for each
        // test.
        ShareActivity.mQQShare = null;
        ShareActivity.mSinaShare = null;
        ShareActivity.mWechatShare = null;
    }

    @After
    public void tearDown() {
        // Clears the properties that make replies cancel or fail, so they do not carry over into
        // the next test.
        System.clearProperty("standin.qq");
        System.clearProperty("standin.weibo");
        System.clearProperty("standin.wechat.errCode");
    }

    @Test
    public void wechatShareReplyComesBackThroughWXEntryActivity() throws Exception {
        install("com.tencent.mm");
        // A WeChat share finishes only after the reply comes back through WXEntryActivity.
        ShareActivity share = start("share_info", new ShareInfo(2, "desc", "http://html.example/t.html", THUMB, "title"));
        replyFromWechat(share);
        assertResult(share, "share_type", -201);
    }

    @Test
    public void wechatLoginFetchesTokenAndUserFromOAuth() throws Exception {
        install("com.tencent.mm");
        ShareActivity share = start("login_type", 2);
        replyFromWechat(share);
        Intent data = assertResult(share, "login_type", -201);
        // open_id starts with "wx" and the nickname with a fixed prefix; the avatar is a fixed
        // media URL.
        assertTrue(data.getStringExtra("open_id").startsWith("wx"));
        assertTrue(data.getStringExtra("nickname").startsWith("微信用户"));
        assertEquals("http://main.example/media/avatar.png", data.getStringExtra("avatar_url"));
        // the same WeChat account signing in again is the same WeChat user
        ShareActivity again = start("login_type", 2);
        replyFromWechat(again);
        // A second login must yield the same open_id as the first.
        assertEquals(data.getStringExtra("open_id"), assertResult(again, "login_type", -201).getStringExtra("open_id"));
    }

    @Test
    public void qqLoginReturnsQQUser() throws Exception {
        install("com.tencent.mobileqq");
        ShareActivity share = start("login_type", 3);
        // QQ login finishes with no reply activity to drive.
        Intent data = assertResult(share, "login_type", -201);
        assertEquals("QQ用户", data.getStringExtra("nickname"));
        assertFalse(data.getStringExtra("open_id").isEmpty());
    }

    @Test
    public void qqShareReturnsSuccess() throws Exception {
        install("com.tencent.mobileqq");
        ShareActivity share = start("share_info", new ShareInfo(3, "desc", "http://html.example/t.html", THUMB, "title"));
        assertResult(share, "share_type", -201);
    }

    @Test
    public void weiboLoginReadsUserFromWeiboApi() throws Exception {
        install("com.sina.weibo");
        ShareActivity share = start("login_type", 4);
        Intent data = assertResult(share, "login_type", -201);
        assertEquals("1000000001", data.getStringExtra("open_id"));
        assertEquals("微博用户0001", data.getStringExtra("nickname"));
    }

    @Test
    public void weiboShareReplyComesBackThroughNewIntent() throws Exception {
        install("com.sina.weibo");
        // The controller is kept because the Weibo reply is delivered to this same activity
        // through newIntent.
        ActivityController<ShareActivity> controller = controller("share_info",
                new ShareInfo(4, "desc", "http://html.example/t.html", null, "title"));
        // The screen's reply intent points back at ShareActivity itself.
        Intent reply = AppTestSupport.nextStarted(controller.get());
        assertEquals(ShareActivity.class.getName(), reply.getComponent().getClassName());
        controller.newIntent(reply);
        assertResult(controller.get(), "share_type", -201);
    }

    @Test
    public void smsAndEmailOpenTheComposerWithTheContent() throws Exception {
        ShareActivity sms = start("share_info", new ShareInfo(5, "desc ", "http://l", null, "title "));
        Intent next = shadowOf(sms).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, next.getAction());
        assertEquals("smsto:", next.getDataString());
        assertEquals("title desc http://l", next.getStringExtra("sms_body"));
        ShareActivity mail = start("share_info", new ShareInfo(6, "desc ", "http://l", null, "title"));
        next = shadowOf(mail).getNextStartedActivity();
        // Email puts the title in the subject and the description plus link in the text.
        assertEquals("mailto:", next.getDataString());
        assertEquals("title", next.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("desc http://l", next.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void logoutFinishesAtOnce() throws Exception {
        install("com.tencent.mobileqq");
        // Logout finishes during setup, with no reply to wait for.
        assertTrue(start("logout_type", 3).isFinishing());
    }

    @Test
    public void missingClientsAreReportedAsNotInstalled() throws Exception {
        // Without the QQ client, login ends with -200 and a toast.
        ShareActivity login = start("login_type", 3);
        assertResult(login, "login_type", -200);
        assertTrue(AppTestSupport.latestToast().startsWith("没有安装QQ客户端"));
        ShareActivity share = start("share_info", new ShareInfo(2, "d", "http://l", null, "t"));
        // The -200 result for a share still carries the share_type it was asked for.
        assertEquals(2, assertResult(share, "share_type", -200).getIntExtra("share_type", 0));
        assertEquals("没有安装微信客户端，不能使用此功能。", AppTestSupport.latestToast());
    }

    @Test
    public void cancelledShareOrLoginReturnsNoResult() throws Exception {
        install("com.tencent.mobileqq");
        install("com.tencent.mm");
        // "cancel" makes the QQ share end with RESULT_CANCELED.
        System.setProperty("standin.qq", "cancel");
        ShareActivity qq = start("share_info", new ShareInfo(3, "d", "http://l", null, "t"));
        waitFinishing(qq);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(qq).getResultCode());
        // errCode -2 ends the WeChat login with no result intent at all.
        System.setProperty("standin.wechat.errCode", "-2");
        ShareActivity wechat = start("login_type", 2);
        replyFromWechat(wechat);
        waitFinishing(wechat);
        assertNull(shadowOf(wechat).getResultIntent());
    }

    @Test
    public void failedLoginOrShareReturnsFailure() throws Exception {
        install("com.sina.weibo");
        install("com.tencent.mm");
        // "error" makes Weibo login end with -202 and a toast; errCode -1 does the same for a
        // WeChat share.
        System.setProperty("standin.weibo", "error");
        assertResult(start("login_type", 4), "login_type", -202);
        assertEquals("新浪微博登录失败", AppTestSupport.latestToast());
        System.setProperty("standin.wechat.errCode", "-1");
        ShareActivity wechat = start("share_info", new ShareInfo(1, "d", "http://l", null, "t"));
        replyFromWechat(wechat);
        assertResult(wechat, "share_type", -202);
    }

    private static void install(String pkg) {
        // Only a package name and version name are set, which is enough for the screen to count
        // the client as installed.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static ActivityController<ShareActivity> controller(String key, Object value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class);
        // Integer values go in as int extras; any other value is cast to ShareInfo, so passing
        // another type throws ClassCastException.
        if (value instanceof Integer) {
            intent.putExtra(key, (Integer) value);
        } else {
            intent.putExtra(key, (ShareInfo) value);
        }
        // setup runs create, start and resume, so any work the screen does while starting has
        // already begun when the controller is returned.
        return Robolectric.buildActivity(ShareActivity.class, intent).setup();
    }

    private static ShareActivity start(String key, Object value) {
        return controller(key, value).get();
    }

    /** Plays WeChat: builds the WXEntryActivity that the SDK started with its reply. */
    private static void replyFromWechat(Activity activity) throws Exception {
        // The reply must target WXEntryActivity; setting that activity up with the same intent
        // passes the reply on to ShareActivity.
        Intent reply = AppTestSupport.nextStarted(activity);
        assertEquals(WXEntryActivity.class.getName(), reply.getComponent().getClassName());
        Robolectric.buildActivity(WXEntryActivity.class, reply).setup();
    }

    private static void waitFinishing(final Activity activity) throws Exception {
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /** Waits until the screen finishes and checks it answered RESULT_OK with this share_result. */
    private static Intent assertResult(Activity activity, String typeKey, int result) throws Exception {
        // Waits for the screen to finish, checks RESULT_OK, that typeKey is present and that
        // share_result equals result, then returns the result intent for further checks.
        waitFinishing(activity);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        assertTrue(data.hasExtra(typeKey));
        assertEquals(result, data.getIntExtra("share_result", 0));
        return data;
    }
}
