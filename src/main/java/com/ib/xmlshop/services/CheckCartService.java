/*
 * Refreshes the local shop data in the background and then re-checks the cart. With the API
 * setting on, it delegates to the remote repository and broadcasts success or failure. Otherwise
 * it downloads a SQL script from the shop URL with the user group id appended. It wipes the shop,
 * slider, category, offer, delivery, payment and bonus tables and replays the script statement by
 * statement inside one transaction. Then it records the update time and last offer id, validates
 * the cart, re-sends the stored login if a user is logged in, and broadcasts the result under
 * SERVICE_VERIFY_CART.
 */
package com.ib.xmlshop.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ib.xmlshop.XmlShopApplication;
import com.ib.xmlshop.data.model.CartOfferObj;
import com.ib.xmlshop.data.model.PriceOptions;
import com.ib.xmlshop.data.model.User;
import com.ib.xmlshop.data.providers.CartActionProvider;
import com.ib.xmlshop.data.providers.PrefManager;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.data.repositories.CategoriesRepository;
import com.ib.xmlshop.data.repositories.CommonDataRepository;
import com.ib.xmlshop.data.repositories.DeliveryRepository;
import com.ib.xmlshop.data.repositories.OfferRepository;
import com.ib.xmlshop.data.repositories.PaymentRepository;
import com.ib.xmlshop.data.repositories.UsersRepository;
import com.ib.xmlshop.utils.NetworkUtils;
import com.raizlabs.android.dbflow.config.FlowManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

import timber.log.Timber;

public class CheckCartService extends IntentService {

    /**
     * Prefix for the broadcast action, result extras and preference keys used here. Receivers and
     * other readers of those preferences must build the same strings.
     */
    public static final String PREFIX = "com.mainapp.demobitrix_";
    public static final String SERVICE_VERIFY_CART = PREFIX + "VERIFY_CART";
    public static final String SERVICE_TAG_RESULT = PREFIX + "SERVICE_TAG_RESULT";
    public static final String SERVICE_RESULT_SUCCESS = PREFIX + "SERVICE_RESULT_SUCCESS";
    public static final String SERVICE_RESULT_ERROR = PREFIX + "SERVICE_RESULT_ERROR";

    /**
     * Opened at the start of the download path and used by execSqlSync, which relies on it being
     * set before any statement runs.
     */
    private SQLiteDatabase db;
    /**
     * Counts the statements replayed by an import run; it is reset before each download.
     */
    private int counter;

    public CheckCartService() {
        super("VerifyService");
    }

    /**
     * Create intent to start this service
     * @param context Context
     * @param isFullUpdate full update flag
     * @param isUserInfoUpdate user info update flag
     * @return Intent to start the service with
     */
    public static Intent createUpdateIntent(Context context, boolean isFullUpdate, boolean isUserInfoUpdate){
        Intent intent = new Intent(context, CheckCartService.class);

        intent.putExtra("fullupdate", isFullUpdate);
        intent.putExtra("updateuser", isUserInfoUpdate);

        return intent;
    }

    public static Intent createUpdateIntent(Context context){
        return new Intent(context, CheckCartService.class);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Timber.v("HANDLE INTENT VERIFY SERVICE");

        SharedPreferences prefs = PrefManager.getAppPreferences();
        // The group id is appended to the shop URL below, so the downloaded script depends on the
        // stored group; the default is empty.
        String userGroupId = prefs.getString(PREFIX + "PREFERENCE_USER_GROUP_ID", "");

        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

        // API mode returns early: the remote repository's boolean picks the broadcast, and none of
        // the SQL import, cart validation or login refresh below runs.
        if (SettingsProvider.getInstance().isApiEnabled()) {

            boolean isSuccessful = XmlShopApplication.getApplication().getRemoteRepository().updateCartOffers();
            if (isSuccessful) {
                sendBroadcast(createSuccessResultIntent());
            }
            else {
                sendBroadcast(createFailResultIntent());
            }
            return;
        }

        BufferedReader br = null;
        try {
            db = FlowManager.getDatabase("com_ib_db").getWritableDatabase();

            counter = 0;
            URL shopUrl = new URL(SettingsProvider.getInstance().getUrlShop() + userGroupId);
            URLConnection urlConnection = shopUrl.openConnection();
            // The connection must be made within five seconds.
            urlConnection.setConnectTimeout(5 * 1000);
            urlConnection.connect();

            InputStream is = urlConnection.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            br = new BufferedReader(isr);

            // Statements run through db from here on are committed together only if
            // setTransactionSuccessful is reached. The catch block ends the transaction without
            // it, rolling them back.
            db.beginTransaction();

            // Clear existing data
            try {

                // Failures while clearing are logged and ignored, so the import still runs over
                // whatever rows remain.
                CommonDataRepository.truncateShop();
                CommonDataRepository.truncateSliderData();
                CategoriesRepository.truncateCategories();
                OfferRepository.truncateOffers();
                OfferRepository.truncateOfferCategories();
                DeliveryRepository.truncateDelivery();
                PaymentRepository.truncatePayments();
                UsersRepository.truncateBonuses();

            } catch (Exception e) {
                Timber.e(e);
            }

            // should import data until it can be read from stream
            defaultImport(br);

            // Commits here so the last offer id and cart validation below read the new rows. The
            // later check acts only if a transaction is open again by then.
            if (db.inTransaction()) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }

            // The last update time is stored in epoch milliseconds.
            prefs.edit().putLong(PREFIX + "preference_last_update_date", (new Date()).getTime()).apply();
            String lastOfferId = OfferRepository.getLastOfferId();
            prefs.edit().putString(PREFIX + "PREFERENCE_LAST_OFFER_ID", lastOfferId).apply();

            validateCart();
            updateUserInfo();

            if (db.inTransaction()) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }

            sendBroadcast(createSuccessResultIntent());

        } catch (Exception e) {
            // Send broadcast
            Timber.e(e);
            // The null check covers a failure before db was assigned.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            sendBroadcast(createFailResultIntent());
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Import function, reads SQL statements from the stream line by line.<br>
     * Separator is ";" which signals that a statement has ended;
     * lines are joined until it is found.<br>
     * Renames "features)" to "productFilters)" in each statement.
     * @param br Reader to read from
     * @throws IOException if exception occured
     */
    private void pradamImport(BufferedReader br) throws IOException {
        String line = br.readLine();

        while (line != null) {
            // Unlike defaultImport, continuation lines are joined directly with no newline between
            // them.
            if(line.endsWith(";")){
                execSqlSync(line.replace("features)", "productFilters)"));
            } else {
                String str = line;
                while (line != null && !line.endsWith(";")) {
                    line =  br.readLine();
                    str += line;
                }
                execSqlSync(str.replace("features)", "productFilters)"));
            }

            counter++;

            line =  br.readLine();
        }
    }

    /**
     * Import function, reads SQL statements from the stream line by line.<br>
     * Separator is ";" which signals that a statement has ended;
     * lines are joined until it is found.
     * @param br Reader to read from
     * @throws IOException if exception occured
     */
    private void defaultImport(BufferedReader br) throws IOException {
        String line = br.readLine();

        while (line != null) {
            // A statement ends only where ";" is the last character of a line. Example: "INSERT
            // INTO t" and "VALUES (1);" join into "INSERT INTO t\nVALUES (1);".
            if (line.endsWith(";")) {
                execSqlSync(line);
            }
            else {

                String str = line;
                while (line != null && !line.endsWith(";")) {
                    line = br.readLine();
                    // At end of stream the partial statement is kept, so a final statement without
                    // ";" is still executed.
                    if (line != null) str += "\n" + line;
                }
                // Text that is only whitespace, such as trailing blank lines at end of stream, is
                // skipped instead of executed.
                if (!str.trim().isEmpty()) execSqlSync(str);
            }

            counter++;

            line =  br.readLine();
        }
    }

    /**
     * Create successful broadcast result intent
     * @return Intent to broadcast
     */
    private Intent createSuccessResultIntent() {
        Timber.v("SUCCESSFUL EVENT INTENT");

        Intent successBroadcastIntent = new Intent(SERVICE_VERIFY_CART);
        successBroadcastIntent.putExtra(SERVICE_TAG_RESULT, SERVICE_RESULT_SUCCESS);

        return successBroadcastIntent;
    }

    /**
     * Create error broadcast result intent
     * @return Intent to broadcast
     */
    private Intent createFailResultIntent() {
        Intent errorBroadcastIntent = new Intent(SERVICE_VERIFY_CART);
        errorBroadcastIntent.putExtra(SERVICE_TAG_RESULT, SERVICE_RESULT_ERROR);

        return errorBroadcastIntent;
    }

    private void execSqlSync(String sql) {
        try {
            // A failing statement is logged and skipped, so one bad statement does not stop the
            // rest of the import.
            db.execSQL(sql);
        } catch (Exception e) {
            Timber.e("Exception: " + e.getMessage());
        }
    }

    private void validateCart(){

        CartActionProvider.newInstance().validate();
    }

    /**
     * Falls back to offerPrice when the price options JSON is absent, parses to null or is
     * malformed. Otherwise PriceOptions works out the price for the quantity.
     */
    private double calculatePriceForCount(CartOfferObj cartOfferObj, Double offerPrice, int quantity) {
        try {
            Gson gson = new Gson();
            PriceOptions priceOptions = gson.fromJson(cartOfferObj.getPriceOptions(), PriceOptions.class);
            if (priceOptions == null) {
                return offerPrice;
            }

            return priceOptions.calculatePrice(offerPrice, quantity);
        }
        catch (JsonSyntaxException e) {
            Timber.e(e);
        }

        return offerPrice;
    }

    private void updateUserInfo() {

        // Logs in again only for a logged-in user with a row in the database. The cookie jar saves
        // any session cookies from the response into shared preferences.
        if (!PrefManager.isLoggedIn()) return;

        User user = UsersRepository.getUserfromDatabase();
        if (user == null) return;

        PersistentCookieJar cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(this));

        NetworkUtils.sendLoginRequest(user.getLogin(), user.getPassword(), cookieJar);
    }
}
