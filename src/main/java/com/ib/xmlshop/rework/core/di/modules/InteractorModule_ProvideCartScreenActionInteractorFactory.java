/*
 * Pairs InteractorModule.provideCartScreenActionInteractor with a provider of the cart-screen
 * actions repository behind Dagger's Factory interface. Every get call resolves the repository and
 * constructs a new interactor. The singleton scope declared on the module method therefore has to
 * be enforced by whatever caches this factory.
 */
package com.ib.xmlshop.rework.core.di.modules;

import com.ib.xmlshop.rework.feature.cart.domain.repository.CartScreenActionsRepository;
import com.ib.xmlshop.rework.feature.cart.domain.usecase.CartScreenInteractor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class InteractorModule_ProvideCartScreenActionInteractorFactory implements Factory<CartScreenInteractor> {
  private final InteractorModule module;

  private final Provider<CartScreenActionsRepository> repositoryProvider;

  public InteractorModule_ProvideCartScreenActionInteractorFactory(InteractorModule module,
      Provider<CartScreenActionsRepository> repositoryProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public CartScreenInteractor get() {
    return provideCartScreenActionInteractor(module, repositoryProvider.get());
  }

  public static InteractorModule_ProvideCartScreenActionInteractorFactory create(
      InteractorModule module, Provider<CartScreenActionsRepository> repositoryProvider) {
    return new InteractorModule_ProvideCartScreenActionInteractorFactory(module, repositoryProvider);
  }

  /**
   * The static form lets callers build the interactor from an existing repository without a
   * factory instance; a null result throws NullPointerException.
   */
  public static CartScreenInteractor provideCartScreenActionInteractor(InteractorModule instance,
      CartScreenActionsRepository repository) {
    return Preconditions.checkNotNullFromProvides(instance.provideCartScreenActionInteractor(repository));
  }
}
