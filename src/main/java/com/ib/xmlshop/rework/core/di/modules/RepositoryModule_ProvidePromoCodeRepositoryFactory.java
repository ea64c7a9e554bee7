/*
 * Supplies PromoCodeRepository. get() resolves the API mapper and preference repository from their
 * providers and passes them to RepositoryModule.providePromoCodeRepository, which wraps them in a
 * PromoCodeRepositoryImpl. Neither the module method nor this class caches anything, so each
 * request builds a new promo code repository.
 */
package com.ib.xmlshop.rework.core.di.modules;

import com.ib.xmlshop.rework.core.data.network.MainAppApiMapper;
import com.ib.xmlshop.rework.feature.cart.data.preferences.PreferenceRepository;
import com.ib.xmlshop.rework.feature.promocode.domain.repository.PromoCodeRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepositoryModule_ProvidePromoCodeRepositoryFactory implements Factory<PromoCodeRepository> {
  private final RepositoryModule module;

  private final Provider<MainAppApiMapper> apiMapperProvider;

  private final Provider<PreferenceRepository> preferenceRepositoryProvider;

  public RepositoryModule_ProvidePromoCodeRepositoryFactory(RepositoryModule module,
      Provider<MainAppApiMapper> apiMapperProvider,
      Provider<PreferenceRepository> preferenceRepositoryProvider) {
    this.module = module;
    this.apiMapperProvider = apiMapperProvider;
    this.preferenceRepositoryProvider = preferenceRepositoryProvider;
  }

  @Override
  public PromoCodeRepository get() {
    // Java evaluates arguments left to right, so the mapper is resolved before the preference
    // repository. If resolving the mapper throws, the preference repository is never requested.
    return providePromoCodeRepository(module, apiMapperProvider.get(), preferenceRepositoryProvider.get());
  }

  public static RepositoryModule_ProvidePromoCodeRepositoryFactory create(RepositoryModule module,
      Provider<MainAppApiMapper> apiMapperProvider,
      Provider<PreferenceRepository> preferenceRepositoryProvider) {
    return new RepositoryModule_ProvidePromoCodeRepositoryFactory(module, apiMapperProvider, preferenceRepositoryProvider);
  }

  public static PromoCodeRepository providePromoCodeRepository(RepositoryModule instance,
      MainAppApiMapper api_mapper, PreferenceRepository preference_repository) {
    // Throws a NullPointerException if the module method returns null.
    return Preconditions.checkNotNullFromProvides(instance.providePromoCodeRepository(api_mapper, preference_repository));
  }
}
