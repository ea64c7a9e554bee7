/*
 * Exposes cart edits for an offer-list item as lazy RxJava Singles that call
 * OfferListCartActionsRepository only when subscribed. Each edit is keyed by an option id together
 * with an offer code. provideCount is the one synchronous read and calls the repository directly
 * on the caller's thread.
 */
package com.ib.xmlshop.rework.feature.offerlist.domain.interactor;

import com.ib.xmlshop.rework.core.domain.MainAppInteractor;
import com.ib.xmlshop.rework.feature.offerlist.domain.model.CartOperationResult;
import com.ib.xmlshop.rework.feature.offerlist.domain.repository.OfferListCartActionsRepository;

import io.reactivex.Single;

public class OfferListCartInteractor implements MainAppInteractor {

    private final OfferListCartActionsRepository repository;

    public OfferListCartInteractor(OfferListCartActionsRepository repository) {
        this.repository = repository;
    }

    public Single<CartOperationResult> add(String optionId, String offerCode, double count) {
        // Every subscription repeats the repository call, so subscribing twice sends the edit
        // twice. A DomainException from the repository reaches the subscriber through onError.
        return Single.fromCallable(
                () -> repository.add(optionId, offerCode, count)
        );
    }

    public Single<CartOperationResult> remove(String optionId, String offerCode, double count) {
        return Single.fromCallable(
                () -> repository.remove(optionId, offerCode, count)
        );
    }

    public Single<CartOperationResult> changeCount(String optionId, String offerCode, double newCount) {
        return Single.fromCallable(
                () -> repository.changeCount(optionId, offerCode, newCount)
        );
    }

    /**
     * Not wrapped in a Single, so this runs immediately on whatever thread calls it.
     */
    public double provideCount(String optionId, String offerCode) {
        return repository.provideCount(optionId, offerCode);
    }
}
