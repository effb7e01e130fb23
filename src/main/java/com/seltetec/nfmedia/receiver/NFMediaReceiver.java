/*
 * Turns a tapped JPush notification into a launch of the nine-grid main screen, forwarding the
 * push's extra payload and an open_notification flag. Broadcasts with any other action are
 * ignored.
 */
package com.seltetec.nfmedia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.seltetec.nfmedia.ui.MainActivityNineGrid;

public class NFMediaReceiver extends BroadcastReceiver {
	/**
	 * Key under which the push payload is handed to MainActivityNineGrid.
	 */
	public static final String EXTRA_JPUSH_EXTRA = "jpush_extra";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (cn.jpush.android.api.JPushInterface.ACTION_NOTIFICATION_OPENED
				.equals(intent.getAction())) {
			String extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
			Intent i = new Intent(context, MainActivityNineGrid.class);
			// The payload is copied only when it is non-empty, so for a null or "" payload the key
			// is absent rather than empty.
			if(!TextUtils.isEmpty(extra)) i.putExtra(EXTRA_JPUSH_EXTRA, extra);
			i.putExtra("open_notification", true);
			// NEW_TASK is required to start an activity from a receiver's context. CLEAR_TOP
			// reuses an existing main screen and drops the activities above it.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i);
		}
	}
}
