/*
 * Lets the user write and publish a text comment for the current show, or view an existing one
 * read-only. A non-empty EXTRA_COMMENT in the launch intent fills the field, disables it and hides
 * the publish button. Otherwise the field gets focus and the publish button posts show_id and the
 * text to the comment endpoint. When the server answers with status "success", the screen returns
 * RESULT_OK with EXTRA_RESULT set to true and closes.
 */
package com.seltetec.nfmedia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.seltetec.common.net.ErrorCode;
import com.seltetec.common.utils.StringUtils;
import com.seltetec.nfmedia.AppApplication;
import com.seltetec.nfmedia.AppConstants;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.models.BaseResultModel;
import com.seltetec.nfmedia.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 文字评论界面
 */
public class TextCommentActivity extends BaseActivity {

	public static final String EXTRA_RESULT = "extra_result";
	public static final String EXTRA_COMMENT = "extra_comment";
	private TextView btn_edit;
	private View layout_content;
	private EditText et_content;
	/**
	 * Request code that ties the publish response in onHttpResult and onHttpResultError to this
	 * one request.
	 */
	private static final int Request_comment = 1;
	/**
	 * Upper limit checked against StringUtils.getCharsLen of the text, not against
	 * String.length().
	 */
	private static final int MAX = 150;
	/**
	 * Cleared when an existing comment is shown, which skips the focus and keyboard setup below.
	 */
	private boolean mEditable = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		initView();

		Intent intent = getIntent();
		if (intent != null && intent.hasExtra(EXTRA_COMMENT)) {
			String comment = intent.getStringExtra(EXTRA_COMMENT);
			if (!TextUtils.isEmpty(comment)) {
				et_content.setText(comment);
				et_content.setEnabled(false);
				btn_edit.setVisibility(View.GONE);
				mEditable = false;
			}
		}

		if (mEditable) {
			et_content.requestFocus();
			// Touching anywhere in the content area refocuses the field and forces the soft
			// keyboard open, and returning true consumes the touch.
			layout_content.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					et_content.requestFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(et_content, InputMethodManager.SHOW_FORCED);
					return true;
				}
			});
		}
	}

	private void initView() {
		tv_title.setText("文字评论");
		btn_edit = (TextView) findViewById(R.id.btn_edit);
		btn_edit.setVisibility(View.VISIBLE);
		btn_edit.setText("发布");
		btn_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Posting only goes ahead when checkNull returns false for the field.
				boolean result = checkNull(et_content, "请输入评论内容");
				if (!result) {
					String comment = et_content.getText().toString();
					if (StringUtils.getCharsLen(comment) > MAX) {
						showToast("评论内容最大不超过" + MAX + "个字符");
						et_content.requestFocus();
						return;
					}
					// The button stays disabled until a response or an error arrives, so repeated
					// taps cannot post the same comment twice.
					btn_edit.setEnabled(false);
					List<BasicNameValuePair> requestBody = new ArrayList<BasicNameValuePair>();
					requestBody.add(new BasicNameValuePair("show_id", AppApplication.mShowId));
					requestBody.add(new BasicNameValuePair("comment", comment));
					requestHttpService(AppConstants.TYPE_A_HOST, true, "/voteFlow/post_comment",
							requestBody, Request_comment);
				}
			}
		});

		// Assigned after the publish listener is set, which works because the listener reads
		// et_content only when it is clicked.
		et_content = (EditText) findViewById(R.id.et_content);
		layout_content = findViewById(R.id.layout_content);
	}

	@Override
	protected void onPause() {
		super.onPause();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard when leaving the screen so it does not stay open over the next one.
		imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
	}

	@Override
	protected void onHttpResult(int requestCode, String result) {
		if (requestCode == Request_comment) {
			BaseResultModel model = Utils.Json2Entity(result, BaseResultModel.class);
			// On a parse failure the button is enabled again, so the user can retry from this
			// screen.
			if (model == null) {
				btn_edit.setEnabled(true);
				showParseError(requestCode);
				return;
			}
			btn_edit.setEnabled(true);
			if ("success".equalsIgnoreCase(model.getStatus())) {
				sendResult(true);
			} else {
				// Any status other than "success" is shown to the user as it is, and the screen
				// stays open for another try.
				showToast(model.getStatus());
			}
		}
	}

	private void sendResult(boolean result) {
		Intent data = new Intent();
		data.putExtra(EXTRA_RESULT, result);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onHttpResultError(int requestCode, ErrorCode errCode) {
		if (requestCode == Request_comment) {
			btn_edit.setEnabled(true);
		}
	}

}
