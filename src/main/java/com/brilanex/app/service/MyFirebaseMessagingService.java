/*
 * Handles incoming Firebase data messages by their "type" field. An invite adds one to the stored
 * "free" count through the database helper. A message becomes a system notification that opens
 * MainActivity with a "move" extra of "qna". Before building the notification, it switches the app
 * resources to the current user's stored language, so the channel name and title resolve in that
 * language.
 */
package com.brilanex.app.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.brilanex.app.R;
import com.brilanex.app.activity.MainActivity;
import com.brilanex.app.etc.DBHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Locale;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private final Handler handler = new Handler();
    private static final String TAG = "FirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d(TAG, "message_recieved");
        // Only the data payload is read; a message with no "type", or with a type other than
        // "invite" or "message", is ignored.
        if (message.getData().get("type") != null) {
            String type = message.getData().get("type");
            Log.d(TAG, "type:::" + type);
            if (type.equals("invite")) {
                DBHelper dbHelper = DBHelper.getInstance(this);
                // Each invite message adds exactly one, so repeated deliveries each count.
                dbHelper.updateRecCount("free", 1);
            } else if (type.equals("message")) {
                String msg = message.getData().get("message");
                sendNotification(msg);
            }
        }
    }

    private void sendNotification(String messageBody) {
        // getCurrentUser() is dereferenced without a check, so a current user must exist; a null
        // language leaves the resource configuration unchanged.
        String default_lang = DBHelper.getInstance(getApplicationContext()).getCurrentUser().getDefault_lang();
        if (default_lang != null) {
            Locale locale = new Locale(default_lang);
            Configuration configuration = new Configuration();
            configuration.setLocale(locale);
            getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        }
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP removes any activities above an existing MainActivity in the task instead of
        // stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Bundle extras = new Bundle();
        extras.putString("move", "qna");
        intent.putExtras(extras);

        // The request code is always 0 and the extras never change, so reusing an existing
        // PendingIntent gives the same target.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_IMMUTABLE);

        String channelId = getString(R.string.qna_notification_channel_id);
        String channelName = getString(R.string.qna_notification_channel_name);
        // The sound is addressed by resource ID under a fixed package name, which must match the
        // installed application ID.
        Uri defaultSoundUri = Uri.parse("android.resource://com.brilanex.app/" + R.raw.push_sound);

        String pushTitle = getString(R.string.push_title);

        // The fixed push title is shown with the message as its text.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.icon)
                        .setContentTitle(pushTitle)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose ID already exists does not change its sound or importance,
            // so these settings take effect only the first time.
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(true);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();
            channel.setSound(defaultSoundUri, audioAttributes);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed ID 0 makes each new notification replace the one still shown.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
