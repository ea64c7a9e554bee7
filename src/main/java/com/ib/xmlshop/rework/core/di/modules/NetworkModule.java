/*
 * Dagger module for the HTTP stack. One in-memory cookie cache backs a cookie jar persisted to
 * SharedPreferences, and that jar is attached to one OkHttpClient. The client, jar and cache then
 * feed the remote repository and the API mapper. Every binding here is a singleton, so these
 * consumers share the same cookies and client.
 */
package com.ib.xmlshop.rework.core.di.modules;

import android.content.Context;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.CookieCache;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.google.gson.Gson;
import com.ib.xmlshop.data.repositories.RemoteRepository;
import com.ib.xmlshop.rework.core.data.UrlProvider;
import com.ib.xmlshop.rework.core.data.network.MainAppApiMapper;

import dagger.Module;
import dagger.Provides;

import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

import okhttp3.OkHttpClient;

@Module
public class NetworkModule {

    @Provides
    @Singleton
    public CookieCache provideCookieCache() {

        return new SetCookieCache();
    }

    @Provides
    @Singleton
    public PersistentCookieJar provideCookieJar(CookieCache cookieCache, Context context) {

        // SharedPrefsCookiePersistor saves cookies through the given context's SharedPreferences,
        // so they outlive the process while the cache serves lookups in memory.
        return new PersistentCookieJar(cookieCache, new SharedPrefsCookiePersistor(context));
    }

    @Provides
    @Singleton
    public OkHttpClient provideOkhttpClient(PersistentCookieJar cookieJar) {

        // Connect fails after 15 seconds; writes and reads each allow 30 seconds.
        return new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .cookieJar(cookieJar)
                .build();
    }

    @Provides
    @Singleton
    public RemoteRepository provideRemoteRepository(OkHttpClient httpClient,
                                                    PersistentCookieJar cookieJar,
                                                    CookieCache cookieCache) {

        // The constructor takes jar, client, cache, which differs from this method's parameter
        // order; keep the two matched when editing either.
        return new RemoteRepository(cookieJar, httpClient, cookieCache);
    }

    @Provides
    @Singleton
    public Gson provideGson() {

        return new Gson();
    }

    @Provides
    @Singleton
    public MainAppApiMapper provideApiMapper(Gson gson, OkHttpClient okHttpClient) {

        return new MainAppApiMapper(gson, okHttpClient, new UrlProvider());
    }
}
