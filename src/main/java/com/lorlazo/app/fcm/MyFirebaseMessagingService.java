/*
 * Turns Firebase data messages into system notifications. onMessageReceived forwards any non-empty
 * data payload to handleMessageData, which reads title, text, url, uuid and an optional numeric
 * id. handleMessageData then reports the uuid to the server through ServerApi and has
 * showNotification post the notification. Tapping the notification opens MainActivity, with the
 * push url as intent data and the uuid as an extra. A message whose data map is empty is only
 * logged and shows nothing.
 */
package com.lorlazo.app.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.rustybrick.util.Logger;
import com.lorlazo.app.MainActivity;
import com.lorlazo.app.api.ServerApi;
import com.lorlazo.app2935.R;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.debug(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Logger.debug(TAG, "Message data payload: " + remoteMessage.getData());
            handleMessageData(this, remoteMessage.getData());
        }
    }

    public void handleMessageData(Context context, Map<String, String> data) {
        if (data == null) return;

        Logger.debug(TAG, data.toString());

        String title = data.get("title");
        String text = data.get("text");
        String url = data.get("url");
        String uuid = data.get("uuid");
        // This default applies to pushes with no usable id. Because notify keys on url as tag plus
        // id, two such pushes with the same url replace each other, while pushes with different
        // urls are shown separately.
        int id = 99;

        if (data.containsKey("id")) {
            // Any parse failure keeps 99: "12" gives 12, while "abc" or "1.5" give 99.
            try {
                String idStr = data.get("id");
                if (idStr != null) {
                    id = Integer.valueOf(idStr);
                }
            } catch (Exception e) {
                // ignore
            }
        }

        // The trackback is started before the notification is built, and a push with no uuid skips
        // it.
        if (uuid != null) {
            ServerApi.sendPushTrackBack(context, uuid, null).execute(null);
        }

        showNotification(context, id, title, text, url, uuid);
    }

    private static void showNotification(Context context, int id, String title, String text, String url, String uuid) {
        NotificationManager nMan = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        if (nMan == null) return;

        // A missing title falls back to the app name, and missing text becomes empty so the length
        // check below never sees null.
        if (title == null) {
            title = context.getString(R.string.app_name);
        }
        if (text == null) {
            text = "";
        }

        final PendingIntent contentIntent;

        // A non-empty url becomes the intent data so MainActivity can open it; both branches use
        // the notification id as request code and update the extras, so each tap carries its own
        // push's uuid.
        if (!TextUtils.isEmpty(url)) {
            Intent targetIntent = new Intent(context, MainActivity.class);
            if (uuid != null) {
                targetIntent.putExtra("uuid", uuid);
            }

            targetIntent.setData(Uri.parse(url));
            targetIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            contentIntent = PendingIntent.getActivity(
                    context, id,
                    targetIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
        } else {
            Intent targetIntent = new Intent(context, MainActivity.class);
            if (uuid != null) {
                targetIntent.putExtra("uuid", uuid);
            }

            targetIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            contentIntent = PendingIntent.getActivity(
                    context, id,
                    targetIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
        }

        final String CHANNEL_ID = "push_notifications";
        // The channel is created on every push. Creating a channel with an existing id does not
        // reset importance or settings the user has changed. On these versions the channel's
        // settings, such as disabled vibration, apply instead of setDefaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // create a notification channel for Android O - Oreo (Android 8.0) and onwards
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,
                    "Push Notifications", NotificationManager.IMPORTANCE_HIGH);
            // Configure the notification channel.
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationChannel.setShowBadge(true);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(false);
            nMan.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder nb = new NotificationCompat.Builder(context, CHANNEL_ID);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            nb.setSmallIcon(R.drawable.ic_info);
        } else {
            nb.setSmallIcon(R.mipmap.ic_launcher);
        }
        nb.setContentTitle(title);
        nb.setStyle(new NotificationCompat.BigTextStyle()
                .bigText(text)
        );
        nb.setContentText(text);

        // A 250-character text gives the title as ticker, while a 50-character text is used
        // itself.
        if (text.length() < 200) {
            nb.setTicker(text);
        } else {
            nb.setTicker(title);
        }

        nb.setAutoCancel(true);
        nb.setContentIntent(contentIntent);

        nb.setDefaults(Notification.DEFAULT_ALL);

        // The tag is the url and may be null; an earlier notification is replaced only when both
        // the tag and the id match.
        nMan.notify(url, id, nb.build());
    }
}
