/*
 * Declares the getters a dependency component exposes for the five interactors that
 * InteractorModule knows how to build.
 */
package com.ib.xmlshop.rework.core.di.component.api;

import com.ib.xmlshop.rework.feature.cart.domain.usecase.CartScreenInteractor;
import com.ib.xmlshop.rework.feature.cartinformer.domain.interactor.CartInformerInteractor;
import com.ib.xmlshop.rework.feature.offerlist.domain.interactor.OfferListCartInteractor;
import com.ib.xmlshop.rework.feature.order.domain.interactor.RepeatOrderInteractor;
import com.ib.xmlshop.rework.feature.promocode.domain.interactor.PromoCodeInteractor;

public interface InteractorDependencies {

    CartScreenInteractor getCartScreenInteractor();
    OfferListCartInteractor getOfferListCartInteractor();
    CartInformerInteractor getCartInformerInteractor();
    /**
     * InteractorModule provides this and the promo-code interactor without a scope, so each
     * resolution may yield a fresh instance.
     */
    RepeatOrderInteractor getRepeatOrderInteractor();
    PromoCodeInteractor getPromoCodeInteractor();
}
