/*
 * Compares stored cart and favorite prices and the last seen offer id with the current database
 * and posts a notification for each kind of change. Each check is gated by a preference that
 * defaults to on. onHandleIntent runs the cart, favorite and new-offer checks in that order on the
 * IntentService worker thread. Each check saves the value it found, so the same change is not
 * reported on the next run. Results are recorded in eventAttributes. Every notification opens
 * MainActivity with an initiator extra naming the target screen.
 */
package com.ib.xmlshop.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.ib.xmlshop.R;
import com.ib.xmlshop.activities.MainActivity;
import com.ib.xmlshop.data.model.CartOfferObj;
import com.ib.xmlshop.data.model.IdCart;
import com.ib.xmlshop.data.model.IdFavorite;
import com.ib.xmlshop.data.model.Offer;
import com.ib.xmlshop.data.providers.PrefManager;
import com.ib.xmlshop.data.repositories.CartRepository;
import com.ib.xmlshop.data.repositories.OfferRepository;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class NotifService extends IntentService {

    /**
     * Fetched at the start of each intent and used by sendNotification, so the checks must run
     * after it is set.
     */
    private NotificationManager mNotificationManager;
    /**
     * Diagnostic values keyed by check name. Because it is a field, entries stay across intents
     * handled by this instance and change only when the same key is put again.
     */
    Map<String,Object> eventAttributes = new HashMap<>();

    public NotifService() {
        super("NotifService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Timber.v("onHandleIntent");

        // The pattern formats month names in the device's default locale.
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
        eventAttributes.put("startTime", format.format(new Date()));

        mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Timber.v("check PREFERENCE_CART_PRICE");
        // Price of items in Cart Notification
        // check settings if notifications are enabled
        if (PrefManager.getAppPreferences().getBoolean("com.mainapp.demobitrix_preference_settings_cart_price", true)) {
            // check price changes of all items in cart
            Timber.v("PREFERENCE_CART_PRICE = true");
            checkCartPriceNotification();
        }

        Timber.v("check PREFERENCE_FAV_PRICE");
        // Price of items in Favorite list Notification
        // check settings if notifications are enabled
        if (PrefManager.getAppPreferences().getBoolean("com.mainapp.demobitrix_preference_settings_fav_price", true)) {
            // check price changes of all items in favorite
            Timber.v("PREFERENCE_FAV_PRICE = true");
            checkFavPriceNotification();
        }

        Timber.v("check PREFERENCE_SETTINGS_NEW");
        // New offers notification
        // check settings if notifications are enabled
        if(PrefManager.getAppPreferences().getBoolean("com.mainapp.demobitrix_preference_settings_new", true)) {
            checkNewOffersNotification();
        }

        Timber.v("check PREFERENCE_SETTINGS_BIG_SALE");
    }

    /**
     * Compares each cart entry's price with the price saved on its matching cart record, looked up
     * by offer id and params. The first mismatch copies the entry's price onto the record, saves
     * it and stops, so at most one record changes per run.
     */
    private void checkCartPriceNotification() {
        boolean needNotification = false;
        Timber.v("checkCartPriceNotification");

        for(CartOfferObj cartOfferObj : CartRepository.getInCartOffers()) {
            IdCart currentProduct = OfferRepository.getCartOfferByOfferIdAndParams(cartOfferObj.getOfferId(), cartOfferObj.getParams());
            if(cartOfferObj != null && cartOfferObj.getPrice() != null && currentProduct != null) {
                if (!cartOfferObj.getPrice().equals(currentProduct.getCartPrice())) {
                    // if there are product in Cart with changed price
                    // set new price to Cart and send notification
                    needNotification = true;
                    currentProduct.setCartPrice(cartOfferObj.getPrice());
                    currentProduct.save();
                    break;
                }
            }
        }
        eventAttributes.put("needCartPriceNotification", needNotification);
        if(needNotification) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("initiator", "cart");

            sendNotification(getString(R.string.title_notification),
                    getString(R.string.text_notification_cart_price), intent);
        }
    }

    /**
     * Same first-mismatch rule as the cart check, comparing each favorite offer's current price
     * with the price saved on its favorite record.
     */
    private void checkFavPriceNotification() {
        boolean needNotification = false;
        Timber.v("checkFavPriceNotification");

        for(Offer o : OfferRepository.getFavoritesOffers()) {
            // check price changes comparing with the saved favorite price
            IdFavorite currentFav = OfferRepository.getFavoriteByOfferId(o.getId());

            if(currentFav != null && currentFav.getFavPrice() != null && o.getPrice() != null) {
                if (!currentFav.getFavPrice().equals(o.getPrice())) {
                    // if there are product in favorite with changed price
                    // set new price to favorite and send notification
                    needNotification = true;
                    currentFav.setFavPrice(o.getPrice());
                    currentFav.save();
                    break;
                }
            }
        }

        eventAttributes.put("needFavPriceNotification", needNotification);
        if(needNotification) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("initiator", "favorites");

            sendNotification(getString(R.string.title_notification),
                    getString(R.string.text_notification_favorite_price), intent);
        }
    }

    private void checkNewOffersNotification() {
        boolean needNotification = false;
        Timber.v("checkNewOffersNotification");

        // notify if the last offer id is greater than the one seen before
        Offer lastOffer = OfferRepository.getLastOffer();
        // An empty string is the default when nothing is stored yet.
        String latestId = PrefManager.getAppPreferences().getString("com.mainapp.demobitrix_PREFERENCE_LAST_OFFER_ID", "");
        if(lastOffer != null) {
            // Ids are compared as strings, so '9' ranks above '10', and any non-empty id ranks
            // above the empty default. The newer id is saved before notifying, so the next run
            // compares against it.
            if (lastOffer.getId().compareTo(latestId) > 0) {
                needNotification = true;
                PrefManager.getAppPreferences().edit().putString("com.mainapp.demobitrix_PREFERENCE_LAST_OFFER_ID", lastOffer.getId()).apply();
                eventAttributes.put("lastOffer", lastOffer.getId());
                eventAttributes.put("latestId", latestId);
            }
        }
        eventAttributes.put("needNewOffersNotification", needNotification);
        if(needNotification) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("initiator", "main");

            sendNotification(getString(R.string.title_notification),
                    getString(R.string.text_notification_new_offers), intent);
        }
    }

    /**
     * Notifies when the first sale offer has a discount of zero or more, so a zero discount
     * qualifies; a missing discount or an empty list does not.
     */
    private void checkBigSaleNotifications() {
        boolean needNotification = false;
        Timber.v("checkBigSaleNotifications");

        // check offers on Sale
        // if the first offer on sale has a non-negative discount
        // then send notification
        List<Offer> offers = OfferRepository.getSaleOffers();

        // check if there are offers on sale
        if(offers != null && offers.size() > 0) {
            // take the first offer on sale
            Offer offer = offers.get(0);
            if((offer.getDiscountPercentage() != null) &&
                    (0.0 <= offer.getDiscountPercentage())) {
                needNotification = true;
            }
            eventAttributes.put("offer.getDiscountPercentage()", offer.getDiscountPercentage());
        }

        eventAttributes.put("needBigSaleNotification", needNotification);
        if(needNotification) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("initiator", "main");

            sendNotification(getString(R.string.title_notification),
                    getString(R.string.text_notification_big_sale), intent);
        }
    }

    /**
     * Builds an auto-cancelling notification whose tap opens MainActivity with its declared parent
     * stack behind it. Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one
     * PendingIntent and replace its extras.
     */
    void sendNotification(String title, String text, Intent intent) {
        Timber.v("sendNotification");

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, "firebase")
                        .setSmallIcon(R.drawable.ic_local_grocery_store_white_24dp)
                        .setContentTitle(title)
                        .setContentText(text)
                        .setAutoCancel(true);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(MainActivity.class);

        stackBuilder.addNextIntent(intent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);

        // The fixed id 1 makes each notification replace the previous one, so when several checks
        // fire in one run only the last stays visible.
        mNotificationManager.notify(1, mBuilder.build());
    }
}
