/*
 * Builds and posts a notification whose body is a custom RemoteViews layout showing the model's
 * message, and cancels it later by id. showMessageNotification stores the NotificationManager in
 * the static nm; cancelNotification reuses it or fetches it on demand. The id returned is the
 * model's hashCode, so the caller must keep that id or the same model instance in order to cancel.
 */
package com.seltetec.common.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class NotificationUtil {

    private static NotificationManager nm = null;

    /**
     * An inner, non-static class, so constructing one needs an enclosing NotificationUtil
     * instance.
     */
    public class NotificationModel {
        public String title, msg;
        public int iconId, imgId, viewId, msgType;

        public NotificationModel(String title, String msg, int iconId, int imgId, int viewId, int msgType) {
            this.title = title;
            this.msg = msg;
            this.iconId = iconId;
            this.imgId = imgId;
            this.viewId = viewId;
            this.msgType = msgType;
        }

        public String toString() {
            return "NotificationModel [title=" + title + ", msg=" + msg + ", iconId=" + iconId + ", imgId=" + imgId + ", viewId=" + viewId + ", msgType=" + msgType + "]";
        }
    }

    public static Notification getImageNotification(Context context, NotificationModel model, String ACTION) {

        Notification notification = new Notification(model.iconId, "", System.currentTimeMillis());

        RemoteViews rv = new RemoteViews(context.getPackageName(), model.imgId);
        rv.setTextViewText(model.viewId, model.msg);
        notification.contentView = rv;

        Intent notificationIntent = new Intent();
        notificationIntent.setAction(ACTION);

        // Request code 0 and flags 0; tapping opens whatever activity answers an intent carrying
        // only ACTION.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        notification.contentIntent = contentIntent;
        notification.defaults = Notification.DEFAULT_ALL;
        // Auto-cancel removes the notification once it is tapped; DEFAULT_ALL adds the system
        // sound, vibration and lights.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        return notification;
    }

    public static int showMessageNotification(Context context, NotificationModel model, String ACTION) {
        if (model == null) {
            return -1;
        } else {
            nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification stockTopInfo = getImageNotification(context, model, ACTION);
            // NotificationModel does not override hashCode, so the id comes from object identity,
            // and two models with equal fields still get separate notifications.
            nm.notify(model.hashCode(), stockTopInfo);
            return model.hashCode();
        }
    }

    public static void cancelNotification(Context context, int notificationId) {
        if (nm == null) {
            nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        nm.cancel(notificationId);
    }

}
