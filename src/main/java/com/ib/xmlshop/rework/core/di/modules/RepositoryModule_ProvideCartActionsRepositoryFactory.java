/*
 * Supplies OfferListCartActionsRepository to Dagger by taking a CartRepositoryImpl from a provider
 * and passing it through RepositoryModule.provideCartActionsRepository. Instances come from create
 * or the constructor, and the static provide method lets callers skip the factory object.
 */
package com.ib.xmlshop.rework.core.di.modules;

import com.ib.xmlshop.rework.feature.cart.data.repository.CartRepositoryImpl;
import com.ib.xmlshop.rework.feature.offerlist.domain.repository.OfferListCartActionsRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepositoryModule_ProvideCartActionsRepositoryFactory implements Factory<OfferListCartActionsRepository> {
  private final RepositoryModule module;

  private final Provider<CartRepositoryImpl> repositoryProvider;

  public RepositoryModule_ProvideCartActionsRepositoryFactory(RepositoryModule module,
      Provider<CartRepositoryImpl> repositoryProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public OfferListCartActionsRepository get() {
    // Fetches the cart repository again on every call; that provider, not this class, decides
    // whether it is the same object each time.
    return provideCartActionsRepository(module, repositoryProvider.get());
  }

  public static RepositoryModule_ProvideCartActionsRepositoryFactory create(RepositoryModule module,
      Provider<CartRepositoryImpl> repositoryProvider) {
    return new RepositoryModule_ProvideCartActionsRepositoryFactory(module, repositoryProvider);
  }

  public static OfferListCartActionsRepository provideCartActionsRepository(
      RepositoryModule instance, CartRepositoryImpl cart_repository) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // a null never reaches an injection site.
    return Preconditions.checkNotNullFromProvides(instance.provideCartActionsRepository(cart_repository));
  }
}
