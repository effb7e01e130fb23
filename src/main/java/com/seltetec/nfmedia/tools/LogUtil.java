/*
 * Sends debug, error and info messages to the Android log under one tag; String.valueOf turns a
 * null message into the text "null".
 */
package com.seltetec.nfmedia.tools;

import android.util.Log;

/** App log, under one tag. */
public class LogUtil {

	private static final String TAG = "NFMedia";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void print(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}
}
