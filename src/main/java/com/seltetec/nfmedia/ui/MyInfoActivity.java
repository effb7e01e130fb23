/*
 * Shows and edits the signed-in user's profile (avatar, nickname, sex, age, phone binding) against
 * the user-management endpoints under mDBManager.getMainHost(). onCreate wires the views and
 * fetches the profile, and the response fills the views, saves the values as the "last" snapshot,
 * updates mDBManager and the cached "UserModel", and broadcasts an update. The right toolbar text
 * switches between view mode and edit mode, and in edit mode it submits the nickname, age and sex.
 * The left "取消" text restores the snapshot. Avatar changes go through the gallery or camera,
 * onActivityResult, and a Base64 upload, while phone binding goes through BindPhoneActivity and
 * its result.
 */
package com.seltetec.nfmedia.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.app.AppApplication;
import com.seltetec.nfmedia.base.BaseNetActivity;
import com.seltetec.nfmedia.model.UserAvatarUpdateResultModel_Old;
import com.seltetec.nfmedia.model.UserInfoResultModel_Old;
import com.seltetec.nfmedia.model.UserInfoUpdateResultModel_Old;
import com.seltetec.nfmedia.model.UserModel;
import com.seltetec.nfmedia.net.callback.ResultCallback;
import com.seltetec.nfmedia.tools.BitmapUtils;
import com.seltetec.nfmedia.tools.CacheHelper;
import com.seltetec.nfmedia.tools.CheckUtil;
import com.seltetec.nfmedia.tools.LogUtil;
import com.seltetec.nfmedia.tools.Utils;
import com.seltetec.nfmedia.widgets.ActionSheet;
import com.seltetec.nfmedia.widget.wheel.widget.WheelView;
import com.seltetec.nfmedia.widget.wheel.widget.adapters.ArrayWheelAdapter;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 我的资料
 */
public class MyInfoActivity extends BaseNetActivity implements View.OnClickListener {

    private ImageView img_avatar;
    private EditText et_nickname;
    private TextView tv_phone,tv_sex,tv_age,tv_audit_message;
    private View layout_age,layout_sex,layout_bind_phone;
    private ImageView img_nickname_next,img_phone_next,img_avatar_next,img_age_next,img_sex_next;

    /**
     * Snapshot of the last values the server confirmed, either from the load or from a successful
     * save; the cancel branch of onClick restores the fields from these.
     */
    private String mLastNickName;
    private String mLastAge,mLastSex;
    /**
     * Placeholder meaning "not filled in", shown for an empty sex, age or phone; requestSaveInfo
     * turns it back into an empty string before sending.
     */
    private String strNull = "未填写";
    /**
     * Both sheets are built lazily on the first tap in onClick and reused afterwards; their
     * content views are inflated ahead of time in initView.
     */
    private Dialog mPictureSelectDialog = null;
    private Dialog mSexSelectDialog = null;
    private View mPictureSelectDialogView, mSexSelectDialogView;
    /**
     * Bounds passed both to the gallery pick intent and to BitmapUtils.createBitmap when decoding
     * the chosen or captured image.
     */
    private int imageMaxWidth = 200;
    private int imageMaxHeight = 200;

    /**
     * Set from the loaded phone number or from a successful bind result; while true, the bind row
     * ignores taps and setEditView leaves the phone arrow alone.
     */
    private boolean mHasBindPhone = false;
    /**
     * True between tapping "编辑" and either cancelling or a successful save; the avatar, sex, age
     * and bind-phone taps check it.
     */
    private boolean mIsEdit = false;

    /**
     * Request codes for startActivityForResult; onActivityResult routes on them, handling the
     * gallery and camera codes in one branch.
     */
    private final static int REQUEST_GALLEYR = 0x102;
    private final static int REQUEST_SHOOT = 0x101;
    private final static int REQUEST_BINDPHONE = 0x103;

    /** 保存拍照上传图片 */
    private  File mPhotoFile;

    private View layout_wheel_age;
    private ImageView img_confirm;
    private WheelView mViewAge;
    /**
     * Age-bracket labels shown by the wheel; the wheel's current index maps straight into this
     * array, e.g. index 1 gives "80后".
     */
    private String[] mAgeData = {"90后","80后","70后","60后","50后"};


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myinfo);

        // Fixed camera output file; when the camera returns no Intent, onActivityResult reads the
        // photo back from this path.
        mPhotoFile = new File(AppApplication.getmImageCacheDir(),"avatar.tmp");

        showBackBtn();
        setTitle(R.string.my_info);

        // initView must run before requestMyInfo because the response callback writes into the
        // views it looks up.
        initView();
        requestMyInfo();
        initAgeWheel();

        // Must follow initAgeWheel, because setEditView(false) hides layout_wheel_age, which only
        // initAgeWheel assigns.
        setEditView(false);
    }



    /**
     * Only the avatar, the age, sex and bind-phone rows, and the two toolbar texts get this
     * activity as click listener; the nickname becomes editable only through setEditView.
     */
    private void initView() {
        img_avatar= (ImageView) findViewById(R.id.img_avatar);
        et_nickname= (EditText) findViewById(R.id.et_nickname);
        tv_phone= (TextView) findViewById(R.id.tv_phone);
        tv_sex= (TextView) findViewById(R.id.tv_sex);
        tv_age= (TextView) findViewById(R.id.tv_age);
        layout_age= findViewById(R.id.layout_age);
        layout_sex= findViewById(R.id.layout_sex);
        layout_bind_phone= findViewById(R.id.layout_bind_phone);
        tv_audit_message= (TextView) findViewById(R.id.tv_audit_message);
        img_phone_next= (ImageView) findViewById(R.id.img_phone_next);
        img_avatar_next= (ImageView) findViewById(R.id.img_avatar_next);
        img_sex_next= (ImageView) findViewById(R.id.img_sex_next);
        img_age_next= (ImageView) findViewById(R.id.img_age_next);
        img_nickname_next= (ImageView) findViewById(R.id.img_nickname_next);

        //隐藏修改昵称的箭头。
        img_nickname_next.setVisibility(View.GONE);

        img_avatar.setOnClickListener(this);
        layout_age.setOnClickListener(this);
        layout_sex.setOnClickListener(this);
        layout_bind_phone.setOnClickListener(this);
        // Starts read-only; setEditView toggles this together with the edit arrows.
        et_nickname.setEnabled(false);

        // The right text acts as the edit/done toggle and the left text as cancel; setEditView
        // sets their labels and visibility.
        mToolbarRightTxt.setVisibility(View.VISIBLE);
        mToolbarLeftTxt.setText("取消");
        mToolbarRightTxt.setOnClickListener(this);
        mToolbarLeftTxt.setOnClickListener(this);

        initSelectPictureView();
        initSexSelectView();
    }

    private void initAgeWheel(){
        layout_wheel_age= findViewById(R.id.layout_wheel_age);
        img_confirm= (ImageView) findViewById(R.id.img_confirm);
        mViewAge= (WheelView) findViewById(R.id.wheel_age);

        img_confirm.setOnClickListener(this);

        // The wheel shows 7 rows although the adapter holds only the five entries of mAgeData.
        mViewAge.setVisibleItems(7);
        mViewAge.setViewAdapter(new ArrayWheelAdapter<String>(mContext, mAgeData));
    }

    /**
     * Without a network it shows the error and sends nothing; otherwise it performs a GET with
     * user_id and fills the whole screen from the response.
     */
    private void requestMyInfo(){
        if (!Utils.isNetAvailable(mContext)) {
            showNetworkError();
            return;
        }
        showLoadingDialog();
        String url = mDBManager.getMainHost() + "/userManage/user_edit_json";
        Map<String,String> map = new LinkedHashMap<>();
        map.put("user_id", mDBManager.getUserId());
        buildGet(getBuilderMd5(url, map), new ResultCallback<UserInfoResultModel_Old>() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtil.d("返回结果：Error = " + e);
                dismissLoadingDialog();
                showBusy();
            }

            @Override
            public void onResponse(final UserInfoResultModel_Old model) {
                dismissLoadingDialog();
                LogUtil.d("返回结果：response = " + model);
                // A null model and a non-"success" status are handled apart: the first shows the
                // busy state, the second toasts the server's msg.
                if (model != null) {
                    if ("success".equalsIgnoreCase(model.getStatus())) {
                        //昵称
                        mLastNickName = model.getNickname();
                        et_nickname.setText(mLastNickName);

                        //年龄
                        mLastAge = model.getAge();
                        //性别
                        mLastSex = model.getSex();

                        // An empty sex or age from the server shows the placeholder, while
                        // mLastSex and mLastAge keep the raw value, so cancel repeats the same
                        // choice.
                        if (CheckUtil.isEmpty(model.getSex())) {
                            tv_sex.setText(strNull);
                        } else {
                            tv_sex.setText(model.getSex());
                        }

                        if (CheckUtil.isEmpty(model.getAge())) {
                            tv_age.setText(strNull);
                        } else {
                            tv_age.setText(model.getAge());
                        }

                        // A non-empty phone marks the account as bound, shows getMaskPhoneNumber's
                        // form of it, and stores the full number through mDBManager.
                        if (CheckUtil.isEmpty(model.getPhone_num())) {
                            tv_phone.setText(strNull);
                            mHasBindPhone = false;
                        } else {
                            mHasBindPhone = true;
                            tv_phone.setText(getMaskPhoneNumber(model.getPhone_num()));
                            mDBManager.setPhoneNumber(model.getPhone_num());
                        }

                        loadAvatar(model.getAvatar_url(), img_avatar);

                        //投递到消息队列中执行
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Posted to the Handler's queue, so it runs after this callback
                                // returns. Status "0" shows "头像待审核", "1" hides the label, "2"
                                // shows "头像未通过审核", and any other value leaves it visible with its
                                // current text.
                                tv_audit_message.setVisibility(View.VISIBLE);
                                if ("0".equals(model.getAudit_status())) {
                                    tv_audit_message.setVisibility(View.VISIBLE);
                                    tv_audit_message.setText("头像待审核");
                                } else if ("1".equals(model.getAudit_status())) {
                                    tv_audit_message.setVisibility(View.GONE);
                                } else if ("2".equals(model.getAudit_status())) {
                                    tv_audit_message.setVisibility(View.VISIBLE);
                                    tv_audit_message.setText("头像未通过审核");
                                }
                            }
                        });

                        //保存用户信息到本地中
                        mDBManager.setUserType(model.getUser_type());
                        mDBManager.setUserAvatarUrl(model.getAvatar_url());
                        mDBManager.setUserNickName(mLastNickName);

                        // The cached "UserModel" is only updated when one already exists; this
                        // screen never creates it.
                        Object obj = CacheHelper.getAsObject(MyInfoActivity.this, "UserModel");
                        if (obj != null) {
                            UserModel uModel = (UserModel)obj;
                            uModel.setLogin_type(model.getUser_type());
                            uModel.setNick_name(mLastNickName);
                            uModel.setAvatar_url(model.getAvatar_url());
                            CacheHelper.putObj(MyInfoActivity.this, "UserModel", uModel);
                        }
                        // Fired after every successful load, save and avatar upload so registered
                        // receivers of the update action can refresh.
                        sendUserInfoUpdate();
                    } else {
                        showToast(model.getMsg());
                    }
                } else {
                    showBusy();
                }
            }
        });
    }
    
    /**
     * Every button of the photo sheet goes to onClick; its cancel id matches the sex sheet's
     * cancel id, so onClick's tv_cancel case closes only the picture dialog.
     */
    private void initSelectPictureView() {
        mPictureSelectDialogView = LayoutInflater.from(mContext).inflate(
                R.layout.layout_select_photo, null);
        TextView tv_cancel = (TextView) mPictureSelectDialogView.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(this);
        TextView tv_shoot = (TextView) mPictureSelectDialogView.findViewById(R.id.tv_capture);
        tv_shoot.setOnClickListener(this);
        TextView tv_gallery = (TextView) mPictureSelectDialogView.findViewById(R.id.tv_gallery);
        tv_gallery.setOnClickListener(this);
    }

    /**
     * 选择性别 的dialog view。
     */
    private void initSexSelectView() {

        // The sex sheet's cancel gets its own listener because it shares R.id.tv_cancel with the
        // photo sheet, and onClick's tv_cancel case closes only the picture dialog.
        mSexSelectDialogView = LayoutInflater.from(mContext).inflate(
                R.layout.layout_select_sex, null);
        TextView tv_cancel = (TextView) mSexSelectDialogView.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSexSelectDialog != null) {
                    mSexSelectDialog.dismiss();
                }
            }
        });

        TextView tv_man = (TextView) mSexSelectDialogView.findViewById(R.id.tv_man);
        tv_man.setOnClickListener(this);
        TextView tv_woman = (TextView) mSexSelectDialogView.findViewById(R.id.tv_woman);
        tv_woman.setOnClickListener(this);
    }

    /**
     * One dispatcher for every view registered with this activity, routed by view id. The
     * edit-only rows do nothing while mIsEdit is false, except the avatar, which opens a full view
     * of the stored avatar URL instead.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Copies the wheel's selection into the age text, e.g. current item 3 gives "60后";
            // mLastAge is untouched until a save succeeds.
            case R.id.img_confirm:
                //确认年龄选择
                tv_age.setText(mAgeData[mViewAge.getCurrentItem()]);
                layout_wheel_age.setVisibility(View.GONE);
                break;


            case R.id.img_avatar:
                //头像操作
                if (mIsEdit) {
                    // The sheet is created once and reused; the isShowing check prevents a second
                    // show on repeated taps, and the age wheel and keyboard are hidden so they
                    // don't overlap it.
                    if (mPictureSelectDialog == null) {
                        mPictureSelectDialog = ActionSheet.showSheet(mContext,
                                mPictureSelectDialogView);
                    }
                    if (!mPictureSelectDialog.isShowing()) {
                        mPictureSelectDialog.show();
                    }
                    hideSoftKeyboard();
                    layout_wheel_age.setVisibility(View.GONE);
                } else {
                    Intent intent = new Intent(mContext,ViewPictureActivity.class);
                    intent.putExtra("image_url",mDBManager.getUserAvatarUrl());
                    startActivity(intent);
                }
                break;
            //点击性别
            case R.id.layout_sex:
                if (mIsEdit) {
                    if (mSexSelectDialog == null) {
                        mSexSelectDialog = ActionSheet.showSheet(mContext,
                                mSexSelectDialogView);
                    }
                    if (!mSexSelectDialog.isShowing()) {
                        mSexSelectDialog.show();
                    }
                    layout_wheel_age.setVisibility(View.GONE);
                    hideSoftKeyboard();
                }
                break;
            //点击年龄
            case R.id.layout_age:
                if (mIsEdit) {

                    // Positions the wheel from the age text currently shown, through
                    // getSelectedIndex, before the wheel appears.
                    mViewAge.setCurrentItem(getSelectedIndex(mAgeData,tv_age.getText().toString()));
                    layout_wheel_age.setVisibility(View.VISIBLE);
                    hideSoftKeyboard();
                }
                break;
            //相册选择取消。
            case R.id.tv_cancel:
                if (mPictureSelectDialog != null) {
                    mPictureSelectDialog.dismiss();
                }
                break;
            //点击绑定手机号码
            case R.id.layout_bind_phone:
                // Opening the bind screen is allowed only while editing and not yet bound; the
                // outcome comes back in onActivityResult under REQUEST_BINDPHONE.
                if(!mHasBindPhone && mIsEdit){
                    Intent intent = new Intent(mContext,BindPhoneActivity.class);
                    intent.putExtra("start_from","my_info");
                    startActivityForResult(intent,REQUEST_BINDPHONE);
                    layout_wheel_age.setVisibility(View.GONE);
                    hideSoftKeyboard();
                }
                break;
            case R.id.tv_gallery:
                // The gallery intent carries the 200 by 200 bounds; the picked image arrives in
                // onActivityResult under REQUEST_GALLEYR.
                startActivityForResult(Utils.getPhotoPickIntent(imageMaxWidth,imageMaxHeight),REQUEST_GALLEYR);
                if (mPictureSelectDialog != null) {
                    mPictureSelectDialog.dismiss();
                }
                break;

            case R.id.tv_capture:
                if (mPictureSelectDialog != null) {
                    mPictureSelectDialog.dismiss();
                }
                // The camera writes to mPhotoFile, which onActivityResult falls back to when the
                // result carries no Intent.
                startActivityForResult(Utils.getCaptureImageIntent(mPhotoFile),REQUEST_SHOOT);
                break;
            case R.id.tv_man:
                // Only changes the label; nothing is sent until "完成" triggers requestSaveInfo.
                tv_sex.setText("男");
                if (mSexSelectDialog != null) {
                    mSexSelectDialog.dismiss();
                }
                break;
            case R.id.tv_woman:
                tv_sex.setText("女");
                if (mSexSelectDialog != null) {
                    mSexSelectDialog.dismiss();
                }
                break;

            // Cancel leaves edit mode and restores nickname, age and sex from the last confirmed
            // snapshot, using the placeholder for empty values. The avatar and phone are not
            // rolled back, because they are saved at once by their own requests.
            case R.id.id_actionbar_leftttxt:
                mIsEdit = false;
                setEditView(false);

                et_nickname.setText(mLastNickName);

                if (CheckUtil.isEmpty(mLastAge)) {
                    tv_age.setText(strNull);
                } else {
                    tv_age.setText(mLastAge);
                }

                if (CheckUtil.isEmpty(mLastSex)) {
                    tv_sex.setText(strNull);
                } else {
                    tv_sex.setText(mLastSex);
                }

                break;
            case R.id.id_actionbar_righttxt:
                // One button does both jobs: outside edit mode it enters edit mode, and in edit
                // mode it submits, leaving edit mode only when the save succeeds.
                if(mIsEdit)
                    requestSaveInfo();//先提交信息
                else {
                    mIsEdit = true;
                    setEditView(true);
                }
                break;
        }
    }

    /**
     * Sends nickname, age and sex as one POST and, on success, updates the local stores and the
     * snapshot and leaves edit mode. On failure the screen stays in edit mode with the entered
     * values.
     */
    private void requestSaveInfo() {
        if (!Utils.isNetAvailable(mContext)) {
            showNetworkError();
            return;
        }
        // Stops before any request when checkNull returns true for the nickname field.
        if (checkNull(et_nickname, "请输入昵称")) {
            return;
        }
        // The placeholder text is not empty, so an unfilled sex or age passes these checks and is
        // sent as an empty string by the block below.
        if(CheckUtil.isEmpty(tv_sex.getText().toString())){
            tv_sex.requestFocus();
            showToast("请选择性别");
        }else if(CheckUtil.isEmpty(tv_age.getText().toString())){
            tv_age.requestFocus();
            showToast("请选择年龄");
        }else{
            String age = "";
            String sex = "";

            // E.g. tv_age showing "未填写" sends age="" while "80后" is sent as is.
            if (!strNull.equals(tv_age.getText().toString())) {
                age = tv_age.getText().toString();
            }
            if (!strNull.equals(tv_sex.getText().toString())) {
                sex = tv_sex.getText().toString();
            }
            //提交期间禁用完成按钮
            mToolbarRightTxt.setEnabled(false);
            // The button was disabled just above and both callbacks enable it again, so only one
            // save request can be pending from this button.
            showLoadingDialog();
            Map<String,String> params = new LinkedHashMap<>();
            params.put("USERID",mDBManager.getUserId());
            params.put("nickname", et_nickname.getText().toString());
            params.put("age",age);
            params.put("sex",sex);
            String url = mDBManager.getMainHost()+"/userManage/user_edit_update_user";
            buildPost(getBuilderMd5(url, params), new ResultCallback<UserInfoUpdateResultModel_Old>() {
                @Override
                public void onError(Request request, Exception e) {
                    LogUtil.d("返回结果：Error = "+e);
                    dismissLoadingDialog();
                    mToolbarRightTxt.setEnabled(true);
                    showBusy();
                }
                @Override
                public void onResponse(UserInfoUpdateResultModel_Old model) {
                    mToolbarRightTxt.setEnabled(true);
                    dismissLoadingDialog();
                    LogUtil.d("返回结果：response = " + model);
                    if (model != null) {
                        // Success here is msgType "P", not the "success" status used by the load
                        // and avatar responses.
                        if("P".equalsIgnoreCase(model.getMsgType())){
                            showToast("修改成功");
                            mIsEdit = false;
                            setEditView(false);
                            mDBManager.setUserNickName(et_nickname.getText().toString());
                            Object obj = CacheHelper.getAsObject(MyInfoActivity.this, "UserModel");

                            LogUtil.d("requestSaveInfo:"+obj);

                            if (obj != null) {
                                UserModel uModel = (UserModel) obj;
                                uModel.setNick_name(et_nickname.getText().toString());
                                CacheHelper.putObj(MyInfoActivity.this, "UserModel",uModel);
                            }
                            // The snapshot takes the displayed text, so an unfilled field stores
                            // the placeholder, which cancel then shows again.
                            mLastAge = tv_age.getText().toString();
                            mLastSex = tv_sex.getText().toString();
                            mLastNickName = et_nickname.getText().toString();

                            sendUserInfoUpdate();
                        }else{
                            showToast(model.getMessage());
                        }
                    } else {
                        showBusy();
                    }
                }
            });
        }
    }

    /**
     * Switches the toolbar labels, back button, nickname editability and row arrows between modes;
     * leaving edit mode also hides the age wheel.
     */
    private void setEditView(boolean isEdit) {
        if (isEdit) {
            mToolbarLeftTxt.setVisibility(View.VISIBLE);
            mToolbarRightTxt.setText("完成");
            hideBackBtn();
        } else {
            mToolbarLeftTxt.setVisibility(View.GONE);
            mToolbarRightTxt.setText("编辑");
            showBackBtn();
            //隐藏其他
            layout_wheel_age.setVisibility(View.GONE);
        }
        et_nickname.setEnabled(isEdit);
        //绑定手机号码带下一步的箭头，在没有绑定前才出现。
        if(!mHasBindPhone){
            // Once bound, the phone arrow keeps the state it had and no longer follows the mode;
            // the bind result hides it.
            img_phone_next.setVisibility(isEdit?View.VISIBLE:View.GONE);
        }
        img_age_next.setVisibility(isEdit?View.VISIBLE:View.GONE);
        img_sex_next.setVisibility(isEdit?View.VISIBLE:View.GONE);
        // 用户编辑状态下，显示而已
        img_avatar_next.setVisibility(isEdit?View.VISIBLE:View.GONE);
    }

    /**
     * The image branch turns the gallery or camera result into a bitmap and uploads it, and the
     * bind branch applies a successful phone binding. Both always pass on to the superclass
     * afterwards.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or capture (any result other than RESULT_OK) is ignored without a
        // message.
        if (requestCode == REQUEST_GALLEYR || requestCode == REQUEST_SHOOT) {
                if (resultCode == RESULT_OK) {
                    try {
                        String image_url = null;
                        Bitmap image = null;
                        // With an Intent, the path is resolved from its URI; for the gallery only,
                        // an empty path falls back to the bitmap in the "data" extra.
                        if(data!=null){
                            Uri originalUri = data.getData();        //获得图片的uri
                            if (originalUri != null) {
                                image_url = Utils.getMediaFilePath(mContext, originalUri);
                            }
                            if (Utils.isEmpty(image_url)&&requestCode == REQUEST_GALLEYR) {
                                image = data.getParcelableExtra("data");
                            }
                            if (Utils.isEmpty(image_url)&&requestCode == REQUEST_SHOOT) {
                                image_url = mPhotoFile.getAbsolutePath();
                            }
                        }else {
                            // A camera result without an Intent means the photo is in mPhotoFile;
                            // a gallery result without one cannot be used.
                            if(requestCode == REQUEST_SHOOT){
                                image_url = mPhotoFile.getAbsolutePath();
                            }else{
                                showToast("图片获取异常");
                                return;
                            }
                        }

                        Bitmap bitmap = null;
                        // A camera result is decoded only from a file path; a gallery result uses
                        // the path when there is one and the inline bitmap otherwise. Any case
                        // that yields null ends in the error toast.
                        if (requestCode == REQUEST_SHOOT) {
                            if(!Utils.isEmpty(image_url)){
                                bitmap = BitmapUtils.createBitmap(image_url,imageMaxWidth,imageMaxHeight);
                            }
                        }else {
                            if (!Utils.isEmpty(image_url)) {
                                bitmap = BitmapUtils.createBitmap(image_url,imageMaxWidth,imageMaxHeight);
                            }else {
                               bitmap = image;
                            }
                        }
                        if(bitmap!=null){
                            // Reduces the bitmap to bytes with a limit argument of 50*1024 =
                            // 51200, then Base64-encodes them with NO_WRAP so the string has no
                            // line breaks.
                            byte[] bytes = BitmapUtils.getScaledBitmap2Byte(bitmap,50*1024);
                            String str = Base64.encodeToString(bytes,Base64.NO_WRAP);
                            requestUpdateAvatar(str);
                        }else{
                            showToast("图片获取异常");
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast("图片获取异常");
                        LogUtil.e("select image , error =" + e.getLocalizedMessage());
                    } catch (OutOfMemoryError e){
                        // OutOfMemoryError is an Error, not an Exception, so decoding a large
                        // image needs this separate catch to avoid crashing the activity.
                        showToast("图片获取异常");
                        LogUtil.e("select image , OutOfMemoryError =" + e.getLocalizedMessage());
                    }
                }
        }else if(requestCode == REQUEST_BINDPHONE){
            // The default of 2 means a missing extra counts as failure; only an explicit result of
            // 1 stores and masks the phone and marks it bound. resultCode is not consulted.
            if(data!=null&&1==data.getIntExtra("result",2)){
                String phone = data.getStringExtra("phone");
                mDBManager.setPhoneNumber(phone);
                tv_phone.setText(getMaskPhoneNumber(phone));
                img_phone_next.setVisibility(View.GONE);
                mHasBindPhone = true;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uploads the Base64 JPEG as a data URI and, on success, shows and stores the new avatar URL
     * everywhere the load path stores it.
     */
    private void requestUpdateAvatar(String image) {
        Map<String,String> params = new LinkedHashMap<>();
        // The Base64 text from onActivityResult is prefixed to form a data URI; the "flg" value is
        // passed to the server unchanged.
        params.put("data","data:image/jpg;base64,"+image);
        params.put("userId",mDBManager.getUserId());
        params.put("flg","msync");

        String url = mDBManager.getMainHost() + "/userManage/upload_avatar";
        showLoadingDialog();
        // The avatar view is disabled while the upload is pending and enabled again in both
        // callbacks, which blocks opening the picker a second time mid-upload.
        img_avatar.setEnabled(false);
        LogUtil.d("请求服务器：url = "+url + ", params="+params);
        buildPost(getBuilderMd5(url, params), new ResultCallback<UserAvatarUpdateResultModel_Old>() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtil.d("返回结果：Error = "+e);
                dismissLoadingDialog();
                img_avatar.setEnabled(true);
                showBusy();
            }
            @Override
            public void onResponse(UserAvatarUpdateResultModel_Old model) {
                dismissLoadingDialog();
                img_avatar.setEnabled(true);
                LogUtil.d("返回结果：response = " + model);
                if (model != null) {
                    if ("success".equalsIgnoreCase(model.getStatus())) {
                        loadAvatar(model.getHead_photo_url(), img_avatar);
                        mDBManager.setUserAvatarUrl(model.getHead_photo_url());
                        Object obj = CacheHelper
                                .getAsObject(MyInfoActivity.this, "UserModel");
                        LogUtil.print("update header url:" + obj);
                        if (obj != null) {
                            UserModel uModel = (UserModel) obj;
                            uModel.setAvatar_url(model.getHead_photo_url());
                            CacheHelper.putObj(MyInfoActivity.this,
                                    "UserModel", uModel);
                        }
                        // Hides the audit label after a successful upload, even if the last load
                        // had marked the avatar as pending or rejected.
                        tv_audit_message.setVisibility(View.GONE);

                        sendUserInfoUpdate();
                    } else {
                        showToast(model.getMessage());
                    }
                } else {
                    showBusy();
                }
            }
        });
    }

    /**
     * Sends the user-info-update action as a plain broadcast with no extras, so receivers must
     * read the new values from mDBManager or the cache.
     */
    private void sendUserInfoUpdate(){
        sendBroadcast(new Intent("com.seltetec.nfmedia.ACTION_USER_INFO_UPDATE"));
    }
}
