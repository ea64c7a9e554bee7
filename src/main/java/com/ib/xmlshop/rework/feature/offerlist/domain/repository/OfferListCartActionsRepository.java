/*
 * Declares the cart actions an offer list needs: add, remove and set the count of an offer option,
 * each reporting a CartOperationResult or failing with DomainException. It also declares a plain
 * read of the current count.
 */
package com.ib.xmlshop.rework.feature.offerlist.domain.repository;

import com.ib.xmlshop.rework.core.domain.exception.DomainException;
import com.ib.xmlshop.rework.feature.offerlist.domain.model.CartOperationResult;

public interface OfferListCartActionsRepository {
    CartOperationResult add(String optionId, String offerCode, double count) throws DomainException;

    CartOperationResult remove(String optionId, String offerCode, double count) throws DomainException;

    CartOperationResult changeCount(String optionId, String offerCode, double newCount) throws DomainException;

    /**
     * Declares no checked exception, unlike the three edits.
     */
    double provideCount(String optionId, String offerCode);
}
