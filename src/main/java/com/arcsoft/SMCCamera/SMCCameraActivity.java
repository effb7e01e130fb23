/*
 * Records a short video with the device camera, shows it in SMCPlayerActivity, and returns the
 * saved file path to the calling activity. Camera setup, switching, focusing and the recording
 * timer all run as messages on the main-thread Handler. surfaceCreated and onResume post
 * MSG_START_PREVIEW, which opens and configures the camera through prepareCamera. A capture click
 * starts MediaPrepareTask, which builds and starts the MediaRecorder under the activity lock. A
 * second click, or the recorder's max-duration event, stops recording and opens the player on the
 * temp file, and the player's result decides whether that file is moved into the save directory or
 * its temp directory is deleted. Flags such as isRecording, isCanAutoFocus and isAutoFocusing are
 * shared by the handler, the background task and the framework callbacks.
 */
package com.arcsoft.SMCCamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.arcsoft.SMCCamera.utils.CameraHelper;
import com.arcsoft.SMCCamera.utils.Constants;
import com.arcsoft.SMCCamera.utils.FileIO;
import com.arcsoft.SMCCamera.utils.FuncUtils;
import com.arcsoft.SMCCamera.utils.LogUtils;
import com.arcsoft.SMCCamera.utils.MSize;
import com.arcsoft.SMCCamera.utils.RuntimeConfig;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The activity is itself the touch listener for the preview and capture button, the
 * Camera.autoFocus callback, the SurfaceHolder callback and the MediaRecorder info listener, so
 * `this` is passed to each of them.
 */
public class SMCCameraActivity extends Activity implements View.OnTouchListener, Camera.AutoFocusCallback,
		SurfaceHolder.Callback, MediaRecorder.OnInfoListener{
	private static final String TAG = "SMCCameraActivity";
	/**
	 * Open camera, or null when none is held; releaseCamera sets it back to null, and most camera
	 * paths check it before use.
	 */
	private Camera mCamera = null;
	private SurfaceView mPreview = null;
	private SurfaceHolder mSurfaceHolder = null;
	/**
	 * Created once per recording in prepareVideoRecorder and discarded in releaseMediaRecorder;
	 * while it exists the camera is unlocked and owned by the recorder.
	 */
	private MediaRecorder mMediaRecorder = null;
	/**
	 * Preview size chosen by getCameraSize; it also becomes the recorder's video size and feeds
	 * the output file name. prepareCamera recomputes it only when it or mCamera is null.
	 */
	private Size mCameraSize = null;

	private ImageButton mCaptureButton = null;
	private TextView mCaptureTextview = null;
	private LinearLayout mCameraChangeLayout = null;
	
	private ImageView mMask = null;
	private Bitmap mMaskBitmap = null;
	private TextView mTimeView = null;
	private Toast mToast = null;
	
	/**
	 * Final location of the video, filled in onActivityResult just before the temp file is renamed
	 * to it.
	 */
	private String mstrSavePathString = null;
	/**
	 * Path of the file being recorded inside mstrSaveTempDirPath; it is handed to the player as a
	 * file Uri.
	 */
	private String mstrTempSavePathString = null;
	private String mstrSaveDirPath = Constants.DEFAULT_SAVE_VIDEO_DIR_PATH;
	/**
	 * Derived in getOuputConfig as the "temp" subfolder of mstrSaveDirPath; deleted on back,
	 * pause, destroy and when dialogs 4 or 5 are confirmed.
	 */
	private String mstrSaveTempDirPath = null;

	/**
	 * Becomes true only after MediaRecorder.start succeeds, and false in releaseRecordAndChangeUI,
	 * so onCaptureClick uses it to choose between stopping and starting.
	 */
	private boolean isRecording = false;
	/**
	 * True while a MediaPrepareTask is running; blocks a second task from being started by
	 * repeated capture clicks.
	 */
	private boolean isTaskExcuting = false;
	private boolean isAutoFocusing = false;
	private boolean isCameraChanging = false;
	private boolean isStartPreviewing = false;
	/**
	 * Taps may start a focus only when this is true; it is cleared whenever the camera is being
	 * set up or a recording is being prepared, and set again by MSG_CAN_AUTOFOCUS 200 ms later.
	 */
	private boolean isCanAutoFocus = false;
	/**
	 * Set by checkIsS4ForQUALCOMM; when true and the front camera is recording at quality 0, a
	 * 1440x1080 preview target and a fixed 640x480 video size are used.
	 */
	private boolean isS4ModelForQUALCOMM = false;
	/**
	 * Set just before the player is opened so that the next onPause keeps the temp file the player
	 * needs; onPause resets it, so only that one pause is exempt.
	 */
	private boolean isPauseForPlayerActivity = false;
	private boolean hasBackPressed = false;// activity是否按了返回键，防止MSG_GOTO_PLAY进入播放器
	private boolean isGoToPlayer = false;// 是否录像超时自动进入播放器
	
	/**
	 * Number of cameras reported by CameraHelper in initUI; zero disables preview setup, and more
	 * than one shows the camera-switch control.
	 */
	private int miSystemCameraNum = 0;
	/**
	 * 0 selects the back camera and 1 the front camera in getCameraInstance; MSG_CHANGE_CAMERA
	 * toggles between these two values.
	 */
	private int miCurCameraID = 0;
	/**
	 * Time recording started; the on-screen timer and the 3000 ms minimum-length check in
	 * onCaptureClick both measure from it.
	 */
	private long mLastRecordTime = 0;
	private final int DEFAULT_BITRATE = 800 * 1000;
	private static final int MSG_SHOW_TIPS = 0;
	private static final int MSG_AUTO_FOCUS = 1;
	private static final int MSG_START_PREVIEW = 2;
	private static final int MSG_CHANGE_CAMERA = 3;
	private static final int MSG_GOTO_PLAY = 4;
	private static final int MSG_LONG_PRESS_CAPTURE = 5;
	private static final int MSG_RELEASE_RECORD_CHANGE_UI = 6;
	private static final int MSG_SHOW_RECORD_FAIL_DIALOG = 7;
	private static final int MSG_CAN_AUTOFOCUS = 8;
	private static final int MSG_SET_AUTOFOCUS_STATE = 9;
	private static final int MSG_SET_AUTOFOCUS_CENTER = 10;
	private static final int MSG_SET_RECORD_TIEM = 11;
	private static final int MSG_CLEAR_RECORD_TIEM = 12;
	private static final int MSG_RELEASE_CAMERA_AND_STOP_PREVIEW = 13;
	
	/**
	 * Runs on the main thread, so posted messages execute one at a time and in order. Other
	 * methods report errors only by posting MSG_RELEASE_RECORD_CHANGE_UI followed by
	 * MSG_SHOW_RECORD_FAIL_DIALOG, so the UI is reset before the failure dialog appears.
	 */
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MSG_SHOW_TIPS:
				// The toast is built once and reused on later MSG_SHOW_TIPS messages; onPause
				// cancels it.
				if (mToast == null) {
					DisplayMetrics dMetrics = new DisplayMetrics();
					WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
					Display display = windowManager.getDefaultDisplay();
					display.getMetrics(dMetrics);
					mToast = Toast.makeText(SMCCameraActivity.this,
							FuncUtils.getResId(SMCCameraActivity.this,
									"IDS_SMC_TIPS", "string"),
							Toast.LENGTH_LONG);
					//屏幕中间坐标 偏移向屏幕下方120dp
					mToast.setGravity(Gravity.CENTER, 0,
							(int) (dMetrics.density * 120));
				}
				mToast.show();
				break;
			case MSG_AUTO_FOCUS:
				try {
					// A copy made in onTouch with MotionEvent.obtain, so the original event can be
					// reused by the framework meanwhile.
					MotionEvent event = (MotionEvent) msg.obj;
					LogUtils.LOGI(TAG, "<======================MSG_AUTO_FOCUS isCanAutoFocus = " + isCanAutoFocus);
					// Set only when a focus is started, so MSG_SET_AUTOFOCUS_STATE, onAutoFocus or
					// onResume clears the flag afterwards.
					if (isCanAutoFocus && CameraHelper.isSupportAutoFocusMode(mCamera)) {
						isAutoFocusing = true;
						//未就绪不允许点击对焦
						LogUtils.LOGI(TAG, "<======================MSG_AUTO_FOCUS");
						focusOnTouch(event.getRawX(), event.getRawY());
						LogUtils.LOGI(TAG, "======================>MSG_AUTO_FOCUS");
					}
					// The copy is recycled whether or not a focus was started.
					event.recycle();
				} catch (RuntimeException e) {
					LogUtils.LOGE(TAG,"======================catch RuntimeException in MSG_AUTO_FOCUS ,MSG_SHOW_RECORD_FAIL_DIALOG");
					if (mHandler != null) {
						mHandler.sendEmptyMessage(MSG_RELEASE_RECORD_CHANGE_UI);
						mHandler.sendEmptyMessage(MSG_SHOW_RECORD_FAIL_DIALOG);
					}
				}
				break;
			case MSG_CAN_AUTOFOCUS:
				isCanAutoFocus = true;
				break;
			case MSG_START_PREVIEW:
				try {
					// The flag is reset on both the success and failure paths, so a failed start
					// does not block later ones.
					if(!isStartPreviewing)
					{
						LogUtils.LOGI(TAG,"<=====================MSG_START_PREVIEW prepareCamera");
						isStartPreviewing = true;
						isCanAutoFocus = false;
						// With no open camera, prepareCamera reopens one through getCameraSize
						// before configuring it.
						prepareCamera();
						if (mCamera != null) {
							mCamera.startPreview();
						}
						isStartPreviewing = false;
						// 就绪延时200ms
						mHandler.sendEmptyMessageDelayed(MSG_CAN_AUTOFOCUS, 200);
						LogUtils.LOGI(TAG,"=====================>MSG_START_PREVIEW prepareCamera");
					}
				} catch (RuntimeException e) {
					LogUtils.LOGE(TAG,"======================catch RuntimeException in MSG_START_PREVIEW ,MSG_SHOW_RECORD_FAIL_DIALOG");
					isStartPreviewing = false;
					if (mHandler != null) {
						mHandler.sendEmptyMessage(MSG_RELEASE_RECORD_CHANGE_UI);
						mHandler.sendEmptyMessage(MSG_SHOW_RECORD_FAIL_DIALOG);
					}
				}
				break;
			case MSG_CHANGE_CAMERA:
				try {
					// Any recording is stopped first; releaseMediaRecorder relocks the camera, and
					// the extra lock covers the case where no recorder existed.
					releaseRecordAndChangeUI();
					if(mCamera != null)
					{
						mCamera.lock();
					}
					releaseCamera();

					// Toggles 1 to 0 and 0 to 1; any other value is left unchanged.
					if (1 == miCurCameraID) {
						miCurCameraID = 0;
					} else if (0 == miCurCameraID) {
						miCurCameraID = 1;
					}
					isCanAutoFocus = false;
					// mCamera is null after releaseCamera, so prepareCamera calls getCameraSize,
					// which opens the camera miCurCameraID now selects and chooses a new preview
					// size for it.
					prepareCamera();
					if (mCamera != null) {
						mCamera.startPreview();
					}
					mHandler.sendEmptyMessageDelayed(MSG_CAN_AUTOFOCUS, 200);
					// Cleared here and in the catch below, so later camera-change clicks are
					// accepted.
					isCameraChanging = false;
				} catch (RuntimeException e) {
					LogUtils.LOGE(TAG,"======================catch RuntimeException in MSG_CHANGE_CAMERA ,MSG_SHOW_RECORD_FAIL_DIALOG");
					isCameraChanging = false;
					if (mHandler != null) {
						mHandler.sendEmptyMessage(MSG_RELEASE_RECORD_CHANGE_UI);
						mHandler.sendEmptyMessage(MSG_SHOW_RECORD_FAIL_DIALOG);
					}
				}
				break;
			case MSG_GOTO_PLAY:// 超时了自动点击提交按钮
				LogUtils.LOGI(TAG, "<======================MSG_GOTO_PLAY");
				// The timer is cleared before onCaptureClick(null), which finds isRecording true
				// and takes its stop-and-open-player branch.
				mHandler.sendEmptyMessage(MSG_CLEAR_RECORD_TIEM);
				SMCCameraActivity.this.onCaptureClick(null);
				LogUtils.LOGI(TAG, "======================>MSG_GOTO_PLAY");
				break;
			case MSG_LONG_PRESS_CAPTURE:
				break;
			case MSG_RELEASE_RECORD_CHANGE_UI:
				releaseRecordAndChangeUI();
				break;
			case MSG_SHOW_RECORD_FAIL_DIALOG:
				// Dialog id 5 is the recording-failure dialog built in onCreateDialog.
				showDialog(5);
				break;
			case MSG_SET_AUTOFOCUS_STATE:
				LogUtils.LOGI(TAG, "======================>MSG_SET_AUTOFOCUS_STATE");
				isAutoFocusing = false;
				break;
			case MSG_SET_AUTOFOCUS_CENTER:
				try {
					if (isCanAutoFocus && CameraHelper.isSupportAutoFocusMode(mCamera)) {
						LogUtils.LOGI(TAG, "======================>MSG_SET_AUTOFOCUS_CENTER");
						RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mPreview.getLayoutParams();
						focusOnTouch(p.leftMargin + p.width / 2, p.rightMargin + p.height / 2);
					}
				} catch (RuntimeException e) {
					LogUtils.LOGE(TAG,"======================catch RuntimeException in MSG_SET_AUTOFOCUS_CENTER ,MSG_SHOW_RECORD_FAIL_DIALOG");
					if (mHandler != null) {
						mHandler.sendEmptyMessage(MSG_RELEASE_RECORD_CHANGE_UI);
						mHandler.sendEmptyMessage(MSG_SHOW_RECORD_FAIL_DIALOG);
					}
				}
				break;
			case MSG_SET_RECORD_TIEM:
				if (!mTimeView.isShown()) {
					mTimeView.setVisibility(TextView.VISIBLE);
				}
				// Example: with recording started 7400 ms ago, timeSec is 7 and the text is "7'";
				// once the elapsed time reaches the limit, the text stays at the limit in seconds.
				long timeSec = (System.currentTimeMillis() - mLastRecordTime) / 1000;
				if (timeSec >= Constants.VIDEO_MAX_TIME_INTERVAL / 1000) {
					mTimeView.setText(Constants.VIDEO_MAX_TIME_INTERVAL / 1000
							+ "'");
				} else {
					mTimeView.setText(timeSec + "'");
				}
				// Re-posts itself every 500 ms, so the shown second changes within half a second
				// of the real one; MSG_CLEAR_RECORD_TIEM stops the loop.
				mHandler.sendEmptyMessageDelayed(MSG_SET_RECORD_TIEM, 500);
				break;
			case MSG_CLEAR_RECORD_TIEM:
				mTimeView.setText("");
				mTimeView.setVisibility(TextView.INVISIBLE);
				// Removing the pending tick is what stops the timer; otherwise the next tick would
				// make the view visible again.
				mHandler.removeMessages(MSG_SET_RECORD_TIEM);
				break;
			case MSG_RELEASE_CAMERA_AND_STOP_PREVIEW:
				releaseCameraAndStopPreview();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 加载配置
		loadSmcConfig(true);
		// 读取输出配置
		getOuputConfig();

		FuncUtils.setActivityFullScreen(this);
		// Layouts, ids, strings and drawables are all looked up by name through FuncUtils.getResId
		// instead of generated resource constants.
		setContentView(FuncUtils.getResId(this, "smc_activity_camera", "layout"));
		initUI();
		// 调整预览界面大小
		resetPreviewLayout();
		// resetPreviewLayout has already tried to open a camera through getCameraSize; if cameras
		// exist but none opened, the activity closes. With zero cameras it stays open, and no
		// preview is ever started.
		if (miSystemCameraNum > 0 && mCamera == null) {
			finish();
		} else {
			SurfaceHolder holder = mPreview.getHolder();
			holder.addCallback(this);
			// Push-buffer surfaces are the type camera preview needs on older Android versions;
			// newer versions set the type themselves.
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			holder.setFormat(PixelFormat.RGB_565);
			
			checkIsS4ForQUALCOMM();
			// 延时显示提示
			mHandler.sendEmptyMessageDelayed(MSG_SHOW_TIPS, 100);
		}		
	}

	/**
	 * The flag becomes true only for models whose lowercase name starts with one of the two tested
	 * prefixes and whose FuncUtils.checkCPU result is not 8; every other model leaves it false.
	 */
	private void checkIsS4ForQUALCOMM() {
		LogUtils.LOGI(TAG,"================Build.MODEL = "+Build.MODEL);
		if (Build.MODEL.toLowerCase().startsWith("gt-i950") || Build.MODEL.toLowerCase().startsWith("gt-i959")) {
			int cpuType = FuncUtils.checkCPU();
			if (cpuType > 0 && 8 == cpuType) {
				isS4ModelForQUALCOMM = false;
			} else {
				isS4ModelForQUALCOMM = true;
			}
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == 0) {// 结束调用程序，视频保存在文件中
				if (mstrTempSavePathString != null) {
					// The file keeps its name and moves from the temp directory into the save
					// directory.
					mstrSavePathString = new File(mstrSaveDirPath, new File(mstrTempSavePathString).getName()).getPath();
				}
				if (!FileIO.IsDirExisted(mstrSaveDirPath)) {
					FileIO.CreateMultilevelDirectory(mstrSaveDirPath);
				}
				// Example: with mstrSaveDirPath "/sdcard/v" and temp file
				// "/sdcard/v/temp/clip.mp4", the file is renamed to "/sdcard/v/clip.mp4".
				FileIO.RenameFile(mstrTempSavePathString, mstrSavePathString);
				Intent intent = new Intent();// 创建Intent对象
				Bundle bundle = new Bundle();
				bundle.putString("videofullpath", mstrSavePathString);
				intent.putExtras(bundle);
				// The caller receives the same result code 0, with the final path under the key
				// "videofullpath".
				setResult(resultCode, intent);
				finish();
			} else if (resultCode == 1) {
				if (FileIO.IsDirExisted(mstrSaveTempDirPath)) {
					FileIO.DeleteDirectory(mstrSaveTempDirPath);// 删除目录下的临时文件
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Toggles recording. While recording, it stops and either opens the player or shows the
	 * too-short dialog. Otherwise it checks storage and starts one MediaPrepareTask. view is null
	 * when MSG_GOTO_PLAY calls it.
	 */
	public void onCaptureClick(View view) {
		LogUtils.LOGI(TAG, "<=====================onCaptureClick isRecording = " + isRecording);
		if (isRecording) {
			// stop recording and release camera
			mHandler.removeMessages(MSG_GOTO_PLAY);
			releaseRecordAndChangeUI();
			// Example: a click 2500 ms after start shows dialog 4, whose OK button deletes the
			// temp directory and re-enables the button; a click at 3000 ms or later opens the
			// player.
			if(System.currentTimeMillis() - mLastRecordTime >= 3000) {
				// The button stays disabled until onResume, or until a dialog button, re-enables
				// it, which blocks repeated stops.
				mCaptureButton.setEnabled(false);
				// 释放camera资源
				releaseCamera();
				Intent intent = new Intent(this, SMCPlayerActivity.class);
				// 传递给SMCPlayerActivity的临时文件文件路径
				Uri uri = Uri.fromFile(new File(mstrTempSavePathString));
				intent.setData(uri);
				LogUtils.LOGI(TAG,
						"onCaptureClick startActivityForResult isRecording = "
								+ isRecording);
				isPauseForPlayerActivity = true;
				startActivityForResult(intent, 1);
			} else {
				mCaptureButton.setEnabled(false);
				showDialog(4);
			}
			
			if (miSystemCameraNum > 1 && mCameraChangeLayout != null
					&& !mCameraChangeLayout.isShown()) {
				mCameraChangeLayout.setVisibility(LinearLayout.VISIBLE);
			}
		} else {
			if(!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
				showDialog(3);
				return;
			} else {
				// The recording UI switches at once, but isRecording turns true only when the task
				// has started the recorder; until then, further clicks are ignored by this check.
				if (!isTaskExcuting) {
					isTaskExcuting = true;
					new MediaPrepareTask().execute(null, null, null);
					// 录像中，显示"停止录像"按钮
					setRecordUI(true);
					// 录像时隐藏切换摄像头按钮
					mCameraChangeLayout.setVisibility(LinearLayout.INVISIBLE);
				}
			}
		}
		LogUtils.LOGI(TAG, "=====================>onCaptureClick");
	}

	/**
	 * Any number of clicks before the delayed message runs produce only one switch, because
	 * isCameraChanging stays true until MSG_CHANGE_CAMERA finishes or fails.
	 */
	public void onCameraChangeClick(View view) {
		setRecordUI(false);
		if (!isCameraChanging) {
			isCameraChanging = true;
			// 延时发送切换摄像头消息
			mHandler.sendEmptyMessageDelayed(MSG_CHANGE_CAMERA, 50);
		}
	}

	public void onBack(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		if (!isGoToPlayer) {// 未在自动进入播放器
			LogUtils.LOGI(TAG, "<=====================onBackPressed finish");
			hasBackPressed = true;
			if (FileIO.IsDirExisted(mstrSaveTempDirPath)) {
				FileIO.DeleteDirectory(mstrSaveTempDirPath);// 删除目录下的临时文件
			}
			setResult(1);
			finish();
			LogUtils.LOGI(TAG, "=====================>onBackPressed");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		LogUtils.LOGI(TAG, "<=====================onResume");
		if (miSystemCameraNum > 0) {
			mHandler.sendEmptyMessage(MSG_START_PREVIEW);
		}
		if(!mCaptureButton.isEnabled()) {
			mCaptureButton.setEnabled(true);
		}
		isGoToPlayer = false;
		if (miSystemCameraNum > 1 && mCameraChangeLayout != null
				&& !mCameraChangeLayout.isShown()) {
			mCameraChangeLayout.setVisibility(LinearLayout.VISIBLE);
		}
		isAutoFocusing = false;
		isCanAutoFocus = false;
		LogUtils.LOGI(TAG, "=====================>onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtils.LOGI(TAG, "=====================onPause");
		// 进入播放器时保留临时文件
		if(!isPauseForPlayerActivity) {
			if (FileIO.IsDirExisted(mstrSaveTempDirPath)) {
				FileIO.DeleteDirectory(mstrSaveTempDirPath);// 删除目录下的临时文件
			}
		}
		isPauseForPlayerActivity = false;
		if (mToast != null) {
			LogUtils.LOGI(TAG, "=====================mToast.cancel");
			mToast.cancel();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogUtils.LOGI(TAG, "<=====================onStop");
		releaseCameraAndStopPreview();
		LogUtils.LOGI(TAG, "=====================>onStop");
	}
	
	/**
	 * Synchronized on the activity, the same lock MediaPrepareTask holds while preparing and
	 * starting, so a release waits until that step has finished.
	 */
	private synchronized void releaseCameraAndStopPreview()
	{
		releaseRecordAndChangeUI();
		releaseCamera();
	}
	
	/**
	 * Resets the button, tears down any recorder and clears isRecording; with no recorder it only
	 * resets the UI and timer, so it can be called repeatedly.
	 */
	private void releaseRecordAndChangeUI() {
		setRecordUI(false);
		releaseMediaRecorder();
		isRecording = false;
	}
	
	private void setRecordUI(boolean recordingFlag) {
		if (recordingFlag) {// 开始，显示停止
			if (mCaptureButton != null)
			{
				mCaptureButton.setImageResource(FuncUtils.getResId(this,
						"smc_recording_holding_btn_lay", "drawable"));
			}
			if (mCaptureTextview != null) {
				mCaptureTextview.setText(FuncUtils.getResId(this,
						"IDS_SMC_BTN_MSG_STOP_RECORD", "string"));
			}
		} else {
			if (mCaptureButton != null)
			{
				mCaptureButton.setImageResource(FuncUtils.getResId(this,
						"smc_recording_down_btn_lay", "drawable"));
			}
			
			if (mCaptureTextview != null) {
				mCaptureTextview.setText(FuncUtils.getResId(this,
						"IDS_SMC_BTN_MSG_START_RECORD", "string"));
			}
		}
	}

	@Override
	protected void onDestroy() {
		LogUtils.LOGI(TAG,"<=====================onDestroy");
		super.onDestroy();
		// The watermark bitmap is built only after a long press, so it may still be null here.
		if(mMaskBitmap != null && !mMaskBitmap.isRecycled()) {
			mMaskBitmap.recycle();
			mMaskBitmap = null;
		}
		// Pending focus, camera-switch, auto-stop and focus-ready messages are dropped so none of
		// them runs after the activity is destroyed.
		mHandler.removeMessages(MSG_AUTO_FOCUS);
		mHandler.removeMessages(MSG_CHANGE_CAMERA);
		mHandler.removeMessages(MSG_GOTO_PLAY);
		mHandler.removeMessages(MSG_CAN_AUTOFOCUS);
		
		releaseCameraAndStopPreview();
		if (FileIO.IsDirExisted(mstrSaveTempDirPath)) {
			FileIO.DeleteDirectory(mstrSaveTempDirPath);// 关闭程序的时候，删除临时录像文件
		}
		
		LogUtils.LOGI(TAG,"=====================>onDestroy");
	}

	/**
	 * Posts the timer clear first, then resets and releases the recorder; relocking the camera
	 * returns it from the recorder to this activity for preview or release.
	 */
	private synchronized void releaseMediaRecorder() {
		// clear recording time
		mHandler.sendEmptyMessage(MSG_CLEAR_RECORD_TIEM);

		if (mMediaRecorder != null) {
			mMediaRecorder.reset();// clear recorder configuration
			mMediaRecorder.release();// release the recorder object
			mMediaRecorder = null;
			if (mCamera != null)
			{
				mCamera.lock();// lock the camera for later use
			}
		}
	}

	/**
	 * Preview is stopped before release; with no camera held, nothing happens.
	 */
	private synchronized void releaseCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();// release the camera for other applications
			mCamera = null;
		}
	}
	
	/**
	 * With exactly one camera, the front camera is tried first, with a fallback to the back
	 * camera, and miCurCameraID records which one opened. With more cameras, miCurCameraID picks
	 * it. With zero cameras, mCamera is left unchanged.
	 */
	private void getCameraInstance() {
		try {
			if (1 == miSystemCameraNum) {
				mCamera = CameraHelper.getDefaultFrontFacingCameraInstance();
				miCurCameraID = 1;
				if (mCamera == null) {
					mCamera = CameraHelper.getDefaultBackFacingCameraInstance();
					// only rear camera available
					miCurCameraID = 0;
				}
			} else if (1 < miSystemCameraNum) {
				if (miCurCameraID == 0) {
					mCamera = CameraHelper.getDefaultBackFacingCameraInstance();
				} else if (1 == miCurCameraID) {
					mCamera = CameraHelper.getDefaultFrontFacingCameraInstance();
				}
			}
		} catch (RuntimeException e) {
			LogUtils.LOGE(TAG,
					"======================catch RuntimeException in getCameraInstance ,MSG_SHOW_RECORD_FAIL_DIALOG");
			if (mHandler != null) {
				mHandler.sendEmptyMessage(MSG_RELEASE_RECORD_CHANGE_UI);
				mHandler.sendEmptyMessage(MSG_SHOW_RECORD_FAIL_DIALOG);
			}
		}
	}

	/**
	 * Opens the camera as a side effect, then asks CameraHelper for the supported preview size
	 * that best matches a target chosen by quality. Returns null when no camera opened or the size
	 * list could not be read.
	 */
	private Size getCameraSize() {
		Size size = null;
		getCameraInstance();
		if (mCamera != null) {
			List<Size> mSupportedPreviewSizes = null;
			try {
				Parameters parameters = mCamera.getParameters();
				mSupportedPreviewSizes = parameters.getSupportedPreviewSizes();
			} catch (RuntimeException e) {
				LogUtils.LOGE(TAG, "======================catch RuntimeException in getCameraSize ,MSG_SHOW_RECORD_FAIL_DIALOG");
				if (mHandler != null) {
					mHandler.sendEmptyMessage(MSG_RELEASE_RECORD_CHANGE_UI);
					mHandler.sendEmptyMessage(MSG_SHOW_RECORD_FAIL_DIALOG);
				}
			}
			
			if (mSupportedPreviewSizes != null) {
				for (Size size2 : mSupportedPreviewSizes) {
					LogUtils.LOGI(TAG, "=====================mSupportedPreviewSizes size " + size2.width + "X" + size2.height);
				}
				
				int iQualityWidth = 0;
				int iQualityHeight = 0;
				
				// Example: QUALITY 0 targets 640x480, and any other value targets 1280x720.
				if (RuntimeConfig.QUALITY == 0) {
					iQualityWidth = 640;
					iQualityHeight = 480;
				} else {
					iQualityWidth = 1280;
					iQualityHeight = 720;
				}
				// The front camera on the flagged models at quality 0 uses a 1440x1080 preview
				// target instead, while prepareVideoRecorder still records at 640x480.
				if (1 == miCurCameraID && RuntimeConfig.QUALITY == 0 && isS4ModelForQUALCOMM) {
					LogUtils.LOGI(TAG, "getCameraSize for S4_QUALCOMM");
					size = CameraHelper.getOptimalPreviewSize(mSupportedPreviewSizes, 1440, 1080);
				} else {
					size = CameraHelper.getOptimalPreviewSize(mSupportedPreviewSizes, iQualityWidth, iQualityHeight);
				}
				return size;
			}
			return size;
		} else {
			return size;
		}
	}

	/**
	 * Applies orientation, preview size and the display surface to the camera; the caller starts
	 * preview afterwards. Runtime errors lead to the fail dialog, and a surface IOException is
	 * only logged.
	 */
	private void prepareCamera() {

		try {
			Size PreviewSize = null;
			// After releaseCamera, mCamera is null, so this reopens a camera; when both the size
			// and the camera exist, both are reused unchanged.
			if (mCameraSize == null || mCamera == null) {
				mCameraSize = getCameraSize();
			}
			PreviewSize = mCameraSize;

			LogUtils.LOGI(TAG,"=====================mCameraSize.width = "
					+ mCameraSize.width
					+ " mCameraSize.height = "
					+ mCameraSize.height);

			Parameters parameters = mCamera.getParameters();
			// The preview is drawn rotated 90 degrees in portrait and unrotated in landscape;
			// focusOnTouch and calculateTapArea swap width and height to match this.
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				parameters.set("orientation", "landscape");
				mCamera.setDisplayOrientation(0);
			}
			else
			{
				parameters.set("orientation", "portrait");
				mCamera.setDisplayOrientation(90);
			}
			 parameters.setPreviewSize(PreviewSize.width, PreviewSize.height);

			mCamera.setParameters(parameters);

			// mSurfaceHolder is set in surfaceCreated and surfaceChanged; preview is bound to the
			// surface that callback delivered.
			mCamera.setPreviewDisplay(mSurfaceHolder);
		} catch (RuntimeException e) {
			LogUtils.LOGE(TAG,
					"======================catch RuntimeException in prepareCamera ,MSG_SHOW_RECORD_FAIL_DIALOG");
			if (mHandler != null) {
				mHandler.sendEmptyMessage(MSG_RELEASE_RECORD_CHANGE_UI);
				mHandler.sendEmptyMessage(MSG_SHOW_RECORD_FAIL_DIALOG);
			}
		} catch (IOException e) {
			LogUtils.LOGE(TAG, "Surface texture is unavailable or unsuitable"
					+ e.getMessage());
		}
	}

	private void setCameraDefaults() {

		Parameters params = mCamera.getParameters();
		List<Integer> formats = params.getSupportedPictureFormats();
		if (formats.contains(PixelFormat.JPEG)) {
			params.setPictureFormat(PixelFormat.JPEG);
			params.setJpegQuality(100);
		} else {
			params.setPictureFormat(PixelFormat.RGB_565);
		}

		List<Camera.Size> sizes = params.getSupportedPictureSizes();
		Camera.Size size = sizes.get(sizes.size() - 1);
		params.setPictureSize(size.width, size.height);

		params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
		params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
		params.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
		params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		mCamera.setParameters(params);
	}

	/**
	 * Runs on the AsyncTask's background thread. It returns false for IllegalStateException,
	 * IOException or any other RuntimeException, so the caller does not go on to start().
	 */
	private boolean prepareVideoRecorder() {
		LogUtils.LOGE(TAG, "<======================prepareVideoRecorder");
		boolean result = true;
		try {

			// 创建MediaRecorder对象
			mMediaRecorder = new MediaRecorder();

			// Step 1: 解锁并将摄像头指向MediaRecorde
			mCamera.unlock();
			mMediaRecorder.setCamera(mCamera);

			// Step 2: 设置音频与视频的来源
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
			mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			// 设置最大录像时长
			mMediaRecorder.setMaxDuration(Constants.VIDEO_MAX_TIME_INTERVAL);
			
			// 设置输出格式
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			
			// On the flagged front-camera path the video size is fixed at 640x480; on every other
			// path it equals the chosen preview size.
			if (1 == miCurCameraID && RuntimeConfig.QUALITY == 0 && isS4ModelForQUALCOMM) 
			{
				// 设置帧率
				mMediaRecorder.setVideoFrameRate(30);
				mMediaRecorder.setVideoSize(640, 480);
				LogUtils.LOGI(TAG, "prepareVideoRecorder OUTPUT for S4_QUALCOMM");
			} else {
				// 设置帧率
				mMediaRecorder.setVideoFrameRate(30);
				mMediaRecorder.setVideoSize(mCameraSize.width, mCameraSize.height);
			}
			mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			// DEFAULT_BITRATE is 800kbit/s
			mMediaRecorder.setVideoEncodingBitRate(DEFAULT_BITRATE);

			if (RuntimeConfig.QUALITY == 1 && CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P))
			{
				mMediaRecorder.setVideoEncodingBitRate(DEFAULT_BITRATE);
				LogUtils.LOGI(TAG, "======================720");
			} else if (RuntimeConfig.QUALITY == 0 && CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
				mMediaRecorder.setVideoEncodingBitRate(DEFAULT_BITRATE);
				LogUtils.LOGI(TAG, "======================480");
			}

			// The temp directory is recreated each time because back, pause and the dialogs may
			// have deleted it since the last recording.
			FileIO.CreateMultilevelDirectory(mstrSaveTempDirPath);
			// CameraHelper builds the path inside the temp directory from the type code 2 and the
			// preview size; the string is kept for the player and for onActivityResult.
			mstrTempSavePathString = CameraHelper.getOutputMediaFile(
					mstrSaveTempDirPath, 2,
					mCameraSize.width, mCameraSize.height).toString();
			mMediaRecorder.setOutputFile(mstrTempSavePathString);
			// Only on models whose lowercase name contains "mi" does the recorder also get the
			// preview surface.
			if (android.os.Build.MODEL.toLowerCase().contains("mi"))
			{
				LogUtils.LOGI(TAG, "======================mi");
				mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
			}
			// Max-duration events arrive in onInfo, which triggers the automatic stop.
			mMediaRecorder.setOnInfoListener(this);
			// Portrait hints match the 90-degree preview rotation for the back camera and use 270
			// for the front camera; landscape records unrotated.
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				mMediaRecorder.setOrientationHint(0);
			}
			else
			{
				if (1 == miCurCameraID) {
					// 前摄像头需要旋转270
					mMediaRecorder.setOrientationHint(270);
				} else {
					mMediaRecorder.setOrientationHint(90);
				}
			}
			LogUtils.LOGI(TAG, "<======================mMediaRecorder prepare");
			// 预准备 MediaRecorder
			mMediaRecorder.prepare();
			LogUtils.LOGI(TAG, "======================>mMediaRecorder prepare");

		}

		catch (IllegalStateException e) {
			LogUtils.LOGE(TAG,
					"IllegalStateException preparing MediaRecorder: "
							+ e.getMessage());
			if (mHandler != null) {
				mHandler.sendEmptyMessage(MSG_RELEASE_RECORD_CHANGE_UI);
			}
			return false;
		} catch (RuntimeException e) {
			LogUtils.LOGE(TAG,
					"======================catch RuntimeException in prepareVideoRecorder ,MSG_SHOW_RECORD_FAIL_DIALOG");
			if (mHandler != null) {
				mHandler.sendEmptyMessage(MSG_RELEASE_RECORD_CHANGE_UI);
			}
			return false;
		} catch (IOException e) {
			LogUtils.LOGE(TAG,
					"IOException preparing MediaRecorder: " + e.getMessage());
			if (mHandler != null) {
				mHandler.sendEmptyMessage(MSG_RELEASE_RECORD_CHANGE_UI);
			}
			return false;
		}
		LogUtils.LOGI(TAG, "======================>prepareVideoRecorder mstrTempSavePathString = " + mstrTempSavePathString);
		return result;
	}

	/**
	 * Runs the slow recorder setup and start off the main thread; all UI effects go back through
	 * mHandler. doInBackground returns true on every path and reports failures through the handler
	 * instead.
	 */
	class MediaPrepareTask extends AsyncTask<Void, Void, Boolean>
	{

		@Override
		protected Boolean doInBackground(Void... params)
		{
			LogUtils.LOGI(TAG, "<======================doInBackground");
			// video constraints: prepare Camera video settings
			isCanAutoFocus = false;
			// Held while preparing and starting, so the UI thread cannot release the recorder
			// or camera in between.
			synchronized (SMCCameraActivity.this) {
			if (prepareVideoRecorder())
			{
				// Camera is available and unlocked, MediaRecorder is
				// prepared, now you can start recording
				try {
					LogUtils.LOGI(TAG, "<======================mMediaRecorder start");
					mMediaRecorder.start();
					LogUtils.LOGI(TAG, "======================>mMediaRecorder start");
					// The start time is set only after start succeeds, so the timer and the 3000
					// ms check measure actual recording.
					mLastRecordTime = System.currentTimeMillis();
					mHandler.sendEmptyMessage(MSG_SET_RECORD_TIEM);
					isRecording = true;
				} catch (IllegalStateException e) {
					LogUtils.LOGE(TAG,
							"IllegalStateException start MediaRecorder: "
									+ e.getMessage());
					if (mHandler != null) {
						mHandler.sendEmptyMessage(MSG_RELEASE_RECORD_CHANGE_UI);
						mHandler.sendEmptyMessage(MSG_SHOW_RECORD_FAIL_DIALOG);
					}
				} catch (RuntimeException e) {
					LogUtils.LOGE(
							TAG,
							"======================catch RuntimeException in doInBackground ,MSG_SHOW_RECORD_FAIL_DIALOG");
					// exception in mediaRecorder.start
					if (mHandler != null) {
						mHandler.sendEmptyMessage(MSG_RELEASE_RECORD_CHANGE_UI);
						mHandler.sendEmptyMessage(MSG_SHOW_RECORD_FAIL_DIALOG);
					}
				}
				LogUtils.LOGI(TAG, "======================>doInBackground");
			} else {
				// prepare didn't work, release the camera
				if (mHandler != null) {
					mHandler.sendEmptyMessage(MSG_RELEASE_RECORD_CHANGE_UI);
					mHandler.sendEmptyMessage(MSG_SHOW_RECORD_FAIL_DIALOG);
				}
			}
			}
			// Cleared on every path, success or failure, so a later capture click can start a new
			// task.
			isTaskExcuting = false;
			mHandler.sendEmptyMessageDelayed(MSG_CAN_AUTOFOCUS, 200);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			LogUtils.LOGI(TAG, "<======================onPostExecute");
			if (!result)
			{
				finish();
			}
			LogUtils.LOGI(TAG, "======================>onPostExecute");
		}

	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (view == mPreview) {// 点击对焦
			LogUtils.LOGI(TAG, "<======================onTouch mPreview isAutoFocusing = " + isAutoFocusing);
			// Taps are ignored while a focus operation is pending. A copy of the event is passed
			// to the handler to be read there.
			if (!isAutoFocusing) {
				Message msg = mHandler.obtainMessage(MSG_AUTO_FOCUS);
				msg.obj = MotionEvent.obtain(event);
				mHandler.sendMessage(msg);
			}
			LogUtils.LOGI(TAG, "======================>onTouch mPreview");
		} else if (view == mCaptureButton) {
			LogUtils.LOGI(TAG, "<======================onTouch mCaptureButton");
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				clickDownTime = System.currentTimeMillis();
				break;
			case MotionEvent.ACTION_UP:
				// Example: a press held for 10000 ms or longer shows the watermark overlay; its
				// bitmap is decoded once and then reused.
				if (System.currentTimeMillis() - clickDownTime >= 10000) {
					// 按住10秒显示水印
					if (mMask != null) {
						mMask.setVisibility(View.VISIBLE);
						if(mMaskBitmap == null) {
							mMaskBitmap = FuncUtils.stringtoBitmap(Constants.swatermark);
						}
						mMask.setImageBitmap(mMaskBitmap);
					}
				}
				break;
			default:
				break;
			}
			LogUtils.LOGI(TAG, "======================>onTouch mCaptureButton");
		}
		return false;
	}

	/**
	 * Time of the last press on the capture button, compared with the release time in onTouch.
	 */
	private long clickDownTime = System.currentTimeMillis();

	/**
	 * Maps a screen point into preview-frame coordinates by subtracting the preview view's margins
	 * and scaling by preview size over view size, with width and height swapped in portrait. It
	 * then sets focus and metering areas and starts autoFocus. Example: in landscape, a view at
	 * leftMargin 0 and 1280 wide over a 640-wide preview maps rawX 640 to cameraX 320.
	 */
	public void focusOnTouch(float rawX, float rawY) {
		try {
			if (mCamera != null) {
				RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mPreview.getLayoutParams();
				// 不同屏幕需要旋转Rect，或者切换getPreviewSize()的height,
				// width
				float cameraX = 0;
				float cameraY = 0;
				if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				{
					cameraX = ((rawX - p.leftMargin) * getResolution().width)
							/ p.width;
					cameraY = ((rawY - p.topMargin) * getResolution().height)
							/ p.height;
				}
				else
				{
					cameraX = ((rawX - p.leftMargin) * getResolution().height)
							/ p.width;
					cameraY = ((rawY - p.topMargin) * getResolution().width)
							/ p.height;
				}

				// The focus area is 300 area units wide, and the metering area is 1.5 times that,
				// 450 units.
				Rect focusRect = calculateTapArea(cameraX, cameraY, 1f);
				Rect meteringRect = calculateTapArea(cameraX, cameraY, 1.5f);
				
				Camera.Parameters parameters = mCamera.getParameters();
				
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				
				// Areas are set only when the camera reports support for at least one; otherwise,
				// plain auto focus runs.
				if (parameters.getMaxNumFocusAreas() > 0) {
					List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
					focusAreas.add(new Camera.Area(focusRect, 1000));

					parameters.setFocusAreas(focusAreas);
				}

				if (parameters.getMaxNumMeteringAreas() > 0) {
					List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
					meteringAreas.add(new Camera.Area(meteringRect, 1000));

					parameters.setMeteringAreas(meteringAreas);
				}

				mCamera.setParameters(parameters);
				// onAutoFocus clears isAutoFocusing; the 5 s message is a fallback if no callback
				// arrives, and removing it first keeps only the latest timeout pending.
				mCamera.autoFocus(this);
				// 5秒后重置对焦状态
				mHandler.removeMessages(MSG_SET_AUTOFOCUS_STATE);
				mHandler.sendEmptyMessageDelayed(MSG_SET_AUTOFOCUS_STATE, 5000);
			}
		} catch (RuntimeException e) {
			LogUtils.LOGE(TAG,
					"======================catch RuntimeException in focusOnTouch ,MSG_SHOW_RECORD_FAIL_DIALOG");
			if (mHandler != null) {
				mHandler.sendEmptyMessage(MSG_RELEASE_RECORD_CHANGE_UI);
				mHandler.sendEmptyMessage(MSG_SHOW_RECORD_FAIL_DIALOG);
			}
		}
	}

	/**
	 * Converts preview-frame coordinates to the camera area space of -1000..1000 on each axis and
	 * builds a square around that point. Example: in landscape with a preview 640 wide, x = 600
	 * gives centerX 875; with size 300, left is 725 and right is clamped from 1025 to 1000, so
	 * areas at the edges shrink.
	 */
	private Rect calculateTapArea(float x, float y, float coefficient) {
		float focusAreaSize = 300;
		int areaSize = Float.valueOf(focusAreaSize * coefficient).intValue();
		int centerX = 0;
		int centerY = 0;
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			centerX = (int) (x / getResolution().width * 2000 - 1000);
			centerY = (int) (y / getResolution().height * 2000 - 1000);
		}
		else
		{
			centerX = (int) (x / getResolution().height * 2000 - 1000);
			centerY = (int) (y / getResolution().width * 2000 - 1000);
		}

		int left = clamp(centerX - areaSize / 2, -1000, 1000);
		int right = clamp(left + areaSize, -1000, 1000);
		int top = clamp(centerY - areaSize / 2, -1000, 1000);
		int bottom = clamp(top + areaSize, -1000, 1000);

		return new Rect(left, top, right, bottom);
	}

	/**
	 * Returns x limited to the range min..max, inclusive.
	 */
	private int clamp(int x, int min, int max) {
		if (x > max) {
			return max;
		}
		if (x < min) {
			return min;
		}
		return x;
	}

	/*
	 * @return null when there is no camera or got exception.
	 */
	public Size getResolution() {
		Size previewSize = null;
		if (mCamera != null) {
			try {
				Parameters params = mCamera.getParameters();
				previewSize = params.getPreviewSize();
				LogUtils.LOGI(TAG,
						"======================getResolution = "
								+ previewSize.width + "X" + previewSize.height);
			} catch (RuntimeException e) {
				LogUtils.LOGE(TAG,
						"======================catch RuntimeException in getResolution ,MSG_SHOW_RECORD_FAIL_DIALOG");
				if (mHandler != null) {
					mHandler.sendEmptyMessage(MSG_RELEASE_RECORD_CHANGE_UI);
					mHandler.sendEmptyMessage(MSG_SHOW_RECORD_FAIL_DIALOG);
				}
			}
		}
		return previewSize;
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		LogUtils.LOGI(TAG, "<======================onAutoFocus success = "
				+ success);
		isAutoFocusing = false;
		LogUtils.LOGI(TAG, "======================>onAutoFocus");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		LogUtils.LOGI(TAG, "<======================surfaceCreated");
		mSurfaceHolder = holder;

		if (miSystemCameraNum > 0) {
			mHandler.sendEmptyMessage(MSG_START_PREVIEW);
		}

		LogUtils.LOGI(TAG, "======================>surfaceCreated");
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		LogUtils.LOGI(TAG, "<======================surfaceChanged");
		mSurfaceHolder = holder;
		LogUtils.LOGI(TAG, "======================>surfaceChanged");

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		LogUtils.LOGI(TAG, "<======================surfaceDestroyed");
		releaseCameraAndStopPreview();
		LogUtils.LOGI(TAG, "======================>surfaceDestroyed");
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		int idTitle = FuncUtils
				.getResId(this, "IDS_SMC_APP_NAME", "string");
		int idButtonOK = FuncUtils
				.getResId(this, "IDS_SMC_CMD_YES", "string");
		int idButtonCancel = FuncUtils.getResId(this, "IDS_SMC_CMD_NO", "string");
		AlertDialog alertDialog = null;
		int idMessage = 0;
		switch (id) {
		case 1:
			idMessage = FuncUtils.getResId(this,
					"IDS_SMC_MSG_LOW_MEMORY", "string");
			alertDialog = new AlertDialog.Builder(this)
					.setTitle(idTitle)
					.setMessage(idMessage)
					.setPositiveButton(idButtonOK,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							})
					.setNegativeButton(idButtonCancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							return keyCode == KeyEvent.KEYCODE_SEARCH
									|| keyCode == KeyEvent.KEYCODE_CAMERA;
						}
					}).create();
			break;
		case 2:
			idMessage = FuncUtils.getResId(this,
					"IDS_SMC_MSG_LOW_BATTERY", "string");
			alertDialog = new AlertDialog.Builder(this)
					.setTitle(idTitle)
					.setMessage(idMessage)
					.setPositiveButton(idButtonOK,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							})
					.setNegativeButton(idButtonCancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							})
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							return keyCode == KeyEvent.KEYCODE_SEARCH ||
									keyCode == KeyEvent.KEYCODE_CAMERA;
						}
					}).create();
			break;
		case 3:
			idMessage = FuncUtils.getResId(this,
					"IDS_SMC_MSG_SDCARD_UNAVAILABLE", "string");
			alertDialog = new AlertDialog.Builder(this)
					.setCancelable(false)
					.setTitle(idTitle)
					.setMessage(idMessage)
					.setPositiveButton(idButtonOK,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							})
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							return keyCode == KeyEvent.KEYCODE_SEARCH
									|| keyCode == KeyEvent.KEYCODE_CAMERA;
						}
					}).create();
			break;
		case 4:
			idMessage = FuncUtils.getResId(this,
					"IDS_SMC_MSG_RECORD_VIDEO_SHORT", "string");
			alertDialog = new AlertDialog.Builder(this)
					.setCancelable(false)
					.setTitle(idTitle)
					.setMessage(idMessage)
					.setPositiveButton(idButtonOK,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									if (FileIO.IsDirExisted(mstrSaveTempDirPath)) {
										FileIO.DeleteDirectory(mstrSaveTempDirPath);// 删除目录下的临时文件
									}
									mCaptureButton.setEnabled(true);
								}
							}).setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							return keyCode == KeyEvent.KEYCODE_SEARCH
									|| keyCode == KeyEvent.KEYCODE_CAMERA;
						}
					}).create();
			break;
		case 5:
			idMessage = FuncUtils.getResId(this,
					"IDS_SMC_MSG_RECORD_VIDEO_FAIL", "string");
			alertDialog = new AlertDialog.Builder(this)
					.setCancelable(false)
					.setTitle(idTitle)
					.setMessage(idMessage)
					.setPositiveButton(idButtonOK,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									if (FileIO.IsDirExisted(mstrSaveTempDirPath)) {
										FileIO.DeleteDirectory(mstrSaveTempDirPath);// 删除目录下的临时文件
									}
									mCaptureButton.setEnabled(true);
									if (miSystemCameraNum > 1 && mCameraChangeLayout != null
											&& !mCameraChangeLayout.isShown()) {
										mCameraChangeLayout.setVisibility(LinearLayout.VISIBLE);
									}
								}
							}).setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							return keyCode == KeyEvent.KEYCODE_SEARCH
									|| keyCode == KeyEvent.KEYCODE_CAMERA;
						}
					}).create();
			break;
		}
		return alertDialog;
	}

	@Override
	public void onInfo(MediaRecorder recorder, int what, int extra) {
		LogUtils.LOGI(TAG, "onInfo what = " + what + " extra = " + extra);
		switch (what) {
		case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
			mTimeView.setText(Constants.VIDEO_MAX_TIME_INTERVAL / 1000 + "'");
			// 超过时间，自动进入播放界面
			if (!hasBackPressed) {
				isGoToPlayer = true;
				mHandler.sendEmptyMessage(MSG_GOTO_PLAY);
			}
			LogUtils.LOGI(TAG, "onInfo MEDIA_RECORDER_INFO_MAX_DURATION_REACHED");
			break;

		case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
			LogUtils.LOGI(TAG, "onInfo MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED");
			break;
		case MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN:
			LogUtils.LOGI(TAG, "onInfo MEDIA_RECORDER_INFO_UNKNOWN");
			break;
		default:
			break;
		}

	}

	/**
	 * Reads optional intent extras: save folder, font path and maximum length in seconds. The
	 * latter two go into static Constants fields. Example: maxVideoLength 15 becomes 15000 ms,
	 * which sets the recorder's max duration and caps the timer at "15'". Leftover temp files are
	 * deleted at startup.
	 */
	private void getOuputConfig() {

		Bundle bundle = null;
		Intent intent = getIntent();
		if (intent != null) {
			bundle = intent.getExtras();
			if (bundle != null) {
				if(bundle.containsKey("saveVideoFolderPath")) {
					mstrSaveDirPath = bundle.getString("saveVideoFolderPath");
				}
				if(bundle.containsKey("saveAppFontPath")) {
					// Written into a static field, so the font path stays in effect for every
					// later use of Constants in the process.
					Constants.APP_FONT_PATH = bundle.getString("saveAppFontPath");
				}
				if(bundle.containsKey("maxVideoLength")) {
					// 视频时间限制
					Constants.VIDEO_MAX_TIME_INTERVAL = bundle.getInt("maxVideoLength") * 1000;
				}
			}
		}
		
		// The temp directory is always the "temp" subfolder of the save directory.
		// onActivityResult moves the file from there into the save directory.
		if(mstrSaveDirPath != null)
		{
			mstrSaveTempDirPath = mstrSaveDirPath + "/temp/";
		}
		LogUtils.LOGI(TAG,"=====================mstrSaveTempDirPath = " + mstrSaveTempDirPath);
		if (FileIO.IsDirExisted(mstrSaveTempDirPath)) {
			FileIO.DeleteDirectory(mstrSaveTempDirPath);// 删除目录下的临时文件
		}
	}

	/**
	 * Finds views by resource name and attaches this activity as the touch listener. The camera
	 * count decides whether the switch control is shown, and the custom typeface is applied only
	 * when FuncUtils finds one.
	 */
	private void initUI() {
		mPreview = (SurfaceView) findViewById(FuncUtils.getResId(this, "smc_surface_view", "id"));
		mPreview.setOnTouchListener(this);

		mCaptureButton = (ImageButton) findViewById(FuncUtils.getResId(this, "smc_button_capture", "id"));
		mCaptureButton.setOnTouchListener(this);

		// change camera button
		mCameraChangeLayout = (LinearLayout) findViewById(FuncUtils.getResId(this, "smc_change_camera_lay", "id"));
		miSystemCameraNum = CameraHelper.getCameraNum();
		if (miSystemCameraNum <= 1) {
			mCameraChangeLayout.setVisibility(LinearLayout.GONE);
		} else {
			mCameraChangeLayout.setVisibility(LinearLayout.VISIBLE);
		}
		
		// 时间
		mTimeView = (TextView) findViewById(FuncUtils.getResId(this, "smc_time_view", "id"));
		mCaptureTextview = (TextView) findViewById(FuncUtils.getResId(this, "smc_text_capture", "id"));
		Typeface typeface = FuncUtils.getUserTypefaceFromAssets(this);
		if (typeface != null) {
			TextView textView = (TextView) findViewById(FuncUtils.getResId(this, "smc_text_back",  "id"));
			if (textView != null) {
				textView.setTypeface(typeface);
			}
			textView = (TextView) findViewById(FuncUtils.getResId(this,"smc_text_change_camera", "id"));
			if (textView != null) {
				textView.setTypeface(typeface);
			}
			if (mCaptureTextview != null) {
				mCaptureTextview.setTypeface(typeface);
			}
		}
	}

	/**
	 * Opens the camera as a side effect of getCameraSize, stores its preview size in
	 * RuntimeConfig.CAMERA_SIZE, and sizes both the preview and the watermark view to FuncUtils'
	 * fitted size, which takes the bottom bar height into account. mMask is assigned only here, so
	 * it stays null when no size is found.
	 */
	private void resetPreviewLayout() {
		if (miSystemCameraNum > 0) {
			int bottomBarHeight = getResources().getDimensionPixelSize(FuncUtils.getResId(this,"dimen_bottom_bar_height", "dimen"));
			mCameraSize = getCameraSize();
			if (mCameraSize != null) {
				RuntimeConfig.CAMERA_SIZE = new MSize(mCameraSize.width, mCameraSize.height);
				LogUtils.LOGI(TAG,"=====================1 mCameraSize.width = "
						+ mCameraSize.width + " mCameraSize.height = "
						+ mCameraSize.height);
				MSize size = FuncUtils.getViewFitInSize(this,
						RuntimeConfig.CAMERA_SIZE, bottomBarHeight);

				LogUtils.LOGI(TAG,
						"=====================bottomBarHeight = "
								+ bottomBarHeight + " size width = " + size.width
								+ " height = " + size.height);
				FuncUtils.setViewLayoutParams(this, size, mPreview);
				// 水印
				mMask = (ImageView) findViewById(FuncUtils.getResId(this, "smc_mask", "id"));
				FuncUtils.setViewLayoutParams(this, size, mMask);
			}
		}
	}

	/**
	 * Reads the properties file smc_config.dat from Constants.SDCARD_PATH. A missing or unreadable
	 * file leaves every setting unchanged. Only Output_Log is used: Boolean.parseBoolean gives
	 * true only for "true" in any letter case, so any other non-empty value sets DEBUG to false.
	 */
	private void loadSmcConfig(boolean fromSDcard) {
		Properties prop = new Properties();
		InputStream inputStream = null;
		try {
			if (fromSDcard) {
				String strConfigFile = Constants.SDCARD_PATH + "/"
						+ "smc_config.dat";
				inputStream = new BufferedInputStream(new FileInputStream(
						strConfigFile));
			}
			if (inputStream != null) {
				prop.load(inputStream);
				inputStream.close();
			}
		} catch (FileNotFoundException e1) {
			return;
		} catch (IOException e) {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e2) {
				}
			}
			return;
		}
		String strTemp = prop.getProperty("Output_Log");
		if (strTemp != null && strTemp.length() > 0) {
			RuntimeConfig.DEBUG = Boolean.parseBoolean(strTemp);
		}
	}

}
