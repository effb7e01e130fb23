/*
 * Gives network-facing activities shared form checks, cookie and avatar helpers, an SMS code
 * request with a resend countdown, and lookups into the download provider. Each validator first
 * calls checkNull. On the first rule that fails, it shows a toast, focuses the field and returns
 * false. RequestClick validates the phone field and sends a GET through buildGet to the main host.
 * On any response it disables the button and starts CountdownTimerTask, which re-enables the
 * button when it finishes. The download helpers go through getCursorByVideoUrl and close the
 * cursor they receive.
 */
package com.seltetec.nfmedia.base;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mozillaonline.providers.DownloadManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.app.AppApplication;
import com.seltetec.nfmedia.model.CodeResultModel_Old;
import com.seltetec.nfmedia.net.callback.ResultCallback;
import com.seltetec.nfmedia.service.OnRequestListener;
import com.seltetec.nfmedia.tools.CheckUtil;
import com.seltetec.nfmedia.tools.LogUtil;
import com.seltetec.nfmedia.tools.Utils;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseNetActivity extends BaseToolBarActivity {

    /**
     * Returns true when the text is empty after trimming, so a field holding only spaces counts as
     * empty. In that case it also focuses the field and toasts errorMessage.
     */
    protected boolean checkNull(TextView tv, String errorMessage) {
        boolean bNull = false;
        if(CheckUtil.isEmpty(tv.getText().toString().trim())) {
            tv.requestFocus();
            showToast(errorMessage);
            bNull = true;
        }

        return bNull;
    }

    protected boolean isValidPhoneNumber(EditText et) {
        boolean bValid = false;
        String phone;

        if(checkNull(et, "请输入手机号码")) {
            et.requestFocus();
            return bValid;
        } else {
            phone = et.getText().toString();
        }

        // Length is taken from the untrimmed text, so the number must be exactly 11 characters
        // with no surrounding spaces before CheckUtil.isPhoneNumber is consulted.
        if(phone.length() != 11) {
            showToast("请输入正确的手机号码");
            et.requestFocus();
            return bValid;
        }

        if(!CheckUtil.isPhoneNumber(phone)) {
            et.requestFocus();
            showToast("手机号码格式不正确！");
            return bValid;
        }

        bValid = true;
        return bValid;
    }

    protected boolean isValidPwd(EditText et) {
        boolean bValid = false;
        String pwd;

        if(checkNull(et, "请输入密码")) {
            et.requestFocus();
            return bValid;
        } else {
            pwd = et.getText().toString();
        }

        // Bounds are inclusive: 6 and 16 characters pass, while 5 or 17 fail before
        // CheckUtil.isValidPassword is reached.
        if(pwd.length() < 6) {
            showToast("密码太短。请输入6-16个字母或者数字");
            et.requestFocus();
            return bValid;
        }

        if(pwd.length() > 16) {
            showToast("密码太长。请输入6-16个字母或者数字");
            et.requestFocus();
            return bValid;
        }

        if(!CheckUtil.isValidPassword(pwd)) {
            showToast("密码格式不正确。请输入6-16个字母或者数字");
            et.requestFocus();
            return bValid;
        }

        bValid = true;
        return bValid;
    }

    protected boolean isValidNickName(EditText et) {
        boolean bValid = false;
        String nickname;

        if(checkNull(et, "请输入昵称")) {
            return bValid;
        } else {
            nickname = et.getText().toString();
        }

        // Length is measured by Utils.getCharsLen rather than String.length, and anything above 16
        // by that measure is rejected.
        if(Utils.getCharsLen(nickname) > 16) {
            showToast("昵称不能超过16个字符");
            et.requestFocus();
            return bValid;
        }

        bValid = true;
        return bValid;
    }

    protected boolean isValidName(EditText et) {
        boolean bValid = false;
        String name;

        if(checkNull(et, "请输入姓名")) {
            return bValid;
        } else {
            name = et.getText().toString();
        }

        if(Utils.getCharsLen(name) > 16) {
            showToast("姓名不能超过16个字符");
            et.requestFocus();
            return bValid;
        }

        bValid = true;
        return bValid;
    }

    protected boolean isValidCode(EditText et) {
        boolean bValid = false;
        String code;
        if(checkNull(et, "请输入6位数字验证码")) {
            return bValid;
        } else {
            code = et.getText().toString();
        }

        // Accepts any text of exactly six characters; the field is not parsed as a number here.
        if(code.length() != 6) {
            showToast("请输入6位数字验证码");
            et.requestFocus();
            return bValid;
        }

        bValid = true;
        return bValid;
    }

    /**
     * Copies the stored cookie string to both the main host and the type-B host so pages on either
     * see the same session. Nothing is written when no cookies are stored.
     */
    protected void syncCookies() {
        String cookies = Utils.getCookies(mContext);
        if(!CheckUtil.isEmpty(cookies)) {
            Utils.syncCookie(mContext, mDBManager.getMainHost(), cookies);
            Utils.syncCookie(mContext, mDBManager.getTypeBHost(), cookies);
        }
    }

    /**
     * A null or empty URL sets the default avatar directly. Otherwise the same drawable is passed
     * to AppApplication.getCustomImageOptions for the ImageLoader request.
     */
    protected void loadAvatar(String imgUrl, ImageView img_avatar) {
        if(!CheckUtil.isEmpty(imgUrl)) {
            ImageLoader.getInstance().displayImage(imgUrl, img_avatar, AppApplication.getCustomImageOptions(R.drawable.ic_default_avatar));
        } else {
            img_avatar.setImageResource(R.drawable.ic_default_avatar);
        }
    }

    /**
     * Counts down once per second on a background thread. It writes the remaining seconds into the
     * button through the request_delay format string and restores the request_code label when
     * done.
     */
    private class CountdownTimerTask extends AsyncTask<Integer, Integer, Integer> {
        private int totaltime;
        private Button btn;

        public CountdownTimerTask(int totaltime, Button btn) {
            this.totaltime = totaltime;
            this.btn = btn;
        }

        @Override
        protected void onPreExecute() {
            String sAgeFormat = getResources().getString(R.string.request_delay);
            btn.setText(String.format(sAgeFormat, totaltime));
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // With 60 as input the loop publishes 59 down to 1, one per second. The button shows
            // 60 from onPreExecute and reaches 1 about 59 seconds later, because the pre-decrement
            // means the starting value is never published.
            int seconds = params[0];
            try {
                while(--seconds != 0) {
                    Thread.sleep(1000); // sleep 1s
                    publishProgress(seconds);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return params[0];
        }

        /**
         * Runs on the UI thread after the full countdown, making the button usable again.
         */
        @Override
        protected void onPostExecute(Integer result) {
            setCodeButtonEnable(btn, true);
            btn.setText(R.string.request_code);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            String sAgeFormat = getResources().getString(R.string.request_delay);
            btn.setText(String.format(sAgeFormat, values[0]));
        }
    }

    /**
     * Keeps the enabled state and the background drawable in step, so callers use this instead of
     * setEnabled alone.
     */
    protected void setCodeButtonEnable(Button button, boolean enable) {
        button.setEnabled(enable);
        if(enable) {
            button.setBackgroundResource(R.drawable.bg_button_sendcode);
        } else {
            button.setBackgroundResource(R.drawable.bg_button_sendcode_disable);
        }
    }

    /**
     * Click handler for a send-code button tied to a phone field. It keeps at most one countdown
     * task and replaces it on each response.
     */
    public class RequestClick implements View.OnClickListener {
        private CountdownTimerTask mTimerTask;

        private Button btn_request;
        private OnRequestListener mListener;
        private EditText et_phone;

        public RequestClick(Button btn, OnRequestListener listener, EditText et_phone) {
            btn_request = btn;
            mListener = listener;
            this.et_phone = et_phone;
        }

        public void cancelTimer() {
            if(mTimerTask != null) {
                mTimerTask.cancel(true);
            }
        }

        @Override
        public void onClick(View v) {
            // Connectivity is checked before validation, so an offline user sees the network error
            // even when the number is invalid.
            if(!Utils.isNetAvailable(mContext)) {
                showNetworkError();
                return;
            }

            if(isValidPhoneNumber(et_phone)) {
                if(mListener != null) {
                    // The listener hears of the click before the request is sent. It later gets
                    // null on error or an empty string on a response.
                    mListener.onRequestClick();
                }
                showLoadingDialog();
                // Disabling the button here blocks repeat taps while the request is in flight.
                setCodeButtonEnable(btn_request, false);
                Map<String, String> params = new LinkedHashMap <>();
                params.put("phone_num", et_phone.getText().toString());
                String url = mDBManager.getMainHost() + "/userManage/user_get_sms";
                // getBuilderMd5 receives the URL and parameters. The result is sent as a GET and
                // its reply is parsed into CodeResultModel_Old.
                buildGet(getBuilderMd5(url, params), new ResultCallback<CodeResultModel_Old>() {
                    // On failure the button is restored immediately and no countdown starts.
                    @Override
                    public void onError(Request request, Exception e) {
                        LogUtil.d("返回结果：Error = " + e);
                        dismissLoadingDialog();
                        btn_request.setText(R.string.request_code);
                        setCodeButtonEnable(btn_request, true);
                        if(mListener != null) {
                            mListener.onRequestResult(null);
                        }
                    }

                    @Override
                    public void onResponse(CodeResultModel_Old response) {
                        LogUtil.d("返回结果：response = " + response);
                        dismissLoadingDialog();
                        boolean bResult = false;
                        // The comparison ignores case, so "SUCCESS" and "success" both count as
                        // sent.
                        if("success".equalsIgnoreCase(response.getStatus())) {
                            bResult = true;
                        }
                        if(bResult) {
                            showToast("验证码发送成功");
                        } else {
                            showToast("验证码发送失败，请稍后再试");
                        }
                        if(mListener != null) {
                            mListener.onRequestResult("");
                        }


                        // The countdown starts after any response, successful or not. An older
                        // task is cancelled first so two tasks never write to the same button.
                        setCodeButtonEnable(btn_request, false);
                        if (mTimerTask != null) {
                            mTimerTask.cancel(true);
                        }
                        mTimerTask = new CountdownTimerTask(60, btn_request);
                        mTimerTask.execute(60);
                    }
                });
            }
        }
    }

    /**
     * Returns the number unchanged.
     */
    protected String getMaskPhoneNumber(String phoneNumber) {
        String phone = phoneNumber;

        return phone;
    }

    /**
     * Returns the position of the first element equal to key. It returns 0 when the array or key
     * is empty or nothing matches. For ["a","b"], key "b" gives 1 and key "c" gives 0, the same as
     * a match at the first position.
     */
    protected int getSelectedIndex(String[] array, String key) {
        if(CheckUtil.isEmpty(array) || CheckUtil.isEmpty(key)) {
            return 0;
        }

        for(int i=0;i<array.length;i++) {
            if(key.equals(array[i])) {
                return i;
            }
        }

        return 0;
    }

    /**
     * 查询视频下载的状态
     * @param downloadUrl 下载链接
     * @return 0.无下载记录 1.未下载或者失败 2.下载成功 3.等待下载/正在下载
     */
    protected int queryDownloadStatus(String downloadUrl) {
        // Only the first row of the cursor is read, so with several downloads for one URL the
        // result reflects whichever row the provider returns first.
        int status = 0;

        Cursor cursor = getCursorByVideoUrl(downloadUrl, mContext);
        if (cursor != null) {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    int column_status_index = cursor.getColumnIndexOrThrow("status");
                    int status_code = cursor.getInt(column_status_index);
                    // 下载状态码：8 成功；1、2、4 等待、下载中、暂停
                    if (status_code == 8) {
                        status = 2;
                    } else if(status_code == 1
                            || status_code == 2
                            || status_code == 4) {
                        status = 3;
                    } else {
                        // Any other provider code, such as a failure, maps to 1.
                        status = 1;
                    }
                }
            }
            cursor.close();
        }

        return status;
    }

    /**
     * 通过视频链接查询本地存储路径
     * @param downloadUrl 下载链接
     * @return 本地文件路径，未找到已完成的下载时为null
     */
    protected String queryLocalPath(String downloadUrl) {
        String path = null;

        Cursor cursor = getCursorByVideoUrl(downloadUrl, mContext);
        if (cursor != null) {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                // Unlike queryDownloadStatus, every row is scanned until one with status 8 is
                // found.
                while (!cursor.isAfterLast()) {
                    int column_status_index = cursor.getColumnIndexOrThrow("status");
                    int status_code = cursor.getInt(column_status_index);
                    if (status_code == 8) {
                        //直接从本地下载目录重新定位路径
                        int column_path_index = cursor.getColumnIndexOrThrow("local_uri");
                        path = cursor.getString(column_path_index);
                        // Only the file name after the last slash of local_uri is kept and joined
                        // to the app's video download directory. A local_uri ending in /clip.mp4
                        // becomes that directory's absolute path plus /clip.mp4.
                        path = AppApplication.getmVideoDownloadDir().getAbsolutePath() + path.substring(path.lastIndexOf("/"));
                        break;
                    }

                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return path;
    }

    /**
     * 通过下载链接查询状态（可能返回多条）
     * @param downloadUrl 下载链接
     * @param mContext 上下文
     * @return 查询结果
     */
    protected Cursor getCursorByVideoUrl(String downloadUrl, Context mContext) {
        // Allowing access to all downloads and clearing the visibility filter make the query
        // include downloads not shown in the downloads UI. The caller must close the returned
        // cursor.
        mDownloadManager.setAccessAllDownloads(true);
        DownloadManager.Query baseQuery = new DownloadManager.Query()
                .setOnlyIncludeVisibleInDownloadsUi(false)
                .setFilterByUrl(downloadUrl);

        Cursor cursor = mDownloadManager.queryDownloadStatusByUrl(baseQuery);

        return cursor;
    }
}
