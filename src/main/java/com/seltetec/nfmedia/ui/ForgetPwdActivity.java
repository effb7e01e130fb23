/*
 * First step of password recovery: the user enters a phone number and an SMS code, and the next
 * button posts both to the main host's forget-password endpoint. On a "success" status it opens
 * SetPasswordActivity with the returned user id and the phone. Sending the code is handled by
 * RequestClick, which is given this activity as its OnRequestListener. The two listener callbacks
 * disable and re-enable the next button around a code request. A broadcast receiver, registered in
 * onCreate and unregistered in onDestroy, closes this screen when the finish-set-password action
 * arrives, so the recovery screens close together.
 */
package com.seltetec.nfmedia.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.squareup.okhttp.Request;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.base.BaseNetActivity;
import com.seltetec.nfmedia.model.RegisterResultModel_Old;
import com.seltetec.nfmedia.net.callback.ResultCallback;
import com.seltetec.nfmedia.service.OnRequestListener;
import com.seltetec.nfmedia.tools.LogUtil;
import com.seltetec.nfmedia.tools.Utils;

import java.util.HashMap;
import java.util.Map;

public class ForgetPwdActivity extends BaseNetActivity implements View.OnClickListener,
        OnRequestListener{

    private EditText et_code;
    private EditText et_phone;
    private Button btn_send_code;
    private Button btn_next;
    private RequestClick mRequestClick;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpwd);
        showBackBtn();
        setTitle(R.string.forget_pwd);
        initView();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.seltetec.nfmedia.ACTION_FINISH_SETPWD");
        // Registered for the activity's whole lifetime so the finish broadcast can arrive while
        // SetPasswordActivity is on top of this screen.
        registerReceiver(mReceiver, filter);
    }

    private void initView() {
        et_code = (EditText) findViewById(R.id.et_code);
        et_phone = (EditText) findViewById(R.id.et_phone);
        btn_send_code = (Button) findViewById(R.id.btn_send_code);
        btn_next = (Button) findViewById(R.id.btn_next);

        btn_next.setOnClickListener(this);
        // RequestClick gets the send button, this activity as listener and the phone field, so it
        // can read the number the user typed.
        mRequestClick = new RequestClick(btn_send_code, this, et_phone);
        btn_send_code.setOnClickListener(mRequestClick);
    }

    @Override
    protected void onDestroy() {
        // Paired with the registerReceiver call in onCreate, so the receiver does not outlive the
        // activity.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * 收到设置密码结束的广播时关闭本页面
     * */
    private BroadcastReceiver mReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.seltetec.nfmedia.ACTION_FINISH_SETPWD".equals(action)){
                finish();
            }
        }
    };

    /**
     * 设置点击
     * */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // Connectivity is checked before the loading dialog appears, so an offline tap
                // only shows the network error.
                if (!Utils.isNetAvailable(mContext)) {
                    showNetworkError();
                    return;
                }
                if (isValidPhoneNumber(et_phone)
                        && isValidCode(et_code)) {
                    showLoadingDialog();
                    // Disabled while the request is in flight so repeated taps do not post twice;
                    // both onError and onResponse enable it again.
                    btn_next.setEnabled(false);
                    Map<String, String> params = new HashMap<>();
                    params.put("phone_number", et_phone.getText().toString());
                    params.put("randcode", et_code.getText().toString());
                    // The host comes from mDBManager's main host, which LoadingActivity sets from
                    // the remote config's website domain at startup.
                    String url = mDBManager.getMainHost()+"/userManage/forget_pwd_new";
                    buildPost(getBuilder(url, params), new ResultCallback<RegisterResultModel_Old>() {

                        @Override
                        public void onError(Request request, Exception e) {
                            LogUtil.d("返回结果：Error = " + e);
                            dismissLoadingDialog();
                            btn_next.setEnabled(true);
                            showBusy();
                        }

                        @Override
                        public void onResponse(RegisterResultModel_Old response) {
                            btn_next.setEnabled(true);
                            LogUtil.d("返回结果：response = " + response);
                            dismissLoadingDialog();
                            if (response != null) {
                                // The status is matched case-insensitively, so "SUCCESS" also
                                // counts. Any other status shows the server's own message as a
                                // toast.
                                if ("success".equalsIgnoreCase(response.getStatus())) {
                                    Intent intent = new Intent(mContext, SetPasswordActivity.class);
                                    intent.putExtra("title", getString(R.string.forget_pwd));
                                    intent.putExtra("user_id", response.getUser_id());
                                    intent.putExtra("phone", et_phone.getText().toString());
                                    // start_from tells SetPasswordActivity which flow opened it.
                                    // This screen stays underneath until the finish broadcast
                                    // closes it.
                                    intent.putExtra("start_from","forget_pwd");

                                    startActivity(intent);
                                } else {
                                    showToast(response.getMsg());
                                }
                            } else {
                                // A null parsed response is handled like a request error, with the
                                // same busy message.
                                showBusy();
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * 发送验证码时禁用下一步按钮
     * */
    @Override
    public void onRequestClick() {
        // Called when a code request starts, so the user cannot submit before the code has been
        // sent.
        btn_next.setEnabled(false);
    }

    /**
     * 验证码请求结束后启用下一步按钮
     * */
    @Override
    public void onRequestResult(String code) {
        btn_next.setEnabled(true);
    }

}
