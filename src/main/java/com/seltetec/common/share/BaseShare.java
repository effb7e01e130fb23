/*
 * Base class for the share and login adapters. Subclasses report each outcome by posting a Message
 * to the caller's Handler. The Message's what field holds an ActionType code, and its Bundle
 * carries getName() under EXTRA_FROM and a ResultCode under EXTRA_RESULT; a login can also carry
 * profile fields. mHandler must be set before any send call, and setHandler can swap it later. The
 * class also provides toasts that run on the UI thread and image helpers that decode, scale and
 * re-encode pictures as JPEG bytes.
 */
package com.seltetec.common.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;

/**
 * 抽象的分享基类
 *
 */
public abstract class BaseShare {

	public enum ShareType {
		Text, Image, Video, Link
	}

	

	/**
	 * Both sides are 150, so getDefaultImage stretches the icon to a 150x150 square whatever its
	 * aspect ratio.
	 */
	protected static final int MAX_IMAGE_WIDTH = 150;
	protected static final int MAX_IMAGE_HEIGHT = 150;
	protected Activity mActivity;
	protected Handler mHandler;

	public static final String EXTRA_FROM = "from";
	public static final String EXTRA_OPENID = "openid";
	public static final String EXTRA_NICKNAME = "nickname";
	public static final String EXTRA_FIGURE_URL = "figureurl";
	public static final String EXTRA_ACTION = "action";
	public static final String EXTRA_RESULT = "result";

	/**
	 * Decoded by getDefaultImage; replaced through setDefaultShareImageId.
	 */
	private int mDefaultShareImageId = R.drawable.icon;

	/**
	 * 操作类型
	 *  
	 */
	public class ActionType {
		/**
		 * These values go into Message.what, so the receiver can tell which action a result
		 * belongs to.
		 */
		public static final int Share = 1;
		public static final int Login = 2;
		public static final int Logout = 3;
	}

	public class ResultCode {
		/**
		 * These negative codes travel in the Bundle under EXTRA_RESULT.
		 */
		public static final int NOT_INSTALL = -200;//未安装客户端
		public static final int SUCCESS = -201;//请求成功
		public static final int FAILURE = -202;//请求失败
		public static final int CANCEL = -203;//请求取消
	}

	public BaseShare(Activity activity, Handler handler) {
		this.mActivity = activity;
		this.mHandler = handler;
	}

	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	/**
	 * 设置分享时默认显示的图标
	 * 
	 * @param resId
	 */
	public void setDefaultShareImageId(int resId) {
		// Any non-positive id is stored as 0; for example, -5 becomes 0.
		mDefaultShareImageId = resId > 0 ? resId : 0;
	}

	/*
	 * 返回唯一标示
	 */
	protected abstract String getName();

	public void sendShareResult(int result) {
		// obtainMessage targets mHandler, so the message is handled on that handler's thread.
		Message msg = mHandler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_FROM, getName());
		bundle.putInt(EXTRA_RESULT, result);
		msg.what = ActionType.Share;
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	public void sendLoginResult(int result) {
		Message msg = mHandler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_FROM, getName());
		bundle.putInt(EXTRA_RESULT, result);
		msg.what = ActionType.Login;
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Login result that also carries the user's id, nickname and avatar URL; only subclasses can
	 * call it.
	 */
	protected void sendLoginResult(int result,String openid, String nickname,String figureurl) {
		Message msg = mHandler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_FROM, getName());
		bundle.putString(EXTRA_OPENID, openid);
		bundle.putString(EXTRA_NICKNAME, nickname);
		bundle.putString(EXTRA_FIGURE_URL, figureurl);
		bundle.putInt(EXTRA_RESULT, result);
		msg.what = ActionType.Login;
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	public void sendLogoutResult(int result) {
		Message msg = mHandler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_FROM, getName());
		bundle.putInt(EXTRA_RESULT, result);
		msg.what = ActionType.Logout;
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	protected void showToast(final String msg) {
		// Posting to the UI thread lets the share worker threads call this safely.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	protected void showToast(final int resId) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mActivity, resId, Toast.LENGTH_SHORT).show();
			}
		});
	}

	protected byte[] getDefaultImage() {
		Bitmap bmp = BitmapFactory.decodeResource(mActivity.getResources(), mDefaultShareImageId);
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, MAX_IMAGE_WIDTH, MAX_IMAGE_HEIGHT, true);
		// createScaledBitmap can return the same instance when no resize is needed; recycling the
		// source in that case would destroy the thumbnail.
		if (thumbBmp != bmp) {
			bmp.recycle();
		}
		return bmpToByteArray(thumbBmp, true);
	}

	protected byte[] getBitamapData(byte[] data, int maxSize) {
		Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
		int srcWidth = bmp.getWidth();
		int srcHeight = bmp.getHeight();
		int maxWidth = maxSize;
		int maxHeight = maxSize;
		double ratio;
		int destWidth;
		int destHeight;
		// The longer side is set to maxSize and the other side is divided by the same ratio, then
		// truncated. For a 600x300 image with maxSize 150: ratio 4, giving 150x75. Smaller images
		// are enlarged: for 100x50, ratio 0.667, also giving 150x75. Square images take the else
		// branch.
		if (srcWidth > srcHeight) {
			ratio = (double) srcWidth / maxWidth;
			destWidth = maxWidth;
			destHeight = (int) (srcHeight / ratio);
		} else {
			ratio = (double) srcHeight / maxHeight;
			destHeight = maxHeight;
			destWidth = (int) (srcWidth / ratio);
		}
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, destWidth, destHeight, true);
		if (thumbBmp != bmp) {
			bmp.recycle();
		}

		return bmpToByteArray(thumbBmp, true);
	}

	private byte[] bmpToByteArray(final Bitmap bitmap, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// Quality 100 keeps the most detail; the bitmap is recycled only after compressing,
		// because compress still reads its pixels.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
		if (needRecycle) {
			bitmap.recycle();
		}

		// The bytes are taken out before close.
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
