/*
 * Adapts NetworkModule.provideRemoteRepository to Dagger's Factory interface. It holds providers
 * for the HTTP client, the cookie jar and the cookie cache. get resolves all three in that order,
 * and the static provide method passes them to the module, whose result is null-checked. get
 * constructs a repository each time, so the single instance that the module's @Singleton asks for
 * is not kept here.
 */
package com.ib.xmlshop.rework.core.di.modules;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.CookieCache;
import com.ib.xmlshop.data.repositories.RemoteRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideRemoteRepositoryFactory implements Factory<RemoteRepository> {
  private final NetworkModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<PersistentCookieJar> cookieJarProvider;

  private final Provider<CookieCache> cookieCacheProvider;

  public NetworkModule_ProvideRemoteRepositoryFactory(NetworkModule module,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<PersistentCookieJar> cookieJarProvider,
      Provider<CookieCache> cookieCacheProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
    this.cookieJarProvider = cookieJarProvider;
    this.cookieCacheProvider = cookieCacheProvider;
  }

  @Override
  public RemoteRepository get() {
    // Resolving the client also resolves the jar and the cache it depends on, so with
    // singleton-cached providers the later two calls return those same objects.
    return provideRemoteRepository(module, okHttpClientProvider.get(), cookieJarProvider.get(), cookieCacheProvider.get());
  }

  public static NetworkModule_ProvideRemoteRepositoryFactory create(NetworkModule module,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<PersistentCookieJar> cookieJarProvider,
      Provider<CookieCache> cookieCacheProvider) {
    return new NetworkModule_ProvideRemoteRepositoryFactory(module, okHttpClientProvider, cookieJarProvider, cookieCacheProvider);
  }

  public static RemoteRepository provideRemoteRepository(NetworkModule instance,
      OkHttpClient httpClient, PersistentCookieJar cookieJar, CookieCache cookieCache) {
    return Preconditions.checkNotNullFromProvides(instance.provideRemoteRepository(httpClient, cookieJar, cookieCache));
  }
}
