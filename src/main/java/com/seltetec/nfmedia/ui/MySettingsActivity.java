/*
 * Settings screen offering an about page and clearing of the local cache. On start it fills two
 * lists, one of database names and one of cache directories. It then sums the directories' sizes
 * on a background thread and shows the total in megabytes. Tapping the cache row opens a
 * confirmation sheet; confirming deletes the listed databases and directories on another thread,
 * shows 0MB and resets an activation flag. Both lists are filled once in onCreate and only read by
 * the worker threads afterwards.
 */
package com.seltetec.nfmedia.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.app.AppApplication;
import com.seltetec.nfmedia.base.BaseNetActivity;
import com.seltetec.nfmedia.tools.FileUtil;
import com.seltetec.nfmedia.tools.LogUtil;
import com.seltetec.nfmedia.widgets.ActionSheet;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 设置
 */
public class MySettingsActivity extends BaseNetActivity implements View.OnClickListener {

    private View layout_about;
    private View layout_cache;
    private TextView tv_cache;

    /**
     * Directories are both measured for the size display and deleted on clearing. dbList names are
     * removed through deleteDatabase but are not counted in the shown size.
     */
    private ArrayList<File> cacheDirList = new ArrayList<>();
    private ArrayList<String> dbList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        showBackBtn();
        setTitle(R.string.settings);

        initView();
        // addCacheFile must run before calculateCacheSize, whose thread iterates cacheDirList;
        // initView must come first because the thread writes to tv_cache.
        addCacheFile();
        calculateCacheSize();
    }

    /**
     * 添加缓存文件
     */
    private void addCacheFile() {
        dbList.add("webview.db");
        dbList.add("webviewCache.db");
        dbList.add("webviewCookiesChromium.db");
        dbList.add("webviewCookiesChromiumPrivate.db");
        dbList.add("webviewCookiesChromiumPrivate.db");
        dbList.add("Databases.db");

        // Paths under the app's data directory, built from the package name.
        File webCacheDir1 = new File("/data/data/" + getPackageName() + File.separator + "app_webview");
        File webCacheDir2 = new File("/data/data/" + getPackageName() + File.separator + "app_database");
        cacheDirList.add(getCacheDir());
        cacheDirList.add(webCacheDir1);
        cacheDirList.add(webCacheDir2);
        cacheDirList.add(AppApplication.getmImageCacheDir());
        cacheDirList.add(AppApplication.getmVideoCacheDir());
        cacheDirList.add(AppApplication.getmWebViewCacheDir());
        LogUtil.d(cacheDirList.toString());
    }

    /**
     * 计算缓存大小
     */
    private void calculateCacheSize() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long totalSize = 0;
                for (File file : cacheDirList) {
                    totalSize += FileUtil.getDirSize(file);
                }
                LogUtil.d("totalSize = " + totalSize);
                final String showSize;
                if (totalSize > 0) {
                    // Bytes are converted to megabytes and rounded half up to two places. For
                    // example, 5,767,168 bytes is 5.5 MB and shows as "5.5MB", since the double
                    // drops trailing zeros.
                    BigDecimal fileSize = new BigDecimal((double) totalSize / 1024 / 1024);
                    double tempSize = fileSize.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    showSize = tempSize + "MB";
                } else {
                    // A total of zero shows as 0MB.
                    showSize = "0MB";
                }
                // The label may only be touched on the UI thread, so the result is posted back
                // there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_cache.setText(showSize);
                    }
                });
            }
        }).start();
    }

    /**
     * 清除缓存
     */
    private void clearCache() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String db : dbList) {
                    // Databases are removed before the directories, and afterwards the label is
                    // set to 0MB without measuring again.
                    deleteDatabase(db);
                }
                for (File file : cacheDirList) {
                    FileUtil.deleteDirectory(file);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_cache.setText("0MB");
                    }
                });
            }
        }).start();
    }

    private void initView() {
        layout_about = findViewById(R.id.layout_about);
        layout_about.setOnClickListener(this);

        layout_cache = findViewById(R.id.layout_cache);
        layout_cache.setOnClickListener(this);

        tv_cache = (TextView) findViewById(R.id.tv_cache);

        initSexSelectView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_about:
                Intent intent = new Intent(mContext, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_cache:
                // The sheet is built on the first tap and then reused; the isShowing check skips
                // calling show while it is already up.
                if (mConfirmClearDialog == null) {
                    mConfirmClearDialog = ActionSheet.showSheet(mContext, mCofirmClearDialogView);
                }
                if (!mConfirmClearDialog.isShowing()) {
                    mConfirmClearDialog.show();
                }
                break;
            // The sheet's confirm button arrives here because initSexSelectView sets this activity
            // as its click listener.
            case R.id.tv_confirm:
                if (mConfirmClearDialog != null) {
                    mConfirmClearDialog.dismiss();
                }
                // 清除缓存
                clearCache();
                // 重置激活标记
                mDBManager.setAvdActiveFlg("false");
                break;
        }
    }

    // dialog
    private View mCofirmClearDialogView;
    private Dialog mConfirmClearDialog;

    /**
     * Builds the clear-cache confirmation view: cancel only dismisses the sheet, and confirm is
     * handled in onClick.
     */
    private void initSexSelectView() {
        mCofirmClearDialogView = LayoutInflater.from(mContext).inflate(R.layout.layout_sheet_confirm, null);
        TextView tv_cancel = (TextView) mCofirmClearDialogView.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConfirmClearDialog != null) {
                    mConfirmClearDialog.dismiss();
                }
            }
        });
        TextView tv_confirm = (TextView) mCofirmClearDialogView.findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(MySettingsActivity.this);
        tv_confirm.setText("确认清除");
    }
}
