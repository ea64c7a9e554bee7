/*
 * Adapts NetworkModule.provideCookieJar to Dagger's Factory interface. get resolves the cookie
 * cache and the Android context. The static provide method then builds a jar persisted through
 * that context's SharedPreferences and rejects null. The jar and the remote repository receive the
 * same cache object only if the cache provider returns the shared instance.
 */
package com.ib.xmlshop.rework.core.di.modules;

import android.content.Context;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.CookieCache;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvideCookieJarFactory implements Factory<PersistentCookieJar> {
  private final NetworkModule module;

  private final Provider<CookieCache> cookieCacheProvider;

  private final Provider<Context> contextProvider;

  public NetworkModule_ProvideCookieJarFactory(NetworkModule module,
      Provider<CookieCache> cookieCacheProvider, Provider<Context> contextProvider) {
    this.module = module;
    this.cookieCacheProvider = cookieCacheProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public PersistentCookieJar get() {
    // The cache is resolved before the context, matching the argument order.
    return provideCookieJar(module, cookieCacheProvider.get(), contextProvider.get());
  }

  public static NetworkModule_ProvideCookieJarFactory create(NetworkModule module,
      Provider<CookieCache> cookieCacheProvider,
      Provider<Context> contextProvider) {
    return new NetworkModule_ProvideCookieJarFactory(module, cookieCacheProvider, contextProvider);
  }

  public static PersistentCookieJar provideCookieJar(NetworkModule instance,
      CookieCache cookieCache, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideCookieJar(cookieCache, context));
  }
}
