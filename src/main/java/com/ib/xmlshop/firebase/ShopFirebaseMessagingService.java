/*
 * Handles Firebase Cloud Messaging pushes. When a new token arrives, the device subscribes to the
 * "allDevices" topic. A data field update="true" sets an update flag in PrefManager. A
 * notification payload is shown as a system notification unless the push preference is off.
 * Tapping the notification opens SplashActivity, with optional initiator and value extras from the
 * data payload.
 */
package com.ib.xmlshop.firebase;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ib.xmlshop.R;
import com.ib.xmlshop.XmlShopApplication;
import com.ib.xmlshop.activities.SplashActivity;
import com.ib.xmlshop.data.providers.PrefManager;
import com.ib.xmlshop.utils.NotificationHelper;

import java.util.Date;
import java.util.Map;

import timber.log.Timber;

public class ShopFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onNewToken(String segmentId) {
        super.onNewToken(segmentId);
        // The new token itself is neither stored nor sent; only the topic subscription is made.
        FirebaseMessaging.getInstance().subscribeToTopic("allDevices");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        if (remoteMessage == null) {
            return;
        }
        // The update flag is set whether or not a notification is shown, so a data-only message
        // can also set it.
        if (remoteMessage.getData().get("update") != null && remoteMessage.getData().get("update").equals("true")) {
            PrefManager.setNeedsToUpdate();
        }
        if (remoteMessage.getNotification() != null) {
            String title = remoteMessage.getNotification().getTitle();
            String body = remoteMessage.getNotification().getBody();
            if (TextUtils.isEmpty(title)) {
                title = getString(R.string.title_notification);
            }
            int id;
            // A numeric message id becomes the notification id, so messages with distinct ids
            // produce separate notifications.
            if (remoteMessage.getMessageId() != null) {
                try {
                    id = Integer.parseInt(remoteMessage.getMessageId());
                } catch (Exception e) {
                    Timber.e(e);
                    // The cast applies before %, so the current time in milliseconds is first
                    // truncated to int and then reduced. The resulting id can be negative.
                    id = (int) new Date().getTime() % 267840000;
                }
            } else {
                // Without a message id every notification shares id 1, so each new one replaces
                // the previous one.
                id = 1;
            }
            // Push notifications are shown by default when this preference has never been stored.
            if (PrefManager.getAppPreferences().getBoolean("com.mainapp.demobitrix_PREFERENCE_SETTINGS_PUSH_ENABLED", true)) {
                showNotification(title, body, id, getIntent(remoteMessage.getData(), id), remoteMessage.getNotification().getColor());
            }
        }

    }

    /**
     * The notification id is the request code, so each notification keeps its own PendingIntent
     * and extras. Extras are added only when both initiator and value are present.
     */
    private PendingIntent getIntent(Map<String, String> data, int id) {
        String initiator = data.get("initiator");
        String value = data.get("value");
        Intent intent = new Intent(this, SplashActivity.class);
        if (initiator != null && value != null) {
            intent.putExtra("initiator", initiator);
            intent.putExtra("value", value);
        }
        return PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void showNotification(String title, String message, int id, PendingIntent pendingIntent, String color) {
        Timber.v("showNotification with title: " + title + ", body: " + message);
        // Builds the notification on the "firebase" channel via NotificationHelper, using the
        // app's primary color unless the message supplies one.
        NotificationCompat.Builder builder = NotificationHelper.getNotificationBuilder(XmlShopApplication.getApplication(), "firebase")
                .setSmallIcon(R.drawable.ic_notif_alert)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent);
        if (color != null) {
            // A color sent with the message replaces the default. Color.parseColor throws
            // IllegalArgumentException for a string it cannot parse.
            builder = builder.setColor(Color.parseColor(color));
        }
        // Posting with an id that is already showing replaces that notification.
        NotificationHelper.getNotificationManager(XmlShopApplication.getApplication())
                .notify(id, builder.build());
    }

}
