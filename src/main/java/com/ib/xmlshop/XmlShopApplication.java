/*
 * Sets up process-wide services when the app starts and then hands out shared access points.
 * onCreate builds the Dagger component from four freshly created modules and stores this instance
 * in a static field. It turns on analytics when a key resource is set, and initialises the DBFlow
 * database and notification channels only in the main process. The static getApplication and
 * getAppComponent expose what onCreate built, while the remote repository is reached through DI
 * rather than through the component. A static RxJava subject carries string messages from anywhere
 * in the app to whoever is subscribed.
 */
package com.ib.xmlshop;

import android.app.ActivityManager;
import android.app.Application;
import android.text.TextUtils;

import com.ib.xmlshop.data.repositories.RemoteRepository;
import com.ib.xmlshop.rework.core.di.DI;
import com.ib.xmlshop.rework.core.di.component.AppComponent;
import com.ib.xmlshop.rework.core.di.component.DaggerAppComponent;
import com.ib.xmlshop.rework.core.di.modules.AppModule;
import com.ib.xmlshop.rework.core.di.modules.InteractorModule;
import com.ib.xmlshop.rework.core.di.modules.NetworkModule;
import com.ib.xmlshop.rework.core.di.modules.RepositoryModule;
import com.ib.xmlshop.utils.NotificationHelper;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import io.reactivex.subjects.PublishSubject;

public class XmlShopApplication extends Application {
    public static final boolean CHECK_BIG_SALE = false;
    public static final double CHECK_BIG_SALE_BOUNDARY = 0;
    /**
     * Every preference key and service tag below is this prefix followed by the suffix shown.
     */
    public static final String PREFIX = "com.mainapp.demobitrix_";
    public static final String PREFERENCE_LAST_SEE_NEWS_DATE = PREFIX+"PREFERENCE_LAST_SEE_NEWS_DATE";
    public static final String PREFERENCE_LAST_SEE_ARTICLE_DATE = PREFIX+"PREFERENCE_LAST_SEE_ARTICLE_DATE";
    public static final String PREFERENCE_LAST_UPDATE_DATE = PREFIX + "preference_last_update_date";
    public static final String PREFERENCE_LAST_UPDATE_DATE_TIMESTAMP = PREFIX + "preference_last_update_date_unchanged"; // a record with unchanged date
    public static final String PREFERENCE_SETTINGS_FAV_PRICE = PREFIX + "preference_settings_fav_price";
    public static final String PREFERENCE_SETTINGS_CART_PRICE = PREFIX + "preference_settings_cart_price";
    public static final String PREFERENCE_SETTINGS_WIFI = PREFIX + "preference_settings_wifi";
    public static final String PREFERENCE_SETTINGS_BIG_SALE = PREFIX + "preference_settings_big_sale";
    public static final String PREFERENCE_SETTINGS_NEW = PREFIX + "preference_settings_new";
    public static final String PREFERENCE_FAVORITES_SALE = PREFIX+"PREFERENCE_FAVORITES_SALE";
    public static final String PREFERENCE_SETTINGS_DOWNLOAD_IMAGES = PREFIX+"PREFERENCE_SETTINGS_DOWNLOAD_IMAGES";
    public static final String PREFERENCE_SETTINGS_PUSH_ENABLED = PREFIX+"PREFERENCE_SETTINGS_PUSH_ENABLED";
    public static final String PREFERENCE_USER_GROUP_ID = PREFIX+"PREFERENCE_USER_GROUP_ID";
    public static final String PREFERENCE_LAST_OFFER_ID = PREFIX + "PREFERENCE_LAST_OFFER_ID";
    /**
     * Name of the SharedPreferences file; it is not built from PREFIX, though its text starts with
     * the same characters.
     */
    public static final String APP_PREFERENCES = "com.mainapp.demobitrix_shared_preferences_settings";
    public static final String XML_SERVICE_SUCCESS = PREFIX + "success";
    public static final String XML_SERVICE_ERROR = PREFIX + "fail";
    public static final String XML_SERVICE_TAG_TYPE = PREFIX + "updateDatabaseTag";
    public static final String XML_SERVICE_TYPE_UPDATE = PREFIX + "activityUpdate";
    public static final String XML_SERVICE_TYPE_BACKGROUND = PREFIX + "backgroundUpdate";
    public static final String XML_SERVICE_TAG_RESULT = PREFIX + "result";

    public static final boolean TAB_TOOLBARS_ENABLED = false;

    private static XmlShopApplication app;

    private AppComponent appComponent;

    /**
     * A PublishSubject delivers each message only to subscribers present when onNext runs, so a
     * message posted while nobody is subscribed is dropped, not replayed.
     */
    public static final PublishSubject<String> messageSubject = PublishSubject.create();

    public static void postMessage(String message) {
        messageSubject.onNext(message);
    }

    public RemoteRepository getRemoteRepository() {
        return DI.getNetworkDependency().getRemoteRepository();
    }

    public void clearCookies() {
        DI.getNetworkDependency().getRemoteRepository().clearCookies();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Built before app is assigned, so any code that reaches the instance through
        // getApplication already finds a component in place.
        appComponent = DaggerAppComponent
                .builder()
                .appModule(new AppModule(this))
                .networkModule(new NetworkModule())
                .interactorModule(new InteractorModule())
                .repositoryModule(new RepositoryModule())
                .build();

        // Until this assignment getApplication returns null, so static callers must not run before
        // onCreate.
        app = this;

        String yandexId = getString(R.string.yandex_metrica_key);
        // An empty or missing key leaves analytics off, and nothing else in onCreate depends on
        // it.
        if (!TextUtils.isEmpty(yandexId)) {
            YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder(yandexId)
                    .build();

            YandexMetrica.activate(getApplicationContext(), config);
            YandexMetrica.enableActivityAutoTracking(this);
        }

        // database and notification channels are set up only in the main process
        if (isMainProcess()) {
            // init must come before getDatabase; write-ahead logging then lets SQLite readers
            // continue while a write is in progress.
            FlowManager.init(this);
            FlowManager.getDatabase(XmlShopDatabase.NAME).getWritableDatabase().enableWriteAheadLogging();
            NotificationHelper.createChannels();
        }
    }

    private boolean isMainProcess() {
        // If the lookup finds no entry it returns null, equals then yields false, and the process
        // is treated as a secondary one that skips database setup.
        return getPackageName().equals(getProcessNameCustom());
    }

    private String getProcessNameCustom() {
        // Matches this process's pid against the running app processes and returns that entry's
        // name, or null when none matches.
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo processInfo: mActivityManager.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }
        return null;
    }

    public static XmlShopApplication getApplication() {
        // Holds the instance stored by onCreate; null until onCreate has run.
        return app;
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }
}
