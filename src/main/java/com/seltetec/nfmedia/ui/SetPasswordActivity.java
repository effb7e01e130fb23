/*
 * Sets a password for a phone number either to finish registration or to reset a forgotten
 * password, with the mode taken from the start_from extra. The phone, code, user id and mode
 * arrive as intent extras in onCreate, and the mode picks the title and button text in initView.
 * On confirm the password is MD5-hashed and posted: "register" sends randcode to the new-user
 * endpoint, while any other mode sends user_id to the reset endpoint. A success reply broadcasts
 * the finish action so that RegisterActivity closes as well, then shows a toast and finishes this
 * screen.
 */
package com.seltetec.nfmedia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.squareup.okhttp.Request;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.base.BaseNetActivity;
import com.seltetec.nfmedia.model.RegisterResultModel_Old;
import com.seltetec.nfmedia.net.callback.ResultCallback;
import com.seltetec.nfmedia.tools.EncryptUtils;
import com.seltetec.nfmedia.tools.LogUtil;
import com.seltetec.nfmedia.tools.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置密码
 */
public class SetPasswordActivity extends BaseNetActivity implements View.OnClickListener{

    private EditText et_pwd;
    private ImageView img_icon_show_hide;
    private Button btn_ok;
    /**
     * true means the password is masked; the eye icon flips it on each tap.
     */
    private boolean mIsPwdHide = true;
    private String mPhone;
    private String mRandCode;
    /**
     * Overwritten in onCreate by the extra; a missing extra makes it null, which shows no custom
     * title and sends requests down the reset path with user_id.
     */
    private String mStartFrom = "register";
    private String mUserId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setpwd);
        showBackBtn();
        // user_id is used only by the reset path; RegisterActivity supplies phone, rand_code and
        // start_from but no user_id.
        mUserId = getIntent().getStringExtra("user_id");
        mPhone = getIntent().getStringExtra("phone");
        mRandCode = getIntent().getStringExtra("rand_code");
        mStartFrom = getIntent().getStringExtra("start_from");
        initView();
    }

    private void initView() {
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        img_icon_show_hide = (ImageView) findViewById(R.id.img_icon_show_hide);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        img_icon_show_hide.setOnClickListener(this);
        btn_ok.setOnClickListener(this);

        // Any other mode keeps the layout's default button text and the activity's default title.
        if("forget_pwd".equals(mStartFrom))
        {
            btn_ok.setText("确认");
            setTitle("忘记密码");
        }else if("register".equals(mStartFrom))
        {
            btn_ok.setText("完成注册");
            setTitle("注册");
        }

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_icon_show_hide:
                if (mIsPwdHide) {
                    img_icon_show_hide.setImageResource(R.drawable.ic_btn_view_show);
                    et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    img_icon_show_hide.setImageResource(R.drawable.ic_btn_view_hide);
                    et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                mIsPwdHide = !mIsPwdHide;
                et_pwd.postInvalidate();
                // After the transformation changes, the cursor is moved back to the end of the
                // text, for example to position 6 for a six-character password.
                CharSequence text = et_pwd.getText();
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());
                }

                break;
            case R.id.btn_ok:
                requestRegister(mPhone,et_pwd.getText().toString());
                break;
            default:
                break;
        }
    }

    private void requestRegister(String phone, String pwd) {

        if(!Utils.isNetAvailable(mContext))
        {
            showNetworkError();
            return;
        }
        // Only the MD5 of the UTF-8 bytes is sent; if encoding throws, the method logs the error
        // and returns before the button is locked, so the screen stays usable.
        String newpwd;
        try{
            newpwd = EncryptUtils.md5Encode(pwd.getBytes("UTF-8"));
        }catch(Exception e){
            LogUtil.e("login():: pwd encode error, e=" + e);
            return;
        }
        btn_ok.setEnabled(false);
        showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        params.put("phone_number",phone);
        params.put("password",newpwd);
        // The reset endpoint is the default, and the URL is replaced only when the mode is exactly
        // "register".
        String url = mDBManager.getMainHost()+"/userManage/reset_pwd";
        // Every other mode, null included, falls to the else branch and sends user_id.
        if("register".equals(mStartFrom))
        {
            url = mDBManager.getMainHost()+"/userManage/user_register_new";
            params.put("randcode",mRandCode);
        }
        else
        {
            params.put("user_id",mUserId);
        }
        buildPost(getBuilder(url, params), new ResultCallback<RegisterResultModel_Old>() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtil.d("返回结果：Error = " + e);
                dismissLoadingDialog();
                btn_ok.setEnabled(true);
                showBusy();
            }

            @Override
            public void onResponse(RegisterResultModel_Old response) {
                btn_ok.setEnabled(true);
                dismissLoadingDialog();
                LogUtil.d("返回结果：response = " + response);
                if(response != null)
                {
                    if("success".equalsIgnoreCase(response.getStatus()))
                    {
                        // Sent before finish so that RegisterActivity's receiver closes that
                        // screen too; no other receiver for this action is shown.
                        sendBroadcast(new Intent("com.seltetec.nfmedia.ACTION_FINISH_SETPWD"));
                        // A mode that matches neither value skips the toast but still finishes.
                        if("forget_pwd".equals(mStartFrom))
                        {
                            showToast(R.drawable.ic_chk_selected,"新密码设置成功");
                        }else if("register".equals(mStartFrom))
                        {
                            showToast(R.drawable.ic_chk_selected,"注册成功");
                        }
                        finish();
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
    }
}
