/*
 * Dagger module that builds each interactor by wrapping the matching domain repository, which
 * Dagger must be able to supply from other bindings. The cart-screen, offer-list and cart-informer
 * interactors are singletons. The repeat-order and promo-code interactors are unscoped.
 */
package com.ib.xmlshop.rework.core.di.modules;

import com.ib.xmlshop.rework.feature.cart.domain.repository.CartScreenActionsRepository;
import com.ib.xmlshop.rework.feature.cart.domain.usecase.CartScreenInteractor;
import com.ib.xmlshop.rework.feature.cartinformer.domain.interactor.CartInformerInteractor;
import com.ib.xmlshop.rework.feature.cartinformer.domain.repository.CartInformerRepository;
import com.ib.xmlshop.rework.feature.offerlist.domain.interactor.OfferListCartInteractor;
import com.ib.xmlshop.rework.feature.offerlist.domain.repository.OfferListCartActionsRepository;
import com.ib.xmlshop.rework.feature.order.domain.interactor.RepeatOrderInteractor;
import com.ib.xmlshop.rework.feature.order.domain.repository.OrderRepository;
import com.ib.xmlshop.rework.feature.promocode.domain.interactor.PromoCodeInteractor;
import com.ib.xmlshop.rework.feature.promocode.domain.repository.PromoCodeRepository;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class InteractorModule {

    /**
     * Singleton scope keeps one cart-screen interactor per component, so every screen that injects
     * it shares the same object and any state it holds.
     */
    @Provides
    @Singleton
    public CartScreenInteractor provideCartScreenActionInteractor(CartScreenActionsRepository repository) {

        return new CartScreenInteractor(repository);
    }

    @Provides
    @Singleton
    public OfferListCartInteractor provideOfferListCartActionInteractor(OfferListCartActionsRepository repository) {

        return new OfferListCartInteractor(repository);
    }

    @Provides
    @Singleton
    public CartInformerInteractor provideCartInformerInteractor(CartInformerRepository repository) {

        return new CartInformerInteractor(repository);
    }

    /**
     * No scope: every injection point gets a new interactor, though the repository it wraps may
     * itself be shared.
     */
    @Provides
    public RepeatOrderInteractor provideRepeatOrderInteractor(OrderRepository repository) {

        return new RepeatOrderInteractor(repository);
    }

    @Provides
    public PromoCodeInteractor providePromoCodeInteractor(PromoCodeRepository repository) {

        return new PromoCodeInteractor(repository);
    }
}
