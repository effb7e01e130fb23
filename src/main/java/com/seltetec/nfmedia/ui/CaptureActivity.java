/*
 * Runs a camera-based sync query: it connects the sync service, creates an image query and, once
 * the camera is ready, lets the user tap to capture a frame inside a marked area of the preview.
 * The captured frame is uploaded under a generated file id while the query keeps matching. The
 * first finishing callback after a capture opens CaptureResultUploadActivity with the content id,
 * file id and offset. Then finish() stops the query and disconnects the service. Callbacks share
 * the activity's fields, and mIsQueryed with mHasReceiveFinished decide whether a finishing
 * callback acts.
 */
package com.seltetec.nfmedia.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.squareup.okhttp.Request;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.base.BaseNetActivity;
import com.seltetec.nfmedia.net.callback.ResultCallback;
import com.seltetec.nfmedia.tools.BitmapUtils;
import com.seltetec.nfmedia.tools.JSONUtil;
import com.seltetec.nfmedia.tools.LogUtil;
import com.seltetec.nfmedia.tools.Utils;
import com.seltetec.vobilesyncapi.VobileSyncError;
import com.seltetec.vobilesyncapi.VobileSyncQuery;
import com.seltetec.vobilesyncapi.VobileSyncQueryActivityCallbacks;
import com.seltetec.vobilesyncapi.VobileSyncQueryType;
import com.seltetec.vobilesyncapi.VobileSyncService;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 截屏-视频
 * 
 */
public class CaptureActivity extends BaseNetActivity {

	/**
	 * The query area and the drawn frame are centred, span 90% of screen width, and are 40% of
	 * screen height tall, starting MARGIN_TOP pixels from the top.
	 */
	private static final float FRAME_HEIGHT_SCALE = .4f;
	private static final float FRAME_WIDTH_SCALE = .9f;
	private View layout_frame;
	private ImageView img_capture;
	private SurfaceView previewFrame;// 预览区域
	private VobileSyncQuery query;
	/**
	 * mIsQueryed turns true only when capture is tapped; mHasReceiveFinished limits
	 * onQueryFinished to one run per tap.
	 */
	private boolean mQueryOk = false, mHasReceiveFinished, mIsQueryed;
	private ImageView mBackButtonView;
	private long mOffset;
	private int[] mRes;
	private View layout_capture;
	/**
	 * Default top margin in pixels; onCreate replaces it with the capture_frame_margin_top
	 * dimension before the frame or the query rect use it.
	 */
	private int MARGIN_TOP = 200;
	/**
	 * Both start empty until a capture or a match fills them, and are handed to the result screen
	 * as they stand.
	 */
	private String mFileId = "", mContentId = "";

	VobileSyncQueryActivityCallbacks callbacks = new VobileSyncQueryActivityCallbacks() {

		@Override
		public void queryDidTimeout(VobileSyncQuery query) {
			LogUtil.d("-->queryDidTimeout");
			query.stopQuery();
			onQueryFinished();
		}

		@Override
		public void queryHadNoMatch(VobileSyncQuery query) {
			LogUtil.d("-->queryHadNoMatch");
			onQueryFinished();
		}

		@Override
		public void didStartQuery(VobileSyncQuery query) {
			LogUtil.d("-->didStartQuery");
		}

		@Override
		public void didReceiveQueryResult(VobileSyncQuery query,
				JSONObject result) {
			LogUtil.d("-->didReceiveQueryResult：" + result);
			query.stopQuery();
			mQueryOk = true;
			// Takes the first entry of the "results" array. Its match_info offset is in seconds
			// and is stored in milliseconds, so 12.5 becomes 12500. Any parse failure leaves the
			// previous content id and offset in place.
			if(result != null){
				try{
					String array = JSONUtil.getString(result, "results");
					JSONObject json = (JSONObject) JSONUtil.parseJSONArray(array).get(0);
					mContentId = JSONUtil.getString(json, "content_id");
					mOffset = (long) (JSONUtil.getDouble(JSONUtil.getJsonObject(json, "match_info"),"offset")*1000);
				}catch(Exception e){
				}
			}
			LogUtil.print("current=" + System.currentTimeMillis());
			LogUtil.d("-->content_id:" + mContentId + ", offset:"
					+ mOffset);
			onQueryFinished();
		}

		@Override
		public void didFailWithError(VobileSyncQuery query, VobileSyncError error) {
			LogUtil.d("-->didFailWithError,  " + error);
			query.stopQuery();
			onQueryFinished();
		}

		// Several callbacks can end one query, for example a timeout followed by didEndQuery; the
		// guard in onQueryFinished lets only the first of them navigate.
		@Override
		public void didEndQuery(VobileSyncQuery query, long time) {
			LogUtil.d("-->didEndQuery, query=" + query);
			// 此次匹配结束，该query已处于无效状态
			onQueryFinished();
		}

		@Override
		public void didInitializeAudioWithQuery(VobileSyncQuery query) {

		}

		@Override
		public void didInitializeCamera(VobileSyncQuery query,
				Camera paramCamera) {
			// The capture button, disabled in onCreate, becomes usable together with the frame
			// overlay only once the camera exists.
			img_capture.setEnabled(true);
			layout_capture.setVisibility(View.VISIBLE);
			layout_frame.setVisibility(View.VISIBLE);
		}

		// Names the upload with the user id followed by the current UTC time and uploads the frame
		// in the background. Then it restarts matching, so a later result can still supply the
		// content id and offset.
		@Override
		public void didCaptureImage(VobileSyncQuery query, Bitmap bitmap) {
			// 保存的文件名需要加上id,不能重复
			mFileId = mDBManager.getUserId() + Utils.getUtcTime();
			LogUtil.d("mFileId-->" + mFileId);
			uploadImage(bitmap);
			mQueryOk = false;
			startActivity(new Intent(mContext,CaptureResultUploadActivity.class));
			query.startQuery();// 继续查询匹配
		}

		@Override
		public SurfaceView cameraPreview(VobileSyncQuery query) {
			return previewFrame;
		}

		@Override
		public Rect partialAreaForQuery(VobileSyncQuery query) {
			// For a 1080x1920 screen, l is 0.05, so left is 54, right is about 1026 after int
			// truncation, and bottom is MARGIN_TOP plus 768.
			float l = 0.5f - FRAME_WIDTH_SCALE / 2;
			int iLeft = (int) (mRes[0] * l);
			int iRight = (int) (mRes[0] * (FRAME_WIDTH_SCALE + l));
			int iTop = MARGIN_TOP;
			int iBottom = iTop + (int) (mRes[1] * FRAME_HEIGHT_SCALE);
			Rect rect = new Rect(iLeft, iTop, iRight, iBottom);
			return rect;
		}
	};

	/**
	 * 创建截屏和音频查询
	 */
	private void createQuery(VobileSyncQueryType queryType) {
		HashMap<VobileSyncQuery.VobileSyncQueryParameterKey, VobileSyncQuery.VobileSyncQueryParameterValue> queryParameters = new HashMap<VobileSyncQuery.VobileSyncQueryParameterKey, VobileSyncQuery.VobileSyncQueryParameterValue>();
		queryParameters.put(VobileSyncQuery.VobileSyncQueryParameterKey.LiveQuery,
				VobileSyncQuery.VobileSyncQueryParameterValue.Both);
		VobileSyncService.sharedService().createQuery(queryType, callbacks,
				queryParameters, new VobileSyncService.OnQueryCreateListener() {

					@Override
					public void onQueryCreated(VobileSyncQuery query) {
						dismissLoadingDialog();
						// Stored before initialize() so that the capture button and finish() reach
						// this query.
						CaptureActivity.this.query = query;
						CaptureActivity.this.query.initialize();
					}

					@Override
					public void onCreationFailed(VobileSyncError error) {
						dismissLoadingDialog();
						LogUtil.d("Failed to create VobileSyncQuery, error code "
								+ error.errorCode + ", error description "
								+ error.description);
						// A creation failure shows the busy message and closes the screen, which
						// also disconnects the service.
						showBusy();
						finish();
					}
				});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resolution is read first because mRes[0] serves as width and mRes[1] as height in the
		// overlay and the query rect.
		mRes = Utils.getResolution();
		MARGIN_TOP = (int) getResources().getDimension(
				R.dimen.capture_frame_margin_top);
		initView();
		// Capture stays off until didInitializeCamera runs; without a network the service is never
		// connected, so the button stays off.
		img_capture.setEnabled(false);
		if (!Utils.isNetAvailable(mContext)) {
			showNetworkError();
		} else {
			connectService();
		}
	}

	private void initView() {
		setContentView(R.layout.activity_capture);
		hideBackBtn();
		hideToolbar();
		layout_frame = findViewById(R.id.layout_frame);
		layout_capture = findViewById(R.id.layout_capture);
		previewFrame = (SurfaceView) findViewById(R.id.previewFrame);

		mBackButtonView = (ImageView) findViewById(R.id.id_back);
		img_capture = (ImageView) findViewById(R.id.id_capture_img);
		img_capture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				query.captureImage();
				img_capture.setEnabled(false);
				mIsQueryed = true;// 点击拍照时候才是真正截屏,才算点击了确定
				mHasReceiveFinished = false;
			}
		});
		// The dimmed overlay is built only when getBarHeight returns a positive value.
		int barh = Utils.getBarHeight(this);
		if (barh > 0) {
			int iLeft = (int) (mRes[0] * (0.5f - FRAME_WIDTH_SCALE / 2));
			int iTop = MARGIN_TOP;
			try {
				int width = (int) (mRes[0] * FRAME_WIDTH_SCALE);
				int height = (int) (mRes[1] * FRAME_HEIGHT_SCALE);
				// Dims the screen with black at alpha 128 and clears a hole 20 px narrower and
				// shorter than the query rect, offset by 10 px, so the hole sits just inside it.
				Drawable dw = getNoMaskedBitmap(mRes[0], mRes[1], 128, 0, 0, 0,
						width-20, height-20, iLeft+10, iTop+10);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					layout_frame.setBackground(dw);
				} else {
					layout_frame.setBackgroundDrawable(dw);
				}
			} catch (Exception e) {
				LogUtil.e("onCreate error, e = " + e.getMessage());
			} catch (OutOfMemoryError e) {
				LogUtil.e("onCreate error, e = " + e.getMessage());
			}
		}
		mBackButtonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pressBack();
			}
		});
	}

	@Override
	public void finish() {
		// Stopping the query and disconnecting are wrapped separately, so a failure in one still
		// lets the other and super.finish() run.
		try {
			if (query != null) {
				query.stopQuery();
			}
		} catch (Exception e) {
			LogUtil.e("stopQuery error, e=" + e);
		}
		try {
			VobileSyncService.sharedService().disconnect();
		} catch (Exception e1) {
			LogUtil.e("disconnect error, e=" + e1);
		}
		super.finish();
	}

	private void connectService() {
		showLoadingDialog();
		try {
			// This stream is closed in whichever connect callback runs, not after the connect
			// call.
			final InputStream is = getAssets().open("syncconfig.xml");
			VobileSyncService.sharedService().connectService(this,
					"YOUR_SYNC_APP_ID", is, null, new VobileSyncService.OnConnectListener() {

						@Override
						public void onServiceConnected() {
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
							// Only an image query is created; camera readiness and capture then
							// arrive through the callbacks field.
							createQuery(VobileSyncQueryType.VobileSyncQueryTypeImage);
						}

						@Override
						public void onConnectionFailed(VobileSyncError error) {
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
							dismissLoadingDialog();
							LogUtil.d("Failed to connect to VobileSyncService, error code:"
									+ error.errorCode
									+ ", error description:"
									+ error.description);
							showBusy();
							finish();
						}
					});
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上传截图图片
	 */
	private void uploadImage(Bitmap bitmap) {
		String url = mDBManager.getMainHost() + "/voteFlow/upload_shoot_pic";
		Map<String, String> params = new HashMap<String, String>();
		// The bitmap is sent as a data URI made of a JPEG prefix followed by its base64 text; the
		// response is only logged.
		params.put("pic_data",
				"data:image/jpg;base64,"
						+ BitmapUtils.encode2base64(bitmap));
		params.put("file_id", mFileId);
		buildPost(getBuilder(url, params), new ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				LogUtil.d("返回结果：Error = " + e);
			}

			@Override
			public void onResponse(String response) {
				LogUtil.d("返回结果：response = " + response);
			}
		});
	}

	private void onQueryFinished() {
		// Acts only after a capture tap and only once per tap, so a no-match that arrives before
		// any capture is ignored. The result extra is always 1, and mOffset is in milliseconds.
		if (!mIsQueryed || mHasReceiveFinished)
			return;
		mHasReceiveFinished = true;
		LogUtil.d("onQueryFinished: result=" + mQueryOk);
		Intent intent = new Intent(mContext, CaptureResultUploadActivity.class);
		intent.putExtra("result", 1);
		intent.putExtra("content_id", mContentId);
		intent.putExtra("file_id", mFileId);
		intent.putExtra("offset", mOffset);
		startActivity(intent);
		finish();
	}

	/**
	 * Builds the overlay: a full-size tinted bitmap with a clear rectangle, plus red corner
	 * brackets drawn with a 5 px stroke.
	 */
	private Drawable getNoMaskedBitmap(int bgwidth, int bgheight, int alpha,
			int r, int g, int b, int width, int height, int left, int top) {
		Bitmap tmp1 = BitmapUtils.createRectBitmap(bgwidth, bgheight, alpha, r,
				g, b);// 先放背景
		Bitmap tmp2 = BitmapUtils.getNoMaskBitmap(tmp1, width, height, left, top);
		Canvas canvas = new Canvas(tmp2);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);  
		paint.setColor(getResources().getColor(R.color.red));  
		float width_stroke = 5;
		float lineLen = 50;
		paint.setStrokeWidth(width_stroke);
		// After the 5 px stroke is set, the variable is reused as 5 % 2 = 1, a 1 px shift applied
		// to most bracket ends.
		width_stroke %= 2;
		// Eight segments, two per corner, each 50 px long. The top-left corner runs from (left-1,
		// top-1) down to top+49 and across to left+49.
		float[] pts = new float[]{
				left - width_stroke, top - width_stroke, left - width_stroke, top - width_stroke + lineLen,
				left - width_stroke, top - width_stroke, left - width_stroke + lineLen, top - width_stroke,
				left + width - lineLen + width_stroke, top - width_stroke, left + width + width_stroke, top - width_stroke,
				left + width, top - width_stroke, left + width, top - width_stroke + lineLen,
				left - width_stroke, top + height - lineLen + width_stroke, left - width_stroke, top + height + width_stroke, 
				left - width_stroke, top + height, left - width_stroke + lineLen, top + height,
				left + width - lineLen + width_stroke, top + height, left + width + width_stroke,top + height,
				left + width, top + height - lineLen + width_stroke, left + width, top + height + width_stroke
		};
		canvas.drawLines(pts, paint);
		canvas.save();  
		canvas.restore();
		return BitmapUtils.bitmapToDrawable(tmp2);
	}
}
