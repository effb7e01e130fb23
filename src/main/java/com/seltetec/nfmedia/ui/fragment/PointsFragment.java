/*
 * Shows a points-market web page in a WebView after fetching an access token for the logged-in
 * user. When the view is created, requestMarketUrl signs a request with a nonce, a timestamp and
 * an SHA-1 signature, then posts the user's id, nickname and avatar as JSON. On code "200" it
 * loads the URL built by getUrl, which carries the same signing values and the returned token. A
 * loading dialog opened before the request is closed by the page-finished or page-error callbacks,
 * or at once on a failed response. The hiden flag suppresses the toast, the dialog and the busy
 * screen; onDestroy cancels the pending request and destroys the WebView.
 */
package com.seltetec.nfmedia.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.base.BaseFragment;
import com.seltetec.nfmedia.config.Constants;
import com.seltetec.nfmedia.db.DBManager;
import com.seltetec.nfmedia.model.RequestUserModel;
import com.seltetec.nfmedia.model.TokenModel;
import com.seltetec.nfmedia.net.callback.ResultCallback;
import com.seltetec.nfmedia.net.request.OkHttpRequest;
import com.seltetec.nfmedia.plugins.SystemPlugin;
import com.seltetec.nfmedia.tools.EncryptUtils;
import com.seltetec.nfmedia.tools.LogUtil;
import com.seltetec.nfmedia.tools.Utils;
import com.seltetec.nfmedia.tools.WebViewUtil;
import com.seltetec.nfmedia.widget.VobileWebView;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class PointsFragment extends BaseFragment {
    private VobileWebView mWebView;
    private SystemPlugin mSystemPlugin;
    /**
     * Holds the most recent request so onDestroy can cancel it; each requestMarketUrl call
     * replaces it.
     */
    private OkHttpRequest mRequest;

    public static BaseFragment getInstance() {
        PointsFragment fragment = new PointsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateToolbarTitle(R.string.points);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so the root gets no layout params from the
        // container.
        View contentView = inflater.inflate(R.layout.layout_point, null);

        mWebView = (VobileWebView) contentView.findViewById(R.id.webview);
        // Must run after mWebView is assigned, because initWebView configures that view.
        initWebView();

        mSystemPlugin = new SystemPlugin(getActivity());
        // Registers the plugin for page JavaScript under the name it reports. This happens before
        // any page is loaded, because loading starts only in onViewCreated.
        mWebView.addJavascriptInterface(mSystemPlugin, mSystemPlugin.name());

        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without a login no token is requested, and the WebView stays empty.
        if (DBManager.getInstance(getActivity()).isLogin()) {
            requestMarketUrl(false);
        }

        showOrHideTitlebar(false);
    }

    /**
     * 获取积分超市WebView
     * @param hiden true to skip the toast and the loading dialog
     */
    public void requestMarketUrl(final boolean hiden) {
        if (getActivity() == null) {
            return;
        }

        // Returning here comes before showLoadingDialog, so no dialog is left open to dismiss.
        if (!Utils.isNetAvailable(getActivity())) {
            if (!hiden) {
                showToast(getString(R.string.network_connection_failed));
            }
            return;
        }

        if (!hiden) {
            showLoadingDialog();
        }

        // The nonce is a random integer from 0 to 9999 as a decimal string, for example "4271".
        final String nonce = String.valueOf(new SecureRandom().nextInt(10000));
        // Integer division by 1000, so 12345678 becomes "12345".
        final String timestamp = String.valueOf(Utils.getUtcTime() / 1000L);
        final DBManager dbManager = DBManager.getInstance(getActivity());
        // The signature is the SHA-1 of appSecret, nonce and timestamp joined with no separators.
        // All three values are final so the callback can pass them to getUrl unchanged.
        final String signature = EncryptUtils.SHA1Encode(dbManager.getValue("appSecret") + nonce + timestamp);

        // LinkedHashMap sends the headers in insertion order.
        Map<String, String> headers = new LinkedHashMap<String, String>();
        headers.put("AppKey", dbManager.getValue("appKey"));
        headers.put("Nonce", nonce);
        headers.put("Timestamp", timestamp);
        headers.put("Signature", signature);

        String url = "http://m.points-service.example/imsapi/api/user/getToken";
        final RequestUserModel requestUserModel = new RequestUserModel(DBManager.getInstance(getActivity())
                .getUserId(), DBManager.getInstance(getActivity())
                .getUserNickName(), DBManager.getInstance(getActivity())
                .getUserAvatarUrl());

        // The request is tagged with this fragment's toString and posts the JSON user model with
        // the JSON media type.
        mRequest = getBuilder()
                .url(url)
                .headers(headers)
                .tag(PointsFragment.this.toString())
                .content(new Gson().toJson(requestUserModel))
                .mediaType(Constants.JSON)
                .postContent(new ResultCallback<TokenModel>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        LogUtil.d("返回结果：Error = " + e);
                        // The dialog is dismissed only when it was shown, which mirrors the check
                        // before showLoadingDialog.
                        if (!hiden) {
                            PointsFragment.this.dismissLoadingDialog();
                            // 显示网络繁忙界面
                            PointsFragment.this.showBusy();
                        }
                    }

                    @Override
                    public void onResponse(TokenModel response) {
                        LogUtil.d("返回结果：response = " + response);
                        if (response != null) {
                            // The code is compared as the string "200". On success the dialog
                            // stays open until the WebView client's onPageFinished or
                            // onReceivedError dismisses it.
                            if ("200".equals(response.getCode())) {
                                // The view can be null if onCreateView has not run.
                                if (mWebView != null) {
                                    mWebView.loadUrl(getUrl(
                                            nonce, timestamp, signature,
                                            response.getToken()));
                                }
                            } else {
                                if (!hiden) {
                                    PointsFragment.this.dismissLoadingDialog();
                                    // 显示网络繁忙界面
                                    PointsFragment.this.showBusy();
                                }
                            }
                        } else {
                            if (!hiden) {
                                PointsFragment.this.dismissLoadingDialog();
                                // 显示网络繁忙界面
                                PointsFragment.this.showBusy();
                            }
                        }
                    }
                });
    }

    /**
     * Builds domain?AppKey=..&Nonce=..&Timestamp=..&Signature=..&userId=..&token=.. from stored
     * settings. For example, domain "d", key "k", nonce "42" gives "d?AppKey=k&Nonce=42&...".
     */
    private String getUrl(String nonce, String timestamp, String signature, String token) {
        final DBManager dbManager = DBManager.getInstance(getActivity());
        StringBuilder builder = new StringBuilder();
        builder.append(dbManager.getValue("pointDomain"));
        builder.append("?");
        builder.append("AppKey=" + dbManager.getValue("appKey"));
        builder.append("&");
        builder.append("Nonce=" + nonce);
        builder.append("&");
        builder.append("Timestamp=" + timestamp);
        builder.append("&");
        builder.append("Signature=" + signature);
        builder.append("&");
        builder.append("userId=" + dbManager.getUserId());
        builder.append("&");
        builder.append("token=" + token);

        // only the domain is logged, the query carries the signature and token
        LogUtil.d("load url = " + dbManager.getValue("pointDomain"));

        return builder.toString();
    }

    /**
     * Runs after every finished page load through the main-thread post in initWebView; it
     * currently does nothing.
     */
    @Override
    public void fetchData() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public String getFragmentName() {
        return "PointsFragment";
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // The title bar is hidden again each time the fragment is shown, matching onViewCreated.
        if (!hidden) {
            showOrHideTitlebar(false);
        }
    }

    private void initWebView() {
        // When detached, the WebView gets no client, so page callbacks never dismiss the dialog.
        if (getActivity() == null) {
            return;
        }
        WebViewUtil webViewUtil = WebViewUtil.getSingleton();
        webViewUtil.initWebView(mWebView, getActivity()).
                initWebViewClient (webViewUtil.new BaseWebChromeClient(),
                        Objects.requireNonNull(webViewUtil).new BaseWebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                super.onPageFinished(view, url);

                                // Posting to the activity's main looper runs the dismissal and
                                // fetchData on the UI thread.
                                new Handler(getActivity().getMainLooper())
                                        .post(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissLoadingDialog();
                                                fetchData();
                                            }
                                        });
                            }

                            @Override
                            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                super.onPageStarted(view, url, favicon);
                            }

                            @Override
                            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                                super.onReceivedError(view, errorCode, description, failingUrl);
                                // A page error closes the dialog but does not show the busy
                                // screen, unlike a failed token response.
                                dismissLoadingDialog();
                            }
                        });
    }

    @Override
    public void onDestroy() {
        // Dismisses any dialog still open from a request that never completed.
        this.dismissLoadingDialog();
        LogUtil.d("PointsFragment:: onDestroy()");
        if (mRequest != null) {
            // Cancels the in-flight token request before the WebView it would load into is
            // destroyed.
            mRequest.cancel();
        }
        mWebView.destroy();
        super.onDestroy();
    }
}
