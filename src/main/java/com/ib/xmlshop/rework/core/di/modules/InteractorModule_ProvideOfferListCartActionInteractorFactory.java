/*
 * Adapts InteractorModule.provideOfferListCartActionInteractor to Dagger's Factory interface. It
 * keeps the module and a repository provider. get resolves the offer-list cart actions repository,
 * hands both to the static provide method, and returns the result after a null check. Nothing is
 * cached here, so each get produces a separate interactor.
 */
package com.ib.xmlshop.rework.core.di.modules;

import com.ib.xmlshop.rework.feature.offerlist.domain.interactor.OfferListCartInteractor;
import com.ib.xmlshop.rework.feature.offerlist.domain.repository.OfferListCartActionsRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class InteractorModule_ProvideOfferListCartActionInteractorFactory implements Factory<OfferListCartInteractor> {
  private final InteractorModule module;

  private final Provider<OfferListCartActionsRepository> repositoryProvider;

  public InteractorModule_ProvideOfferListCartActionInteractorFactory(InteractorModule module,
      Provider<OfferListCartActionsRepository> repositoryProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public OfferListCartInteractor get() {
    return provideOfferListCartActionInteractor(module, repositoryProvider.get());
  }

  public static InteractorModule_ProvideOfferListCartActionInteractorFactory create(
      InteractorModule module, Provider<OfferListCartActionsRepository> repositoryProvider) {
    // create is the usual entry point; it just forwards both arguments to the constructor.
    return new InteractorModule_ProvideOfferListCartActionInteractorFactory(module, repositoryProvider);
  }

  public static OfferListCartInteractor provideOfferListCartActionInteractor(InteractorModule instance,
      OfferListCartActionsRepository repository) {
    // A null from the module method triggers NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.provideOfferListCartActionInteractor(repository));
  }
}
