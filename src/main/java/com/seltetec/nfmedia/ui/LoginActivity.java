/*
 * Signs a user in either with a phone number and password or through a third-party account chosen
 * on the ShareActivity screen, then keeps the returned identity on the device. The password path
 * runs from onClick through requestLogin. The third-party path starts ShareActivity for a result,
 * and onActivityResult passes the returned open_id, nickname and avatar to requestThirdLogin. Both
 * requests post to mDBManager's main host and, on a "success" status, call savaUserInfo, broadcast
 * ACTION_LOGIN and finish. The shared field mLoginBy must be set by the click before either
 * request, because the third-party request and savaUserInfo read it later.
 */
package com.seltetec.nfmedia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.squareup.okhttp.Request;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.base.BaseNetActivity;
import com.seltetec.nfmedia.model.LoginResultModel_Old;
import com.seltetec.nfmedia.model.UserModel;
import com.seltetec.nfmedia.net.callback.ResultCallback;
import com.seltetec.nfmedia.tools.CacheHelper;
import com.seltetec.nfmedia.tools.EncryptUtils;
import com.seltetec.nfmedia.tools.LogUtil;
import com.seltetec.nfmedia.tools.Utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class LoginActivity extends BaseNetActivity implements View.OnClickListener {
    /**
     * Request code that onActivityResult matches to recognise results coming back from
     * ShareActivity.
     */
    private static final int REQUEST_SHARE = 0x321;
    private ScrollView mScrollView;
    private ImageView img_qq, img_weibo, img_wechat;
    private ImageView img_icon_cancel, img_icon_show_hide;
    private EditText et_uid, et_pwd;
    private Button btn_login;
    private TextView tv_forget_pwd, tv_register;

    /**
     * Login kind sent as user_type in the third-party request and saved as the user type: 2 for
     * phone and password, 3, 4 or 5 for the three third-party icons. It keeps the value set by the
     * latest click until a request reads it.
     */
    private int mLoginBy = 2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        showBackBtn();
        setTitle(R.string.login);
        initView();
    }

    private void initView() {
        mScrollView = (ScrollView) findViewById(R.id.layout_container);
        img_qq = (ImageView) findViewById(R.id.img_qq);
        img_weibo = (ImageView) findViewById(R.id.img_weibo);
        img_wechat = (ImageView) findViewById(R.id.img_wechat);
        img_icon_cancel = (ImageView) findViewById(R.id.img_icon_cancel);
        img_icon_show_hide = (ImageView) findViewById(R.id.img_icon_show_hide);
        et_uid = (EditText) findViewById(R.id.et_uid);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        btn_login = (Button) findViewById(R.id.btn_login);
        tv_forget_pwd = (TextView) findViewById(R.id.tv_forget_pwd);
        tv_register = (TextView) findViewById(R.id.tv_register);

        img_qq.setOnClickListener(this);
        img_weibo.setOnClickListener(this);
        img_wechat.setOnClickListener(this);
        img_icon_cancel.setOnClickListener(this);
        img_icon_show_hide.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        tv_forget_pwd.setOnClickListener(this);
        tv_register.setOnClickListener(this);

        // Listening to clicks as well as focus on the inputs means a field that already has focus
        // still scrolls into view when tapped again.
        et_uid.setOnClickListener(this);
        et_pwd.setOnClickListener(this);
        et_uid.setOnFocusChangeListener(mInputOnFocusChange);
        et_pwd.setOnFocusChangeListener(mInputOnFocusChange);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_qq:
                // Set before ShareActivity starts, so onActivityResult and requestThirdLogin later
                // see which third-party icon was chosen.
                mLoginBy = 3;
                Intent intent = new Intent(mContext, ShareActivity.class);
                intent.putExtra("login_type", 3);
                startActivityForResult(intent, REQUEST_SHARE);
                break;
            case R.id.img_weibo:
                mLoginBy = 4;
                intent = new Intent(mContext, ShareActivity.class);
                intent.putExtra("login_type", 4);
                startActivityForResult(intent, REQUEST_SHARE);
                break;
            case R.id.img_wechat:
                mLoginBy = 5;
                intent = new Intent(mContext, ShareActivity.class);
                // The login_type sent to ShareActivity here is 2, while mLoginBy is set to 5. Only
                // mLoginBy reaches the server and local storage.
                intent.putExtra("login_type", 2);
                startActivityForResult(intent, REQUEST_SHARE);
                break;
            case R.id.et_uid:
            case R.id.et_pwd:
                // Posting the scroll with a delay lets the click finish before the ScrollView
                // moves the form down to the login_input_margintop offset.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mScrollView.smoothScrollTo(0, (int) (getResources().getDimension(R.dimen.login_input_margintop)));
                    }
                }, 100L);
                break;
            case R.id.img_icon_cancel:
                et_uid.setText("");
                break;
            case R.id.img_icon_show_hide:
                et_pwd.setText("");
                break;
            case R.id.tv_forget_pwd:
                clearInput();
                intent = new Intent(mContext, ForgetPwdActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_register:
                clearInput();
                intent = new Intent(mContext, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_login:
                // Login only starts when both validators accept the inputs. mLoginBy is reset to 2
                // here because an earlier third-party click may have changed it.
                if (isValidPhoneNumber(et_uid) && isValidPwd(et_pwd)) {
                    mLoginBy = 2;
                    requestLogin(et_uid.getText().toString(), et_pwd.getText().toString());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Focus gain scrolls to the same offset as a click, but after 200 ms instead of 100 ms. Focus
     * loss does nothing.
     */
    private View.OnFocusChangeListener mInputOnFocusChange = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mScrollView.smoothScrollTo(0, (int) (getResources().getDimension(R.dimen.login_input_margintop)));
                    }
                }, 200L);
            }
        }
    };

    /**
     * Empties both fields before leaving for the forgot-password or register screen, so they come
     * back blank.
     */
    private void clearInput() {
        et_pwd.setText("");
        et_uid.setText("");
    }

    /**
     * With no network it only shows an error. Otherwise it sends the MD5 of the UTF-8 password
     * bytes, never the raw password, and keeps the login button disabled until either callback
     * runs.
     */
    private void requestLogin(String phone, String pwd) {
        if (!Utils.isNetAvailable(mContext)) {
            showNetworkError();
        } else {
            String md5 = "";
            try {
                md5 = EncryptUtils.md5Encode(pwd.getBytes("UTF-8"));
            } catch (Exception e) {
                LogUtil.e("login():: pwd encode error, e=" + e);
                // If hashing fails, nothing is sent, and the button and loading dialog stay
                // untouched.
                return;
            }
            btn_login.setEnabled(false);
            showLoadingDialog();
            // LinkedHashMap keeps the insertion order, password then phone_number, when the map is
            // handed to getBuilderMd5. The third-party request uses a HashMap, which has no fixed
            // order.
            Map<String, String> params = new LinkedHashMap<>();
            params.put("password", md5);
            params.put("phone_number", phone);
            String url = mDBManager.getMainHost() + "/userManage/user_login_new";
            buildPost(getBuilderMd5(url, params), new ResultCallback<LoginResultModel_Old>() {
                @Override
                public void onError(Request request, Exception e) {
                    dismissLoadingDialog();
                    LogUtil.d("返回结果：Error = " + e);
                    btn_login.setEnabled(true);
                    // Network or parse failures and a null response both end in the generic busy
                    // message. Only a non-null response whose status is not "success" gives the
                    // wrong-account toast.
                    showBusy();
                }

                @Override
                public void onResponse(LoginResultModel_Old response) {
                    dismissLoadingDialog();
                    btn_login.setEnabled(true);
                    LogUtil.d("返回结果：response = " + response);
                    if (response != null) {
                        // The status check ignores case, so "SUCCESS" is accepted too.
                        if ("success".equalsIgnoreCase(response.getStatus())) {
                            //保存用户信息到数据库中
                            savaUserInfo(response.getUser_id(), response.getNickname(), response.getAvatar_url(), response.getPhone_num());
                            //发送登陆广播
                            sendLoginBroadCast();
                            finish();
                        } else {
                            showToast("账号不存在或密码错误");
                        }
                    } else {
                        showBusy();
                    }
                }
            });
        }
    }

    /**
     * Sends the third-party identity together with mLoginBy as user_type. Unlike requestLogin, it
     * does not disable the login button first, though both callbacks re-enable it.
     */
    private void requestThirdLogin(final String openid, String nickname, final String figureUrl) {
        if (!Utils.isNetAvailable(mContext)) {
            showNetworkError();
        } else {
            showLoadingDialog();
            Map<String, String> params = new HashMap<>();
            params.put("user_id", openid);
            params.put("nickname", nickname);
            params.put("head_photo_url", figureUrl);
            params.put("user_type", String.valueOf(mLoginBy));
            String url = mDBManager.getMainHost() + "/userManage/third_user_login";
            buildPost(getBuilder(url, params), new ResultCallback<LoginResultModel_Old>() {
                @Override
                public void onError(Request request, Exception e) {
                    LogUtil.d("返回结果：Error = " + e);
                    dismissLoadingDialog();
                    btn_login.setEnabled(true);
                    showBusy();
                }

                @Override
                public void onResponse(LoginResultModel_Old response) {
                    btn_login.setEnabled(true);
                    LogUtil.d("返回结果：response = " + response);
                    dismissLoadingDialog();
                    if (response != null) {
                        if ("success".equalsIgnoreCase(response.getStatus())) {
                            // The avatar comes from the third-party data and not from the
                            // response, and the phone number is saved as an empty string because
                            // this path has none.
                            savaUserInfo(response.getUser_id(), response.getNickname(), figureUrl, "");
                            //发送登陆广播
                            sendLoginBroadCast();
                            finish();
                        } else {
                            showToast("账号不存在或密码错误");
                        }
                    } else {
                        showBusy();
                    }
                }
            });
        }
    }

    /**
     * 保存用户信息到本地
     */
    private void savaUserInfo(String userId, String nickName, String avatarUrl, String phoneNumber) {
        // Each field is written to mDBManager, and a UserModel is also cached under the key
        // "UserModel", so both stores hold the same identity and login kind.
        mDBManager.setUserId(userId);
        mDBManager.setUserType(mLoginBy);
        mDBManager.setUserNickName(nickName);
        mDBManager.setUserAvatarUrl(avatarUrl);
        mDBManager.setPhoneNumber(phoneNumber);

        UserModel userModel = new UserModel(mLoginBy, userId, nickName, avatarUrl);
        CacheHelper.putObj(this, "UserModel", userModel);

        //注册别名推送Id
        registerAlisaId(userId);
        //同步Cookie
        syncCookies();
    }

    /**
     * Other components can react to the login through this broadcast action, which is sent just
     * before the activity finishes.
     */
    private void sendLoginBroadCast() {
        Intent intent = new Intent("com.seltetec.nfmedia.ACTION_LOGIN");
        sendBroadcast(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.print("requestCode=" + requestCode + "," + resultCode + ", " + data);
        switch (requestCode) {
            case REQUEST_SHARE:
                if (resultCode == RESULT_OK && data != null) {
                    // -202 is only the default used when the extra is missing. A third-party login
                    // starts only when ShareActivity returned RESULT_OK, non-null data and exactly
                    // -201.
                    int result = data.getIntExtra("share_result", -202);
                    LogUtil.print("result=" + result);
                    if (result == -201) {
                        requestThirdLogin(data.getStringExtra("open_id"), data.getStringExtra("nickname"), data.getStringExtra("avatar_url"));
                    }
                }
                break;
            default:
                // Request codes other than REQUEST_SHARE go to the base class unchanged.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Returns true once the alias and tags are handed to JPush, not when registration succeeds;
     * the outcome only reaches mAliasCallback. Null or empty ids return false without a call.
     */
    protected boolean registerAlisaId(String alias) {
        LogUtil.d("registerAlisaId::" + alias);
        if (!Utils.isEmpty(alias)) {
            // Every hyphen becomes two underscores before validation, so "ab-12" becomes "ab__12".
            // The rewritten alias must then pass Utils.isValidTagAndAlias.
            alias = alias.replace("-", "__");
            if (Utils.isValidTagAndAlias(alias)) {
                try {
                    Set<String> tags = new HashSet<>();
                    // Each registration carries the single tag "app_login" with the alias.
                    tags.add("app_login");
                    JPushInterface.setAliasAndTags(mContext, alias, tags, mAliasCallback);
                    return true;
                } catch (Exception e) {
                    // An exception from the JPush call is printed, and the method falls through to
                    // return false.
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Receives the asynchronous result of setAliasAndTags. It only logs the code, and every value
     * falls to the empty default branch.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        public void gotResult(int code, String alias, Set<String> tags) {
            LogUtil.d("TagAliasCallback::" + code);
            switch (code) {
                default:
                    break;
            }
        }
    };
}
