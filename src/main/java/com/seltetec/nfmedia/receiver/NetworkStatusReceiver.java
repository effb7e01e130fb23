/*
 * Starts AdService each time this receiver fires while Utils reports a network as available; when
 * none is available it does nothing.
 */
package com.seltetec.nfmedia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.seltetec.nfmedia.service.AdService;
import com.seltetec.nfmedia.tools.Utils;

public class NetworkStatusReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Utils.isNetAvailable(context)) {
			Intent avdIntent = new Intent(context, AdService.class);
			context.startService(avdIntent);
		}
	}

}
