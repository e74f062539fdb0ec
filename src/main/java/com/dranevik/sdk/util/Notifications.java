/*
 * Posts an alert-icon notification with expanded text, the default sound and auto-cancel.
 * getPendingIntentForUrl can supply a tap action that opens a URL.
 */
package com.dranevik.sdk.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

public class Notifications {
    /**
     * Fixed id, so each new notification replaces the one shown before.
     */
    private static final int NOTIFICATION_ID = 1;

    public static final void showNotification(Context ctx, String title, String message, PendingIntent pendingIntent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);
        builder.setSmallIcon(android.R.drawable.ic_dialog_alert)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true);

        // A null intent leaves the notification with no content action.
        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }

        Notification notification = builder.build();

        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    public static PendingIntent getPendingIntentForUrl(Context ctx, String url) {
        PendingIntent pendingIntent = null;

        final Uri webPage = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, webPage);
        // Returns null when no installed activity can view the URL; showNotification accepts that
        // null.
        if (intent.resolveActivity(ctx.getPackageManager()) != null) {
            pendingIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        return pendingIntent;
    }
}
