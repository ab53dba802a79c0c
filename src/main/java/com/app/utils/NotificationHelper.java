/*
 * Posts local notifications with an optional bundled alarm sound and optional vibration. On
 * Android O and later, createNotificationChannels registers four high-importance channels, one for
 * each sound/vibration combination, and showNotification picks one of them by the same literal
 * IDs. The channels must therefore exist before the first notification is shown, and the ID
 * strings must stay identical in both methods. Older versions skip channels and set sound and
 * vibration on each notification instead.
 */
package com.app.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.yw.lkgps2.R;

public class NotificationHelper {

    public static void createNotificationChannels(Context context) {
        // Channels exist only from API 26, so below that there is nothing to register.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String packageName = context.getPackageName();
        // Builds a URI to the bundled alarm sound from the package name and the raw resource ID.
        Uri soundUri = Uri.parse("android.resource://" + packageName + "/" + R.raw.alarm);

        // hasSound-hasVibration
        NotificationChannel soundVibrationChannel = new NotificationChannel("LKGPS2-hasSound-hasVibration", "LKGPS2-hasSound-hasVibration", NotificationManager.IMPORTANCE_HIGH);
        soundVibrationChannel.setSound(soundUri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
        soundVibrationChannel.enableVibration(true);
        // The pattern alternates off and on times in milliseconds, starting with a wait: a 100 ms
        // pause, 200 ms of vibration, then a 300 ms pause.
        soundVibrationChannel.setVibrationPattern(new long[]{100, 200, 300});
        // Once a channel ID exists, later calls cannot change its sound, vibration or importance.
        // Edits to these settings therefore reach only channels not yet created, such as one under
        // a new ID. Repeating this method on every start does no harm.
        manager.createNotificationChannel(soundVibrationChannel);

        // noSound-noVibration
        NotificationChannel silentChannel = new NotificationChannel("LKGPS2-noSound-noVibration", "LKGPS2-noSound-noVibration", NotificationManager.IMPORTANCE_HIGH);
        // A null sound removes the default notification sound that a new channel would otherwise
        // have.
        silentChannel.setSound(null, null);
        silentChannel.enableVibration(false);
        manager.createNotificationChannel(silentChannel);

        // hasSound-noVibration
        NotificationChannel soundOnlyChannel = new NotificationChannel("LKGPS2-hasSound-noVibration", "LKGPS2-hasSound-noVibration", NotificationManager.IMPORTANCE_HIGH);
        soundOnlyChannel.setSound(soundUri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
        soundOnlyChannel.enableVibration(false);
        manager.createNotificationChannel(soundOnlyChannel);

        // noSound-hasVibration
        NotificationChannel vibrationOnlyChannel = new NotificationChannel("LKGPS2-noSound-hasVibration", "LKGPS2-noSound-hasVibration", NotificationManager.IMPORTANCE_HIGH);
        vibrationOnlyChannel.setSound(null, null);
        vibrationOnlyChannel.enableVibration(true);
        vibrationOnlyChannel.setVibrationPattern(new long[]{100, 200, 300});
        manager.createNotificationChannel(vibrationOnlyChannel);
    }

    public static void showNotification(
            Context context,
            String title,
            String text,
            Intent resultIntent,
            int notificationId,
            boolean hasVibration,
            boolean hasSound
    ) {
        // Request code 0 with FLAG_UPDATE_CURRENT makes calls whose intents differ only in extras
        // share one PendingIntent and overwrite its extras. Tapping an older notification then
        // delivers the latest extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT
        );

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String packageName = context.getPackageName();
        // The icon is decoded again on every call and is used only as the large icon, in both
        // branches.
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);

        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId;
            // The two flags map one-to-one onto the four channel IDs; the final else is the
            // vibration-only case.
            if (hasSound && hasVibration) {
                channelId = "LKGPS2-hasSound-hasVibration";
            } else if (!hasSound && !hasVibration) {
                channelId = "LKGPS2-noSound-noVibration";
            } else if (hasSound && !hasVibration) {
                channelId = "LKGPS2-hasSound-noVibration";
            } else {
                channelId = "LKGPS2-noSound-hasVibration";
            }

            Notification.Builder builder = new Notification.Builder(context, channelId)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setLargeIcon(largeIcon)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);

            notification = builder.build();

            // Set vibration & sound on the notification as well
            if (hasVibration) {
                // Assignment replaces the whole defaults bitmask rather than adding a flag to it.
                notification.defaults = Notification.DEFAULT_VIBRATE;
            }
            if (hasSound) {
                notification.sound = Uri.parse("android.resource://" + packageName + "/" + R.raw.alarm);
            }

        } else {
            // Pre-Oreo fallback
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentTitle(title);
            builder.setContentText(text);
            builder.setSmallIcon(R.drawable.ic_notification);
            builder.setContentIntent(pendingIntent);
            builder.setLargeIcon(largeIcon);
            builder.setAutoCancel(true);

            if (hasVibration) {
                builder.setDefaults(Notification.DEFAULT_VIBRATE);
            }
            if (hasSound) {
                builder.setSound(Uri.parse("android.resource://" + packageName + "/" + R.raw.alarm));
            }

            notification = builder.build();
        }

        // Posting with an ID that is already showing replaces that notification instead of adding
        // another.
        manager.notify(notificationId, notification);
    }
}
