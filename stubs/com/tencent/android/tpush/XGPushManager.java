// Stand-in for the push SDK, which no registry here serves: it shows a local message as an Android notification.
package com.tencent.android.tpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class XGPushManager {
    private static final String CHANNEL = "local";

    /**
     * Shows the notification at once, whereas the push SDK waits for the message's date, hour and
     * minute.
     */
    public static void addLocalNotification(Context context, XGLocalMessage message) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(message.title)
                .setContentText(message.content);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Local notifications",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId(CHANNEL);
        }
        nm.notify(message.notificationId, builder.build());
    }
}
