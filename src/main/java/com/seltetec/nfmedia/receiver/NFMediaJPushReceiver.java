/*
 * Turns JPush custom messages into system notifications, but only while a user is logged in; every
 * broadcast is logged, and the rest are ignored. The message's extras JSON is parsed into an
 * ExtrasModel. When the API level is above 16 and the model names an icon, that image is loaded
 * asynchronously first so the notification can show it in big-picture style. Every outcome of that
 * load, including failure and cancellation, still posts a notification, just without the picture.
 * Tapping the notification opens either a web page named by the push or the main screen.
 */
package com.seltetec.nfmedia.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.db.DBManager;
import com.seltetec.nfmedia.model.ExtrasModel;
import com.seltetec.nfmedia.tools.LogUtil;
import com.seltetec.nfmedia.tools.Utils;
import com.seltetec.nfmedia.ui.MainActivity;
import com.seltetec.nfmedia.ui.WebPageActivity;

public class NFMediaJPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		LogUtil.d("NFMediaJPushReceiver>>"+ intent.getAction());
		if(!DBManager.getInstance(context).isLogin()){
			return ;
		}

		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			// The notification title is always the app name resource; the push's own title becomes
			// the body and ticker text.
			final String title =context.getString(R.string.app_name_dev);
			Bundle bundle = intent.getExtras();
			final String alert = bundle.getString(JPushInterface.EXTRA_TITLE);
			String json = bundle.getString(JPushInterface.EXTRA_EXTRA);
			final ExtrasModel model = ExtrasModel.getModelFromJson(json);
			// Extras that do not yield a model produce no notification at all.
			if (model != null) {
				LogUtil.d("NFMediaJPushReceiver, alert>>"+ alert);
				LogUtil.d("NFMediaJPushReceiver, ExtrasModel>>"+ model);
				if (Build.VERSION.SDK_INT > 16 && !model.getIcon().isEmpty()) {
					LogUtil.d("startLoad, imageUri=" + model.getIcon());
	                // The callbacks arrive later, so context, title, alert and model are captured
	                // as finals. The started callback does nothing; each of the other three posts
	                // exactly one notification.
	                ImageLoader.getInstance().loadImage(model.getIcon(), new ImageLoadingListener() {
	                    @Override
	                    public void onLoadingStarted(String imageUri, View view) {
						}

	                    @Override
	                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	                    	sendNotification(context, title, alert, model, null);
	                    }

	                    @Override
	                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
	                    	LogUtil.d("endLoad, imageUri=" + model.getIcon()+", loadedImage="+bitmap);
	                    	// A completed load with a null bitmap falls back to the plain
	                    	// notification.
	                    	if (bitmap != null) {
	                    		sendNotification(context, title, alert, model, bitmap);
	                    	} else {
	                        	sendNotification(context, title, alert, model, null);
	                    	}
	                    }

	                    @Override
	                    public void onLoadingCancelled(String imageUri, View view) {
	                    	sendNotification(context, title, alert, model, null);
	                    }
	                });
				} else {
					sendNotification(context, title, alert, model, null);
				}
			}
		}
	}
	
	private void sendNotification(final Context context, final String title, final String alert, final ExtrasModel model, Bitmap loadedImage) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); 
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setSmallIcon(R.drawable.ic_launcher);
		mBuilder.setContentTitle(title);
		mBuilder.setContentText(alert);
		mBuilder.setTicker(alert);
		
		if (loadedImage != null) {
			// Constructing the style with the builder attaches it, so this has to happen before
			// build below; the expanded view shows the launcher icon beside the loaded picture.
			NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle(mBuilder);
			bigPictureStyle.bigLargeIcon(getBitmapFromResId(context, R.drawable.ic_launcher));
			bigPictureStyle.bigPicture(loadedImage);
			bigPictureStyle.setBigContentTitle(title);
			bigPictureStyle.setSummaryText(alert);
		}
		
		Notification notification = mBuilder.build();
		// Because they are assigned after build, these replace whatever defaults and flags the
		// builder set; auto-cancel removes the notification once it is tapped.
		notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.when = System.currentTimeMillis();
		Intent intent = null;
		// A next value of "2" with a non-empty page first broadcasts that a push arrived, then
		// opens that page in WebPageActivity tagged with the push id and a start_from marker; any
		// other combination opens MainActivity.
		if (model.getNext().equals("2")&& !Utils.isEmpty(model.getPage())) {
			Intent notificationReceivedIntent = new Intent("com.seltetec.nfmedia.ACTION_PUSH_NOTIFICATION_RECEIVED");
			context.sendBroadcast(notificationReceivedIntent);
			intent = new Intent(context, WebPageActivity.class);
			intent.putExtra("load_url", model.getPage());
			intent.putExtra("title", "消息");
			intent.putExtra("push_id", model.getPushId());
			intent.putExtra("start_from", "jpush_notification");
		} else {
			intent = new Intent(context, MainActivity.class);
		}
		// Together these flags clear the app's existing task, so the screen opened from the
		// notification starts fresh instead of on top of the old back stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// The current time, truncated to int, is both the notification id and the PendingIntent
		// request code. Pushes arriving in different milliseconds therefore get separate
		// notifications and separate pending intents, and FLAG_UPDATE_CURRENT does not overwrite
		// an earlier one's extras.
		int requestCode = (int)System.currentTimeMillis();
		PendingIntent pi = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent=pi;
		notificationManager.notify(requestCode,notification); 
	}
	
	private Bitmap getBitmapFromResId(Context context, int resId) {
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resId);
		return bmp;
	}
}
