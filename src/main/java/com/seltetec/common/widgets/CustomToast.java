/*
 * Builds a centered toast from the widget_toast layout, with its text view sized to half the
 * screen width and a quarter of its height. One static Toast is reused while the application
 * Context stays the same, and the previous message is cancelled before the new view is set.
 */
package com.seltetec.common.widgets;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.seltetec.common.R;

/**
 * Keeps one Toast for the application Context so a new call replaces the previous message instead of queueing
 * behind it.
 */
public class CustomToast {
	
	private static Context mContext = null;
	private static Toast mToast = null;

	public static Toast getCustomToast(Context context, String text, int duration) {
		DisplayMetrics metric = new DisplayMetrics();
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metric);
		// On a 1080x1920 display this gives a 540 x 480 pixel text area.
		int toastWidth = (int)(metric.widthPixels*.5);
		int toastHeight = (int)(metric.heightPixels*.25);
		
		Context appContext = context.getApplicationContext();
		View view = LayoutInflater.from(appContext).inflate(R.layout.widget_toast, null);
		TextView tv = (TextView) view.findViewById(R.id.toast_text);
		tv.setWidth(toastWidth);
		tv.setHeight(toastHeight);
		tv.setText(text);
		
		// mContext starts null, so the first call creates the Toast, and mToast is non-null
		// whenever this branch runs.
		if(mContext==appContext) {
			mToast.cancel();
		}
		else
		{
			mContext = appContext;
			mToast = new Toast(appContext);
		}
		
		mToast.setView(view);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.setDuration(duration);
		// The toast is only configured here; the caller still has to call show() on it.
		return mToast;
	}
}
