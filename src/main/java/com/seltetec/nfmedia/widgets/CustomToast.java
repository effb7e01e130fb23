/*
 * Builds a Toast that shows the given text in the app's own toast layout and typeface, centred on
 * screen.
 */
package com.seltetec.nfmedia.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.seltetec.nfmedia.AppApplication;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.utils.Utils;

public class CustomToast {
	public static Toast getCustomToast(Context context, String text,
			int duration) {
		View view = LayoutInflater.from(context).inflate(R.layout.widget_toast,
				null);
		Utils.applyFont(context, view, AppApplication.TYPE_FACE);
		TextView tv = (TextView) view.findViewById(R.id.toast_text);
		tv.setText(text);
		Toast toast = new Toast(context);
		toast.setView(view);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(duration);
		// The toast is returned unshown, so the caller must call show(); duration is passed
		// through as given, such as Toast.LENGTH_SHORT.
		return toast;
	}
}
