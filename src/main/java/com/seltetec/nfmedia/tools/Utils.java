/*
 * Static helpers for the app: cache folders, custom toasts, request headers and cookies built from
 * DBManager's login data, network state, text length and emptiness, screen metrics, MD5, a
 * blocking HTTP GET, download status lookup, and intents for video playback, photo picking and
 * capture. Several methods only forward to DeviceUtil, CommonUtils, CheckUtil, EncryptUtils or
 * utils.Utils.
 */
package com.seltetec.nfmedia.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mozillaonline.providers.DownloadManager;
import com.seltetec.common.utils.CommonUtils;
import com.seltetec.common.utils.DeviceUtil;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.app.AppApplication;
import com.seltetec.nfmedia.db.DBManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/** Helpers of the current generation: device, network, cookies, toasts and media. */
public class Utils {

	public static File initCacheDir(Context context, String name) {
		// External cache is used only when storage is mounted and getExternalCacheDir returns a
		// folder; otherwise the internal cache is used.
		File root = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? context.getExternalCacheDir() : null;
		File dir = new File(root != null ? root : context.getCacheDir(), name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/** Toast from R.layout.widget_toast; iconRes -1 shows no icon. */
	public static Toast showCustomToast(Toast toast, Context context, int iconRes, String text) {
		View view = LayoutInflater.from(context).inflate(R.layout.widget_toast, null);
		TextView tv = (TextView) view.findViewById(R.id.toast_text);
		tv.setText(text);
		if (iconRes != -1) {
			// The icon is set as the top compound drawable, so it sits above the text.
			tv.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
		}
		// The toast passed in is neither reused nor cancelled; a fresh one is built each call, and
		// the caller must keep the returned one to cancel it later.
		toast = new Toast(context);
		toast.setView(view);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
		return toast;
	}

	/** Headers the old server reads: the user cookie and the native user agent. */
	public static Map<String, String> getRequestHeaders(Context context) {
		DBManager db = DBManager.getInstance(context);
		Map<String, String> headers = new HashMap<String, String>();
		// Unlike getCookies, there is no login check here, so the cookie is built from whatever
		// user id and type DBManager holds.
		headers.put("Cookie", "user_id=" + db.getUserId() + ";user_type=" + db.getUserType());
		// Value has the form NATIVE/ followed by the app's version name.
		headers.put("HTTP_USER_AGENT", "NATIVE/" + getVersionName(context));
		return headers;
	}

	/** null when logged out. */
	public static String getCookies(Context context) {
		DBManager db = DBManager.getInstance(context);
		if (!db.isLogin()) {
			return null;
		}
		return "user_id=" + db.getUserId() + ";user_type=" + db.getUserType();
	}

	/** Writes each "name=value" part of cookie for url into the WebView cookie store. */
	public static void syncCookie(Context context, String url, String cookie) {
		// Uses isEmpty, so a url that is the text "null" is skipped as well; an empty cookie
		// string still goes through.
		if (isEmpty(url) || cookie == null) {
			return;
		}
		DeviceUtil.syncCookie(context, url, cookie);
	}

	public static boolean isNetAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// Requires a connected network, not just an available one.
		return info != null && info.isConnected();
	}

	public static boolean isMobile(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// Checks only the type of the active network, not whether it is connected.
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/** Length counting each non-ASCII character (e.g. Chinese) as 2. */
	public static int getCharsLen(String str) {
		int len = 0;
		for (int i = 0; str != null && i < str.length(); i++) {
			// Characters below 128 count 1 and all others 2: "ab中" gives 1 + 1 + 2 = 4, and a
			// character stored as a surrogate pair counts 4.
			len += str.charAt(i) < 128 ? 1 : 2;
		}
		return len;
	}

	/** null, "" and the text "null" count as empty. */
	public static boolean isEmpty(String content) {
		return CheckUtil.isEmpty(content);
	}

	/** Equal, treating two empty strings as equal. */
	public static boolean stringCompare(String s1, String s2) {
		// Case-sensitive for non-empty text: (null, "null") gives true, ("a", null) gives false
		// and ("a", "A") gives false.
		return isEmpty(s1) ? isEmpty(s2) : s1.equals(s2);
	}

	public static int dp2px(Context context, int dp) {
		return DeviceUtil.dip2px(context, dp);
	}

	public static int getScreenWidth(Context context) {
		return DeviceUtil.getScreenWidth(context);
	}

	public static int getScreenHeight(Context context) {
		return DeviceUtil.getScreenHeight(context);
	}

	/** {width, height} of the screen in pixels. */
	public static int[] getResolution() {
		return DeviceUtil.getResolution(AppApplication.APP_CONTEXT);
	}

	/** Height of the status bar in pixels. */
	public static int getBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the resource is not found, which maps to a height of 0.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	public static void showStatusBar(Activity context) {
		com.seltetec.nfmedia.utils.Utils.showStatusBar(context);
	}

	public static String getVersionName(Context context) {
		return DeviceUtil.getVersionName(context);
	}

	/** MD5 of the text as lower-case hex. */
	public static String getMD5(String text) throws java.security.NoSuchAlgorithmException {
		try {
			// Digest failures come back from md5Encode as null.
			return EncryptUtils.md5Encode(text.getBytes("UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			return null;
		}
	}

	public static long getUtcTime() {
		return CommonUtils.getUtcTime();
	}

	public static void openBrowser(Activity activity, String url) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/** Chinese characters, digits, letters, '_' and '-' only (JPush alias rule). */
	public static boolean isValidTagAndAlias(String s) {
		return com.seltetec.nfmedia.utils.Utils.isValidTagAndAlias(s);
	}

	/** Lets the gallery see newly saved files. */
	public static void updateMediaContentProvider(Context context, String[] paths) {
		MediaScannerConnection.scanFile(context, paths, null, null);
	}

	/** GET url with params encoded in enc; returns the body text. */
	public static String submitGetData(String url, Map<String, String> params, String enc) throws IOException {
		StringBuilder sb = new StringBuilder(url);
		if (params != null && !params.isEmpty()) {
			sb.append(url.contains("?") ? "&" : "?");
			for (Map.Entry<String, String> e : params.entrySet()) {
				sb.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), enc)).append('&');
			}
			// Drops the trailing & left by the loop.
			sb.setLength(sb.length() - 1);
		}
		// Blocking network I/O; must run off the main thread, where Android refuses network calls.
		HttpURLConnection conn = (HttpURLConnection) new URL(sb.toString()).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(15000);
		try {
			// Any status but 200, including other 2xx codes, gives null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			// The body is decoded with the same encoding used for the parameters.
			return new String(out.toByteArray(), enc);
		} finally {
			conn.disconnect();
		}
	}

	/** 2 finished, 3 running/paused/pending, 1 failed, 0 no download of this url. */
	public static int queryDownloadStatus(Context context, DownloadManager dm, String url) {
		dm.setAccessAllDownloads(true);
		Cursor cursor = dm.queryDownloadStatusByUrl(new DownloadManager.Query()
				.setOnlyIncludeVisibleInDownloadsUi(false).setFilterByUrl(url));
		if (cursor == null) {
			return 0;
		}
		try {
			// No matching row gives 0, the same as no cursor; when several downloads share the
			// url, only the first row counts.
			if (!cursor.moveToFirst()) {
				return 0;
			}
			int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
			if (status == DownloadManager.STATUS_SUCCESSFUL) {
				return 2;
			}
			if (status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_PAUSED
					|| status == DownloadManager.STATUS_PENDING) {
				return 3;
			}
			// Anything else, failure or an unknown status, maps to 1.
			return 1;
		} finally {
			cursor.close();
		}
	}

	private static Intent getDMRIntent(String url, String displayName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The video MIME type limits matches to apps that take a video view intent.
		intent.setDataAndType(Uri.parse(url), "video/*");
		intent.putExtra(Intent.EXTRA_TITLE, displayName);
		return intent;
	}

	/** True when an app is installed that can play a video url on the TV (DMR). */
	public static boolean getArcSoftAppIn(Context context) {
		// Probes with a bare http URL; any installed activity that resolves a video view intent
		// counts as true.
		return !context.getPackageManager().queryIntentActivities(getDMRIntent("http://", ""), 0).isEmpty();
	}

	public static void playWebUrlToDMR(Activity activity, String url, String displayName, int requestCode) {
		// The outcome comes back to the activity's onActivityResult with requestCode.
		activity.startActivityForResult(getDMRIntent(url, displayName), requestCode);
	}

	public static Intent getPhotoPickIntent(int width, int height) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		// outputX and outputY are extras that only a picker reading them will honour.
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		return intent;
	}

	public static Intent getCaptureImageIntent(File file) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		return intent;
	}

	/** File path of a content:// or file:// media uri, or null. */
	public static String getMediaFilePath(Context context, Uri uri) {
		return DeviceUtil.getMediaFilePath(context, uri);
	}
}
