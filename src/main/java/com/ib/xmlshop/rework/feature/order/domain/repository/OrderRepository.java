/*
 * Domain contract for repeating a past order by id, yielding a cart operation result or failing
 * with DomainException.
 */
package com.ib.xmlshop.rework.feature.order.domain.repository;

import com.ib.xmlshop.rework.core.domain.exception.DomainException;
import com.ib.xmlshop.rework.feature.offerlist.domain.model.CartOperationResult;

public interface OrderRepository {

    CartOperationResult repeat(String orderId) throws DomainException;
}
