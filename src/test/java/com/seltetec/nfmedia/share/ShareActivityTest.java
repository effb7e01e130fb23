/*
 * Drives ShareActivity's sharing and sign-in through OldScreen, a small subclass that records
 * successful logins and ignores HTTP callbacks. Each test marks a client as installed by
 * registering its package with the shadow package manager and calls a ShareActivity method. It
 * then either feeds the next started intent into WXEntryActivity or polls shared helpers for a
 * toast or a handler message. The static share fields are cleared before each test so no share
 * object carries over from an earlier one. The system property standin.wechat.errCode is set only
 * inside a try block and is cleared in its finally.
 */
package com.seltetec.nfmedia.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.seltetec.common.share.manager.LoginLogoutUtil;
import com.seltetec.nfmedia.AppTestSupport;
import com.seltetec.nfmedia.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The old screens' share base: its helpers, the WeChat broadcast, and Weibo sign-in and sign-out. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /** An old screen on the share base, as VoteActivity or NFVideoPlayer are. */
    public static class OldScreen extends ShareActivity {
        /**
         * Null until onLoginSuccess runs; it then holds "openid/nickname" for the test to compare.
         */
        String login;

        @Override
        protected void onLoginSuccess(String openid, String nickname, String figureurl) {
            login = openid + "/" + nickname;
        }

        /**
         * Left empty: these tests assert nothing about HTTP results.
         */
        @Override
        public void onHttpResult(int requestCode, String result) {
        }

        @Override
        public void onHttpResultError(int requestCode, com.seltetec.common.net.ErrorCode error) {
        }
    }

    private OldScreen screen;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        // Both statics are cleared so each test's share calls build their own objects instead of
        // reusing ones from a previous test.
        ShareActivity.mQQShare = null;
        ShareActivity.mWechatShare = null;
        // setup() takes the activity through create, start and resume, so the screen is live
        // before any share call.
        screen = Robolectric.buildActivity(OldScreen.class).setup().get();
    }

    @Test
    public void wechatShareToastsAfterTheReply() throws Exception {
        // Without this package the WeChat path would report a missing client, as happens to QQ in
        // the last test, where nothing is installed.
        install("com.tencent.mm");
        screen.sendWeChat("title", "desc", null, "http://html.example/t.html");
        // The share call's next started intent is the reply addressed to WXEntryActivity.
        Intent reply = AppTestSupport.nextStarted(screen);
        assertEquals(WXEntryActivity.class.getName(), reply.getComponent().getClassName());
        // Building WXEntryActivity with the reply intent delivers it; the toast may show later, so
        // it is polled for.
        Robolectric.buildActivity(WXEntryActivity.class, reply).setup();
        AppTestSupport.waitFor(() -> "分享成功".equals(AppTestSupport.latestToast()));
    }

    @Test
    public void weiboLoginThenLogoutRevokesTheToken() throws Exception {
        install("com.sina.weibo");
        screen.loginByWeibo();
        AppTestSupport.waitFor(() -> screen.login != null);
        // onLoginSuccess joins the openid and the nickname with a slash.
        assertEquals("1000000001/微博用户0001", screen.login);
        final Message[] result = new Message[1];
        // The handler runs on the main looper and copies each message with Message.obtain, because
        // Android recycles a message once handleMessage returns.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                result[0] = Message.obtain(msg);
            }
        };
        // as ui.BaseActivity.setLogout does for a Weibo user
        LoginLogoutUtil.logoutByWeibo(ShareActivity.mSinaShare, screen, handler, "YOUR_WEIBO_APP_KEY");
        AppTestSupport.waitFor(() -> result[0] != null);
        assertEquals(3, result[0].what);
        assertEquals(-201, result[0].getData().getInt("result"));
    }

    @Test
    public void missingClientOrFailedLoginIsToldToTheUser() throws Exception {
        // No QQ package has been installed in this test, so sendQQ takes the missing-client branch
        // and toasts it.
        screen.sendQQ("t", "d", null, "http://l");
        AppTestSupport.waitFor(() -> "没有安装QQ客户端，不能使用此功能。".equals(AppTestSupport.latestToast()));
        install("com.tencent.mm");
        // Set only for this login attempt; the test then expects the WeChat login failure toast.
        System.setProperty("standin.wechat.errCode", "-1");
        try {
            screen.loginByWechat();
            Robolectric.buildActivity(WXEntryActivity.class, AppTestSupport.nextStarted(screen)).setup();
            AppTestSupport.waitFor(() -> "微信登陆失败".equals(AppTestSupport.latestToast()));
        } finally {
            // Cleared even when the wait fails, so no later test sees the error code.
            System.clearProperty("standin.wechat.errCode");
        }
    }

    /**
     * Registers a bare PackageInfo with the shadow package manager so the package reads as
     * installed for the rest of the test.
     */
    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
