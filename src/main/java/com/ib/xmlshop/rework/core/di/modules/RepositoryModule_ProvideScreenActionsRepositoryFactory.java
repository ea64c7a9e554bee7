/*
 * Supplies CartScreenActionsRepository by taking a CartRepositoryImpl from its provider and
 * returning it through RepositoryModule.provideScreenActionsRepository. The cart screen therefore
 * uses the same repository object the other cart interfaces receive, since that binding is
 * Singleton-scoped.
 */
package com.ib.xmlshop.rework.core.di.modules;

import com.ib.xmlshop.rework.feature.cart.data.repository.CartRepositoryImpl;
import com.ib.xmlshop.rework.feature.cart.domain.repository.CartScreenActionsRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepositoryModule_ProvideScreenActionsRepositoryFactory implements Factory<CartScreenActionsRepository> {
  private final RepositoryModule module;

  private final Provider<CartRepositoryImpl> repositoryProvider;

  public RepositoryModule_ProvideScreenActionsRepositoryFactory(RepositoryModule module,
      Provider<CartRepositoryImpl> repositoryProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public CartScreenActionsRepository get() {
    // The provider is asked on each call; this factory holds no instance.
    return provideScreenActionsRepository(module, repositoryProvider.get());
  }

  public static RepositoryModule_ProvideScreenActionsRepositoryFactory create(
      RepositoryModule module, Provider<CartRepositoryImpl> repositoryProvider) {
    return new RepositoryModule_ProvideScreenActionsRepositoryFactory(module, repositoryProvider);
  }

  public static CartScreenActionsRepository provideScreenActionsRepository(RepositoryModule instance,
      CartRepositoryImpl cart_repository) {
    // A null from the module method triggers a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.provideScreenActionsRepository(cart_repository));
  }
}
