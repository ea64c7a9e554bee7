/*
 * Adapts InteractorModule.provideCartInformerInteractor to Dagger's Factory interface. It holds
 * the module and a repository provider. Each get resolves a repository and builds an interactor
 * through the static provide method. The single shared instance that the module's @Singleton asks
 * for is not kept here, because get constructs a new one on every call.
 */
package com.ib.xmlshop.rework.core.di.modules;

import com.ib.xmlshop.rework.feature.cartinformer.domain.interactor.CartInformerInteractor;
import com.ib.xmlshop.rework.feature.cartinformer.domain.repository.CartInformerRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class InteractorModule_ProvideCartInformerInteractorFactory implements Factory<CartInformerInteractor> {
  private final InteractorModule module;

  private final Provider<CartInformerRepository> repositoryProvider;

  public InteractorModule_ProvideCartInformerInteractorFactory(InteractorModule module,
      Provider<CartInformerRepository> repositoryProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public CartInformerInteractor get() {
    // The repository is resolved on each call, so whether it is shared follows its own binding's
    // scope.
    return provideCartInformerInteractor(module, repositoryProvider.get());
  }

  public static InteractorModule_ProvideCartInformerInteractorFactory create(
      InteractorModule module, Provider<CartInformerRepository> repositoryProvider) {
    return new InteractorModule_ProvideCartInformerInteractorFactory(module, repositoryProvider);
  }

  public static CartInformerInteractor provideCartInformerInteractor(InteractorModule instance,
      CartInformerRepository repository) {
    return Preconditions.checkNotNullFromProvides(instance.provideCartInformerInteractor(repository));
  }
}
