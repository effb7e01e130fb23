/*
 * Uploads a recorded video over FTP, shows its progress, then reports the outcome to the caller.
 * onCreate reads the file path, save name and user id from the intent and registers itself as
 * listener on an FTPUploadUtil. requestUploadInfo then asks the server for FTP settings, and a
 * usable reply fills uploadParams and starts upload(). Upload callbacks and errors become mHandler
 * messages, which update the progress text and bar, return UPLOAD_RESULT_OK, or show the retry
 * area. The cancel and record buttons return their own result codes, and finish() detaches and
 * disposes the uploader whenever one exists.
 */
package com.seltetec.nfmedia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seltetec.common.net.ErrorCode;
import com.seltetec.common.upload.manager.FTPUploadUtil;
import com.seltetec.common.upload.manager.IUploadListener;
import com.seltetec.nfmedia.AppApplication;
import com.seltetec.nfmedia.AppConstants;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.upload.UploadFTPInfo;
import com.seltetec.nfmedia.upload.UploadFtpParams;
import com.seltetec.nfmedia.utils.EncryptUtils;
import com.seltetec.nfmedia.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class UploadActivity extends BaseActivity implements IUploadListener {

	public static final String EXTRA_RESULT = "result";
	/**
	 * The codes 11, 12, 21 and 22 are returned under EXTRA_RESULT together with RESULT_OK, and the
	 * caller tells success, cancel and record apart by this value.
	 */
	public static final int UPLOAD_RESULT_OK = 11;
	public static final int UPLOAD_RESULT_ERROR = 12;
	public static final int UPLOAD_RESULT_CANCEL = 21;
	public static final int UPLOAD_RESULT_RECORD = 22;
	public static final String EXTRA_PATH = "path";
	public static final String EXTRA_FILE_NAME = "path_name";
	public static final String EXTRA_USER_ID = "user_id";
	private ProgressBar pb;
	private ImageView img_progress;
	private TextView btn_retry;
	private View layout_retry;
	private ImageButton btn_cancel;
	private ImageButton btn_record;
	private TextView tv_progress;
	private ProgressBar mpb;
	private FTPUploadUtil uploadUtil;
	private static final int Request_upload_params = 1;
	/**
	 * Shares the value 1 with Request_upload_params but is only ever used as a Handler message
	 * type, which is distinct from the result codes 11 and 12.
	 */
	private static final int UPDATE_PROGRESS = 1;

	private UploadFtpParams uploadParams = new UploadFtpParams();
	/**
	 * Set once FTP settings have been received, so retry re-runs the upload with the saved
	 * settings instead of fetching them again.
	 */
	private boolean mResponse = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_progress);
		mpb = (ProgressBar)findViewById(R.id.pb_upload_2);
		uploadParams.path = getIntent().getStringExtra(EXTRA_PATH);
		// Without a file path there is nothing to upload, so the screen closes before any view or
		// uploader is set up.
		if (TextUtils.isEmpty(uploadParams.path)) {
			showToast("视频异常，上传失败");
			finish();
			return;
		}
		uploadParams.saveName = getIntent().getStringExtra(EXTRA_FILE_NAME);
		uploadParams.userid = getIntent().getStringExtra(EXTRA_USER_ID);
		initView();
		uploadUtil = new FTPUploadUtil();
		uploadUtil.registerListener(this);
		requestUploadInfo();
	}

	private void initView() {
		tv_progress = (TextView) findViewById(R.id.tv_progress);
		pb = (ProgressBar) findViewById(R.id.pb);
		layout_retry = findViewById(R.id.layout_retry);
		img_progress = (ImageView) findViewById(R.id.img_progress);
		btn_retry = (TextView) findViewById(R.id.btn_retry);
		btn_retry.setText(Html.fromHtml("<u>" + getResources().getString(R.string.btn_retry)
				+ "</u>"));
		btn_retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layout_retry.setVisibility(View.INVISIBLE);
				if (mResponse) {
					upload();
				} else {
					requestUploadInfo();
				}
				pb.setVisibility(View.VISIBLE);
				img_progress.setVisibility(View.INVISIBLE);

				// Resets the shown progress to 0% before the new attempt reports its own.
				Message message = mHandler.obtainMessage();
				message.what = UPDATE_PROGRESS;
				message.arg1 = 0;
				mHandler.sendMessage(message);
			}
		});

		btn_cancel = (ImageButton) findViewById(R.id.btn_cancel);
		btn_record = (ImageButton) findViewById(R.id.btn_record);

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendResult(UPLOAD_RESULT_CANCEL);
			}
		});

		btn_record.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendResult(UPLOAD_RESULT_RECORD);
			}
		});
	}

	private void sendResult(int result) {
		Intent data = new Intent();
		data.putExtra(EXTRA_RESULT, result);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void finish() {
		// uploadUtil is null when onCreate closed early for a missing path. Unregistering and
		// disposing here, before super.finish, detaches the uploader on every way out, including
		// success, cancel and record.
		if (uploadUtil != null) {
			uploadUtil.unRegisterListener(this);
			uploadUtil.dispose();
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void onResult(String filePath, int errCode, String message) {
		// Results with this error code are ignored and change nothing on screen.
		if (errCode == -106) {
			return;
		}
		// Upload callbacks are posted through mHandler, so the views change only inside
		// handleMessage.
		Message msg = mHandler.obtainMessage();
		if (errCode == 0) {
			msg.what = UPLOAD_RESULT_OK;
		} else {
			msg.what = UPLOAD_RESULT_ERROR;
		}
		mHandler.sendMessage(msg);
	}

	@Override
	public void onUpdateStatus(String filePath, int status) {
	}

	@Override
	public void onUpdateProgress(String filePath, long totalSize, long currenSize) {
		Message msg = mHandler.obtainMessage();
		msg.what = UPDATE_PROGRESS;
		// This is the percentage of bytes sent. For example, 512 of 2048 bytes gives 0.25 × 100 =
		// 25.
		msg.arg1 = (int) (((float) currenSize / (float) totalSize) * 100);
		mHandler.sendMessage(msg);
	}

	private void requestUploadInfo() {
		String timestamp = String.valueOf(Utils.getUtcTime());
		String random = String.valueOf(Utils.getRandom());
		String id;
		String sign;
		try {
			// The user id is sent as its MD5 digest. The signature is the Base64 of an HMAC-SHA1
			// over "id=...&random=...&timestamp=..." in exactly that order, so the server must
			// build the same string.
			id = EncryptUtils.MD5(uploadParams.userid.getBytes("utf-8"));
			sign = EncryptUtils.Base64Encode(EncryptUtils.HMACSHA1Encode(
					("id=" + id + "&" + "random=" + random + "&" + "timestamp=" + timestamp)
							.getBytes("UTF-8"), "YOUR_UPLOAD_SECRET_KEY".getBytes("UTF-8")));
		} catch (Exception e) {
			// If hashing or encoding throws, no request is sent and the screen shows no error.
			return;
		}
		List<BasicNameValuePair> requestBody = new ArrayList<BasicNameValuePair>();
		requestBody.add(new BasicNameValuePair("timestamp", timestamp));
		requestBody.add(new BasicNameValuePair("random", random));
		requestBody.add(new BasicNameValuePair("id", id));
		requestBody.add(new BasicNameValuePair("sign", sign));
		String url = AppConstants.MAIN_HOST;
		// The settings come from MAIN_HOST unless the program type is "TYPE_B", which uses
		// TYPE_B_HOST instead.
		if("TYPE_B".equals(AppApplication.mProgramType)){
			url = AppConstants.TYPE_B_HOST;
		}
		requestHttpService(url, true, "/interface/get_ftp_config",
				requestBody, Request_upload_params, false);
	}

	@Override
	protected void onHttpResult(int requestCode, String result) {
		if (requestCode == Request_upload_params) {
			UploadFTPInfo resultParams = Utils.Json2Entity(result, UploadFTPInfo.class);
			if (resultParams == null) {
				showParseError(requestCode);
				return;
			}
			// The settings are used only for code "0" and an access key of exactly 32 characters,
			// which the substring slicing below needs.
			if ("0".equals(resultParams.code) && !TextUtils.isEmpty(resultParams.access_key)
					&& resultParams.access_key.length() == 32) {
				String access_url = resultParams.access_url;
				String ftpPath = access_url;
				String savePath = "8sVideoUpload";
				try {
		            if(access_url.startsWith("ftp://")){
		                int fi = access_url.substring("ftp://".length()).indexOf("/")+"ftp://".length();
		                ftpPath = access_url.substring(access_url.indexOf("//")+2, fi);
		                savePath = access_url.substring(fi+1, access_url.lastIndexOf("/"));
		            }
		        }catch (Exception e) {
		            Log.e("UploadActivity", "error ftp path, path = "+access_url+", e="+e);
		            e.printStackTrace();
		    		// After a parse error the error is shown and the upload does not start.
		    		onHttpResultError(requestCode, ErrorCode.ERROR_PARSE);
		    		return;
		        }
				uploadParams.ftpUrl = ftpPath;
				uploadParams.savePath = savePath;// 上传到的文件夹
				uploadParams.username = resultParams.access_name;
				// the FTP password is assembled from fixed slices of the access key
				String s = resultParams.access_key.substring(0, 11);
				String s1 = resultParams.access_key.substring(17, 20);
				String s2 = resultParams.access_key.substring(30, 32);
				// Characters 0–10, 17–19 and 30–31 of the key are joined, giving an 11 + 3 + 2 =
				// 16 character password.
				uploadParams.pwd = s+s1+s2;
				uploadParams.restart = true;
				// Set before upload() so that a later retry reuses these settings.
				mResponse = true;

				upload();
			} else {
				// A non-zero code or an unusable key leads to the same retry screen as a network
				// error.
				Message msg = mHandler.obtainMessage();
				msg.what = UPLOAD_RESULT_ERROR;
				mHandler.sendMessage(msg);
			}
		}
	}

	private void upload() {
		uploadUtil.uploadFtp(uploadParams.ftpUrl, uploadParams.ftpport, uploadParams.username,
				uploadParams.pwd, uploadParams.path, uploadParams.saveName, uploadParams.savePath,
				uploadParams.restart);
	}

	@Override
	protected void onHttpResultError(int requestCode, ErrorCode errCode) {
		if (requestCode == Request_upload_params) {
			Message msg = mHandler.obtainMessage();
			msg.what = UPLOAD_RESULT_ERROR;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Created while the activity is constructed, so its messages are handled on the thread that
	 * built the activity.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_PROGRESS:
				String tv = msg.arg1 + "%";
				tv_progress.setText(tv);
				mpb.setProgress(msg.arg1);
				break;

			case UPLOAD_RESULT_OK:// 成功
				sendResult(msg.what);
				break;

			case UPLOAD_RESULT_ERROR:// 失败
				// Failure swaps the spinner for the error image and shows the retry link, and
				// nothing is returned to the caller until a button is pressed.
				pb.setVisibility(View.INVISIBLE);
				img_progress.setVisibility(View.VISIBLE);
				layout_retry.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}
	};
}
