/*
 * Contract for activating or deactivating a promo code: each call is synchronous and returns the
 * resulting state or throws DomainException.
 */
package com.ib.xmlshop.rework.feature.promocode.domain.repository;

import com.ib.xmlshop.rework.core.domain.exception.DomainException;
import com.ib.xmlshop.rework.feature.promocode.domain.model.PromoCodeState;

public interface PromoCodeRepository {

    PromoCodeState activateCode(String code) throws DomainException;

    PromoCodeState deactivateCode() throws DomainException;
}
