/*
 * Hosts a web view that loads a URL passed in the intent, with an optional title and a title bar
 * that can be hidden. The base class calls getWebView and getLayoutId for setup, so mWebView is
 * set before onCreate uses it. When opened with a "push_id" extra, it also tells the server that
 * this push message was read and broadcasts the result. A "start_from" of "jpush_notification"
 * makes finish open the notification list. finishImmediately closes without that redirect or the
 * exit animation.
 */
package com.seltetec.nfmedia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import com.squareup.okhttp.Request;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.base.BaseWebActivity;
import com.seltetec.nfmedia.net.callback.ResultCallback;
import com.seltetec.nfmedia.tools.JSONUtil;
import com.seltetec.nfmedia.tools.LogUtil;
import com.seltetec.nfmedia.tools.Utils;
import com.seltetec.nfmedia.widget.VobileWebView;

import java.util.HashMap;

public class WebPageActivity extends BaseWebActivity {

    private LinearLayout mViewContainer;

    private String mUrl;
    private String mTitle;
    private String mStartFrom;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showBackBtn();

        mViewContainer = (LinearLayout) findViewById(R.id.layout_container);
        mUrl = getIntent().getStringExtra("load_url");
        mTitle = getIntent().getStringExtra("title");
        mStartFrom = getIntent().getStringExtra("start_from");
        LogUtil.d("mUrl:" + mUrl);

        // The title bar is shown unless the intent explicitly passes false.
        boolean showTiltebar = getIntent().getBooleanExtra("show_titlebar", true);
        if (!showTiltebar) {
            hideToolbar();
        }
        if (!Utils.isEmpty(mTitle)) {
            setTitle(mTitle);
        }
        // An empty or missing URL leaves the web view blank, and the screen stays open.
        if (!Utils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        }

        // Runs on every creation; updateReadStatus does nothing when the extra is absent.
        updateReadStatus(getIntent().getStringExtra("push_id"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes the new intent the one getIntent returns from now on, then loads its URL and
        // marks its push message as read.
        setIntent(intent);
        mUrl = intent.getStringExtra("load_url");
        mStartFrom = intent.getStringExtra("start_from");
        if (!Utils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        }
        updateReadStatus(intent.getStringExtra("push_id"));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public VobileWebView getWebView() {
        // Looks up the view from the layout returned by getLayoutId and stores it in the inherited
        // mWebView field before returning it.
        mWebView = (VobileWebView) findViewById(R.id.webview);

        // 设置UA
        try {
            // Keeps the default user agent and appends " NATIVE/" plus the app version name, for
            // example "<default UA> NATIVE/<versionName>". If this throws, the default user agent
            // stays as it is.
            String ua = mWebView.getSettings().getUserAgentString();
            mWebView.getSettings().setUserAgentString(ua + " NATIVE/" + Utils.getVersionName(this));
        } catch (Exception e) {
        }
        return mWebView;
    }

    @Override
    public void fetchData() {

    }

    @Override
    public void showLoadingView() {
        showLoadingDialog();
    }

    @Override
    public void dismissLoadingView() {
        dismissLoadingDialog();
    }

    @Override
    public void initView() {

    }

    @Override
    public void setListener() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void finish() {
        // When the page was opened from a push notification, the notification list is opened
        // before this screen closes, so leaving the page lands on the list and not on whatever was
        // behind it.
        if ("jpush_notification".equals(mStartFrom)) {
            Intent intent = new Intent(this, NotificationListActivity.class);
            intent.putExtra("start_from", "jpush_notification");
            startActivityWithAnim(intent);
        }
        super.finish();
        // This close animation runs on every finish, including the redirect case.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }

    private void startActivityWithAnim(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    /**
     * 更新推送消息阅读状态
     *
     * @param pushId
     */
    private void updateReadStatus(final String pushId) {
        // Both a push id and a network connection are needed; otherwise no request is sent and no
        // broadcast happens.
        if (!Utils.isEmpty(pushId) && Utils.isNetAvailable(mContext)) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("userId", mDBManager.getUserId());
            params.put("pushIds", pushId);
            // The server host comes from the database manager.
            String url = mDBManager.getNewHost() + "/push/read";
            buildPost(getBuilder(url, params), new ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    LogUtil.d("返回结果：Error = " + e);
                }

                @Override
                public void onResponse(String response) {
                    LogUtil.d("返回结果：response = " + response);
                    if (!Utils.isEmpty(response)) {
                        // Only a response whose "code" field is 0 triggers the broadcast. Error
                        // callbacks and other codes are only logged.
                        if (JSONUtil.getInt(JSONUtil.parseJSONObject(response), "code") == 0) {
                            // Carries the same push id, so that receivers can mark that single
                            // message as read.
                            Intent intent = new Intent("com.seltetec.nfmedia.ACTION_PUSH_NOTIFICATION_READ_ONE");
                            intent.putExtra("push_id", pushId);
                            sendBroadcast(intent);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void finishImmediately() {
        // Calls the base finish directly, which skips the notification-list redirect and the exit
        // animation in finish.
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (null != mWebView) {
            // The container's views are removed before destroy is called on the web view.
            mViewContainer.removeAllViews();
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
