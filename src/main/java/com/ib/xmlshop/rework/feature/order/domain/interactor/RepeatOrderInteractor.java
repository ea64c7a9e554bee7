/*
 * Turns a repeat-order request into a lazy RxJava Single. OrderRepository is reached only on
 * subscription, and a DomainException from repeat arrives through onError.
 */
package com.ib.xmlshop.rework.feature.order.domain.interactor;

import com.ib.xmlshop.rework.feature.offerlist.domain.model.CartOperationResult;
import com.ib.xmlshop.rework.feature.order.domain.repository.OrderRepository;

import io.reactivex.Single;

public class RepeatOrderInteractor {

    private final OrderRepository repository;

    public RepeatOrderInteractor(OrderRepository repository) {
        this.repository = repository;
    }

    public Single<CartOperationResult> repeatOrder(String orderId) {
        return Single.fromCallable(
                () -> repository.repeat(orderId)
        );
    }
}
