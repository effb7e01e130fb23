/*
 * Startup screen that fetches the remote configuration and stores its hosts, keys and flags
 * through mDBManager and CacheHelper. It then offers an update or moves on to the ad splash or
 * main screen. Every path ends in startMainActivity, which also finishes this activity, except
 * when the update dialog is shown; then the dialog's two listeners decide what follows. mUrl and
 * mForce are set just before the dialog is built and are read only by those listeners. Offline,
 * error and malformed-response cases each show a message and then fall through to
 * startMainActivity.
 */
package com.seltetec.nfmedia.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.squareup.okhttp.Request;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.base.BaseNetActivity;
import com.seltetec.nfmedia.model.ConfigModel;
import com.seltetec.nfmedia.model.ResultModel;
import com.seltetec.nfmedia.net.callback.ResultCallback;
import com.seltetec.nfmedia.service.AdService;
import com.seltetec.nfmedia.tools.CacheHelper;
import com.seltetec.nfmedia.tools.FileUtil;
import com.seltetec.nfmedia.tools.LogUtil;
import com.seltetec.nfmedia.tools.Utils;
import com.seltetec.nfmedia.widget.UpdateDialog;

import java.io.File;

public class LoadingActivity extends BaseNetActivity {

    private String mUrl;
    /**
     * True when the config's update mode is "force" in any letter case; the listeners then keep
     * the user out of the app.
     */
    private boolean mForce;
    private Dialog mUpdateDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        hideToolbar();
        requestData();
    }

    private void requestData() {
        // Offline, startup goes on without refreshing any stored configuration.
        if (!Utils.isNetAvailable(this)) {
            showNetworkError();
            startMainActivity();
        } else {
            String url = "https://config.example/common/json";
            // No parameters are sent; the config is fetched from a fixed URL, before any host from
            // mDBManager is known.
            buildPost(getBuilder(url, null), new ResultCallback<ResultModel<ConfigModel>>() {

                @Override
                public void onError(Request request, Exception e) {
                    LogUtil.d("返回结果：Error = " + e);
                    showBusy();
                    startMainActivity();
                }

                @Override
                public void onResponse(ResultModel<ConfigModel> response) {
                    LogUtil.d("返回结果：response = " + response);
                    if (response != null) {
                        if (response.getCode() == 0) {
                            // An empty result list or a null content info throws inside this
                            // block. The catch shows the busy message and control falls through to
                            // startMainActivity.
                            try {
                                // Only the first config entry is used; any others are ignored.
                                ConfigModel model = response.getResult().get(0);
                                CacheHelper.putObj(LoadingActivity.this,
                                        "ConfigModel", model);
                                mDBManager.setNewHost(model.getJavaDomain());
                                mDBManager.setMainHost(model
                                        .getWebsiteDomain());
                                mDBManager.saveValue("Favor_Domain",
                                        model.getFavorDomain());
                                mDBManager.saveValue("Video_Capture_Domain",
                                        model.getVideoCaptureDomain());
                                mDBManager.saveValue("type_b",
                                        model.getContentInfo().getTYPEB());
                                mDBManager.setTypeBHost(model.getContentInfo().getTYPEBDomain());
                                mDBManager.saveValue("html_domain", model.getHtmlDomain());
                                mDBManager.saveValue("pointDomain", model.getPointDomain());
                                mDBManager.saveValue("appKey", model.getAppKey());
                                mDBManager.saveValue("appSecret", model.getAppSecret());
                                mDBManager.saveValue("useGuide", model.getUseGuide());
                                // Example: installed "1.2.3" against latest "1.3.0" gives 123 <
                                // 130, so the result is -1 and the dialog is shown. Equal or
                                // unparsable versions give 0 and go straight on.
                                if (compareVersions(Utils.getVersionName(mContext), model.getAndriodLatestVersion()) < 0) {
                                    mForce = "force".equalsIgnoreCase(model.getAndriodUpdateMode());
                                    mUrl = model.getAndriodInstallSite();
                                    mUpdateDialog = new UpdateDialog(mContext, okListener, notListener,
                                            model.getAndriodVersionUpdateDesc(), mForce);
                                    mUpdateDialog.show();
                                } else {
                                    startMainActivity();
                                }
                                // The ad service is started on both branches, whether or not the
                                // update dialog is shown.
                                Intent intent = new Intent(mContext, AdService.class);
                                startService(intent);// 启动广告服务
                                // The return skips the fallback startMainActivity below, which
                                // would otherwise finish this screen while the update dialog is
                                // open.
                                return;
                            } catch (Exception e) {
                                showBusy();
                                LogUtil.e("loading, " + e.toString());
                            }
                        } else {
                            showBusy();
                        }
                    } else {
                        showBusy();
                    }
                    // Reached only on failure: a non-zero code, a null response or an exception in
                    // the block above.
                    startMainActivity();
                }

            });
        }
    }

    private View.OnClickListener okListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With a forced update the dialog and this screen stay open; the user is only sent to
            // the download page.
            if (!mForce) {
                mUpdateDialog.dismiss();
                startMainActivity();
            }
            // mUrl is the install site from the config, opened by whichever app handles
            // ACTION_VIEW for it.
            Uri content_url = Uri.parse(mUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
            startActivity(intent);
        }
    };
    private View.OnClickListener notListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mUpdateDialog.dismiss();
            // Declining a forced update closes the startup screen without entering the app.
            if (mForce) {
                finish();
            } else {
                startMainActivity();
            }
        }
    };

    private void startMainActivity() {
        // 启动广告页面
        if (AdService.showAvdPage(mContext)) {
            Intent intent = new Intent(mContext, SplashAdActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(mContext, MainActivity.class);
            startActivityWithoutAnim(intent);
        }
        finish();
    }

    private int compareVersions(String ver1, String ver2) {
        try {
            // Dots are removed and the remaining digits compared as one integer; for example,
            // "2.0.1" becomes 201.
            int iver1 = Integer.parseInt(ver1.replace(".", ""));
            int iver2 = Integer.parseInt(ver2.replace(".", ""));
            if (iver1 != iver2) {
                return iver1 > iver2 ? 1 : -1;
            }
        } catch (Exception e) {
            // A parse failure, including a null version, is logged and returns 0, so it counts as
            // equal and no update is offered.
            LogUtil.e("compareVersions, ver1=" + ver1 + ", ver2=" + ver2 + ", e=" + e.getLocalizedMessage());
        }
        return 0;
    }

    private void clearCache() {
        try {
            // Deletes the app's private "cache" directory if it exists, then the standard cache
            // directory; any exception is printed and otherwise ignored.
            File cacheDir = getApplicationContext().getDir("cache", Context.MODE_PRIVATE);
            if (cacheDir.exists()) {
                FileUtil.deleteDirectory(cacheDir);
            }

            File cache = getApplicationContext().getCacheDir();
            FileUtil.deleteDirectory(cache);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
