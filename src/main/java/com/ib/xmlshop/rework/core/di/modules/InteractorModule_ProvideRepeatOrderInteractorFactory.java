/*
 * Adapts InteractorModule.provideRepeatOrderInteractor to Dagger's Factory interface by pairing
 * the module with an order repository provider. The module method has no scope, so each get
 * returns a fresh interactor built around whatever order repository the provider yields.
 */
package com.ib.xmlshop.rework.core.di.modules;

import com.ib.xmlshop.rework.feature.order.domain.interactor.RepeatOrderInteractor;
import com.ib.xmlshop.rework.feature.order.domain.repository.OrderRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class InteractorModule_ProvideRepeatOrderInteractorFactory implements Factory<RepeatOrderInteractor> {
  private final InteractorModule module;

  private final Provider<OrderRepository> orderRepositoryProvider;

  public InteractorModule_ProvideRepeatOrderInteractorFactory(InteractorModule module,
      Provider<OrderRepository> orderRepositoryProvider) {
    this.module = module;
    this.orderRepositoryProvider = orderRepositoryProvider;
  }

  @Override
  public RepeatOrderInteractor get() {
    // The repository is resolved before the module call, so a failure in the repository binding
    // surfaces here first.
    return provideRepeatOrderInteractor(module, orderRepositoryProvider.get());
  }

  public static InteractorModule_ProvideRepeatOrderInteractorFactory create(InteractorModule module,
      Provider<OrderRepository> orderRepositoryProvider) {
    return new InteractorModule_ProvideRepeatOrderInteractorFactory(module, orderRepositoryProvider);
  }

  public static RepeatOrderInteractor provideRepeatOrderInteractor(InteractorModule instance,
      OrderRepository orderRepository) {
    // Null results are rejected with NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideRepeatOrderInteractor(orderRepository));
  }
}
