/*
 * Collects a phone number and verification code and posts them to one of two endpoints, chosen by
 * the "start_from" extra, then returns the outcome to the calling activity. "my_info" binds the
 * number to the user account, and "bind_for_prizes" saves it against the lottery id passed as
 * "prizeId". A RequestClick helper handles the send-code button and reports back through the
 * OnRequestListener methods, which disable and then re-enable the confirm button around that
 * request. Every exit goes through sendResult, which sets RESULT_OK with a numeric result code and
 * finishes.
 */
package com.seltetec.nfmedia.ui;

import android.content.Intent;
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
import com.seltetec.nfmedia.tools.CheckUtil;
import com.seltetec.nfmedia.tools.JSONUtil;
import com.seltetec.nfmedia.tools.LogUtil;
import com.seltetec.nfmedia.tools.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 绑定手机活动
 */
public class BindPhoneActivity extends BaseNetActivity implements View.OnClickListener,OnRequestListener{
	private String mStartFrom;
	private RequestClick mRequestClick;
	private EditText et_code, et_phone;
	private Button btn_send_code, btn_ok;
	/**
	 * Lottery id from the "prizeId" extra; it is -1 when the caller supplied none and is sent
	 * as-is in the prize request.
	 */
	private int mLotteryId;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindphone);
		mStartFrom = getIntent().getStringExtra("start_from");
		mLotteryId = getIntent().getIntExtra("prizeId", -1);
		showBackBtn();
		// Only the my_info entry gets the binding title; any other value, including a missing
		// extra, gets the plain phone title.
		if ("my_info".equals(mStartFrom)) {
			setTitle("绑定手机号");
		}else{
			setTitle("手机号");
		}
		initView();
	}

	private void initView() {
		et_code = (EditText) findViewById(R.id.et_code);
		et_phone = (EditText) findViewById(R.id.et_phone);
		btn_send_code = (Button) findViewById(R.id.btn_send_code);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		mRequestClick = new RequestClick(btn_send_code, this,et_phone);
		btn_send_code.setOnClickListener(mRequestClick);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			if (!Utils.isNetAvailable(mContext)) {
				showNetworkError();
				return;
			}
			if (isValidPhoneNumber(et_phone) && isValidCode(et_code)) {
				// Confirm stays disabled until a request callback runs, so repeated taps cannot
				// post twice; both onError and onResponse re-enable it, as does an unknown start_from.
				btn_ok.setEnabled(false);
				showLoadingDialog();
				Map<String, String> params = new HashMap<String, String>();
				if ("my_info".equals(mStartFrom)) {
					String url = mDBManager.getMainHost()
							+ "/userManage/binding_phone";
					params.put("phone_number", et_phone.getText().toString());
					params.put("randcode", et_code.getText().toString());
					buildPost(getBuilder(url, params),
							new ResultCallback<RegisterResultModel_Old>() {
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
									LogUtil.d("返回结果：response = " + response);
									dismissLoadingDialog();
									// A null parsed model is treated like a server failure and
									// shows the busy message instead of a server message.
									if (response != null) {
										if ("success".equalsIgnoreCase(response
												.getStatus())) {
											showToast("绑定成功");
											sendResult(1, et_phone.getText().toString());
										} else {
											showToast(response.getMsg());
										}
									} else {
										showBusy();
									}
								}
							});
				} else if("bind_for_prizes".equals(mStartFrom)){
					String url = mDBManager.getNewHost()
							+ "/lottery/phone/save";
					params.put("phone", et_phone.getText().toString());
					params.put("randcode", et_code.getText().toString());
					params.put("lotteryId", String.valueOf(mLotteryId));
					buildPost(getBuilder(url, params),
							new ResultCallback<String>() {
								@Override
								public void onError(Request request, Exception e) {
									LogUtil.d("返回结果：Error = " + e);
									dismissLoadingDialog();
									btn_ok.setEnabled(true);
									showBusy();
								}

								@Override
								public void onResponse(String response) {
									btn_ok.setEnabled(true);
									LogUtil.d("返回结果：response = " + response);
									dismissLoadingDialog();
									// The prize endpoint replies with raw JSON text. Code 0 means
									// success, and any other code shows the server's msg field.
									if (!CheckUtil.isEmpty(response)) {
										JSONObject json = JSONUtil.parseJSONObject(response);
										int code = JSONUtil.getInt(json, "code");
										if (code == 0) {
											// A caller can replace the default success toast by
											// passing a "message" extra.
											if(getIntent().hasExtra("message")){
												showToast(getIntent().getStringExtra("message"));
											}else{
												showToast("领取成功");
											}
											sendResult(1, et_phone.getText().toString());
										} else {
											showToast(JSONUtil.getString(json, "msg"));
										}
									} else {
										showBusy();
									}
								}
							});
				} else {
					dismissLoadingDialog();
					btn_ok.setEnabled(true);
				}

			}
			break;

		default:
			break;
		}

	}

	// 表示发送验证码的点击事件开始
	@Override
	public void onRequestClick() {
		btn_ok.setEnabled(false);
	}

	// 表示发送验证码的点击事件结束
	@Override
	public void onRequestResult(String msg) {
		btn_ok.setEnabled(true);
	}
	
	/**
	 * Result 1 means the phone was saved and carries the number; result 3 means the user backed
	 * out, with an empty number. Both are delivered with RESULT_OK, so callers must read the
	 * "result" extra to tell them apart.
	 */
	private void sendResult(int result,String phoneNumber){
		Intent data = new Intent();
		data.putExtra("result", result);
		data.putExtra("phone", phoneNumber);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onBackPressed() {
		sendResult(3, "");
		super.onBackPressed();
	}
	

}
