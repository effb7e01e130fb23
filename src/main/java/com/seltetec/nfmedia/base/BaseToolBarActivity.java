/*
 * Base activity for pages with a toolbar. setContentView wraps the page layout under the toolbar
 * and binds the toolbar views. Every method that touches the toolbar needs that call first.
 * Requests are tagged with this.toString(), and the same tag cancels them on back and in
 * onDestroy. Loading dialogs and the share sheet are built on first use and reused. A
 * download-complete receiver lives from onCreate to onDestroy and forwards to
 * notifyDownloadCompleted.
 */
package com.seltetec.nfmedia.base;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mozillaonline.providers.DownloadManager;
import com.squareup.okhttp.Request;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.model.ConfigModel;
import com.seltetec.nfmedia.net.OkHttpClientManager;
import com.seltetec.nfmedia.net.callback.ResultCallback;
import com.seltetec.nfmedia.net.request.OkHttpRequest;
import com.seltetec.nfmedia.service.Callback;
import com.seltetec.nfmedia.tools.CacheHelper;
import com.seltetec.nfmedia.tools.LogUtil;
import com.seltetec.nfmedia.tools.Utils;
import com.seltetec.nfmedia.ui.LoginActivity;
import com.seltetec.nfmedia.widget.LoadingDialog;
import com.seltetec.nfmedia.widgets.ActionSheet;

import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Activity with the toolbar (layout_toolbar) above the content, loading dialogs, signed requests,
 * the share sheet and the download-complete hook.
 */
public class BaseToolBarActivity extends BaseActivity {

    /**
     * One value per button in layout_share_dialog; bindShare passes it to share.
     */
    public enum ShareType {QQ, WECHAT, PYQ, SINA}

    /**
     * Built in onCreate from this app's content resolver and package name.
     */
    protected DownloadManager mDownloadManager;
    /**
     * Stays null when nothing is cached under "ConfigModel".
     */
    protected ConfigModel mConfigModel;
    /**
     * The toolbar views are null until setContentView(int) runs.
     */
    protected View mToolbar;
    protected ImageView mToolbarBackImg;
    protected TextView mToolbarTitle;
    protected TextView mToolbarLeftTxt;
    protected TextView mToolbarRightTxt;
    protected ImageView mToolbarRightImg;

    /**
     * These stay null until first shown, then the same instances are reused.
     */
    private LoadingDialog mLoadingDialog;
    private LoadingDialog mRequestingDialog;
    private Dialog mShareDialog;

    /**
     * Reads the "uri" and "local_uri" extras. Either one is null when the broadcast does not carry
     * it.
     */
    private BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            notifyDownloadCompleted(intent.getStringExtra("uri"), intent.getStringExtra("local_uri"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getAsObject returns an Object, so it is cast only when something was cached.
        Object configModel = CacheHelper.getAsObject(this, "ConfigModel");
        if (configModel != null) {
            mConfigModel = (ConfigModel) configModel;
        }
        mDownloadManager = new DownloadManager(getContentResolver(), getPackageName());
        // Registered for the whole activity life and unregistered in onDestroy. If this call
        // moves, that call must move with it.
        registerReceiver(mDownloadReceiver, new IntentFilter("android.intent.action.VIDEO_DOWNLOAD_COMPLETE"));
    }

    /** Puts the toolbar above the given layout. */
    @Override
    public void setContentView(int layoutResID) {
        // The container is inflated without a parent. The page layout is then attached inside
        // id_toolbar_content so it takes its layout params from that view.
        View root = LayoutInflater.from(this).inflate(R.layout.layout_toolbar_container, null);
        LayoutInflater.from(this).inflate(layoutResID, (ViewGroup) root.findViewById(R.id.id_toolbar_content), true);
        // This must run before the findViewById calls below, because they search the window's
        // content.
        super.setContentView(root);
        mToolbar = findViewById(R.id.id_tool_bar);
        mToolbarBackImg = (ImageView) findViewById(R.id.id_actionbar_back);
        mToolbarTitle = (TextView) findViewById(R.id.id_actionbar_title);
        mToolbarLeftTxt = (TextView) findViewById(R.id.id_actionbar_leftttxt);
        mToolbarRightTxt = (TextView) findViewById(R.id.id_actionbar_righttxt);
        mToolbarRightImg = (ImageView) findViewById(R.id.id_actionbar_rightimg);
        // Sets the starting title. Later setTitle calls arrive through onTitleChanged.
        mToolbarTitle.setText(getTitle());
        mToolbarBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressBack();
            }
        });
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // onTitleChanged can run before setContentView, for example from setTitle in onCreate. In
        // that case there is no title view yet.
        if (mToolbarTitle != null) {
            mToolbarTitle.setText(title);
        }
    }

    /**
     * This and the other toolbar toggles below throw NullPointerException before
     * setContentView(int).
     */
    public void showBackBtn() {
        mToolbarBackImg.setVisibility(View.VISIBLE);
    }

    public void hideBackBtn() {
        mToolbarBackImg.setVisibility(View.GONE);
    }

    public void showToolbarTitle(boolean show) {
        mToolbarTitle.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void hideToolbar() {
        mToolbar.setVisibility(View.GONE);
    }

    public void showToolbar() {
        mToolbar.setVisibility(View.VISIBLE);
    }

    public ImageView getToolbarRightImg() {
        return mToolbarRightImg;
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showLoadingDialog() {
        // The result is stored back so later calls reuse the same dialog instead of creating
        // another one.
        mLoadingDialog = showDialog(mLoadingDialog);
    }

    public void dismissLoadingDialog() {
        dismissDialog(mLoadingDialog);
    }

    public void showRequestingDialog() {
        mRequestingDialog = showDialog(mRequestingDialog);
    }

    public void dismissRequestingDialog() {
        dismissDialog(mRequestingDialog);
    }

    /**
     * Creates the dialog on first use, not cancelable by touching outside. It is skipped when
     * already showing or when the activity is finishing. The dialog is returned even when it was
     * not shown.
     */
    private LoadingDialog showDialog(LoadingDialog dialog) {
        if (dialog == null) {
            dialog = new LoadingDialog(this);
            dialog.setDefaultView().setCanceledOnTouchOutside(false);
        }
        if (!dialog.isShowing() && !isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Does nothing for a dialog that was never created or is already hidden, so the dismiss
     * methods can be called at any time.
     */
    private void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void showNetworkError() {
        showToast(getString(R.string.network_connection_failed));
    }

    public void showBusy() {
        showToast(R.string.string_busy);
    }

    /**
     * Needs a focused view for its window token. With no focus, the keyboard is left as it is.
     */
    public void hideSoftKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusView = getCurrentFocus();
        if (inputManager.isActive() && focusView != null) {
            inputManager.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /** Toolbar back: closes the page with its pending requests and dialogs. */
    public void pressBack() {
        hideSoftKeyboard();
        dismissLoadingDialog();
        dismissRequestingDialog();
        // This is the same tag getBuilder puts on every request, so only requests built through
        // this activity are cancelled.
        cancelTask(this.toString());
        finish();
    }

    /** Closes without the page's own finish() handling or the exit animation. */
    protected void finishImmediately() {
        finishWithoutAnim();
    }

    /**
     * The toast is optional; the login page opens in both cases.
     */
    protected void startLoginActivity(boolean showToast) {
        if (showToast) {
            showToast(R.string.request_login);
        }
        startActivity(new Intent(this, LoginActivity.class));
    }

    /** The logged-in user's id, or null after opening the login page. */
    protected String getUserId_2() {
        return getUserId(true);
    }

    /**
     * mDBManager comes from BaseActivity. An empty stored id opens the login page and returns
     * null, so every caller has to handle null.
     */
    protected String getUserId(boolean showToast) {
        String id = mDBManager.getUserId();
        if (Utils.isEmpty(id)) {
            startLoginActivity(showToast);
            return null;
        }
        return id;
    }

    protected int getUserType() {
        return mDBManager.getUserType();
    }

    /**
     * Each request built from this builder carries the tag that cancelTask uses.
     */
    public OkHttpRequest.Builder getBuilder() {
        return new OkHttpRequest.Builder().tag(this.toString());
    }

    /**
     * The url is paired with a copy of params that has a timestamp and sign added.
     */
    protected OkHttpRequest.Builder getBuilderMd5(String url, Map<String, String> params) {
        return getBuilder(url, getMd5Params(params));
    }

    /** Adds a timestamp and "sign", the MD5 of the parameters sorted by name as k=v&k=v. */
    public static Map<String, String> getMd5Params(Map<String, String> params) {
        Map<String, String> sorted = new TreeMap<String, String>();
        if (params != null) {
            sorted.putAll(params);
        }
        // The timestamp goes in before hashing, so it is part of the signed text.
        sorted.put("timestamp", String.valueOf(System.currentTimeMillis()));
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"))) {
                // Two hex digits per byte turn the 16-byte digest into 32 lowercase characters.
                hex.append(String.format("%02x", b));
            }
            sorted.put("sign", hex.toString());
        } catch (Exception e) {
            LogUtil.e("getMd5Params: " + e);
        }
        return sorted;
    }

    /** 无网络时返回null */
    public OkHttpRequest buildGet(OkHttpRequest.Builder builder, boolean isForce, Type type, Callback callback) {
        // When isForce is true, the loading dialog is shown before the request is built.
        ResultCallback resultCallback = getResultCallback(builder, isForce, type, callback);
        return resultCallback == null ? null : builder.get(resultCallback);
    }

    /** 无网络时返回null */
    public OkHttpRequest buildPost(OkHttpRequest.Builder builder, boolean isForce, Type type, Callback callback) {
        ResultCallback resultCallback = getResultCallback(builder, isForce, type, callback);
        return resultCallback == null ? null : builder.post(resultCallback);
    }

    /**
     * Returns null after a network-error toast when there is no network. Both outcomes of the
     * returned callback dismiss the loading dialog, whether or not it was shown, and then report
     * to callback, which must not be null.
     */
    private ResultCallback getResultCallback(final OkHttpRequest.Builder builder, boolean isForce,
                                             final Type type, final Callback callback) {
        if (!Utils.isNetAvailable(this)) {
            showNetworkError();
            return null;
        }
        if (isForce) {
            showLoadingDialog();
        }
        return new ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtil.print("request url:" + builder.getUrl() + "\n error msg:" + e.getMessage());
                dismissLoadingDialog();
                callback.onFailed(request, e);
            }

            @Override
            public void onResponse(String response) {
                LogUtil.print("request url:" + builder.getUrl() + "\n result:" + response);
                dismissLoadingDialog();
                if (!Utils.isEmpty(response)) {
                    // When the target type is String, the raw text is passed on; any other type is
                    // parsed with a new Gson.
                    callback.onSuccess(String.class.equals(type) ? response : new Gson().fromJson(response, type));
                } else {
                    // An empty body is reported as a failure with a null request.
                    callback.onFailed(null, new Exception("empty response"));
                }
            }
        };
    }

    public void cancelTask(Object tag) {
        OkHttpClientManager.getInstance().cancelTag(tag);
    }

    /** Closes the share sheet; subclasses open ui.ShareActivity with their content. */
    protected void share(ShareType type) {
        if (mShareDialog != null) {
            mShareDialog.dismiss();
        }
    }

    /**
     * The sheet is built and shown once, then only shown again while hidden, so the click
     * listeners are set just once.
     */
    public void showShareDialog() {
        if (mShareDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.layout_share_dialog, null);
            bindShare(view, R.id.id_share_qq, ShareType.QQ);
            bindShare(view, R.id.id_share_wechat, ShareType.WECHAT);
            bindShare(view, R.id.id_share_pyq, ShareType.PYQ);
            bindShare(view, R.id.id_share_sina, ShareType.SINA);
            view.findViewById(R.id.id_share_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mShareDialog is assigned before the sheet can be clicked, so it is never
                    // null here.
                    mShareDialog.dismiss();
                }
            });
            mShareDialog = ActionSheet.showSheet(this, view);
        } else if (!mShareDialog.isShowing()) {
            mShareDialog.show();
        }
    }

    private void bindShare(View view, int id, final ShareType type) {
        view.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(type);
            }
        });
    }

    /** Reports the result ui.ShareActivity returns (share_result). */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results that carry "share_type" count. A missing "share_result" reads as 0 and
        // shows no toast. The codes are -201 success, -202 failure, -203 cancelled and -200 app
        // not installed.
        if (resultCode == RESULT_OK && data != null && data.hasExtra("share_type")) {
            switch (data.getIntExtra("share_result", 0)) {
                case -201:
                    showToast("分享成功");
                    break;
                case -202:
                    showToast("分享失败");
                    break;
                case -203:
                    showToast("取消分享");
                    break;
                case -200:
                    showToast("未安装客户端");
                    break;
                default:
                    break;
            }
        }
    }

    /** Asks the main page to reload the user's points. */
    protected void updatePoints() {
        // Only sends the broadcast; whichever receiver is registered for this action does the
        // reload.
        sendBroadcast(new Intent("com.seltetec.nfmedia.ACTION_UPDATE_USERPOINT"));
    }

    /** Called when the download provider reports a finished download. */
    protected void notifyDownloadCompleted(String uri, String path) {
    }

    @Override
    protected void onDestroy() {
        // Undoes the onCreate registration, cancels this page's requests and closes the dialogs
        // before super.onDestroy.
        unregisterReceiver(mDownloadReceiver);
        cancelTask(this.toString());
        dismissLoadingDialog();
        dismissRequestingDialog();
        super.onDestroy();
    }
}
