/*
 * Supplies CartInformerRepository by taking a CartRepositoryImpl from its provider and handing it
 * to RepositoryModule.provideCartInformerRepository. That method returns the same object typed as
 * the informer interface.
 */
package com.ib.xmlshop.rework.core.di.modules;

import com.ib.xmlshop.rework.feature.cart.data.repository.CartRepositoryImpl;
import com.ib.xmlshop.rework.feature.cartinformer.domain.repository.CartInformerRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepositoryModule_ProvideCartInformerRepositoryFactory implements Factory<CartInformerRepository> {
  private final RepositoryModule module;

  private final Provider<CartRepositoryImpl> repositoryProvider;

  public RepositoryModule_ProvideCartInformerRepositoryFactory(RepositoryModule module,
      Provider<CartRepositoryImpl> repositoryProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public CartInformerRepository get() {
    // The provider is queried on each get(); nothing is cached in this factory.
    return provideCartInformerRepository(module, repositoryProvider.get());
  }

  public static RepositoryModule_ProvideCartInformerRepositoryFactory create(RepositoryModule module,
      Provider<CartRepositoryImpl> repositoryProvider) {
    return new RepositoryModule_ProvideCartInformerRepositoryFactory(module, repositoryProvider);
  }

  /**
   * Static, so the same checked call can be made without creating a factory.
   */
  public static CartInformerRepository provideCartInformerRepository(RepositoryModule instance,
      CartRepositoryImpl cart_repository) {
    // Fails with a NullPointerException rather than returning null if the module method yields
    // null.
    return Preconditions.checkNotNullFromProvides(instance.provideCartInformerRepository(cart_repository));
  }
}
