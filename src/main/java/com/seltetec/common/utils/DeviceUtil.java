/*
 * Device and UI helpers with no shared state. They cover screen size and dp conversion, the
 * package version, APK install and browser intents, and setting the font and text size recursively
 * over a view tree. They also handle WebView cookies, media scanning, the clipboard, and picking
 * an image from the gallery or camera and resolving its file path.
 */
package com.seltetec.common.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.TextView;

import java.io.File;

public class DeviceUtil {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 屏幕分辨率 {宽, 高}
	 */
	public static int[] getResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before truncating rounds the result, e.g. 3 dp at density 1.5 gives 4.5 + 0.5
		// = 5.0, which is 5.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		// When the app's own package cannot be found, the version name is "" and the version code
		// is 0.
		return info == null ? "" : info.versionName;
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static void installApk(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		// NEW_TASK lets this start from a Context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 给root下的所有TextView设置字体：newDefault，为空时用assets中的fontPath
	 */
	public static void applyFont(Context context, View root, String fontPath, Typeface newDefault) {
		// The typeface is created once at the top call and passed down as newDefault, so child
		// views reuse it instead of loading it from assets again.
		Typeface typeface = newDefault != null ? newDefault : Typeface.createFromAsset(context.getAssets(), fontPath);
		if (root instanceof TextView) {
			((TextView) root).setTypeface(typeface);
		} else if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				applyFont(context, group.getChildAt(i), fontPath, typeface);
			}
		}
	}

	/**
	 * 给root下的所有TextView设置字号，unit是TypedValue的单位(0为px)
	 */
	public static void applyTextSize(Context context, View root, int unit, int textSize) {
		if (root instanceof TextView) {
			((TextView) root).setTextSize(unit, textSize);
		} else if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				applyTextSize(context, group.getChildAt(i), unit, textSize);
			}
		}
	}

	/**
	 * 把cookie("a=1;b=2")写入WebView的CookieManager
	 */
	@SuppressWarnings("deprecation")
	public static void syncCookie(Context context, String url, String cookie) {
		// createInstance must run before CookieSyncManager.getInstance, which the sync at the end
		// relies on.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Each ';'-separated pair is set separately for the url, so "a=1; b=2" sets a=1 and b=2. A
		// null cookie string throws NullPointerException at split.
		for (String item : cookie.split(";")) {
			cookieManager.setCookie(url, item.trim());
		}
		CookieSyncManager.getInstance().sync();
	}

	public static String getCookie(Context context, String url) {
		return CookieManager.getInstance().getCookie(url);
	}

	@SuppressWarnings("deprecation")
	public static void clearAllCookies(Context context) {
		CookieSyncManager.createInstance(context);
		CookieManager.getInstance().removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * 通知媒体库扫描新文件
	 */
	@SuppressWarnings("deprecation")
	public static void updateMediaContentProvider(Context context, String path) {
		// The broadcast asks the media scanner to add this one file to the media library.
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
	}

	public static void copyToClipboard(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	public static Intent getBrowserIntent(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * 选择图片：相册，或者拍照保存到imageFile。结果在onActivityResult中，拍照时data为空
	 */
	public static void openImageSlected(File imageFile, Activity activity, int requestCode, String title) {
		// The chooser lists the gallery pickers and offers camera capture as an extra entry
		// through EXTRA_INITIAL_INTENTS.
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.setType("image/*");
		Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full image to imageFile, which is why the result Intent can come
		// back without data.
		capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
		Intent chooser = Intent.createChooser(pick, title);
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { capture });
		activity.startActivityForResult(chooser, requestCode);
	}

	/**
	 * content或file类型的Uri对应的文件路径
	 */
	public static String getMediaFilePath(Context context, Uri uri) {
		// A file: URI is already a path. Any other URI is looked up through the MediaStore DATA
		// column, giving null when there is no cursor or no row.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}
}
