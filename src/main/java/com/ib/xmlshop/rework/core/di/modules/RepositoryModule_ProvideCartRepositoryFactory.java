/*
 * Builds CartRepositoryImpl for Dagger. get() resolves the API mapper and then the preference
 * repository from their providers, and calls RepositoryModule.provideCartRepository with them. The
 * factory holds only the module and the two providers and keeps no repository of its own. Reuse of
 * one instance comes from the Singleton scope on the module method.
 */
package com.ib.xmlshop.rework.core.di.modules;

import com.ib.xmlshop.rework.core.data.network.MainAppApiMapper;
import com.ib.xmlshop.rework.feature.cart.data.preferences.PreferenceRepository;
import com.ib.xmlshop.rework.feature.cart.data.repository.CartRepositoryImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepositoryModule_ProvideCartRepositoryFactory implements Factory<CartRepositoryImpl> {
  private final RepositoryModule module;

  private final Provider<MainAppApiMapper> appApiMapperProvider;

  private final Provider<PreferenceRepository> preferenceRepositoryProvider;

  public RepositoryModule_ProvideCartRepositoryFactory(RepositoryModule module,
      Provider<MainAppApiMapper> appApiMapperProvider,
      Provider<PreferenceRepository> preferenceRepositoryProvider) {
    this.module = module;
    this.appApiMapperProvider = appApiMapperProvider;
    this.preferenceRepositoryProvider = preferenceRepositoryProvider;
  }

  @Override
  public CartRepositoryImpl get() {
    // Each call yields a fresh CartRepositoryImpl from the module, paired with a
    // PreferenceRepository from an unscoped binding.
    return provideCartRepository(module, appApiMapperProvider.get(), preferenceRepositoryProvider.get());
  }

  public static RepositoryModule_ProvideCartRepositoryFactory create(RepositoryModule module,
      Provider<MainAppApiMapper> appApiMapperProvider,
      Provider<PreferenceRepository> preferenceRepositoryProvider) {
    return new RepositoryModule_ProvideCartRepositoryFactory(module, appApiMapperProvider, preferenceRepositoryProvider);
  }

  public static CartRepositoryImpl provideCartRepository(RepositoryModule instance,
      MainAppApiMapper api_mapper, PreferenceRepository preference_repository) {
    // A null result from the module method raises a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.provideCartRepository(api_mapper, preference_repository));
  }
}
