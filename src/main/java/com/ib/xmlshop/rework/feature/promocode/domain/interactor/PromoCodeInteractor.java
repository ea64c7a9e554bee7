/*
 * Wraps the blocking promo code repository calls in RxJava Singles, so the caller picks the
 * thread. Each call runs only when subscribed, and a thrown DomainException reaches the subscriber
 * as an error.
 */
package com.ib.xmlshop.rework.feature.promocode.domain.interactor;

import com.ib.xmlshop.rework.core.domain.MainAppInteractor;
import com.ib.xmlshop.rework.feature.promocode.domain.model.PromoCodeState;
import com.ib.xmlshop.rework.feature.promocode.domain.repository.PromoCodeRepository;

import io.reactivex.Single;

public class PromoCodeInteractor implements MainAppInteractor {

    private final PromoCodeRepository repository;

    public PromoCodeInteractor(PromoCodeRepository promoCodeRepository) {
        this.repository = promoCodeRepository;
    }

    public Single<PromoCodeState> activateCode(final String code) {
        // The code is captured now but passed to the repository only on subscription, once for
        // each subscriber.
        return Single.fromCallable(() -> repository.activateCode(code));
    }

    public Single<PromoCodeState> deactivateCode() {
        return Single.fromCallable(repository::deactivateCode);
    }
}
