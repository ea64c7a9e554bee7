/*
 * Wraps each synchronous repository call in an RxJava Single so the caller can pick the scheduler
 * it runs on. Single.fromCallable defers the call until subscription, so invoking a method alone
 * never touches the repository. A thrown DomainException reaches the subscriber through onError
 * instead of propagating. Every subscription repeats the call, so subscribing twice to one
 * getCartAdd result adds twice.
 */
package com.ib.xmlshop.rework.feature.cart.domain.usecase;

import com.ib.xmlshop.rework.core.domain.MainAppInteractor;
import com.ib.xmlshop.rework.feature.cart.domain.model.CartState;
import com.ib.xmlshop.rework.feature.cart.domain.repository.CartScreenActionsRepository;

import io.reactivex.Single;

/**
 * Содержит действия над корзиной
 */
public class CartScreenInteractor implements MainAppInteractor {

    /**
     * Shared by all five methods; the interactor keeps no cart state of its own, so every result
     * comes from the repository at subscription time.
     */
    private final CartScreenActionsRepository repository;

    public CartScreenInteractor(CartScreenActionsRepository repository) {
        this.repository = repository;
    }

    /**
     * @return корзина после добавления предложения
     */
    public Single<CartState> getCartAdd(final String offerId, final String characteristicId, final double count) {
        return Single.fromCallable(() -> repository.getCartAfterAdd(offerId, characteristicId, count));
    }

    /**
     * @return корзина после удаления количества товара
     */
    public Single<CartState> getCartRemove(final String offerId, final String characteristicId, final double count) {
        return Single.fromCallable(() -> repository.getCartAfterRemove(offerId, characteristicId, count));
    }

    /**
     * @return корзина после изменения количества товара
     */
    public Single<CartState> getCartChangeCount(final String offerId, final String characteristicId, final double count) {
        return Single.fromCallable(() -> repository.getCartAfterChangeCount(offerId, characteristicId, count));
    }

    /**
     * @return корзина после удаления товара
     */
    public Single<CartState> getCartDelete(final String offerId, final String characteristicId) {
        return Single.fromCallable(() -> repository.getCartAfterDelete(offerId, characteristicId));
    }

    /**
     * @return корзина
     */
    public Single<CartState> getCart() {
        // The method reference behaves like the lambdas above; getCart takes no arguments, so
        // nothing needs capturing.
        return Single.fromCallable(repository::getCart);
    }
}
