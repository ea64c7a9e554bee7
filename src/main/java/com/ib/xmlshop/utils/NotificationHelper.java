/*
 * Holds notification ids and channel ids, creates the app's three channels, and builds the
 * update-progress and cart notifications. createChannels creates each channel only if it does not
 * exist yet, so the name, importance, vibration and sound set here take effect only when the
 * channel is first created. The four ids are different values, so each kind of notification
 * replaces only its own earlier instance.
 */
package com.ib.xmlshop.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.ib.xmlshop.R;
import com.ib.xmlshop.XmlShopApplication;
import com.ib.xmlshop.activities.MainActivity;
import com.ib.xmlshop.data.repositories.CartRepository;

/**
 * Класс для работы с нотификациями
 */
public class NotificationHelper {

    /**
     * Notify ids; posting again with the same id replaces the notification shown under it.
     */
    public static final int CART_ID = 1;
    public static final int UPDATE_ID = 123;
    public static final int IMAGE_ID = 120;
    public static final int IMAGE_RESULT_ID = 121;
    /**
     * Channel ids are stored by the system, so a changed id produces a new channel instead of
     * changing the old one.
     */
    public static final String CHANNEL_ID_FIREBASE = "firebase";
    public static final String CHANNEL_ID_DOWNLOAD = "download";
    public static final String CHANNEL_ID_CART = "cart";

    private NotificationCompat.Builder builder;
    private NotificationManagerCompat mNotificationManager;

    public static NotificationManagerCompat getNotificationManager(final Context context){
        return NotificationManagerCompat.from(context);
    }

    public static NotificationCompat.Builder getNotificationBuilder(
            final Context context,
            final String channel_id){
        return new NotificationCompat.Builder(context, channel_id);
    }

    public static void createChannels() {

        // Notification channels exist from Android 8.0; below that, the channel ids given to the
        // builders are ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            XmlShopApplication application = XmlShopApplication.getApplication();
            NotificationManager mNotificationManager =
                    application.getSystemService(NotificationManager.class);

            NotificationChannel channel;
            if(mNotificationManager.getNotificationChannel(CHANNEL_ID_CART) == null) {
                String name = "Корзина";
                String description = "Уведомления о неподтвержденных заказах";
                // Low importance shows the notification without sound.
                int importance = NotificationManager.IMPORTANCE_LOW;
                channel = new NotificationChannel( CHANNEL_ID_CART, name, importance);
                channel.enableVibration(false);
                channel.setShowBadge(true);
                channel.setDescription(description);
                mNotificationManager.createNotificationChannel(channel);
            }

            if(mNotificationManager.getNotificationChannel(CHANNEL_ID_FIREBASE) == null) {
                String name = "Пуш уведомления";
                String description = "";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                channel = new NotificationChannel( CHANNEL_ID_FIREBASE, name, importance);
                channel.enableVibration(true);
                channel.setShowBadge(true);
                channel.setDescription(description);
                mNotificationManager.createNotificationChannel(channel);
            }

            if(mNotificationManager.getNotificationChannel(CHANNEL_ID_DOWNLOAD) == null) {
                String name = "Загрузки";
                String description = "";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                channel = new NotificationChannel( CHANNEL_ID_DOWNLOAD, name, importance);
                channel.enableVibration(false);
                // Clearing the sound keeps download notifications silent despite their high
                // importance.
                channel.setSound(null, null);
                channel.setShowBadge(false);
                channel.setDescription(description);
                mNotificationManager.createNotificationChannel(channel);
            }

        }


    }

    public static Notification getUpdateDbNotification(Context context, int progress){
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, CHANNEL_ID_CART);
        mBuilder.setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(context.getResources().getString(R.string.toast_update_start))
                .setProgress(100, progress, progress <= 0)
                .setSmallIcon(android.R.drawable.stat_notify_sync);

        return mBuilder.build();
    }

    public static void updateCartNotification(Context context) {
        int count = CartRepository.getInCartOffers().size();
        // An empty cart posts nothing and does not remove a cart notification already shown.
        if (count == 0) return;
        Intent intent = new Intent(context, MainActivity.class);
        // The launch intent carries initiator=cart.
        intent.putExtra("initiator", "cart");
        // With request code 0 and flags 0, repeated calls get back the same PendingIntent for this
        // intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, CHANNEL_ID_CART);
        mBuilder.setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(context.getResources().getString(R.string.notification_text))
                .setContentIntent(pendingIntent)
                .setColor(context.getResources().getColor(R.color.red))
                .setSmallIcon(R.drawable.ic_notif_alert);
        Notification not = mBuilder.build();
        // Auto-cancel removes the notification when the user taps it.
        not.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(context);
        // Each call replaces the previous cart notification instead of adding another.
        mNotificationManager.notify(CART_ID, not);
    }

}
