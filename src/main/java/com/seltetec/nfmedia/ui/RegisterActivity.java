/*
 * Runs the first registration step, which checks a phone number and a verification code with the
 * server before password entry. A click on next checks the network and both fields, then posts
 * them to the register-check endpoint; on success it opens SetPasswordActivity with the phone, the
 * code and a start_from value of "register". The receiver registered in onCreate closes this
 * screen when SetPasswordActivity reports, by broadcast, that the password was set. The send-code
 * button is driven by a RequestClick, which reports back through this activity's OnRequestListener
 * callbacks so that the next button is locked while a code request runs.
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
import android.widget.TextView;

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

/**
 * 注册
 */
public class RegisterActivity extends BaseNetActivity implements View.OnClickListener,OnRequestListener{

    private EditText et_code;
    private EditText et_phone;
    private Button btn_send_code;
    private Button btn_next;
    private TextView tv_protocol;//注册用户须知
    /**
     * Built in initView with the send-code button, this activity as listener and the phone field.
     */
    private RequestClick mRequestClick;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        showBackBtn();
        setTitle(R.string.register);
        initView();

        // Registered here and unregistered in onDestroy; the pair must stay matched, since
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.seltetec.nfmedia.ACTION_FINISH_SETPWD");
        registerReceiver(mReceiver,filter);

    }

    /**
     * Finishes this screen once SetPasswordActivity broadcasts the finish action, so back
     * navigation skips the finished registration step.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.seltetec.nfmedia.ACTION_FINISH_SETPWD".equals(action))
            {
                finish();
            }
        }
    };

    private void initView() {
        et_code = (EditText) findViewById(R.id.et_code);
        et_phone = (EditText) findViewById(R.id.et_phone);
        btn_send_code = (Button) findViewById(R.id.btn_send_code);
        btn_next = (Button) findViewById(R.id.btn_next);
        tv_protocol = (TextView) findViewById(R.id.tv_protocol);
        btn_next.setOnClickListener(this);
        tv_protocol.setOnClickListener(this);
        // Passing this activity as the listener lets onRequestClick and onRequestResult turn the
        // next button off and on around a code request.
        mRequestClick = new RequestClick(btn_send_code,this,et_phone);
        btn_send_code.setOnClickListener(mRequestClick);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_protocol:
                Intent intent = new Intent(mContext,WebPageActivity.class);
                intent.putExtra("title","啪啦啪啦注册协议");
                // The page address is the stored html_domain value followed by a fixed page path.
                intent.putExtra("load_url",mDBManager.getValue("html_domain")+"/showDisclaimer.html");
                startActivity(intent);
                break;
            case R.id.btn_next:
                // The network check runs before field validation; a failure leaves the button
                // state unchanged.
                if(!Utils.isNetAvailable(mContext))
                {
                    showNetworkError();
                    break;
                }
                // isValidPhoneNumber runs first; when it fails, the && short-circuits and
                // isValidCode is never called.
                if(!(isValidPhoneNumber(et_phone)&&isValidCode(et_code)))
                    break;

                showLoadingDialog();
                // Locked so that repeated taps cannot send duplicate checks; both the error and
                // the response callback enable it again.
                btn_next.setEnabled(false);
                Map<String,String> params = new HashMap<>();
                params.put("phone_number",et_phone.getText().toString());
                params.put("randcode",et_code.getText().toString());
                String url = mDBManager.getMainHost()+"/userManage/user_register_check";
                // Both a transport error and a null parsed response end in showBusy; a non-success
                // status shows the server's message.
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
                        if(response != null)
                        {
                            if("success".equalsIgnoreCase(response.getStatus()))
                            {
                                // The phone and code are read from the fields again when the reply
                                // arrives, not from the values that were sent.
                                Intent intent = new Intent(mContext,SetPasswordActivity.class);
                                intent.putExtra("title",getString(R.string.register));
                                intent.putExtra("phone",et_phone.getText().toString());
                                intent.putExtra("rand_code",et_code.getText().toString());
                                // "register" makes SetPasswordActivity call the registration
                                // endpoint with randcode rather than the reset endpoint.
                                intent.putExtra("start_from","register");
                                startActivity(intent);
                            }else{
                                showToast(response.getMsg());
                            }
                        }
                        else
                        {
                            showBusy();
                        }

                    }
                });

                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestClick() {
        btn_next.setEnabled(false);
    }

    @Override
    public void onRequestResult(String statusType) {
        btn_next.setEnabled(true);
    }
}
