/*
 * Wraps the two cart-indicator reads of CartInformerRepository in RxJava Singles, one returning
 * the saved state and the other asking the repository for a refreshed one.
 */
package com.ib.xmlshop.rework.feature.cartinformer.domain.interactor;

import com.ib.xmlshop.rework.core.domain.MainAppInteractor;
import com.ib.xmlshop.rework.feature.cartinformer.domain.model.CartInformerState;
import com.ib.xmlshop.rework.feature.cartinformer.domain.repository.CartInformerRepository;

import io.reactivex.Single;

public class CartInformerInteractor implements MainAppInteractor {

    private final CartInformerRepository cartInformerRepository;

    public CartInformerInteractor(CartInformerRepository cartInformerRepository) {
        this.cartInformerRepository = cartInformerRepository;
    }

    public Single<CartInformerState> getSavedIndicatorState() {
        // fromCallable delays the repository call until subscription, and every new subscription
        // makes the call again. An exception thrown by the repository arrives through onError.
        return Single.fromCallable(
                cartInformerRepository::getSavedCartIndicatorState
        );
    }

    public Single<CartInformerState> refreshIndicatorState() {
        return Single.fromCallable(
                cartInformerRepository::refreshCartIndicatorState
        );
    }
}
