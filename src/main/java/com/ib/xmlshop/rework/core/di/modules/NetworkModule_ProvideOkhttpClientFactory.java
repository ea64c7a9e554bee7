/*
 * Adapts NetworkModule.provideOkhttpClient to Dagger's Factory interface: get resolves the
 * persistent cookie jar, and the static provide method builds a client with fixed timeouts around
 * it. Each get builds a separate client unless the caller caches this binding.
 */
package com.ib.xmlshop.rework.core.di.modules;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideOkhttpClientFactory implements Factory<OkHttpClient> {
  private final NetworkModule module;

  private final Provider<PersistentCookieJar> cookieJarProvider;

  public NetworkModule_ProvideOkhttpClientFactory(NetworkModule module,
      Provider<PersistentCookieJar> cookieJarProvider) {
    this.module = module;
    this.cookieJarProvider = cookieJarProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideOkhttpClient(module, cookieJarProvider.get());
  }

  public static NetworkModule_ProvideOkhttpClientFactory create(NetworkModule module,
      Provider<PersistentCookieJar> cookieJarProvider) {
    return new NetworkModule_ProvideOkhttpClientFactory(module, cookieJarProvider);
  }

  public static OkHttpClient provideOkhttpClient(NetworkModule instance,
      PersistentCookieJar cookieJar) {
    // A null client from the module is turned into a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.provideOkhttpClient(cookieJar));
  }
}
