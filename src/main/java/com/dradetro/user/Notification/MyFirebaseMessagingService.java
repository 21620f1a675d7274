/*
 * Turns incoming Firebase data messages into a system notification. onMessageReceived takes the
 * title, body, type and id entries from the data map and passes them to sendNotification.
 * sendNotification picks the screen to open on tap and wraps it in a one-shot PendingIntent. It
 * then posts the notification on the channel named by default_notification_channel_id, creating
 * that channel first on Android O and later. A message whose data map is empty posts nothing.
 */
package com.dradetro.user.Notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dradetro.user.MainActivity;
import com.dradetro.user.R;
import com.dradetro.user.ReportDetailsActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        showLog("From: " + remoteMessage.getFrom());
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            showLog("Message data payload: " + remoteMessage.getData());
            // Any key missing from the data map arrives here as null, and a null title or body
            // simply leaves that text off the notification.
            sendNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("body"), remoteMessage.getData().get("type"), remoteMessage.getData().get("id"));

        }
    }



    private void sendNotification(String messageTitle, String messageBody, String type, String id) {

        Intent intent = new Intent(this, MainActivity.class);
        Bundle bundle = new Bundle();

        // Only the type "complains", in any letter case, opens the report details screen. Every
        // other type, or none, falls back to MainActivity.
        if (type != null && type.toLowerCase().equals("complains")){
            intent = new Intent(this, ReportDetailsActivity.class);
            // If id is null or not a number, parseInt throws, so the bundle keeps only requestCode
            // 204, and the finally block still attaches it; for example id "17" gives complainId
            // 17, while id "abc" gives no complainId at all.
            try {
                bundle.putInt("requestCode", 204);
                bundle.putInt("complainId", Integer.parseInt(id));
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                intent.putExtras(bundle);
            }

        }

        // CLEAR_TOP brings an existing instance of the target activity to the front and closes the
        // activities above it, instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_launcher_round_parking)
                        .setContentTitle(messageTitle)
                        .setContentText(messageBody)
                        .setDefaults(NotificationCompat.FLAG_SHOW_LIGHTS | NotificationCompat.DEFAULT_ALL)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 means each new notification replaces the one shown before rather than
        // adding another to the shade.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    private void handleNow() {
    }

    private void showLog(String message) {
    }
}
