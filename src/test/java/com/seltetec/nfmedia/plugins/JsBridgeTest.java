/*
 * Loads a web page in WebPageActivity and calls the objects the screen registers as JavaScript
 * interfaces on its WebView, just as the page's script would. Each object is fetched by name
 * through the WebView's shadow. Results travel back as a javascript: URL that the WebView is made
 * to load, so pageRuns polls the last loaded URL for a call to the expected callback and returns
 * that URL for checks. install adds a package to the shadow package manager. Tests that set a
 * system property to pick a cancel or error outcome have it cleared in tearDown.
 */
package com.seltetec.nfmedia.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.seltetec.nfmedia.AppTestSupport;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.db.DBManager;
import com.seltetec.nfmedia.tools.Utils;
import com.seltetec.nfmedia.ui.NFMediaActivitySimple;
import com.seltetec.nfmedia.ui.WebPageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** The page's bridges "sys", "qq", "weibo", "wechat" and "App" on the web screens, and the callbacks they run in the page. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    private WebPageActivity page;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebPageActivity.class);
        intent.putExtra("load_url", "http://html.example/topic.html");
        page = Robolectric.buildActivity(WebPageActivity.class, intent).setup().get();
        webView = (WebView) page.findViewById(R.id.webview);
    }

    @After
    public void tearDown() {
        // System properties are JVM-wide and outlive the test, so they are cleared after each one.
        System.clearProperty("standin.qq");
        System.clearProperty("standin.weibo");
    }

    @Test
    public void qqLoginReachesThePage() throws Exception {
        install("com.tencent.mobileqq");
        ((QQPlugin) bridge(webView, "qq")).loginByQQ();
        // The login result reaches the page as a qqLoginResp call whose script contains the
        // expected user text.
        assertTrue(pageRuns(webView, "qqLoginResp").contains("QQ用户"));
    }

    @Test
    public void weiboLoginReachesThePage() throws Exception {
        install("com.sina.weibo");
        ((SinaWeiboSharePlugin) bridge(webView, "weibo")).loginByWeibo();
        String js = pageRuns(webView, "weiboLoginResp");
        assertTrue(js.contains("1000000001") && js.contains("微博用户0001"));
    }

    @Test
    public void wechatReportsMissingClientAndUnknownScene() throws Exception {
        WechatPlugin wechat = (WechatPlugin) bridge(webView, "wechat");
        // With no client installed, the JSON form of sendContent reports -10002 to the page and
        // shows the missing-client toast.
        wechat.sendContent("{\"title\":\"t\",\"content\":\"c\",\"link\":\"http://l\",\"scene\":0}");
        assertTrue(pageRuns(webView, "wechatResp").contains("-10002"));
        assertEquals("没有安装微信客户端，不能使用此功能。", AppTestSupport.latestToast());
        install("com.tencent.mm");
        // With the client installed, the five-argument form with scene 7 reports -10000, the case
        // the test names an unknown scene.
        wechat.sendContent("t", "d", "http://l", "data", 7);
        assertTrue(pageRuns(webView, "wechatResp").contains("-10000"));
    }

    @Test
    public void cancelledShareAndFailedLoginReachThePage() throws Exception {
        install("com.tencent.mobileqq");
        install("com.sina.weibo");
        // With standin.qq set to cancel, a share reports -10000 to qqResp.
        System.setProperty("standin.qq", "cancel");
        ((QQPlugin) bridge(webView, "qq")).sendContent("t", "c", "http://main.example/media/avatar.png", "http://l");
        assertTrue(pageRuns(webView, "qqResp").contains("-10000"));
        System.setProperty("standin.weibo", "error");
        ((SinaWeiboSharePlugin) bridge(webView, "weibo")).loginByWeibo();
        // With standin.weibo set to error, login reports code "0", as a quoted string in its JSON,
        // and shows the failure toast.
        assertTrue(pageRuns(webView, "weiboLoginResp").contains("\"code\":\"0\""));
        assertEquals("新浪微博登录失败", AppTestSupport.latestToast());
    }

    @Test
    public void sysReadsTheUserAndOpensAWebView() throws Exception {
        // The id stored through DBManager is the one getUserId hands to the page.
        DBManager.getInstance(page).setUserId("1001");
        SystemPlugin sys = (SystemPlugin) bridge(webView, "sys");
        assertEquals("1001", sys.getUserId());
        sys.openWebView("http://html.example/next.html");
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://html.example/next.html", next.getStringExtra("load_url"));
        // The default is true, so this passes only if the extra is present and set to false.
        assertFalse(next.getBooleanExtra("show_titlebar", true));
        // closeWindow finishes the hosting activity.
        sys.closeWindow();
        assertTrue(page.isFinishing());
    }

    @Test
    public void appResizeSetsTheWebViewHeight() throws Exception {
        ((WebPageActivity) bridge(webView, "App")).resize(300);
        // Runs pending main-looper work before the height is read.
        AppTestSupport.waitFor(() -> true);
        // 300 units scaled by density, truncated to int, plus 25 dp. For example, at density 2.0
        // that is 600 plus Utils.dp2px(page, 25).
        int expected = (int) (300 * page.getResources().getDisplayMetrics().density) + Utils.dp2px(page, 25);
        assertEquals(expected, webView.getLayoutParams().height);
    }

    @Test
    public void simpleWebScreenLoginReachesThePage() throws Exception {
        install("com.tencent.mobileqq");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NFMediaActivitySimple.class);
        intent.putExtra(NFMediaActivitySimple.EXTRA_LOAD_URL, "http://html.example/old.html");
        NFMediaActivitySimple simple = Robolectric.buildActivity(NFMediaActivitySimple.class, intent).setup().get();
        // NFMediaActivitySimple registers its own "qq" bridge on its own WebView, and its login
        // reaches that page the same way.
        WebView view = (WebView) simple.findViewById(R.id.webview);
        ((QQPlugin) bridge(view, "qq")).loginByQQ();
        assertTrue(pageRuns(view, "qqLoginResp").contains("QQ用户"));
    }

    private static Object bridge(WebView view, String name) {
        return shadowOf(view).getJavascriptInterface(name);
    }

    /** Waits until the page is made to run a script calling this callback, and returns that script. */
    private static String pageRuns(final WebView view, final String callback) throws Exception {
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String url = shadowOf(view).getLastLoadedUrl();
                // Only the last loaded URL is checked. The "(" after the name requires an actual
                // call, so a callback name that is a prefix of another does not match by mistake.
                return url != null && url.startsWith("javascript:") && url.contains(callback + "(");
            }
        });
        return shadowOf(view).getLastLoadedUrl();
    }

    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Registers a minimal PackageInfo with the shadow package manager so that lookups by this
        // package name find it.
        info.versionName = "1.0";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
