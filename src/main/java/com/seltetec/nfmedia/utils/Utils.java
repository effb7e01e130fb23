/*
 * Gathers static helpers for network checks, toasts, request headers and cookies built from the
 * user in DBManager, JSON parsing, progress dialogs, the status bar and recursive view styling.
 * Most methods delegate to shared common utilities and use AppApplication.APP_CONTEXT when no
 * context is passed. getCustomToast keeps the last toast it built in a static field and cancels it
 * before building the next. The HTTP wrappers turn an UnsupportedEncodingException into a null
 * result, and the JSON wrappers do the same for any exception.
 */
package com.seltetec.nfmedia.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seltetec.common.net.HttpNetworkUtils;
import com.seltetec.common.net.NetWorkUtil;
import com.seltetec.common.utils.BitmapUtils;
import com.seltetec.common.utils.CommonUtils;
import com.seltetec.common.utils.DeviceUtil;
import com.seltetec.common.utils.JSONUtil;
import com.seltetec.nfmedia.AppApplication;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.db.DBManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;

public class Utils {
	/**
	 * Last toast built by getCustomToast; held across calls so the next call can cancel it.
	 */
	private static Toast mToast = null;
	
	/**
	 * The result is computed synchronously, but the failure toast is posted to the UI thread, so
	 * this can be called from a background thread and the toast appears later.
	 */
	public static boolean isNetworkAvailable(final Activity context, boolean showToast) {
		boolean result = false;
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			result = false;
			if(showToast)context.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					getCustomToast(context, context.getResources().getString(R.string.network_con_faile), Toast.LENGTH_SHORT).show();					
				}
			});
		} else {
			// Stops at the first connected interface; a null array leaves the result false.
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].isConnected()) {
						result = true;
						break;
					}
				}
			}
			// The toast appears only on failure, and only when showToast is true; success is
			// silent.
			if(!result)if(showToast)context.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					getCustomToast(context, context.getResources().getString(R.string.network_con_faile), Toast.LENGTH_SHORT).show();					
				}
			});
		}
		return result;
	}

	/**
	 * Cancelling first makes repeated calls replace the previous toast rather than stack behind
	 * it. The text view is sized to half the screen width and a quarter of its height, e.g.
	 * 540x480 on a 1080x1920 screen. The toast is returned unshown, so the caller must call
	 * show().
	 */
	public static Toast getCustomToast(Context context, String text, int duration) {
		if(mToast != null) {
			mToast.cancel();
			mToast = null;
		}
		int toastWidth = (int) (DeviceUtil.getScreenWidth(context) * 0.5);
		int toastHeight = (int) (DeviceUtil.getScreenHeight(context) * 0.25);
		// Because the toast is built from the application context, the static field holds no
		// Activity.
		View view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.widget_toast,null);
		TextView tv = (TextView) view.findViewById(R.id.toast_text);
		tv.setWidth(toastWidth);
		tv.setHeight(toastHeight);
		tv.setText(text);
        mToast = new Toast(context.getApplicationContext());
        mToast.setView(view);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.setDuration(duration);
		return mToast;
	}

	/**
	 * 22 sp; the overload below uses 16 sp.
	 */
	public static void showCustomToastBig(Context context, String msg) {
		showCustomToast(context, msg, 22);
	}

	public static void showCustomToast(Context context, String msg) {
		showCustomToast(context, msg, 16);
	}

	/**
	 * textSize is in sp. A new toast is created and shown on each call and is not stored in
	 * mToast, so getCustomToast cannot cancel it.
	 */
	public static void showCustomToast(Context context, String msg,
			float textSize) {
		TextView tv = new TextView(context);
		if(AppApplication.useCustomTypeFace())applyFont(context, tv, AppApplication.TYPE_FACE);

		tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		tv.setBackgroundResource(R.drawable.black_toast_bg);
		// Padding is in raw pixels, not dp, so it looks smaller on denser screens.
		tv.setPadding(30, 30, 30, 30);

		tv.setTextSize (TypedValue.COMPLEX_UNIT_SP, textSize);
		tv.setText(msg);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(context.getResources().getColor(R.color.white));

		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(tv);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
	/**
	 * Uses the application context and never shows a toast.
	 */
	public static boolean isNetworkAvailable() {
		return NetWorkUtil.isNetAvailable(AppApplication.APP_CONTEXT);
	}

	public static String getVersionName() {
		return DeviceUtil.getVersionName(AppApplication.APP_CONTEXT);
	}

	public static int getVersionCode() {
		return DeviceUtil.getVersionCode(AppApplication.APP_CONTEXT);
	}

	public static int[] getResolution() {
		return DeviceUtil.getResolution(AppApplication.APP_CONTEXT);
	}

	public static void installApk(Context context, String apkPath) {
		DeviceUtil.installApk(context, apkPath);
	}

	public static void applyFont(Context context, View root,
			Typeface newDefault) {
		DeviceUtil.applyFont(context, root, "MFYueHei_Noncommercial-ExLight.otf", newDefault);
	}

	public static void applyTextSize(Context context, View root, int textSize) {
		DeviceUtil.applyTextSize(context, root, 0, textSize);
	}

	/**
	 * The Cookie header carries the user id and type, e.g. "user_id=42;user_type=1", and the agent
	 * header is "NATIVE/" plus the version name. Unlike getCookies, this is not gated on login, so
	 * it sends whatever DBManager returns for a logged-out user.
	 */
	public static List<BasicNameValuePair> getRequestHeaders() {
		List<BasicNameValuePair> headers = new ArrayList<BasicNameValuePair>();
		headers.add(new BasicNameValuePair("Cookie", "user_id="
				+ DBManager.getInstance(AppApplication.APP_CONTEXT).getUserId()
				+ ";user_type="
				+ DBManager.getInstance(AppApplication.APP_CONTEXT)
						.getUserType()));
		headers.add(new BasicNameValuePair("HTTP_USER_AGENT", "NATIVE/"
				+ getVersionName()));
		return headers;
	}

	/**
	 * Returns null when no user is logged in; otherwise returns the same string as the Cookie
	 * header above.
	 */
	public static String getCookies() {
		if (!DBManager.getInstance(AppApplication.APP_CONTEXT).isLogin()) {
			return null;
		}
		return "user_id="
				+ DBManager.getInstance(AppApplication.APP_CONTEXT).getUserId()
				+ ";user_type="
				+ DBManager.getInstance(AppApplication.APP_CONTEXT)
						.getUserType();
	}

	/**
	 * Writes the user agent and user fields as one cookie string for url every time; syncCookie
	 * below skips the write when nothing changed.
	 */
	public static void setUaCookies(Context context, String url) {
		String cookie = "HTTP_USER_AGENT=NATIVE/"
				+ getVersionName()
				+ ";user_id="
				+ DBManager.getInstance(AppApplication.APP_CONTEXT).getUserId()
				+ ";user_type="
				+ DBManager.getInstance(AppApplication.APP_CONTEXT)
						.getUserType();

		DeviceUtil.syncCookie(context, url, cookie);
	}

	/**
	 * Passes false and no body, whereas the overload below passes true with the post body. Both
	 * return null on UnsupportedEncodingException.
	 */
	public static String getHttpResponse(String url, boolean needHeaders) {
		String response = null;
		try {
			response = HttpNetworkUtils.getHttpResponse(
					AppApplication.APP_CONTEXT, false, url, getRequestHeaders(),
					null);
		} catch (UnsupportedEncodingException e) {
		}
		return response;
	}
	
	public static String getHttpResponse(String url, List<BasicNameValuePair> postBody, boolean needHeaders) {
		String response = null;
		try {
			response = HttpNetworkUtils.getHttpResponse(
					AppApplication.APP_CONTEXT, true, url, getRequestHeaders(),
					postBody);
		} catch (UnsupportedEncodingException e) {
		}
		return response;
	}

	public static void updateMediaContentProvider(String path) {
		DeviceUtil.updateMediaContentProvider(AppApplication.APP_CONTEXT, path);
	}

	public static int dip2px(Context context, float dpValue) {
		return DeviceUtil.dip2px(context, dpValue);
	}

	public static void copyToClipboard(Context context, String message) {
		DeviceUtil.copyToClipboard(context, message);
	}

	public static long getUtcTime() {
		return CommonUtils.getUtcTime();
	}

	public static int getRandom() {
		return CommonUtils.getRandom();
	}

	/**
	 * Any parsing exception is printed and null is returned, so callers must null-check the
	 * result.
	 */
	public static <T> T Json2Entity(String json, Class<T> clazz) {
		T entity = null;
		try {
			entity = (T) JSONUtil.Json2Entity(json, clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entity;
	}
	
	/**
	 * On failure this returns null rather than an empty list.
	 */
	public static <T> List<T> json2EntityArray(String json, Class<T> clazz) {
		List<T> entities = null;
		try {
			entities = (List<T>) JSONUtil.json2EntityArray(json, clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entities;
	}

	public final static Bitmap createBitmap(Resources res, final int resId,
			final int target_width, final int target_height) {
		return BitmapUtils.createBitmap(res, resId, target_width, target_height);
	}

	public static void recycleImageViewBitmap(ImageView imageView) {
		BitmapUtils.recycleImageViewBitmap(imageView);
	}

	public static boolean isPhoneNumber(String number) {
		return CommonUtils.isPhoneNumber(number);
	}

	public static boolean isValidPassword(String pwd) {
		// Null or empty input is rejected before the letter-and-digit check.
		return TextUtils.isEmpty(pwd) ? false : CommonUtils.isIntegerAndAlpha(pwd);
	}

	/**
	 * Writes only when the stored cookie differs. cookie must be non-null because equals is called
	 * on it.
	 */
	public static void syncCookie(Context context, String url, String cookie) {
		String old_cookie = DeviceUtil.getCookie(context, url);
		if (!cookie.equals(old_cookie)) {
			DeviceUtil.syncCookie(context, url, cookie);
		}
	}

	/**
	 * Pass null the first time to create a cancelable, indeterminate ProgressDialog, then keep the
	 * returned reference and pass it back on later calls. A dialog that is already showing keeps
	 * its old message. The cast requires the dialog to have come from this method.
	 */
	public static Dialog showWaitingDialog(Context context, Dialog waittingDialog, String message) {
		if(waittingDialog == null){
			waittingDialog = ProgressDialog.show(context, null, message, true, true);
		}else{
			if(!waittingDialog.isShowing()){
				((ProgressDialog)waittingDialog).setMessage(message);
				waittingDialog.show();
			}
		}
		return waittingDialog;
	}
	
	/**
	 * Null-safe, and cancels only a dialog that is currently showing.
	 */
	public static void cancelWaittingDialog(Dialog waittingDialog){
		if(waittingDialog != null){
			if(waittingDialog.isShowing()){
				waittingDialog.cancel();
			}
		}
	}
	
	/**
	 * Accepts CJK ideographs, digits, ASCII letters, underscore and hyphen. "tag_1" matches and "a
	 * b" fails on the space. {0,} lets the empty string match, and a null argument throws.
	 */
	public static boolean isValidTagAndAlias(String s) { 
        Pattern p = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_-]{0,}$"); 
        Matcher m = p.matcher(s); 
        return m.matches(); 
    }
	
	public static void startBrowser(Context context, String path) {
		context.startActivity(DeviceUtil.getBrowserIntent(path));
	}

	public static Drawable getNoMaskedBitmap(int x, int y, int alpha, int r, int g, int b, int width, int height, int left, int top) {
		// A solid bitmap built from the ARGB colour is passed to getNoMaskBitmap with the size and
		// offset, and the result is wrapped as a Drawable.
		return BitmapUtils.bitmapToDrawable(BitmapUtils.getNoMaskBitmap(BitmapUtils.createRectBitmap(x, y, alpha, r, g, b), width, height, left, top));
	}

	public static boolean isEmpty(String content) {
		// The literal text "null" in any letter case also counts as empty.
		return TextUtils.isEmpty(content)||"null".equalsIgnoreCase(content);
	}
	
	 public static void hideStatusBar(Activity context){
         WindowManager.LayoutParams attrs = context.getWindow().getAttributes();
         // ORing in the flag leaves the window's other flags untouched, and setAttributes is
         // needed for the change to take effect.
         attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
         context.getWindow().setAttributes(attrs);
      }
      
      public static void showStatusBar(Activity context){
         WindowManager.LayoutParams attrs = context.getWindow().getAttributes();
         // Clears only the fullscreen bit.
         attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
         context.getWindow().setAttributes(attrs);
      }
      
    /**
     * Walks the tree recursively and gives every ImageView the same params object. Its parent,
     * which must be a LinearLayout, gets the same width, params.height plus textHeight, and
     * ll_margin as left margin: 200x150 with textHeight 40 and margin 10 gives a 200x190 parent
     * with leftMargin 10. Each call catches its own exceptions, so a failure on one view does not
     * stop its siblings.
     */
    public static void applyImageLayoutParams(Context context, View root, final LinearLayout.LayoutParams params, final int textHeight, final int ll_margin) {
		try {
			if (root instanceof ViewGroup) {
				ViewGroup myGroup = (ViewGroup) root;
				for (int i = 0; i < myGroup.getChildCount(); i++) {
					View myChild = myGroup.getChildAt(i);
					applyImageLayoutParams(context, myChild, params, textHeight, ll_margin);
				}
			}else if(root instanceof ImageView){
				// The extra textHeight leaves room in the parent for a caption below the image.
				LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(params.width, params.height+textHeight);
				ll_params.leftMargin = ll_margin;
				((LinearLayout) ((ImageView) root).getParent()).setLayoutParams(ll_params);
				((ImageView) root).setLayoutParams(params);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * textSize is in pixels (COMPLEX_UNIT_PX), not sp. It is applied to every TextView in the
	 * tree, including TextView subclasses such as Button. Each call catches its own exceptions, so
	 * one failing view does not stop the rest of the walk.
	 */
	public static void applyTextLayoutParams(Context context, View root, int textSize, int margin) {
		try {
			if (root instanceof ViewGroup) {
				ViewGroup myGroup = (ViewGroup) root;
				for (int i = 0; i < myGroup.getChildCount(); i++) {
					View myChild = myGroup.getChildAt(i);
					applyTextLayoutParams(context, myChild, textSize, margin);
				}
			}else if(root instanceof TextView){
				((TextView) root).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
