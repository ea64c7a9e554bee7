/*
 * Downloads the shop's settings JSON and stores it as the SettingsJSON row with id 0. It then
 * rebuilds the delivery, payment, bonus and market tables from that config, and reloads the news
 * and article tables from SQL scripts. It runs as a foreground IntentService, whose worker thread
 * handles one request at a time. onHandleIntent fixes the order: the config must load first,
 * because the shop settings, image precache and news and article URLs are all read from
 * SettingsProvider after updateSettings refreshes it. The db field is shared by updateConfig,
 * execSqlSync and the news and article loaders. Outcomes go out as broadcasts with action
 * SERVICE_UPDATE.
 */
package com.ib.xmlshop.services;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ib.xmlshop.R;
import com.ib.xmlshop.XmlShopApplication;
import com.ib.xmlshop.analitics.AnaliticManager;
import com.ib.xmlshop.data.json.EventBanner;
import com.ib.xmlshop.data.json.Settings;
import com.ib.xmlshop.data.json.ShopSettings;
import com.ib.xmlshop.data.model.Bonuses;
import com.ib.xmlshop.data.model.CartOfferObj;
import com.ib.xmlshop.data.model.Delivery;
import com.ib.xmlshop.data.model.DeliveryTime;
import com.ib.xmlshop.data.model.IdFavorite;
import com.ib.xmlshop.data.model.Offer;
import com.ib.xmlshop.data.model.Payment;
import com.ib.xmlshop.data.model.PriceOptions;
import com.ib.xmlshop.data.model.User;
import com.ib.xmlshop.data.providers.CartActionProvider;
import com.ib.xmlshop.data.providers.PrefManager;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.data.repositories.CommonDataRepository;
import com.ib.xmlshop.data.repositories.DeliveryRepository;
import com.ib.xmlshop.data.repositories.NewsRepository;
import com.ib.xmlshop.data.repositories.OfferRepository;
import com.ib.xmlshop.data.repositories.PaymentRepository;
import com.ib.xmlshop.data.repositories.UsersRepository;
import com.ib.xmlshop.fragments.welcome.data.model.WelcomeItemData;
import com.ib.xmlshop.utils.NetworkUtils;
import com.ib.xmlshop.utils.NotificationHelper;
import com.raizlabs.android.dbflow.config.FlowManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

public class InsertService extends IntentService {

    /**
     * Prefix for the broadcast action, the result values and the preference keys read and written
     * here; receivers match these exact strings, so changing it changes what they must listen for.
     */
    public static final String PREFIX = "com.mainapp.demobitrix_";
    public static final String SERVICE_TAG_RESULT = PREFIX + "SERVICE_TAG_RESULT";
    public static final String SERVICE_TAG_STAGE_ONE = PREFIX + "STAGE_ONE_FINISHED";
    public static final String SERVICE_RESULT_SUCCESS = PREFIX + "SERVICE_RESULT_SUCCESS";
    public static final String SERVICE_RESULT_ERROR = PREFIX + "SERVICE_RESULT_ERROR";
    public static final String SERVICE_UPDATE = PREFIX + "SERVICE_UPDATE";

    /**
     * Writable handle to the com_ib_db database, assigned in onHandleIntent and again in
     * updateNews and updateArticles; execSqlSync and updateConfig write through it, so it must be
     * set before either runs.
     */
    private SQLiteDatabase db;

    /*for importing large file*/
    long length = 0;
    /**
     * Running progress total measured against the length field; both are instance fields, so they
     * keep their values across intents handled by the same service instance.
     */
    int progress = 0;
    /**
     * Last whole percent shown; updateProgress compares against it so the notification is reposted
     * only when the integer value changes.
     */
    private int percent;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Promotes the service to foreground with a 0% progress notification before the intent is
        // queued; updateNotification later posts under the same UPDATE_ID to replace it.
        startForeground(NotificationHelper.UPDATE_ID, NotificationHelper.getUpdateDbNotification(this, 0));
        return super.onStartCommand(intent, flags, startId);
    }
    /**
     * Rebuilds the progress notification from the current percent and posts it under the
     * foreground id, replacing the one shown by startForeground.
     */
    private void updateNotification() {
        Notification notification = NotificationHelper.getUpdateDbNotification(this, percent);
        NotificationHelper.getNotificationManager(this).notify(NotificationHelper.UPDATE_ID, notification);
    }

    public InsertService() {
        super("InsertService");
    }

    @Override
    public void onDestroy() {
        Timber.v("ON DESTROY");
        super.onDestroy();
    }

    /**
     * Runs on the IntentService worker thread. Missing extras default to a full update, no user
     * refresh and a visible catalog, which is what the hidden-catalog overload of
     * createUpdateIntent leaves for fullupdate and updateuser.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        String userGroupId = PrefManager.getAppPreferences().getString(PREFIX + "PREFERENCE_USER_GROUP_ID", "");
        boolean isFullUpdate = intent.getBooleanExtra("fullupdate", true);
        boolean needUserUpdate = intent.getBooleanExtra("updateuser", false);
        boolean isHiddenCatalog = intent.getBooleanExtra("hidden", false);

        // Raises the worker thread's priority for the whole download and import.
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        try {
            XmlShopApplication.postMessage("Загрузка каталога");
            Gson gson = new Gson();
            // Must be assigned before updateConfig, which inserts the settings row through this
            // handle.
            db = FlowManager.getDatabase("com_ib_db").getWritableDatabase();

            // A failed download or unparsable JSON ends the run here with a failure broadcast
            // carrying the hidden flag, so no later table is touched.
            if (!updateConfig(isHiddenCatalog, gson)) {
                sendBroadcast(createFailResultIntent(isHiddenCatalog));
                return;
            }

            // Shop settings come from the config just stored by updateConfig; when they are
            // absent, the delivery, payment, bonus and market tables are left as they were.
            ShopSettings settings = SettingsProvider.getInstance().getShopSettings();
            if (settings != null)
                performApiUpdate(gson,settings);
            if(SettingsProvider.getInstance().isPreCachingEnabled()) precacheImages();

            // Marked updated before news and articles load; their failures are logged inside those
            // methods and never turn the result into a failure broadcast.
            PrefManager.setUpdated();

            updateNews();

            updateArticles();

            // Success is broadcast before any transaction still open on db is committed below, and
            // before the favorite price check runs.
            sendBroadcast(createSuccessResultIntent());

            // Commits only if a transaction is still open on this handle at this point; updateNews
            // and updateArticles end their own.
            if (db.inTransaction()) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
            checkFavPriceNotification();

        } catch (Exception e) {

            Timber.e(e);
            // Ending a transaction without marking it successful rolls back its changes; the
            // failure broadcast follows.
            if (db.inTransaction()) {
                db.endTransaction();
            }
            sendBroadcast(createFailResultIntent(isHiddenCatalog));
        }

        // Removes the progress notification once the try block completes or its exception has been
        // handled.
        stopForeground(true);
    }

    /**
     * Fills Glide's disk cache with the images named in the current settings: each welcome
     * screen's background and foreground image, the city background and each popup event image.
     * Empty or missing lists are skipped.
     */
    private void precacheImages() {
        RequestManager rm = Glide.with(XmlShopApplication.getApplication());

        List<WelcomeItemData> welcomeScreens = SettingsProvider.getInstance().getWelcomeScreen();
        if (welcomeScreens != null && welcomeScreens.size() > 0) {
            for (WelcomeItemData item : welcomeScreens) {
                precacheImage(rm, item.bg_image);
                precacheImage(rm, item.image);
            }
        }

        if (!TextUtils.isEmpty(SettingsProvider.getInstance().getCityBackground())) {
            precacheImage(rm, SettingsProvider.getInstance().getCityBackground());
        }

        List<EventBanner> events = SettingsProvider.getInstance().getPopupEvents();
        if (events != null && events.size() > 0) {
            for (EventBanner event : events) precacheImage(rm,event.image);
        }
    }

    private void precacheImage(RequestManager rm, String image) {
        // Null URLs are skipped. DATA caches the downloaded source bytes rather than transformed
        // copies, and LOW priority queues these loads behind higher-priority requests. preload()
        // only fills the cache and displays nothing.
        if(image == null) return;
        rm.load(image)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA)
                        .priority(Priority.LOW))
                .preload();
    }

    /**
     * First clears the shop, delivery, payment and bonus tables, logging and ignoring any failure,
     * then refills each from the shop settings. A list is inserted only when present, so a missing
     * list leaves its table empty rather than stale.
     */
    private void performApiUpdate(Gson gson, ShopSettings settings) {
        try {
            CommonDataRepository.truncateShop();
            DeliveryRepository.truncateDelivery();
            PaymentRepository.truncatePayments();
            UsersRepository.truncateBonuses();
        } catch (Exception e){
            Timber.e(e);
        }

        // Each delivery's options and time settings are converted with the shared Gson. A
        // conversion error is swallowed and the delivery row is still inserted, possibly without
        // its time row.
        if(settings.deliveries != null) {
            DeliveryRepository.truncateDelivery();
            for (Delivery dm : settings.deliveries) {
                try {
                    dm.convertOptions(gson);
                    if (dm.deliveryTimes != null) {
                        DeliveryTime dt = dm.deliveryTimes;
                        dt.convertDeliveryTime(gson);
                        // Links the time row to its parent delivery by id before inserting it.
                        dt.setDeliveryId(dm.getId());
                        dt.insert();
                    }
                } catch (Exception e) {
                }
                dm.insert();

            }
        }

        // Bonuses are not cleared again here; they rely on the truncate at the top of the method.
        if(settings.bonuses != null) {
            for (Bonuses bonus : settings.bonuses) {
                bonus.insert();
            }
        }

        if(settings.market != null) {
            CommonDataRepository.truncateShop();
            settings.market.insert();
        }
        if(settings.payments != null) {
            PaymentRepository.truncatePayments();
            for (Payment payment : settings.payments) {
                payment.insert();
            }
        }

        PrefManager.setUpdateDate(null);
    }

    /**
     * Returns false when the download yields nothing or the JSON cannot be parsed into Settings;
     * the parsed object is discarded and only proves the text is valid. Gson returns null for a
     * null string, so a failed download gets past the parse and is caught by the null check below.
     */
    private boolean updateConfig(boolean isHiddenCatalog, Gson gson) {
        String assets_json = null;
        try {
            assets_json = downloadSettingsJSON();
            final Settings assets_settings = gson.fromJson(assets_json, Settings.class);
        } catch (Exception e) {
            Timber.e(e);
            return false;
        }

        String json_settings = assets_json;
        if (json_settings == null) return false;

        try {
            // A failure while clearing old settings is ignored; the insert below always uses id 0.
            SettingsProvider.truncateSettings();
        } catch (Exception e) {
        }

        // The JSON is bound as a parameter rather than concatenated into the SQL, so quotes inside
        // it cannot split the statement; updateSettings then refreshes SettingsProvider.
        db.execSQL("INSERT INTO SettingsJSON (id, JSON) values (0, ?);", new String[]{json_settings});
        SettingsProvider.getInstance().updateSettings();
        return true;
    }

    /**
     * Executes a SQL script line by line. A line ending in ';' runs alone; otherwise the following
     * lines are appended with no separator until one ends in ';'. Every statement has 'features)'
     * rewritten to 'productFilters)' before it runs. Progress adds the character length of the
     * next line and posts the percent as a raw double.
     */
    private void pradamImport(BufferedReader br) throws IOException {
        String line;
        line = br.readLine();
        StringBuilder sb = new StringBuilder();
        while (line != null) {
            if (line.endsWith(";")) {
                String sql = line;
                sql = sql.replace("features)", "productFilters)");
                execSqlSync(sql);
            } else {
                sb.setLength(0);
                sb.append(line);
                while (line != null && !line.endsWith(";")) {
                    line = br.readLine();
                    sb.append(line);
                }
                String sql = sb.toString();
                sql = sql.replace("features)", "productFilters)");
                execSqlSync(sql);
            }
            line = br.readLine();
            if (line != null) {
                progress += line.length();
            }
            XmlShopApplication.postMessage("Сохранение " + Double.toString(((double)progress / (double)length) * 100) + "%");
        }
    }

    /**
     * Splits statements the same way as pradamImport but without rewriting. Progress is counted in
     * the bytes of each statement, in the platform default charset. Lines are joined without a
     * newline, so a multi-line statement relies on its own spacing.
     */
    private void defaultImport(BufferedReader br) throws IOException {
        String line = br.readLine();
        StringBuilder sb = new StringBuilder();
        while (line != null) {
            if (line.endsWith(";")) {
                updateProgress(line.getBytes().length);
                execSqlSync(line);
            } else {
                sb.setLength(0);
                sb.append(line);
                // statement spans several lines
                while (line != null && !line.endsWith(";")) {
                    line = br.readLine();
                    sb.append(line);
                }
                String sql = sb.toString();
                updateProgress(sql.getBytes().length);
                execSqlSync(sql);
            }
            line = br.readLine();
        }
    }

    private void updateProgress(int len) {
        // Returns before any work when length is zero or negative, which avoids dividing by zero.
        if (length <= 0) {
            return;
        }
        progress += len;
        // Example: with length 2000 and progress 0, a 150-byte statement gives 7.5, truncated to
        // 7, which differs from 0, so the message and notification update. Another 10 bytes gives
        // 8 and updates again, while 5 more stays at 8 and posts nothing.
        int per = (int) (progress * 100.0 / length);
        if (per != percent) {
            percent = per;
            XmlShopApplication.postMessage("Загрузка каталога " + Integer.toString(percent) + "%");
            updateNotification();

        }
    }

    /**
     * Start intent for a full or partial run; the hidden flag is left unset and reads as false.
     */
    public static Intent createUpdateIntent(Context context, boolean isFullUpdate, boolean needUserUpdate) {
        Intent intent = new Intent(context, InsertService.class);
        intent.putExtra("fullupdate", isFullUpdate);
        intent.putExtra("updateuser", needUserUpdate);
        return intent;
    }

    /**
     * Start intent for a visible or hidden catalog; fullupdate and updateuser are left unset and
     * read as true and false.
     */
    public static Intent createUpdateIntent(Context context, boolean isHiddenCatalog) {
        Intent intent = new Intent(context, InsertService.class);
        intent.putExtra("hidden", isHiddenCatalog);
        return intent;
    }

    /**
     * Every result broadcast uses the SERVICE_UPDATE action and puts its outcome in the
     * SERVICE_TAG_RESULT extra, so a receiver filters on the action and switches on that value.
     */
    private Intent createSuccessResultIntent() {
        Intent intent = new Intent(SERVICE_UPDATE);
        intent.putExtra(SERVICE_TAG_RESULT, SERVICE_RESULT_SUCCESS);
        return intent;
    }

    /**
     * Reports the stage-one value through the same action and extra.
     */
    private Intent createDownloadFinishedIntent() {
        Intent intent = new Intent(SERVICE_UPDATE);
        intent.putExtra(SERVICE_TAG_RESULT, SERVICE_TAG_STAGE_ONE);
        return intent;
    }

    /**
     * A failure also echoes the hidden flag, so the receiver can tell which kind of catalog
     * request failed.
     */
    private Intent createFailResultIntent(boolean isHiddenCatalog) {
        Intent intent = new Intent(SERVICE_UPDATE);
        intent.putExtra(SERVICE_TAG_RESULT, SERVICE_RESULT_ERROR);
        intent.putExtra("hidden", isHiddenCatalog);
        return intent;
    }

    /**
     * Downloads a SQL script from the configured news URL and replays it over a cleared news table
     * inside one transaction. An empty URL returns at once; the finally block still runs, and
     * closeReader ignores the null reader.
     */
    private void updateNews() {
        BufferedReader br = null;
        try {
            String newsUrlString = SettingsProvider.getInstance().getUrlNews();
            InputStream is;
            if (TextUtils.isEmpty(newsUrlString)) return;
            URL url = new URL(newsUrlString);
            URLConnection con = url.openConnection();
            // Only connection setup is bounded, at 10 seconds.
            con.setConnectTimeout(10000);
            con.setDoOutput(true);
            con.connect();
            is = con.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            // Reassigns the shared handle that execSqlSync writes through.
            db = FlowManager.getDatabase("com_ib_db").getWritableDatabase();
            String line = br.readLine();
            // The truncate runs inside the transaction, so an exception while reading rolls back
            // both the clear and any new rows, and the old news stays. Single bad statements do
            // not abort it, because execSqlSync logs and skips them.
            db.beginTransactionNonExclusive();
            NewsRepository.truncateNews();
            StringBuilder sb = new StringBuilder();
            while (line != null) {
                if (line.endsWith(";")) {
                    execSqlSync(line);
                } else {
                    sb.setLength(0);
                    sb.append(line);
                    // Continuation lines are joined with newlines; reaching the end of the stream
                    // mid-statement stops the join and runs whatever was collected.
                    while (line != null && !line.endsWith(";")) {
                        line = br.readLine();
                        if (line == null) break;
                        sb.append('\n').append(line);
                    }
                    String sql = sb.toString();
                    execSqlSync(sql);
                }
                line = br.readLine();
            }
            if (db.inTransaction()) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        } catch (Exception e) {
            Timber.e(e);
            if (db.inTransaction()) {
                db.endTransaction();
            }
        } finally {
            closeReader(br);
        }
    }

    /**
     * Same flow as updateNews, but it reads the articles URL and clears the articles table
     * instead.
     */
    private void updateArticles() {
        BufferedReader br = null;
        try {
            String newsUrlString = SettingsProvider.getInstance().getUrlArticles();
            InputStream is;
            if (TextUtils.isEmpty(newsUrlString)) return;
            URL url = new URL(newsUrlString);
            URLConnection con = url.openConnection();
            con.setConnectTimeout(10000);
            con.setDoOutput(true);
            con.connect();
            is = con.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            db = FlowManager.getDatabase("com_ib_db").getWritableDatabase();
            String line = br.readLine();
            db.beginTransactionNonExclusive();
            NewsRepository.truncateArticles();
            StringBuilder sb = new StringBuilder();
            while (line != null) {
                if (line.endsWith(";")) {
                    execSqlSync(line);
                } else {
                    sb.setLength(0);
                    sb.append(line);
                    while (line != null && !line.endsWith(";")) {
                        line = br.readLine();
                        if (line == null) break;
                        sb.append('\n').append(line);
                    }
                    String sql = sb.toString();
                    execSqlSync(sql);
                }
                line = br.readLine();
            }
            if (db.inTransaction()) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        } catch (Exception e) {
            Timber.e(e);
            if (db.inTransaction()) {
                db.endTransaction();
            }
        } finally {
            closeReader(br);
        }
    }

    /**
     * Null-safe close that logs instead of throwing, so it can run from finally blocks without
     * hiding the original exception.
     */
    private void closeReader(BufferedReader br) {
        if (br == null) return;
        try {
            br.close();
        } catch (IOException e) {
            Timber.e(e);
        }
    }

    /**
     * Runs one statement on the shared handle. Any SQL error is logged by message and swallowed,
     * so one bad statement does not stop an import loop or end its transaction.
     */
    private void execSqlSync(String sql) {
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            Timber.e("Exception: " + e.getMessage());
        }
    }

    /**
     * Finds the first favorite whose saved price differs from its offer's current price, stores
     * the new price on it and stops, so each run updates at most one favorite. When one is found,
     * the favorites-sale preference is set to true; nothing here clears it.
     */
    private void checkFavPriceNotification() {
        boolean fav_price_changed = false;
        for (Offer o : OfferRepository.getFavoritesOffers()) {
            IdFavorite currentFav = OfferRepository.getFavoriteByOfferId(o.getId());
            if (currentFav != null && currentFav.getFavPrice() != null && o.getPrice() != null &&
                    !currentFav.getFavPrice().equals(o.getPrice())) {
                fav_price_changed = true;
                currentFav.setFavPrice(o.getPrice());
                currentFav.save();
                break;
            }
        }
        if (fav_price_changed)
            PrefManager.getAppPreferences().edit().putBoolean(PREFIX + "PREFERENCE_FAVORITES_SALE", true).apply();
    }

    /**
     * Sends analytics events through a new AnaliticManager.
     */
    private void sendEvents() {
        new AnaliticManager().sendEvents();
    }

    /**
     * Reads the settings URL from resources and fetches it with a synchronous OkHttp call on the
     * worker thread. It returns the body text for a 2xx response. A non-2xx response is closed and
     * yields null, and any exception is printed and also yields null.
     */
    private String downloadSettingsJSON() {
        OkHttpClient client;
        Response response;
        URL url = null;
        String urlString = "";
        String json_str = null;
        String js_str = null;
        try {
            urlString = getResources().getString(R.string.settings_url);
            url = new URL(urlString);
            client = new OkHttpClient.Builder().build();
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            response = client.newCall(request).execute();
            if (response != null) {
                if (response.isSuccessful()) {
                    json_str = response.body().string();
                } else {
                    response.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        js_str = json_str;

        return js_str;
    }

    /**
     * Runs the cart provider's validation, logging any exception instead of passing it on.
     */
    private void validateCart(){
        CartActionProvider cartActionProvider = CartActionProvider.newInstance();
        try {
            cartActionProvider.validate();
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Parses the cart item's stored price options JSON. When that parses to null, or is malformed,
     * the base price is returned unchanged; otherwise the options compute the price for newCount.
     */
    private double calculatePriceForCount(CartOfferObj cartOfferObj, Double price, int newCount) {
        double result;
        try {
            PriceOptions priceOptions = new Gson().fromJson(cartOfferObj.getPriceOptions(), PriceOptions.class);
            if (priceOptions == null) result = price;
            else result = priceOptions.calculatePrice(price, newCount);
        } catch (JsonSyntaxException e) {
            Timber.e(e);
            return price;
        }
        return result;
    }

    /**
     * Logs the stored user in again, but only when the preferences report a login and a user row
     * exists. The cookie jar is backed by shared preferences, so the new session cookies outlive
     * the process.
     */
    private void updateUserInfo() {
        if(!PrefManager.isLoggedIn()) return;
        User user = UsersRepository.getUserfromDatabase();
        if(user == null) return;

        PersistentCookieJar cookieJar =
                new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(this));
        NetworkUtils.sendLoginRequest(user.getLogin(), user.getPassword(), cookieJar);
    }

    /**
     * Reads assets/json/Settings.json into one string with the line breaks dropped, returning null
     * on an IO error.
     */
    private String parseDefaultJSON() {
        StringBuilder result = new StringBuilder();
        String json = "";
        try {

            InputStream inputStream = getAssets().open("json/Settings.json");
            InputStreamReader is = new InputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(is);
            String line;

            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            reader.close();
            json = result.toString();
        } catch (IOException ioException) {
            ioException.printStackTrace();
            return null;
        }
        return json;
    }
}
