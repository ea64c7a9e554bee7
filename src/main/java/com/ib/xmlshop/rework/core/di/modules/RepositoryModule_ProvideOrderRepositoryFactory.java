/*
 * Supplies OrderRepository to Dagger. get() pulls a CartRepositoryImpl from its provider, and
 * RepositoryModule.provideOrderRepository returns it unchanged under the order interface, so
 * ordering works on the cart repository's own state.
 */
package com.ib.xmlshop.rework.core.di.modules;

import com.ib.xmlshop.rework.feature.cart.data.repository.CartRepositoryImpl;
import com.ib.xmlshop.rework.feature.order.domain.repository.OrderRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepositoryModule_ProvideOrderRepositoryFactory implements Factory<OrderRepository> {
  private final RepositoryModule module;

  private final Provider<CartRepositoryImpl> repositoryProvider;

  public RepositoryModule_ProvideOrderRepositoryFactory(RepositoryModule module,
      Provider<CartRepositoryImpl> repositoryProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public OrderRepository get() {
    // No caching here; every call goes back to the provider.
    return provideOrderRepository(module, repositoryProvider.get());
  }

  public static RepositoryModule_ProvideOrderRepositoryFactory create(RepositoryModule module,
      Provider<CartRepositoryImpl> repositoryProvider) {
    return new RepositoryModule_ProvideOrderRepositoryFactory(module, repositoryProvider);
  }

  public static OrderRepository provideOrderRepository(RepositoryModule instance,
      CartRepositoryImpl cart_repository) {
    // A null from the module method becomes a NullPointerException instead of being injected.
    return Preconditions.checkNotNullFromProvides(instance.provideOrderRepository(cart_repository));
  }
}
