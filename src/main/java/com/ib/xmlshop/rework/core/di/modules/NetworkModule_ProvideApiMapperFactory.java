/*
 * Adapts NetworkModule.provideApiMapper to Dagger's Factory interface. get resolves a Gson and an
 * OkHttpClient from their providers, then the static provide method builds the mapper and rejects
 * null. The mapper is constructed again on each get, so sharing one client and one Gson relies on
 * those providers returning singletons.
 */
package com.ib.xmlshop.rework.core.di.modules;

import com.google.gson.Gson;
import com.ib.xmlshop.rework.core.data.network.MainAppApiMapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideApiMapperFactory implements Factory<MainAppApiMapper> {
  private final NetworkModule module;

  private final Provider<Gson> gsonProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public NetworkModule_ProvideApiMapperFactory(NetworkModule module, Provider<Gson> gsonProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.gsonProvider = gsonProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public MainAppApiMapper get() {
    // Java evaluates the arguments left to right, so Gson is resolved before the client.
    return provideApiMapper(module, gsonProvider.get(), okHttpClientProvider.get());
  }

  public static NetworkModule_ProvideApiMapperFactory create(NetworkModule module,
      Provider<Gson> gsonProvider, Provider<OkHttpClient> okHttpClientProvider) {
    return new NetworkModule_ProvideApiMapperFactory(module, gsonProvider, okHttpClientProvider);
  }

  public static MainAppApiMapper provideApiMapper(NetworkModule instance, Gson gson,
      OkHttpClient okHttpClient) {
    return Preconditions.checkNotNullFromProvides(instance.provideApiMapper(gson, okHttpClient));
  }
}
