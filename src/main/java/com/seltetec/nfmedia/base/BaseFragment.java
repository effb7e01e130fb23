/*
 * Abstract fragment base that loads the cached config and user models when created and keeps the
 * user model current through login, logout and user-update broadcasts. It defers data loading so
 * that fetchData runs once the activity is created and the fragment has been made visible, and
 * again only on a forced refresh. Requests built through getBuilder are tagged with this
 * fragment's toString, so onDestroy and pressBack can cancel them together. The callback-wrapping
 * request builders check connectivity, can show a shared loading dialog, and turn string responses
 * into Gson-parsed objects passed to a Callback. It also offers toast, dialog, notification, title
 * and navigation helpers that use slide transitions, and reports page start and end to analytics
 * under getFragmentName.
 */
package com.seltetec.nfmedia.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.gitonway.lee.niftynotification.lib.Configuration;
import com.gitonway.lee.niftynotification.lib.Effects;
import com.gitonway.lee.niftynotification.lib.NiftyNotificationView;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.model.ConfigModel;
import com.seltetec.nfmedia.model.UserModel;
import com.seltetec.nfmedia.net.OkHttpClientManager;
import com.seltetec.nfmedia.net.callback.ResultCallback;
import com.seltetec.nfmedia.net.request.OkHttpRequest;
import com.seltetec.nfmedia.service.Callback;
import com.seltetec.nfmedia.tools.CacheHelper;
import com.seltetec.nfmedia.tools.LogUtil;
import com.seltetec.nfmedia.tools.Utils;
import com.seltetec.nfmedia.ui.LoginActivity;
import com.seltetec.nfmedia.ui.MainActivity;
import com.seltetec.nfmedia.widget.LoadingDialog;

import java.lang.reflect.Type;

/**
 * all fragment should extend this class.
 * 
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Last toast shown; showToast cancels it before showing the next, so a new message replaces
     * the old one instead of queuing behind it.
     */
    protected Toast mToast;
    /**
     * Created lazily and reused, so overlapping requests share this one dialog and the first
     * response to arrive dismisses it for all of them.
     */
    protected LoadingDialog mLoadingDialog;
    protected Dialog mShareDialog;
    private View mDialogView;
    /**
     * Set in onCreate and nulled after unregistering, so unRegisterReceiver unregisters at most
     * once.
     */
    protected LoginReceiver mLoginReceiver;
    /**
     * Starts false and changes only through setUserVisibleHint, so fetchData cannot run until that
     * method has been called with true.
     */
    protected boolean isVisibleToUser;
    /**
     * Set in onActivityCreated, the earliest point at which fetchData may run.
     */
    protected boolean isViewInitiated;
    /**
     * Set after the first fetch; it blocks further automatic fetches until prepareFetchData(true)
     * is called.
     */
    protected boolean isDataInitiated;
    protected ConfigModel mConfigModel; // 静态配置，目前是一上来就取得的
    /**
     * LoginReceiver reloads this from the cache on login or user update and sets it to null on
     * logout.
     */
    protected UserModel mUserModel; // 用户模型，在线时就有，离线时就为空

    public BaseFragment() {
        super();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing cache entry leaves the field null instead of failing; the cast assumes the
        // cached object has the expected class.
        Object configModel = CacheHelper.getAsObject(getActivity(), "ConfigModel");
        if (configModel != null) {
            mConfigModel = (ConfigModel) configModel;
        }
        Object userModel = CacheHelper.getAsObject(getActivity(), "UserModel");
        if (userModel != null) {
            mUserModel = (UserModel) userModel;
        }
        // Registered against the host activity here and unregistered in onDestroy, so it listens
        // for the fragment's whole life, not only while it is visible.
        mLoginReceiver = new LoginReceiver();
        registerReceiver();
    }

    /**
     * Used as the analytics page name in onResume and onPause, so each page should return a fixed
     * value.
     */
    public abstract String getFragmentName();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isViewInitiated = true;
        // Handles the case where setUserVisibleHint(true) arrived before the activity was created:
        // that call returned false, and this call does the fetch.
        prepareFetchData();
    }

    /**
     * Called only through prepareFetchData; subclasses load their page data here.
     */
    public abstract void fetchData();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering uses getActivity, which is still attached at this point.
        unRegisterReceiver();
        // 取消所有请求的任务
        OkHttpClientManager.getInstance().cancelTag(this.toString());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stored even when false, so hiding the fragment also blocks later automatic fetches.
        this.isVisibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            prepareFetchData();
        }
    }

    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }

    public boolean prepareFetchData() {
        return prepareFetchData(false);
    }

    public boolean prepareFetchData(boolean forceUpdate) {
        // Example: visible but activity not yet created gives false; onActivityCreated then
        // fetches; after that, visibility changes return false until forceUpdate is true.
        if ((isViewInitiated && isVisibleToUser) && (!isDataInitiated || forceUpdate)) {
            fetchData();
            // Set only after fetchData returns, so if fetchData throws the flag stays false and
            // the next call tries again.
            isDataInitiated = true;
            return true;
        }
        return false;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every start from this fragment, including result requests, uses the forward slide
        // animation.
        getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    public void hideSoftKeyboard() {
        InputMethodManager inputManager =
                (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // isActive reports whether the input method is active; the keyboard is hidden only when a
        // view in the activity also holds focus.
        boolean isOpen = inputManager.isActive();
        View focusView = getActivity().getCurrentFocus();
        if (isOpen && focusView != null) {
            inputManager.hideSoftInputFromWindow(focusView.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Hides the keyboard while the focused view still exists and dismisses the dialog before
     * finishing, so it does not outlive its activity. It then cancels tagged requests so their
     * callbacks do not run against a finished activity, and ends with the reverse slide animation.
     */
    public void pressBack() {
        hideSoftKeyboard();
        dismissLoadingDialog();
        OkHttpClientManager.getInstance().cancelTag(this.toString());
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }

    protected void showOrHideTitlebar(boolean b) {
        Activity activity = getActivity();
        // Only a MainActivity host has a title bar; any other host ignores the call.
        if ((null != activity) && (activity instanceof MainActivity)) {
            ((MainActivity)activity).showOrHideTitleBar(b);
        }
    }

    protected void setText(int textViewId, int stringId) {
        View view = getActivity().findViewById(textViewId);
        // The lookup searches the whole activity, not only this fragment's view, and ids that are
        // not TextViews are skipped.
        if ((view != null) && (view instanceof TextView)) {
            TextView textView = (TextView)(getActivity().findViewById(textViewId));
            textView.setText(stringId);
        }
    }

    protected void setText(int textViewId, String text) {
        View view = getActivity().findViewById(textViewId);
        if ((view != null) && (view instanceof TextView)) {
            TextView textView = (TextView)(getActivity().findViewById(textViewId));
            textView.setText(text);
        }
    }

    protected void setClickBackButtonListener(int backButtonId) {
        // No null check here, so the id must exist in the activity's layout or setOnClickListener
        // throws.
        View view = getActivity().findViewById(backButtonId);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressBack();
            }
        });
    }

    protected void updateToolbarTitle(int resId) {
        getActivity().setTitle(resId);
    }

    protected void updateToolbarTitle(String title) {
        getActivity().setTitle(title);
    }

    /**
     * type is expected to be one of the listed R.id values; any other value leaves effect null
     * when it is passed to the builder.
     */
    public void showNotify(int type, int buttonBackgroundColor, String showText) {
        Effects effect = null;
        switch (type) {
            case R.id.flip:
                effect = Effects.flip;
                break;
            case R.id.jelly:
                effect = Effects.jelly;
                break;
            case R.id.slideOnTop:
                effect = Effects.slideOnTop;
                break;
            case R.id.scale:
                effect = Effects.scale;
                break;
            case R.id.slidein:
                effect = Effects.slideIn;
                break;
            case R.id.standard:
                effect = Effects.standard;
                break;
            case R.id.thumbSlider:
                effect = Effects.thumbSlider;
                break;
            default:
                break;
        }
        // Fixed styling for every notification: anim value 700, display value 1500, and two lines
        // of centered text.
        Configuration cfg =
                new Configuration.Builder().setAnimDuration(700).setDispalyDuration(1500)
                        .setBackgroundColor("#7F000000").setTextColor("#EC373E")
                        .setIconBackgroundColor("#FFFFFFFF").setTextPadding(10).setViewHeight(60)
                        .setTextLines(2).setTextGravity(Gravity.CENTER).build();
        NiftyNotificationView.build(getActivity(), showText, effect, buttonBackgroundColor, cfg)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {}
                }).show();
    }

    public void showToast(int resId) {
        // getString requires an attached fragment, so the check comes before the resource lookup.
        if (getActivity() != null) {
            showToast(getString(resId));
        }
    }

    public void showToast(String msg) {
        if (getActivity() != null) {
            if (mToast != null) {
                mToast.cancel();
            }
            // Utils receives the old toast and returns the one to keep for the next cancel.
            mToast = Utils.showCustomToast(mToast, getActivity(), Color.WHITE, msg);
        }
    }

    /**
     * The caller owns the returned dialog and must dismiss it; being not cancelable, the back key
     * does not close it.
     */
    public SweetAlertDialog showLoadingSweetDialog() {
        SweetAlertDialog pDialog =
                new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Loading");
        pDialog.setCancelable(false);
        pDialog.show();
        return pDialog;
    }

    public SweetAlertDialog showErrorSweetDialog(String title) {
        SweetAlertDialog pDialog =
                new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
        // The bar color is set here too, although an error dialog shows no progress.
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(title);
        pDialog.setCancelable(false);
        pDialog.show();
        return pDialog;
    }

    public void showLoadingDialog() {
        // Built once with the activity attached at that time and reused afterwards.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(getActivity());
            mLoadingDialog.setDefaultView().setCanceledOnTouchOutside(false);
        }
        // Skips showing when already visible or when the activity is finishing.
        if (!mLoadingDialog.isShowing() && !getActivity().isFinishing()) {
            mLoadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        // Does nothing if the dialog was never created or is already hidden.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    public OkHttpRequest.Builder getBuilder() {
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder();
        // This tag is the key that onDestroy, pressBack and cancelTask use to cancel requests.
        builder.tag(this.toString());
        return builder;
    }

    public OkHttpRequest buildGet(OkHttpRequest.Builder builder, ResultCallback resultCallback) {
        // When offline it shows a toast and returns null without sending, so the callback never
        // fires and callers must check for null.
        if (!Utils.isNetAvailable(getActivity())) {
            showToast(getString(R.string.network_connection_failed));
            return null;
        }
        return builder.get(resultCallback);
    }

    public OkHttpRequest buildPost(OkHttpRequest.Builder builder, ResultCallback resultCallback) {
        if (!Utils.isNetAvailable(getActivity())) {
            showToast(getString(R.string.network_connection_failed));
            return null;
        }
        return builder.post(resultCallback);
    }

    /**
     * 无网络时返回null
     */
    public OkHttpRequest buildGet(final OkHttpRequest.Builder builder, final boolean isForce,
                                    final Class clazz, final Callback callback) {
        // The connectivity check and the optional dialog happen inside getResultCallback; the
        // request is built only when that returns a callback.
        ResultCallback resultCallback = getResultCallback(builder, isForce, clazz, callback);
        if (resultCallback == null) {
            return null;
        }
        return builder.get(resultCallback);
    }

    /**
     * 无网络时返回null
     */
    public OkHttpRequest buildPost(final OkHttpRequest.Builder builder, final boolean isForce,
                                     final Class clazz, final Callback callback) {
        // Same flow as the GET variant above, but sends a POST.
        ResultCallback resultCallback = getResultCallback(builder, isForce, clazz, callback);
        if (resultCallback == null) {
            return null;
        }
        return builder.post(resultCallback);
    }

    /**
     * 无网络时返回null
     */
    public OkHttpRequest buildGet(final OkHttpRequest.Builder builder, final boolean isForce,
                                    final Type type, final Callback callback) {
        // A Type lets Gson parse generic results such as lists, which a Class cannot describe.
        ResultCallback resultCallback = getResultCallback(builder, isForce, type, callback);
        if (resultCallback == null) {
            return null;
        }
        return builder.get(resultCallback);
    }

    /**
     * 无网络时返回null
     */
    public OkHttpRequest buildPost(final OkHttpRequest.Builder builder, final boolean isForce,
                                     final Type type, final Callback callback) {
        ResultCallback resultCallback = getResultCallback(builder, isForce, type, callback);
        if (resultCallback == null) {
            return null;
        }
        return builder.post(resultCallback);
    }

    // 无网络时返回null
    @Nullable
    private ResultCallback getResultCallback(final OkHttpRequest.Builder builder,
                                             final boolean isForce, final Class clazz,
                                             final Callback callback) {
        ResultCallback resultCallback;
        if (!Utils.isNetAvailable(getActivity())) {
            showToast(getString(R.string.network_connection_failed));
            return null;
        } else {
            // isForce shows the shared loading dialog before sending; both callback paths dismiss
            // it.
            if (isForce) {
                showLoadingDialog();
            }
            resultCallback = new ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    // The request URL is logged with the error message before the dialog is
                    // dismissed.
                    LogUtil.print("request url:" + builder.getUrl() + "\n error msg:"
                            + e.getMessage());
                    dismissLoadingDialog();
                    // The dialog is dismissed before the callback runs, so the callback can open
                    // its own dialogs.
                    callback.onFailed(request, e);
                }

                @Override
                public void onResponse(String response) {
                    LogUtil.print("request url:" + builder.getUrl() + "\n result:" + response);
                    dismissLoadingDialog();
                    // An empty or null body is reported through onFailed; the loading dialog is
                    // dismissed just above.
                    if (!Utils.isEmpty(response)) {
                        // Compares canonical names; when clazz is String the raw body is passed on
                        // without Gson parsing.
                        if (String.class.getCanonicalName().equals(clazz.getCanonicalName())) {
                            // clazz为String，返回String类型
                            callback.onSuccess(response);
                        } else {
                            // A new Gson instance parses each response into clazz.
                            callback.onSuccess(new Gson().fromJson(response, clazz));
                        }
                    } else {
                        // A null request is passed here, so Callback.onFailed must handle a null
                        // request.
                        callback.onFailed(null, new Exception("empty response"));
                    }
                }
            };
        }
        return resultCallback;
    }

    // 无网络时返回null
    @Nullable
    private ResultCallback getResultCallback(final OkHttpRequest.Builder builder,
                                             final boolean isForce, final Type type,
                                             final Callback callback) {
        ResultCallback resultCallback;
        if (!Utils.isNetAvailable(getActivity())) {
            showToast(getString(R.string.network_connection_failed));
            return null;
        } else {
            if (isForce) {
                showLoadingDialog();
            }
            resultCallback = new ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    // Unlike the Class variant, errors here are not logged before the callback.
                    dismissLoadingDialog();
                    callback.onFailed(request, e);
                }

                @Override
                public void onResponse(String response) {
                    LogUtil.print("request url:" + builder.getUrl() + "\n result:" + response);
                    dismissLoadingDialog();
                    if (!Utils.isEmpty(response)) {
                        // Always parses with Gson, even when type names String.
                        callback.onSuccess(new Gson().fromJson(response, type));
                    } else {
                        callback.onFailed(null, new Exception("empty response"));
                    }
                }
            };
        }
        return resultCallback;
    }

    public void cancelTask(Object tag) {
        // Pass this fragment's toString() to cancel the requests built through getBuilder.
        OkHttpClientManager.getInstance().cancelTag(tag);
    }

    /**
     * 默认OnClickListener，子类可以重写
     * 
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Default does nothing; subclasses override it to handle their own view ids.
        switch (view.getId()) {
            default:
                break;
        }
    }

    protected void showBusy() {
        showToast(R.string.string_busy);
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.seltetec.nfmedia.ACTION_LOGIN");
        filter.addAction("com.seltetec.nfmedia.ACTION_LOGOUT");
        filter.addAction("com.seltetec.nfmedia.ACTION_USER_INFO_UPDATE");
        // Registered with the activity context, so getActivity must be attached; this runs from
        // onCreate.
        getActivity().registerReceiver(mLoginReceiver, filter);
    }

    private void unRegisterReceiver() {
        if (mLoginReceiver != null) {
            // Runs from onDestroy while the activity is still attached, and uses the same activity
            // it was registered with.
            getActivity().unregisterReceiver(mLoginReceiver);
            mLoginReceiver = null;
        }
    }

    /**
     * An inner class, so it writes the owning fragment's mUserModel directly.
     */
    public class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.d("onReceive, action = " + action);
            if ("com.seltetec.nfmedia.ACTION_LOGIN".equals(action)
                    || "com.seltetec.nfmedia.ACTION_USER_INFO_UPDATE".equals(action)) {
                // Re-reads the cache instead of reading intent extras, so the sender must write
                // UserModel before broadcasting; a missing entry sets the field to null.
                mUserModel = (UserModel)CacheHelper.getAsObject(getActivity(),
                        "UserModel");
            } else if ("com.seltetec.nfmedia.ACTION_LOGOUT".equals(action)) {
                // Each registered fragment clears the cache entry on logout, so the same entry may
                // be cleared several times.
                CacheHelper.clear(getActivity(), "UserModel");
                mUserModel = null;
            }
        }
    }

    protected String getUserId() {
        // Returns the user id or null; a null result has already opened the login screen with a
        // toast, so callers should stop their action. Example: after logout mUserModel is null, so
        // login starts and null is returned.
        if (null == mUserModel) {
            startLoginActivity();
        } else {
            String id = mUserModel.getUser_id();
            if (id == null) {
                startLoginActivity();
            } else {
                return id;
            }
        }
        return null;
    }

    protected void startLoginActivity() {
        startLoginActivity(true);
    }

    protected void startLoginActivity(boolean showToast) {
        if (showToast) {
            showToast(R.string.request_login);
        }
        // Starts through the activity rather than this fragment's startActivity override, so the
        // transition is set here explicitly.
        getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
        getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same getFragmentName value.
        MobclickAgent.onPageStart(getFragmentName());
    };

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getFragmentName());
    };

}
