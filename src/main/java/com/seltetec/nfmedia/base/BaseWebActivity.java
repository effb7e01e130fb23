/*
 * Hosts a web page in a VobileWebView and connects it to native code. onCreate sets the subclass
 * layout and configures the view through WebViewUtil. It registers the system, QQ, Weibo and
 * WeChat plugins plus the activity itself under "App", then calls the subclass's initView and
 * setListener. Each page start shows a loading view, and the first finish per load hides it and
 * calls fetchData. When enabled, it also asks the page to report its height back through resize,
 * which sizes the view to fit.
 */
package com.seltetec.nfmedia.base;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.seltetec.nfmedia.plugins.QQPlugin;
import com.seltetec.nfmedia.plugins.SinaWeiboSharePlugin;
import com.seltetec.nfmedia.plugins.SystemPlugin;
import com.seltetec.nfmedia.plugins.WechatPlugin;
import com.seltetec.nfmedia.tools.Utils;
import com.seltetec.nfmedia.tools.WebViewUtil;
import com.seltetec.nfmedia.widget.VobileWebView;

public abstract class BaseWebActivity extends BaseToolBarActivity implements View.OnClickListener{
    protected VobileWebView mWebView;

    private SystemPlugin mSystemPlugin;

    /**
     * Reset on each page start and set on the first finish, so fetchData runs at most once per
     * page load even when onPageFinished fires repeatedly.
     */
    private boolean hasNotifyFetchData = false;
    /**
     * When true, each finished page reports its body height so the view is resized to the content.
     */
    private boolean shouldResizeWebView=false;
    /**
     * When true, clicked links go to openNewLink instead of loading in this view.
     */
    private boolean openNewWindown=false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before getWebView so a subclass can find the view in it. Without
        // a web view no plugins or client are installed, but initView and setListener still run.
        setContentView(getLayoutId());
        mWebView=getWebView();
        if(mWebView!=null) {
            initWebView();
            //初始化WebView接口调用
            mSystemPlugin = new SystemPlugin(this);
            // Each plugin is exposed to page script under the name it reports. The QQ, Weibo and
            // WeChat plugins also receive the view.
            mWebView.addJavascriptInterface(mSystemPlugin, mSystemPlugin.name());
            QQPlugin qqPlugin = new QQPlugin(this);
            qqPlugin.setWebView(mWebView);
            mWebView.addJavascriptInterface(qqPlugin, qqPlugin.name());
            SinaWeiboSharePlugin sinaWeiboSharePlugin = new SinaWeiboSharePlugin(this);
            sinaWeiboSharePlugin.setWebView(mWebView);
            mWebView.addJavascriptInterface(sinaWeiboSharePlugin, sinaWeiboSharePlugin.name());
            WechatPlugin wechatPlugin = new WechatPlugin(this);
            wechatPlugin.setWebView(mWebView);
            mWebView.addJavascriptInterface(wechatPlugin, wechatPlugin.name());
        }
        initView();
        setListener();
    }

    public abstract int getLayoutId();
    public abstract VobileWebView getWebView();

    public abstract void initView();

    public abstract void setListener();

    public abstract void fetchData();

    public boolean isShouldResizeWebView() {
        return shouldResizeWebView;
    }

    public void setShouldResizeWebView(boolean shouldResizeWebView) {
        this.shouldResizeWebView = shouldResizeWebView;
    }

    public boolean isOpenNewWindown() {
        return openNewWindown;
    }

    public void setOpenNewWindown(boolean openNewWindown) {
        this.openNewWindown = openNewWindown;
    }

    /**
     * Subclasses override this to handle links when openNewWindown is set; by default such clicks
     * load nothing.
     */
    protected void openNewLink(String url){}

    /**
     * 初始化WebView
     */
    private void initWebView() {
        if(getWebView()!=null) {
            WebViewUtil webViewUtil = WebViewUtil.getSingleton();
            webViewUtil.initWebView(mWebView, this).initWebViewClient(webViewUtil.new BaseWebChromeClient(), webViewUtil.new BaseWebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Links that WebViewUtil.openOutside handles are consumed. Every other URL is
                    // also claimed by returning true, then loaded here or passed to openNewLink.
                    if (WebViewUtil.openOutside(view, url)) {
                        return true;
                    }
                    if (isOpenNewWindown()) {
                        openNewLink(url);
                    } else {
                        view.loadUrl(url);
                    }
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    if (isShouldResizeWebView()) {
                        // Calls the resize bridge method with the page's body height in CSS
                        // pixels.
                        mWebView.loadUrl("javascript:App.resize(document.body.clientHeight)");
                    }
                    super.onPageFinished(view, url);
                    if (!hasNotifyFetchData) {
                        hasNotifyFetchData = true;
                        // Posting to the main looper runs dismissLoadingView and fetchData on the
                        // UI thread after this callback returns.
                        new Handler(getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoadingView();
                                fetchData();
                            }
                        });
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    hasNotifyFetchData = false;
                    showLoadingView();
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    // hasNotifyFetchData is left unchanged, so a later onPageFinished for the same
                    // load can still call fetchData.
                    dismissLoadingView();
                }
            });
            // Registers this activity as the App object so page script can call resize.
            mWebView.addJavascriptInterface(this, "App");
        }
    }

    public abstract void showLoadingView();
    public abstract void dismissLoadingView();

    /**
     * Called from script off the UI thread, so the layout change is posted to it. The height is
     * scaled by display density and a 25dp margin is added, so at density 2 a reported 500 gives
     * 1000 px plus that margin. Width is the full screen width, and a parent other than the three
     * layout types leaves the view unchanged.
     */
    @JavascriptInterface
    public void resize(final float height) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int width = BaseWebActivity.this.getResources().getDisplayMetrics().widthPixels;
                int h = (int)(height * BaseWebActivity.this.getResources().getDisplayMetrics().density)+ Utils.dp2px(BaseWebActivity.this,25);
                if(mWebView.getParent() instanceof RelativeLayout){
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,h);
                    mWebView.setLayoutParams(params);
                }else if(mWebView.getParent() instanceof LinearLayout){
                    LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(width,h);
                    mWebView.setLayoutParams(ll_params);
                }else if(mWebView.getParent() instanceof FrameLayout){
                    FrameLayout.LayoutParams ll_params = new FrameLayout.LayoutParams(width,h);
                    mWebView.setLayoutParams(ll_params);
                }

            }
        });
    }
}
