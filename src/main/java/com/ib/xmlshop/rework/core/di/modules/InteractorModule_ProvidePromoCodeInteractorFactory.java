/*
 * Adapts InteractorModule.providePromoCodeInteractor to Dagger's Factory interface. The module
 * method is unscoped, so a new promo-code interactor per injection is the expected result. get
 * delivers it by resolving a repository and calling the static provide method.
 */
package com.ib.xmlshop.rework.core.di.modules;

import com.ib.xmlshop.rework.feature.promocode.domain.interactor.PromoCodeInteractor;
import com.ib.xmlshop.rework.feature.promocode.domain.repository.PromoCodeRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class InteractorModule_ProvidePromoCodeInteractorFactory implements Factory<PromoCodeInteractor> {
  private final InteractorModule module;

  private final Provider<PromoCodeRepository> repositoryProvider;

  public InteractorModule_ProvidePromoCodeInteractorFactory(InteractorModule module,
      Provider<PromoCodeRepository> repositoryProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public PromoCodeInteractor get() {
    // Asks the repository provider on every call; whether the repositories differ depends on that
    // binding's scope.
    return providePromoCodeInteractor(module, repositoryProvider.get());
  }

  public static InteractorModule_ProvidePromoCodeInteractorFactory create(InteractorModule module,
      Provider<PromoCodeRepository> repositoryProvider) {
    return new InteractorModule_ProvidePromoCodeInteractorFactory(module, repositoryProvider);
  }

  public static PromoCodeInteractor providePromoCodeInteractor(InteractorModule instance,
      PromoCodeRepository repository) {
    // Rejects a null interactor with NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.providePromoCodeInteractor(repository));
  }
}
