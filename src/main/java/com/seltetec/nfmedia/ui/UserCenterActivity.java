/*
 * Shows the signed-in user's profile (masked phone number, nickname and avatar) and lets the user
 * edit the nickname, the password when allowed, and the avatar. initView wires the widgets, then
 * initIntent fills them from the launching intent and the local database. onClick starts an edit,
 * opens the bind-phone screen or opens an image chooser. A chosen image comes back through
 * onActivityResult to imageSelected, which uploads it. Both server replies arrive in onHttpResult,
 * which re-enables the button that was disabled before the request and updates the fields, the
 * database and AppApplication.mUserInfo. finish is overridden so closing through it returns the
 * current avatar URL, nickname and message flag to the caller.
 */
package com.seltetec.nfmedia.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltetec.common.net.ErrorCode;
import com.seltetec.common.utils.BitmapUtils;
import com.seltetec.common.utils.DeviceUtil;
import com.seltetec.common.utils.LogUtil;
import com.seltetec.common.utils.encrypt.MD5Util;
import com.seltetec.nfmedia.AppApplication;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.db.DBManager;
import com.seltetec.nfmedia.models.UserAvatarUpdateResultModel;
import com.seltetec.nfmedia.models.UserInfoUpdateResultModel;
import com.seltetec.nfmedia.utils.Utils;
import com.seltetec.nfmedia.widgets.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class UserCenterActivity extends BaseActivity implements View.OnClickListener {

	public static final String EXTRA_PHOTO_URL = "photo_url";
	public static final String EXTRA_USER_NAME = "user_name";
	/**
	 * Request code for the image chooser; onActivityResult routes it to imageSelected.
	 */
	private static final int IMAGE_CHOOSER_RESULT_CODE = 4322;

	/**
	 * Request codes passed to requestHttpService and matched again in onHttpResult and
	 * onHttpResultError.
	 */
	private static final int Request_update_user_info = 1;
	private static final int Request_update_photo = 2;
	/**
	 * Request code for the bind-phone screen, checked in onActivityResult.
	 */
	private static final int LAUNCHE_BINDPHONE = 103;
	private TextView tv_phone, tv_show_message;
	private CircleImageView btn_avatar;
	private ImageView btn_edit;
	private Button btn_bind_phone, btn_confirm, btn_change_photo;
	private EditText et_username, et_password;
	private View layout_password;

	private String mNickName, mPassword, mPhoneNumber, mImageUrl;
	/**
	 * mShowMessage controls the notice line and is returned to the caller; mNeedPassword is set
	 * once in initIntent and decides whether a new password can be entered and sent.
	 */
	private boolean mShowMessage, mNeedPassword;
	/**
	 * Temporary file in the cache directory handed to the image chooser; imageSelected reads it
	 * when the result carries no URI.
	 */
	private File mImageFile;

	/**
	 * Size bounds passed to BitmapUtils.createBitmap when preparing an avatar upload.
	 */
	private int imageMaxWidth = 640;
	private int imageMaxHeight = 320;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_center);
		initView();
		initIntent();
		// Created after initIntent, which does not use it; it is first needed when the photo
		// button is pressed.
		mImageFile = new File(AppApplication.CATCH_DIR, "photo.temp");
	}

	private void initView() {
		tv_title.setText(R.string.txt_user_center);
		findViewById(R.id.tv_name).setVisibility(View.GONE);
		findViewById(R.id.tv_duty).setVisibility(View.GONE);
		layout_password = findViewById(R.id.layout_password);
		btn_avatar = (CircleImageView) findViewById(R.id.btn_avatar);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_show_message = (TextView) findViewById(R.id.tv_show_message);

		btn_change_photo = (Button) findViewById(R.id.btn_change_photo);
		btn_change_photo.setOnClickListener(this);
		btn_change_photo.setVisibility(View.VISIBLE);

		et_username = (EditText) findViewById(R.id.et_username);
		// Both fields start read-only; btn_edit unlocks them and a successful update locks them
		// again.
		et_username.setEnabled(false);
		et_password = (EditText) findViewById(R.id.et_password);
		et_password.setEnabled(false);

		btn_edit = (ImageView) findViewById(R.id.btn_edit);
		btn_edit.setVisibility(View.VISIBLE);
		btn_edit.setOnClickListener(this);

		btn_bind_phone = (Button) findViewById(R.id.btn_bind_phone);
		btn_bind_phone.setOnClickListener(this);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);
	}

	private void initIntent() {
		Intent intent = getIntent();
		// Without an intent the activity closes at once; finish here is the override, so it still
		// sets a result, with null URL and nickname.
		if (intent == null) {
			finish();
		} else {
			mPhoneNumber = intent.getStringExtra("phone_number");
			mNickName = intent.getStringExtra("nickname");
			mShowMessage = intent.getBooleanExtra("show_message", false);
			mImageUrl = intent.getStringExtra("image_url");

			if (mShowMessage)
				tv_show_message.setVisibility(View.VISIBLE);

			// The password row is shown only when the stored user type equals 2.
			mNeedPassword = DBManager.getInstance(mContext).getUserType() == 2;
			if (mNeedPassword)
				layout_password.setVisibility(View.VISIBLE);
			else
				layout_password.setVisibility(View.GONE);

			// Once a number of at least three characters is known, showPhoneNumber also hides the
			// bind button.
			showPhoneNumber();
			et_username.setText(mNickName);
			loadAvatar(mImageUrl, btn_avatar);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == LAUNCHE_BINDPHONE) {
			// Only a returned intent whose result extra equals 101 (read as 102 when absent)
			// updates the number; any other bind result falls through to super.
			if (data != null && data.getIntExtra("result", 102) == 101) {
				mPhoneNumber = data.getStringExtra("phone");
				showPhoneNumber();
				return;
			}
		} else if (requestCode == IMAGE_CHOOSER_RESULT_CODE) {
			imageSelected(resultCode, data);
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onHttpResult(int requestCode, String result) {
		switch (requestCode) {
		case Request_update_user_info:
			// On a parse failure only showParseError runs, and the button state is left as it is.
			UserInfoUpdateResultModel model = Utils.Json2Entity(result, UserInfoUpdateResultModel.class);
			if (model == null) {
				showParseError(requestCode);
			} else {
				btn_confirm.setEnabled(true);
				btn_confirm.setVisibility(View.GONE);
				btn_edit.setVisibility(View.VISIBLE);

				// Message type "P" marks success; the nickname is taken from the field, saved to
				// the database and copied into AppApplication.mUserInfo together with mPassword.
				if ("P".equalsIgnoreCase(model.getMsgType())) {
					showToast("修改成功");
					et_username.setEnabled(false);
					et_password.setEnabled(false);
					AppApplication.mUserInfo.password = mPassword;
					// 更新用户昵称和密码信息
					mNickName = et_username.getText().toString();
					DBManager.getInstance(mContext).setUserNickName(mNickName);
					AppApplication.mUserInfo.nickName = mNickName;
				} else
					showToast(model.getMessage());
			}
			break;
		case Request_update_photo:
			UserAvatarUpdateResultModel amodel = Utils.Json2Entity(result, UserAvatarUpdateResultModel.class);
			if (amodel == null) {
				showParseError(requestCode);
			} else {
				btn_change_photo.setEnabled(true);
				// On success the returned URL replaces mImageUrl and is shown and stored; the
				// notice line is hidden and mShowMessage is cleared so the caller learns of it.
				if ("success".equalsIgnoreCase(amodel.getStatus())) {
					mImageUrl = amodel.getHead_photo_url();
					loadAvatar(mImageUrl, btn_avatar);
					DBManager.getInstance(mContext).setUserAvatarUrl(mImageUrl);
					mShowMessage = false;
					tv_show_message.setVisibility(View.INVISIBLE);
				} else
					showToast(amodel.getMessage());
			}
			break;
		}
	}

	@Override
	protected void onHttpResultError(int requestCode, ErrorCode errCode) {
		// A network failure only re-enables the button that was disabled before the request, so
		// the user can try again.
		switch (requestCode) {
		case Request_update_user_info:
			btn_confirm.setEnabled(true);
			break;
		case Request_update_photo:
			btn_change_photo.setEnabled(true);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			// Stops without sending if the nickname check fails.
			if (!isValidNickName(et_username))
				break;
			// mPassword defaults to the stored password, so an empty password field, or a user
			// without the password row, sends the current value unchanged.
			mPassword = AppApplication.mUserInfo.password;
			if (mNeedPassword) {
				if (!TextUtils.isEmpty(et_password.getText().toString())) {
					if (!isValidPwd(et_password))
						break;
					else {
						mPassword = et_password.getText().toString();
						// A new password is sent as the MD5 digest of its UTF-8 bytes; if encoding
						// throws, the update is abandoned before the button is disabled.
						try {
							mPassword = MD5Util.encode(mPassword.getBytes("UTF-8"));
						} catch (Exception e) {
							LogUtil.e("UserCenterActivity", "update():: pwd encode error, e=" + e);
							break;
						}
					}
				}
			}
			// Stays disabled until onHttpResult or onHttpResultError re-enables it, which blocks
			// duplicate submissions.
			btn_confirm.setEnabled(false);
			final List<BasicNameValuePair> requestBody = new ArrayList<BasicNameValuePair>();
			requestBody.add(new BasicNameValuePair("USERID", AppApplication.mUserInfo.userId));
			requestBody.add(new BasicNameValuePair("nickname", et_username.getText().toString()));
			requestBody.add(new BasicNameValuePair("password", mPassword));
			requestHttpService(true, "/userManage/user_edit_update_user", requestBody, Request_update_user_info);
			break;
		case R.id.btn_bind_phone:
			Intent intent = new Intent(mContext, BindPhoneActivity.class);
			startActivityForResult(intent, LAUNCHE_BINDPHONE);
			break;
		case R.id.btn_edit:
			et_username.setEnabled(true);
			et_password.setEnabled(true);
			btn_edit.setVisibility(View.GONE);
			btn_confirm.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_change_photo:
			DeviceUtil.openImageSlected(mImageFile, this, IMAGE_CHOOSER_RESULT_CODE, "请选择图片");
			break;
		default:
			break;
		}
	}

	private void showPhoneNumber() {
		// Keeps the first three characters and appends eight asterisks, e.g. 13812345678 becomes
		// 138********; a null or shorter number leaves the view untouched.
		if (mPhoneNumber != null && mPhoneNumber.length() >= 3) {
			tv_phone.setText(new StringBuilder(mPhoneNumber.substring(0, 3)).append("********").toString());
			btn_bind_phone.setVisibility(View.GONE);
		}
	}

	private void imageSelected(int resultCode, Intent intent) {
		try {
			if (resultCode == RESULT_OK) {
				String path = null;
				// The chooser may return a content URI, which is resolved to a path, or no URI, in
				// which case the image is read from mImageFile.
				if (intent != null) {
					Uri file = intent.getData();
					if (file != null)
						path = DeviceUtil.getMediaFilePath(mContext, file);
					else
						path = mImageFile.getAbsolutePath();
				} else
					path = mImageFile.getAbsolutePath();

				// The image is decoded within 640 by 320 and compressed by BitmapUtils with 50 *
				// 1024 as its bound. It is then Base64-encoded without line breaks into a data
				// URI.
				Bitmap bitmap = BitmapUtils.createBitmap(path, imageMaxWidth, imageMaxHeight);
				byte[] bytes = BitmapUtils.getScaledBitmap2Byte(bitmap, 50 * 1024);
				String strbitmap = Base64.encodeToString(bytes, Base64.NO_WRAP);
				// Re-enabled in onHttpResult or onHttpResultError for Request_update_photo.
				btn_change_photo.setEnabled(false);
				// {data:image/jpg;base64,iVB...tSuQmCC","flg":"msync"}
				final List<BasicNameValuePair> postBody = new ArrayList<BasicNameValuePair>();
				postBody.add(new BasicNameValuePair("data", "data:image/jpg;base64," + strbitmap));
				postBody.add(new BasicNameValuePair("flg", "msync"));
				requestHttpService(true, "/userManage/upload_avatar", postBody, Request_update_photo);
			}
		} catch (Exception e) {
			showToast("图片获取异常");
			e.printStackTrace();
		} catch (java.lang.OutOfMemoryError e) {
			showToast("图片获取异常");
			e.printStackTrace();
		}
	}

	/**
	 * Packs the avatar URL, nickname and message flag into the result and recycles the avatar
	 * bitmap. It must call super.finish, because calling this.finish would loop back here.
	 */
	private void returnResult(int resultCode, String url) {
		Intent data = new Intent();
		data.putExtra(EXTRA_PHOTO_URL, url);
		data.putExtra(EXTRA_USER_NAME, mNickName);
		data.putExtra("show_message", mShowMessage);
		setResult(resultCode, data);
		BitmapUtils.recycleImageViewBitmap(btn_avatar);
		super.finish();
	}

	@Override
	public void finish() {
		// Every call reports RESULT_OK with the current avatar URL, even when nothing changed.
		returnResult(RESULT_OK, mImageUrl);
	}
}
