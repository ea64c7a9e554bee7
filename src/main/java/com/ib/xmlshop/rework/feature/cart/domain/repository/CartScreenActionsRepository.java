/*
 * Declares the cart operations the domain layer calls synchronously. Each mutating call returns
 * the resulting CartState instead of nothing, so a caller gets the updated cart in one step, and
 * any failure is thrown as DomainException.
 */
package com.ib.xmlshop.rework.feature.cart.domain.repository;

import com.ib.xmlshop.rework.core.domain.exception.DomainException;
import com.ib.xmlshop.rework.feature.cart.domain.model.CartState;

/**
 * Определяет то, какие действия можно выполнить над корзиной
 */
public interface CartScreenActionsRepository {

    CartState getCartAfterAdd(String offerId, String characteristicId, double count) throws DomainException;

    CartState getCartAfterRemove(String offerId, String characteristicId, double count) throws DomainException;

    CartState getCartAfterChangeCount(String offerId, String characteristicId, double count) throws DomainException;

    CartState getCartAfterDelete(String offerId, String characteristicId) throws DomainException;

    CartState getCart() throws DomainException;
}
