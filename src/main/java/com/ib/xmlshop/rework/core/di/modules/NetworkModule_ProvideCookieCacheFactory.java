/*
 * Adapts NetworkModule.provideCookieCache to Dagger's Factory interface; with no inputs, get just
 * forwards to the static provide method, which creates a cache.
 */
package com.ib.xmlshop.rework.core.di.modules;

import com.franmontiel.persistentcookiejar.cache.CookieCache;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetworkModule_ProvideCookieCacheFactory implements Factory<CookieCache> {
  private final NetworkModule module;

  public NetworkModule_ProvideCookieCacheFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public CookieCache get() {
    return provideCookieCache(module);
  }

  public static NetworkModule_ProvideCookieCacheFactory create(NetworkModule module) {
    return new NetworkModule_ProvideCookieCacheFactory(module);
  }

  public static CookieCache provideCookieCache(NetworkModule instance) {
    // Every call yields a new empty cache, so cookie sharing depends on this binding being cached
    // by its caller.
    return Preconditions.checkNotNullFromProvides(instance.provideCookieCache());
  }
}
